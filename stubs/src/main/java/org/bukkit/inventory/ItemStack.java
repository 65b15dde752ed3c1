// Stand-in for Bukkit's ItemStack: type, amount (0 allowed), durability and a copied meta.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
	Material type;
	int amount;
	short durability;
	ItemMeta meta;

	public ItemStack(Material type) { this(type, 1); }

	public ItemStack(Material type, int amount) {
		this.type = type;
		this.amount = amount;
	}

	public Material getType() { return type; }
	public void setType(Material type) { this.type = type; }
	public int getAmount() { return amount; }
	public void setAmount(int amount) { this.amount = amount; }
	public short getDurability() { return durability; }
	public void setDurability(short durability) { this.durability = durability; }
	/**
	 * Gives a blank meta even for AIR, where Bukkit gives null.
	 */
	public ItemMeta getItemMeta() { return meta == null ? new ItemMeta() : meta.clone(); }
	public void setItemMeta(ItemMeta meta) { this.meta = meta.clone(); }
	public boolean hasItemMeta() { return meta != null; }

	public ItemStack clone() {
		ItemStack copy = new ItemStack(type, amount);
		copy.durability = durability;
		copy.meta = meta == null ? null : meta.clone();
		return copy;
	}

	public String toString() {
		return type + ":" + durability + " x" + amount + (meta == null ? "" : " " + meta.getDisplayName() + " " + meta.getLore());
	}
}
