// Stand-in for Bukkit's HumanEntity: one open window at a time; every close fires InventoryCloseEvent.
package org.bukkit.entity;

import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import standin.Server;

public class HumanEntity {
	public final String name;
	public Inventory open;

	HumanEntity(String name) { this.name = name; }

	/**
	 * Returns nothing here, where Bukkit returns the opened InventoryView.
	 */
	public void openInventory(Inventory inv) {
		closeInventory();
		open = inv;
		inv.viewers.add(this);
		Server.say("[" + name + "] opened " + inv.getTitle());
	}

	public void closeInventory() {
		Inventory inv = open;
		if (inv == null) return;
		open = null;
		inv.viewers.remove(this);
		Server.say("[" + name + "] closed " + inv.getTitle());
		Server.plugins.callEvent(new InventoryCloseEvent(this, inv));
	}
}
