// Stand-in for the Minecraft server's Bukkit API (stubs/): not the real server.
package org.bukkit.command;

/** A command of plugin.yml; the server finds it by its name or one of its aliases. */
public class Command {
	private final String name;

	public Command(String name) { this.name = name; }

	public String getName() { return name; }
}
