// Stand-in for Bukkit's (1.8-era) Material: the materials the plug-in names.
package org.bukkit;

public enum Material {
	AIR, BUCKET, COMMAND, FIREWORK_CHARGE, INK_SACK, IRON_BLOCK, IRON_FENCE, REDSTONE_COMPARATOR, STAINED_GLASS_PANE, TRIPWIRE_HOOK, WOOD, WOOL
}
