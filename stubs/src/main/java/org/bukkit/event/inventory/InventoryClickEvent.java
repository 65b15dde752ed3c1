// Stand-in for Bukkit's InventoryClickEvent: a click on a raw slot of the clicker's open window.
package org.bukkit.event.inventory;

import java.util.List;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.*;

public class InventoryClickEvent extends Event {
	final HumanEntity who;
	final Inventory inv;
	final int slot;
	final ItemStack current;

	public InventoryClickEvent(HumanEntity who, Inventory inv, int slot, ItemStack current) {
		this.who = who;
		this.inv = inv;
		this.slot = slot;
		this.current = current;
	}

	public Inventory getInventory() { return inv; }
	public HumanEntity getWhoClicked() { return who; }
	public void setResult(Result result) { setCancelled(result == Result.DENY); }
	public ItemStack getCurrentItem() { return current; }
	public int getRawSlot() { return slot; }
	public List<HumanEntity> getViewers() { return inv.getViewers(); }
}
