// Stand-in for Bukkit's Effect: the one effect the plug-in plays.
package org.bukkit;

public enum Effect {
	STEP_SOUND
}
