// Stand-in for the Minecraft server's Bukkit API (stubs/): not the real server.
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {
	static Server server;

	public static Server getServer() { return server; }

	public static Player getPlayer(String name) { return server.getPlayer(name); }

	public static PluginManager getPluginManager() { return server.getPluginManager(); }
}
