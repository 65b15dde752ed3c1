// Stand-in for Bukkit's static server entry points; their state lives in the stand-in host, standin.Server.
package org.bukkit;

import java.util.Collection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.*;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import standin.Server;

public class Bukkit {
	/**
	 * Fixed here; Bukkit returns the port the server is configured with.
	 */
	public static int getPort() { return 25565; }
	public static PluginManager getPluginManager() { return Server.plugins; }
	public static BukkitScheduler getScheduler() { return Server.scheduler; }
	public static Collection<Player> getOnlinePlayers() { return Server.players.values(); }
	public static World getWorld(String name) { return Server.worlds.get(name); }
	public static Inventory createInventory(Object owner, int size, String title) { return new Inventory(size, title); }
	public static void addRecipe(ShapedRecipe recipe) { Server.recipes.add(recipe); }
}
