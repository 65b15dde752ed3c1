// Stand-in for Bukkit's BlockPlaceEvent: fired once the block is set from the item in hand.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class BlockPlaceEvent extends Event {
	final Block block;
	final Player player;
	final ItemStack hand;

	public BlockPlaceEvent(Block block, Player player, ItemStack hand) {
		this.block = block;
		this.player = player;
		this.hand = hand;
	}

	public boolean canBuild() { return true; }
	public ItemStack getItemInHand() { return hand; }
	public Block getBlock() { return block; }
	public Player getPlayer() { return player; }
}
