// Stand-in for the Minecraft server's Bukkit API (stubs/): not the real server.
package org.bukkit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;

/**
 * Blocks come from a generator computed from the coordinates; changed blocks and signs are kept in
 * maps. The overworld is ground of varying height with some water and lava surfaces and biomes by
 * area of 64 by 64; the nether a floor between y=30 and 39 with some lava, open space and a roof
 * from y=120 to 127.
 */
public class World {
	private final String name;
	private final boolean nether;
	private final Map<List<Integer>, Material> changed = new HashMap<>();
	private final Map<List<Integer>, Sign> signs = new HashMap<>();
	private final WorldBorder border = new WorldBorder(this);

	public World(String name, boolean nether) {
		this.name = name;
		this.nether = nether;
	}

	public String getName() { return name; }
	public WorldBorder getWorldBorder() { return border; }

	public Block getBlockAt(Location loc) {
		return new Block(this, (int) Math.floor(loc.getX()), (int) Math.floor(loc.getY()), (int) Math.floor(loc.getZ()));
	}

	/** The y of the highest block that is not air, 0 where the column is empty. */
	public int getHighestBlockYAt(int x, int z) {
		for (int y = 255; y > 0; y--) {
			if (getType(x, y, z) != Material.AIR) return y;
		}
		return 0;
	}

	public Material getType(int x, int y, int z) {
		Material m = changed.get(List.of(x, y, z));
		if (m != null) return m;
		int roll = noise(x, z, 1) % 100;
		if (nether) {
			int floor = 30 + noise(x, z, 2) % 10;
			if (y >= 120 && y <= 127 || y >= 0 && y < floor) return Material.NETHERRACK;
			return y == floor ? (roll < 15 ? Material.LAVA : Material.NETHERRACK) : Material.AIR;
		}
		int ground = 60 + noise(x >> 3, z >> 3, 3) % 12;
		if (y < 0 || y > ground) return Material.AIR;
		if (y < ground) return Material.STONE;
		return roll < 10 ? Material.WATER : roll < 15 ? Material.LAVA : Material.GRASS_BLOCK;
	}

	/** Changes a block; a sign block gets four empty lines. */
	public void setType(int x, int y, int z, Material type) {
		changed.put(List.of(x, y, z), type);
		signs.put(List.of(x, y, z), type == Material.OAK_SIGN ? new Sign() : null);
	}

	public Sign getSign(int x, int y, int z) { return signs.get(List.of(x, y, z)); }

	public Biome getBiome(int x, int z) {
		if (nether) return Biome.NETHER_WASTES;
		return Biome.values()[noise(Math.floorDiv(x, 64), Math.floorDiv(z, 64), 4) % 4];
	}

	private static int noise(int x, int z, int salt) {
		long h = x * 0x9E3779B97F4A7C15L + z * 0xC2B2AE3D27D4EB4FL + salt * 0x165667B19E3779F9L;
		h = (h ^ (h >>> 29)) * 0xBF58476D1CE4E5B9L;
		return (int) ((h ^ (h >>> 32)) & Integer.MAX_VALUE);
	}
}
