// Stand-in for Bukkit's Player: name, offline-mode UUID, messages, sneaking, a 36-slot inventory with a held slot.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import org.bukkit.*;
import org.bukkit.inventory.*;
import standin.Server;

public class Player extends HumanEntity {
	public final Inventory inventory = new Inventory(36, "Inventory");
	public boolean sneaking;
	public int held;

	public Player(String name) { super(name); }
	public String getName() { return name; }
	public UUID getUniqueId() { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)); }
	public void sendMessage(String message) { Server.say("[" + name + "] " + message); }
	public boolean isSneaking() { return sneaking; }
	public ItemStack getItemInHand() { return inventory.getContents()[held]; }
	public Inventory getInventory() { return inventory; }
	/**
	 * Does nothing here; Bukkit resends the inventory to the client.
	 */
	public void updateInventory() {}
	public void playEffect(Location loc, Effect effect, int data) { Server.say("[" + name + "] effect " + effect + " " + data + " at " + loc); }
}
