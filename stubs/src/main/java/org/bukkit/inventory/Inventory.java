// Stand-in for Bukkit's Inventory: a titled row of slots; setContents stores copies, getContents hands back the stored stacks.
package org.bukkit.inventory;

import java.util.*;
import org.bukkit.entity.HumanEntity;

public class Inventory {
	final ItemStack[] items;
	final String title;
	public final List<HumanEntity> viewers = new ArrayList<HumanEntity>();

	public Inventory(int size, String title) {
		items = new ItemStack[size];
		this.title = title;
	}

	public ItemStack[] getContents() { return items.clone(); }
	public void setItem(int slot, ItemStack item) { items[slot] = item; }
	public String getName() { return title; }
	public String getTitle() { return title; }
	public List<HumanEntity> getViewers() { return new ArrayList<HumanEntity>(viewers); }

	public void setContents(ItemStack[] contents) {
		for (int i = 0; i < items.length; i++) items[i] = i < contents.length && contents[i] != null ? contents[i].clone() : null;
	}

	/**
	 * Takes only the first empty slot and returns nothing; Bukkit merges into similar stacks and
	 * returns leftovers.
	 */
	public void addItem(ItemStack item) {
		for (int i = 0; i < items.length; i++) {
			if (items[i] == null) {
				items[i] = item.clone();
				return;
			}
		}
	}
}
