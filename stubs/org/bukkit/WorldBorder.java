// Stand-in for the Minecraft server's Bukkit API (stubs/): not the real server.
package org.bukkit;

/** The size is how far the border reaches from its centre along each axis, as RTP.java reads it. */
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
