// Stand-in for Bukkit's Action: the click the plug-in reacts to.
package org.bukkit.event.block;

public enum Action {
	RIGHT_CLICK_BLOCK
}
