// Stand-in for the Minecraft server's Bukkit API (stubs/): not the real server.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;

public class Block {
	private final World world;
	private final int x, y, z;

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public int getX() { return x; }
	public int getY() { return y; }
	public int getZ() { return z; }
	public Material getType() { return world.getType(x, y, z); }
	public Biome getBiome() { return world.getBiome(x, z); }

	/** The sign's state for a sign block, else null. */
	public Object getState() { return world.getSign(x, y, z); }
}
