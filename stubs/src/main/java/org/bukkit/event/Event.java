// Stand-in for Bukkit's Event: the base of the stand-in's events, holding the cancel flag they share.
package org.bukkit.event;

public class Event {
	public enum Result { DENY }

	boolean cancelled;

	public boolean isCancelled() { return cancelled; }
	public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
