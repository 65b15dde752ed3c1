// The stand-in server's host side, not part of Bukkit: one world "world", players, ticking, the players' actions
// that fire the plug-in's events, and a log of what players and the world see.
package standin;

import java.io.File;
import java.util.*;
import org.bukkit.*;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.*;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.*;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.*;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
	public static Map<String, World> worlds;
	public static Map<String, Player> players;
	public static List<ShapedRecipe> recipes;
	public static PluginManager plugins;
	public static BukkitScheduler scheduler;
	public static List<String> log;

	// A fresh server whose data lies under dir/plugins/, enabling the plug-in whose plugin.yml the loader holds.
	public static JavaPlugin start(File dir, ClassLoader loader) throws Exception {
		worlds = new HashMap<String, World>();
		worlds.put("world", new World("world"));
		players = new LinkedHashMap<String, Player>();
		recipes = new ArrayList<ShapedRecipe>();
		plugins = new PluginManager();
		scheduler = new BukkitScheduler();
		log = new ArrayList<String>();
		return JavaPluginLoader.load(new File(dir, "plugins"), loader);
	}

	public static void say(String line) {
		log.add(line);
		System.out.println(line);
	}

	public static Player player(String name) {
		if (!players.containsKey(name)) players.put(name, new Player(name));
		return players.get(name);
	}

	public static Block block(int x, int y, int z) {
		return worlds.get("world").getBlockAt(x, y, z);
	}

	public static void tick(int n) {
		for (int i = 0; i < n; i++) scheduler.tick();
	}

	public static void craft(Player p, Material... grid) {
		for (ShapedRecipe r : recipes) {
			ItemStack result = r.craft(grid);
			if (result != null) {
				p.getInventory().addItem(result);
				say("[" + p.getName() + "] crafted " + result);
				return;
			}
		}
		say("no recipe matches");
	}

	// Sets the block from the held item, fires BlockPlaceEvent, then takes one item or undoes the block.
	public static void place(Player p, int x, int y, int z) {
		ItemStack hand = p.getItemInHand();
		Block b = block(x, y, z);
		if (hand == null || b.getType() != Material.AIR) throw new IllegalArgumentException("nothing to place there");
		b.setType(hand.getType());
		if (plugins.callEvent(new BlockPlaceEvent(b, p, hand)).isCancelled()) {
			b.setType(Material.AIR);
		} else if (hand.getAmount() > 1) {
			hand.setAmount(hand.getAmount() - 1);
		} else {
			p.inventory.setItem(p.held, null);
		}
	}

	public static void use(Player p, int x, int y, int z) {
		plugins.callEvent(new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, block(x, y, z)));
	}

	public static void breakBlock(int x, int y, int z) {
		Block b = block(x, y, z);
		if (!plugins.callEvent(new BlockBreakEvent(b)).isCancelled()) b.setType(Material.AIR);
	}

	// A raw slot of the open window (past its end: the player's inventory); uncancelled, it trades places with the held item.
	public static void click(Player p, int slot) {
		Inventory top = p.open;
		if (top == null) throw new IllegalStateException("no window open");
		int size = top.getContents().length;
		Inventory inv = slot < size ? top : p.inventory;
		int i = slot < size ? slot : slot - size;
		ItemStack current = inv.getContents()[i];
		if (plugins.callEvent(new InventoryClickEvent(p, top, slot, current == null ? new ItemStack(Material.AIR) : current)).isCancelled()) return;
		inv.setItem(i, p.getItemInHand());
		p.inventory.setItem(p.held, current);
	}
}
