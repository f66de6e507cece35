// Stand-in for the Minecraft server's Bukkit API (stubs/): not the real server.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.CommandSender;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;

public class Player extends CommandSender {
	private final Server server;
	private Location location;

	public Player(Server server, String name, Location location) {
		super(name);
		this.server = server;
		this.location = location;
	}

	public Server getServer() { return server; }
	public boolean isOnline() { return server.getPlayer(getName()) == this; }
	public World getWorld() { return location.getWorld(); }
	public Location getLocation() { return at(0); }
	public Location getEyeLocation() { return at(1.62); }

	private Location at(double height) {
		Location l = new Location(location.getWorld(), location.getX(), location.getY() + height, location.getZ());
		l.setYaw(location.getYaw());
		l.setPitch(location.getPitch());
		return l;
	}

	/**
	 * Always moves and returns true; Bukkit's teleport fires a PlayerTeleportEvent that listeners
	 * can cancel, giving false.
	 */
	public boolean teleport(Location to) {
		location = to;
		System.out.println(getName() + " teleported to " + to);
		return true;
	}

	// What the host does for a player, firing the events a server fires.

	public boolean performCommand(String line) { return server.dispatchCommand(this, line); }

	public void move(Location to) {
		server.getPluginManager().callEvent(new PlayerMoveEvent(this, getLocation(), to));
		location = to;
	}

	/** Places a sign and writes its lines; the lines as the event leaves them go on the sign. */
	public void placeSign(Block block, String... lines) {
		String[] written = new String[4];
		for (int n = 0; n < 4; n++) written[n] = n < lines.length ? lines[n] : "";
		getWorld().setType(block.getX(), block.getY(), block.getZ(), Material.OAK_SIGN);
		SignChangeEvent event = new SignChangeEvent(block, this, written);
		server.getPluginManager().callEvent(event);
		Sign sign = (Sign) block.getState();
		for (int n = 0; n < 4; n++) sign.setLine(n, event.getLine(n));
	}

	public void rightClick(Block block) {
		server.getPluginManager().callEvent(new PlayerInteractEvent(this, Action.RIGHT_CLICK_BLOCK, block));
	}
}
