// Stand-in for Bukkit's BlockBreakEvent: fired before a block is broken.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Event;

public class BlockBreakEvent extends Event {
	final Block block;

	public BlockBreakEvent(Block block) { this.block = block; }
	public Block getBlock() { return block; }
}
