// Stand-in for Bukkit's World: named, holds its blocks, drops items (logged by the host).
package org.bukkit;

import java.util.*;
import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;
import standin.Server;

public class World {
	final String name;
	final Map<String, Block> blocks = new HashMap<String, Block>();

	public World(String name) { this.name = name; }
	public String getName() { return name; }

	public Block getBlockAt(int x, int y, int z) {
		String key = x + " " + y + " " + z;
		if (!blocks.containsKey(key)) blocks.put(key, new Block(new Location(this, x, y, z)));
		return blocks.get(key);
	}

	/**
	 * Only logs here; Bukkit spawns and returns a dropped item entity.
	 */
	public void dropItemNaturally(Location loc, ItemStack item) {
		if (item == null) throw new IllegalArgumentException("Cannot drop a Null item.");
		Server.say("drop " + item + " at " + loc);
	}
}
