// Stand-in for Bukkit's scheduler: a delayed task runs once the host has ticked its delay.
package org.bukkit.scheduler;

import java.util.*;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	long now;
	final List<Object[]> tasks = new ArrayList<Object[]>();

	public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
		tasks.add(new Object[] { now + delay, task });
		return tasks.size();
	}

	// The host's part: one server tick; tasks scheduled by a task wait for a later tick.
	public void tick() {
		now++;
		for (Object[] t : new ArrayList<Object[]>(tasks)) {
			if ((Long) t[0] <= now) {
				tasks.remove(t);
				((Runnable) t[1]).run();
			}
		}
	}
}
