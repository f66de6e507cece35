// Stand-in for the Minecraft server's Bukkit API (stubs/): not the real server.
package org.bukkit;

public enum ChatColor {
	/**
	 * Five colours only; Bukkit has sixteen and the formats.
	 */
	GRAY('7'), BLUE('9'), GREEN('a'), AQUA('b'), GOLD('6');

	private final char code;

	ChatColor(char code) { this.code = code; }

	@Override
	public String toString() { return "\u00a7" + code; }

	/** Turns altChar followed by a colour or format code into the section sign and that code. */
	public static String translateAlternateColorCodes(char altChar, String text) {
		char[] c = text.toCharArray();
		for (int n = 0; n < c.length - 1; n++) {
			if (c[n] == altChar && "0123456789abcdefklmnorABCDEFKLMNOR".indexOf(c[n + 1]) >= 0) {
				c[n] = '\u00a7';
				c[n + 1] = Character.toLowerCase(c[n + 1]);
			}
		}
		return new String(c);
	}
}
