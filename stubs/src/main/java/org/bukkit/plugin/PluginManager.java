// Stand-in for Bukkit's PluginManager: registers @EventHandler methods and calls them, lowest priority first.
package org.bukkit.plugin;

import java.lang.reflect.*;
import java.util.*;
import org.bukkit.event.*;
import org.bukkit.plugin.java.JavaPlugin;
import standin.Server;

public class PluginManager {
	final List<Object[]> handlers = new ArrayList<Object[]>();

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for (Method m : listener.getClass().getMethods()) {
			EventHandler h = m.getAnnotation(EventHandler.class);
			if (h != null) handlers.add(new Object[] { h.priority(), listener, m });
		}
		handlers.sort(Comparator.comparing(h -> (EventPriority) h[0]));
	}

	// The host's part: a handler's exception is reported and the others still run.
	public <T extends Event> T callEvent(T event) {
		for (Object[] h : handlers) {
			Method m = (Method) h[2];
			if (!m.getParameterTypes()[0].isInstance(event)) continue;
			try {
				m.invoke(h[1], event);
			} catch (InvocationTargetException e) {
				Server.say(m.getName() + " threw " + e.getCause());
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		return event;
	}
}
