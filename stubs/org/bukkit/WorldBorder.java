// Stand-in for the Minecraft server's Bukkit API (stubs/): not the real server.
package org.bukkit;

/** The size is the side length of the square border around its centre. */
public class WorldBorder {
	private final World world;
	private double size = 60000000, centerX, centerZ;

	WorldBorder(World world) { this.world = world; }

	public double getSize() { return size; }
	public void setSize(double size) { this.size = size; }
	public Location getCenter() { return new Location(world, centerX, 0, centerZ); }

	public void setCenter(double x, double z) {
		centerX = x;
		centerZ = z;
	}
}
