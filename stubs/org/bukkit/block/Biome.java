// Stand-in for the Minecraft server's Bukkit API (stubs/): not the real server.
package org.bukkit.block;

public enum Biome {
	PLAINS, FOREST, DESERT, OCEAN, NETHER_WASTES
}
