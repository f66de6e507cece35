// Stand-in for the Minecraft server's Bukkit API (stubs/): not the real server.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The console is one, and so is every player. An op holds every permission. */
public class CommandSender {
	private final String name;
	private final Set<String> permissions = new HashSet<>();
	private final List<String> messages = new ArrayList<>();
	private boolean op;

	public CommandSender(String name) { this.name = name; }

	public String getName() { return name; }
	public boolean isOp() { return op; }
	public void setOp(boolean op) { this.op = op; }

	/** The host grants permission nodes, as a permissions plugin would. */
	public void grant(String... nodes) { permissions.addAll(Arrays.asList(nodes)); }

	/**
	 * Ops hold every node here; Bukkit ops lack false-default nodes.
	 */
	public boolean hasPermission(String node) { return op || permissions.contains(node); }

	/** Kept for whoever watches this sender, and printed after the receiver's name. */
	public void sendMessage(String message) {
		messages.add(message);
		System.out.println(name + ": " + message);
	}

	public List<String> getMessages() { return messages; }
}
