package net.bellera.PersonalVaults;

import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.*;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import standin.Server;

// Every job as the stand-in server runs the plug-in: loaded from plugin.yml, then driven by players' actions.
class MainTest {
	static final int[] DIGIT = { 49, 21, 22, 23, 30, 31, 32, 39, 40, 41 };
	static final Material[] GRID = { IRON_BLOCK, IRON_BLOCK, IRON_BLOCK, IRON_BLOCK, REDSTONE_COMPARATOR, IRON_FENCE, IRON_BLOCK, IRON_BLOCK, IRON_BLOCK };
	@TempDir
	File dir;
	Player alice;
	String pass;

	@BeforeEach
	void start() throws Exception {
		Server.start(dir, getClass().getClassLoader());
		alice = Server.player("alice");
	}

	File data(String name) { return new File(dir, "plugins/PersonalVaults/" + name); }
	YamlConfiguration config() { return YamlConfiguration.loadConfiguration(data("config.yml")); }
	int count(String name) { return config().getInt("analytic_" + name); }
	String wrong() { return pass.equals("1111") ? "2222" : "1111"; }
	ItemStack at(int slot) { return alice.open.getContents()[slot]; }
	String message(String key) { return "[alice] " + config().getString(key).replace("%pass%", wrong()).replace("&", "§"); }

	String place(Player p, int x) {
		Server.craft(p, GRID);
		Server.place(p, x, 64, 0);
		return config().getString("safes.worldA" + x + "A64A0.passcode");
	}

	void type(String code) {
		for (char c : code.toCharArray()) Server.click(alice, DIGIT[c - '0']);
	}

	void unlock(String code, int button) {
		Server.use(alice, 0, 64, 0);
		type(code);
		Server.click(alice, button);
	}

	void store(Material type, int slot) {
		alice.getInventory().addItem(new ItemStack(type, 3));
		Server.click(alice, slot);
	}

	@Test
	void enableWritesDefaultsBuildsKeypadAddsRecipeAndCountsReloads() throws Exception {
		for (String key : List.of("new_safe_made_message", "change_passcode_message", "enter_new_passcode_message", "enter_passcode_to_use_this_message", "key_cooldown_message")) {
			assertTrue(config().getString(key).startsWith("&"), key);
		}
		assertEquals("", config().getString("master_passcode"));
		assertEquals("§rEnter Passcode", Main.gui.getTitle());
		assertEquals(54, Main.gui.getContents().length);
		assertEquals(1, Server.recipes.size());
		assertEquals(1, count("reloads"));
		Server.start(dir, getClass().getClassLoader());
		assertEquals(2, count("reloads"));
	}
}
