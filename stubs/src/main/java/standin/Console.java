// The stand-in server's console, not part of Bukkit: loads the plug-in jar named on the command line, with its data
// under plugins/ here, and runs one command a line from standard input until "stop" or the end of input.
package standin;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.*;

public class Console {
	public static void main(String[] args) throws Exception {
		URL jar = new File(args[0]).toURI().toURL();
		Server.start(new File("."), new URLClassLoader(new URL[] { jar }, Console.class.getClassLoader()));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
			String[] a = line.trim().split("\\s+");
			try {
				run(a);
			} catch (RuntimeException e) {
				System.out.println("bad command or argument: " + line + " (" + e + ")");
			}
		}
	}

	static void run(String[] a) {
		if (a[0].isEmpty()) return;
		if (a[0].equals("tick")) {
			Server.tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
			return;
		}
		Player p = Server.player(a[1]);
		switch (a[0]) {
		case "give":
			p.getInventory().addItem(new ItemStack(Material.valueOf(a[2]), a.length > 3 ? Integer.parseInt(a[3]) : 1));
			break;
		case "hold":
			int slot = Integer.parseInt(a[2]);
			// Any slot from 0 to 35 may be held here, unlike Bukkit, where the held item slot is a
			// hotbar slot from 0 to 8.
			if (slot < 0 || slot > 35) throw new IllegalArgumentException("slot " + slot);
			p.held = slot;
			break;
		case "sneak":
			if (!a[2].matches("on|off")) throw new IllegalArgumentException(a[2]);
			p.sneaking = a[2].equals("on");
			break;
		case "craft":
			Material[] grid = new Material[9];
			for (int i = 0; i < 9; i++) grid[i] = Material.valueOf(a[i + 2]);
			Server.craft(p, grid);
			break;
		case "place":
			Server.place(p, Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]));
			break;
		case "use":
			Server.use(p, Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]));
			break;
		case "break":
			// Breaking takes no player here, unlike Bukkit, whose BlockBreakEvent names the player
			// who broke the block.
			Server.breakBlock(Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]));
			break;
		case "click":
			Server.click(p, Integer.parseInt(a[2]));
			break;
		case "close":
			p.closeInventory();
			break;
		case "show":
			if (p.open != null) show(p.open.getTitle(), p.open);
			show("inventory, held slot " + p.held, p.getInventory());
			break;
		default:
			System.out.println("unknown command: " + a[0]);
		}
	}

	static void show(String title, Inventory inv) {
		System.out.println(title);
		ItemStack[] items = inv.getContents();
		for (int i = 0; i < items.length; i++) {
			if (items[i] != null) System.out.println("  " + i + ": " + items[i]);
		}
	}
}
