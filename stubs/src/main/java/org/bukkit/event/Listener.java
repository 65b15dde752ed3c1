// Stand-in for Bukkit's Listener: marks a class holding event handlers.
package org.bukkit.event;

public interface Listener {
}
