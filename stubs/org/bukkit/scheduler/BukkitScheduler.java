// Stand-in for the Minecraft server's Bukkit API (stubs/): not the real server.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/** A task runs once the server has ticked the given number of times. */
public class BukkitScheduler {
	private record Task(long due, Runnable run) {}

	private final List<Task> tasks = new ArrayList<>();
	private long currentTick;

	public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
		tasks.add(new Task(currentTick + delay, task));
		// Unlike Bukkit's task ids, this number can repeat.
		return tasks.size();
	}

	public void tick(int ticks) {
		for (int n = 0; n < ticks; n++) {
			currentTick++;
			for (Task t : new ArrayList<>(tasks)) {
				if (t.due <= currentTick) {
					tasks.remove(t);
					t.run.run();
				}
			}
		}
	}
}
