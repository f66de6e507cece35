// Stand-in for the Minecraft server's Bukkit API (stubs/): not the real server.
package org.bukkit;

public enum Material {
	AIR, STONE, GRASS_BLOCK, NETHERRACK, WATER, LAVA, OAK_SIGN
}
