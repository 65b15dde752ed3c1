// Stand-in for Bukkit's ItemMeta: display name and lore.
package org.bukkit.inventory.meta;

import java.util.*;

public class ItemMeta {
	String name;
	List<String> lore;

	public void setDisplayName(String name) { this.name = name; }
	public boolean hasDisplayName() { return name != null; }
	public String getDisplayName() { return name; }
	public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<String>(lore); }
	/**
	 * An empty lore list counts as lore here, whereas CraftBukkit's hasLore returns false for it.
	 */
	public boolean hasLore() { return lore != null; }
	public List<String> getLore() { return lore == null ? null : new ArrayList<String>(lore); }

	public ItemMeta clone() {
		ItemMeta copy = new ItemMeta();
		copy.name = name;
		copy.setLore(lore);
		return copy;
	}
}
