// Stand-in for Bukkit's InventoryCloseEvent: fired on every close of a window.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

public class InventoryCloseEvent extends Event {
	final HumanEntity player;
	final Inventory inv;

	public InventoryCloseEvent(HumanEntity player, Inventory inv) {
		this.player = player;
		this.inv = inv;
	}

	public Inventory getInventory() { return inv; }
	public HumanEntity getPlayer() { return player; }
}
