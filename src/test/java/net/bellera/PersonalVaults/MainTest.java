/*
 * Drives the plug-in end to end: before each test Server starts in a new temporary folder and
 * gives a player alice, then tests craft, place, right-click blocks, click window slots and
 * advance ticks as players would. Results are checked in alice's open window, in Server.log lines
 * from chat, effects and drops, and in the plug-in's files, which are reread from disk on every
 * check so only saved state counts. Helpers chain these actions, and pass carries the test's
 * passcode into wrong() and message().
 */
package net.bellera.PersonalVaults;

import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.*;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import standin.Server;

// The plug-in as the stand-in server runs it: loaded from plugin.yml, then driven by players' actions.
class MainTest {
	/**
	 * DIGIT[d] is the keypad slot that enters digit d; the stack in that slot shows d as its
	 * amount.
	 */
	static final int[] DIGIT = { 49, 21, 22, 23, 30, 31, 32, 39, 40, 41 };
	/**
	 * The safe recipe's 3x3 grid, read row by row; the same items with the middle row's comparator
	 * and fence swapped match no recipe.
	 */
	static final Material[] GRID = { IRON_BLOCK, IRON_BLOCK, IRON_BLOCK, IRON_BLOCK, REDSTONE_COMPARATOR, IRON_FENCE, IRON_BLOCK, IRON_BLOCK, IRON_BLOCK };
	/**
	 * A new folder for each test, so config.yml, vault files and counters never carry over between
	 * tests.
	 */
	@TempDir
	File dir;
	Player alice;
	/**
	 * Passcode of the test's safe at x 0; wrong() and message() read it, so they throw
	 * NullPointerException until a test sets it.
	 */
	String pass;
	/**
	 * Read by Guard on every break, so changing it between breaks decides whether the next one is
	 * cancelled.
	 */
	boolean guard;

	// Another plug-in that cancels breaks while guard is set.
	public class Guard implements Listener {
		/**
		 * Default NORMAL priority; the handler is registered after the plug-in's own.
		 */
		@EventHandler
		public void cancel(BlockBreakEvent e) { e.setCancelled(guard); }
	}

	@BeforeEach
	void start() throws Exception {
		// Tests also call start() again mid-test to restart, which raises the reload counter and
		// makes the plug-in load an edited config.yml.
		Server.start(dir, getClass().getClassLoader());
		alice = Server.player("alice");
	}

	File data(String name) { return new File(dir, "plugins/PersonalVaults/" + name); }
	/**
	 * Reread from disk on every call, so a check sees only what the plug-in has saved; a missing
	 * file gives an empty configuration.
	 */
	YamlConfiguration config() { return YamlConfiguration.loadConfiguration(data("config.yml")); }
	/**
	 * A counter never written reads as 0, because getInt gives 0 for a missing path.
	 */
	int count(String name) { return config().getInt("analytic_" + name); }
	/**
	 * A code that always differs from pass: 1111, or 2222 when pass is 1111; used both as a wrong
	 * code and as a new passcode.
	 */
	String wrong() { return pass.equals("1111") ? "2222" : "1111"; }
	/**
	 * Throws NullPointerException when alice has no window open.
	 */
	ItemStack at(int slot) { return alice.open.getContents()[slot]; }
	/**
	 * Expected chat line: the [alice] prefix that sendMessage adds, %pass% filled with wrong(), &
	 * turned into §; a template &aCode %pass% with pass 1111 gives [alice] §aCode 2222.
	 */
	String message(String key) { return "[alice] " + config().getString(key).replace("%pass%", wrong()).replace("&", "§"); }

	/**
	 * Returns the passcode recorded under a key joining world name and coordinates with A; x 1
	 * gives safes.worldA1A64A0.
	 */
	String place(Player p, int x) {
		Server.craft(p, GRID);
		Server.place(p, x, 64, 0);
		return config().getString("safes.worldA" + x + "A64A0.passcode");
	}

	void type(String code) {
		// c - '0' maps '0' to '9' onto indexes 0 to 9; any other character would index outside
		// DIGIT.
		for (char c : code.toCharArray()) Server.click(alice, DIGIT[c - '0']);
	}

	/**
	 * Always targets the safe at (0, 64, 0). Buttons the tests press: 48 enter, 50 clear, 34
	 * change passcode, 43 key, 37 delete.
	 */
	void unlock(String code, int button) {
		Server.use(alice, 0, 64, 0);
		type(code);
		Server.click(alice, button);
	}

	/**
	 * The three items go to alice's first empty slot; tests then expect a stack of three in the
	 * clicked vault slot.
	 */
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
		// The counter lives in config.yml, so a second start in the same folder reads 2.
		Server.start(dir, getClass().getClassLoader());
		assertEquals(2, count("reloads"));
	}

	@Test
	void craftingTheGridGivesAPersonalSafe() {
		Server.craft(alice, GRID);
		ItemStack safe = alice.getInventory().getContents()[0];
		assertEquals(COMMAND, safe.getType());
		assertEquals("§rPersonal Safe", safe.getItemMeta().getDisplayName());
		// Same items in other positions, so nothing is crafted and the host logs no recipe
		// matches.
		Server.craft(alice, IRON_BLOCK, IRON_BLOCK, IRON_BLOCK, IRON_BLOCK, IRON_FENCE, REDSTONE_COMPARATOR, IRON_BLOCK, IRON_BLOCK, IRON_BLOCK);
		assertTrue(Server.log.contains("no recipe matches"));
	}

	@Test
	void placingASafeRecordsItWritesAnEmptyVaultAndTellsThePasscode() {
		pass = place(alice, 0);
		assertTrue(pass.matches("\\d{4}"));
		assertEquals("alice", config().getString("safes.worldA0A64A0.owner_name"));
		assertEquals(alice.getUniqueId().toString(), config().getString("safes.worldA0A64A0.owner_uuid"));
		assertTrue(config().getString("safes.worldA0A64A0.key").matches("\\d+"));
		List<?> vault = (List<?>) YamlConfiguration.loadConfiguration(data("Inventories/worldA0A64A0.yml")).get("inventory.content");
		assertEquals(Collections.nCopies(27, null), vault);
		// The new-safe message names the real passcode, so the wrong() that message() filled in is
		// swapped back for pass.
		assertTrue(Server.log.contains(message("new_safe_made_message").replace(wrong(), pass)));
		assertEquals(1, count("safes_placed"));
	}

	@Test
	void aCommandBlockWithoutTheNameIsNoSafe() {
		// A COMMAND item without the Personal Safe name: placing records no safe and
		// right-clicking opens nothing.
		alice.getInventory().addItem(new ItemStack(COMMAND));
		Server.place(alice, 0, 64, 0);
		Server.use(alice, 0, 64, 0);
		assertNull(config().get("safes"));
		assertNull(alice.open);
	}

	@Test
	void rightClickOpensTheKeypadUnlessSneaking() {
		place(alice, 0);
		alice.sneaking = true;
		Server.use(alice, 0, 64, 0);
		assertNull(alice.open);
		alice.sneaking = false;
		Server.use(alice, 0, 64, 0);
		assertEquals("§rEnter Passcode", alice.open.getTitle());
		// Each digit key's amount equals its digit, so the 0 key is a stack of amount 0.
		for (int d = 0; d < 10; d++) {
			assertEquals(d, at(DIGIT[d]).getAmount());
			assertEquals(0, at(DIGIT[d]).getDurability());
		}
		assertEquals(5, at(48).getDurability());
		assertEquals(14, at(50).getDurability());
		assertEquals(14, at(28).getDurability());
		assertEquals(List.of(IRON_FENCE, BUCKET, TRIPWIRE_HOOK), List.of(at(34).getType(), at(37).getType(), at(43).getType()));
		assertEquals(1, count("safes_clicked"));
	}

	@Test
	void typingMarksUpToFourDigitsAndClearOrCloseResets() {
		pass = place(alice, 0);
		Server.use(alice, 0, 64, 0);
		type("9");
		alice.closeInventory();
		Server.use(alice, 0, 64, 0);
		type("9");
		// Slots 0-3 mark typed digits with INK_SACK; only the new 9 is marked, so closing the
		// window discarded the first one.
		assertEquals(List.of(INK_SACK, STAINED_GLASS_PANE), List.of(at(0).getType(), at(1).getType()));
		Server.click(alice, 50);
		assertEquals(STAINED_GLASS_PANE, at(0).getType());
		// A fifth digit is ignored: four slots fill and enter still opens the vault with pass.
		type(pass + "9");
		assertEquals(Collections.nCopies(4, INK_SACK), List.of(at(0).getType(), at(1).getType(), at(2).getType(), at(3).getType()));
		Server.click(alice, 48);
		assertEquals("§rPersonal Safe", alice.open.getTitle());
	}

	@Test
	void theRightCodeOpensTheVault() {
		pass = place(alice, 0);
		unlock(pass, 48);
		assertEquals("§rPersonal Safe", alice.open.getTitle());
		assertEquals(1, count("passes_entered_correctly"));
	}

	@Test
	void aWrongCodeFlashesTheLampAndAShortOneDoesNothing() {
		pass = place(alice, 0);
		// Three digits only: enter does nothing and the lamp at slot 28 keeps durability 14.
		unlock(pass.substring(1), 48);
		assertEquals(14, at(28).getDurability());
		// With a fourth digit enter rejects the code, the lamp turns 4 and incorrect_passes
		// becomes 1.
		type("1");
		Server.click(alice, 48);
		assertEquals(4, at(28).getDurability());
		assertEquals(1, count("incorrect_passes"));
		// The lamp stays 4 through tick 19 and returns to 14 on tick 20.
		Server.tick(19);
		assertEquals(4, at(28).getDurability());
		Server.tick(1);
		assertEquals(14, at(28).getDurability());
	}

	@Test
	void theVaultKeepsItsItems() {
		pass = place(alice, 0);
		unlock(pass, 48);
		// bob unlocks the same safe while alice has it open; after both close, the vault file
		// holds the wool.
		Player bob = Server.player("bob");
		Server.use(bob, 0, 64, 0);
		for (char c : pass.toCharArray()) Server.click(bob, DIGIT[c - '0']);
		Server.click(bob, 48);
		store(WOOL, 5);
		alice.closeInventory();
		bob.closeInventory();
		ItemStack saved = (ItemStack) ((List<?>) YamlConfiguration.loadConfiguration(data("Inventories/worldA0A64A0.yml")).get("inventory.content")).get(5);
		assertEquals(WOOL, saved.getType());
		unlock(pass, 48);
		assertEquals(WOOL, at(5).getType());
		assertEquals(3, at(5).getAmount());
	}

	@Test
	void changingThePasscodeRetiresTheOldOne() {
		pass = place(alice, 0);
		// The change button after the right code prompts for a new code, and entering wrong()
		// makes it the passcode.
		unlock(pass, 34);
		assertTrue(Server.log.contains(message("enter_new_passcode_message")));
		type(wrong());
		Server.click(alice, 48);
		assertTrue(Server.log.contains(message("change_passcode_message")));
		assertEquals(wrong(), config().getString("safes.worldA0A64A0.passcode"));
		assertEquals(1, count("passcodes_changed"));
		alice.closeInventory();
		// The old passcode is now rejected with lamp 4; after clear, the new one opens the vault.
		unlock(pass, 48);
		assertEquals(4, at(28).getDurability());
		Server.click(alice, 50);
		type(wrong());
		Server.click(alice, 48);
		assertEquals("§rPersonal Safe", alice.open.getTitle());
	}

	@Test
	void aKeyIsGivenAtMostOnceAMinute() {
		pass = place(alice, 0);
		unlock(pass, 43);
		ItemStack key = alice.getInventory().getContents()[0];
		assertEquals(TRIPWIRE_HOOK, key.getType());
		assertEquals("§rKey", key.getItemMeta().getDisplayName());
		// The lore carries the safe's numeric key from config.yml, tying the key item to that one
		// safe.
		assertEquals(List.of(config().getString("safes.worldA0A64A0.key"), "Safe Key"), key.getItemMeta().getLore());
		assertEquals(1, count("keys_taken"));
		// 1200-tick cooldown: a press after 1199 ticks gives only the cooldown message; one tick
		// later a second key lands in slot 1.
		Server.tick(1199);
		Server.click(alice, 43);
		assertTrue(Server.log.contains(message("key_cooldown_message")));
		assertNull(alice.getInventory().getContents()[1]);
		Server.tick(1);
		Server.click(alice, 43);
		assertEquals(TRIPWIRE_HOOK, alice.getInventory().getContents()[1].getType());
	}

	@Test
	void aSafesKeyOpensItAndNoOtherSafe() {
		pass = place(alice, 0);
		unlock(pass, 43);
		alice.closeInventory();
		// The key lies in slot 0, the held slot by default, so right-clicking with it opens the
		// vault at once and counts keys_used.
		Server.use(alice, 0, 64, 0);
		assertEquals("§rPersonal Safe", alice.open.getTitle());
		assertEquals(1, count("keys_used"));
		// bob's safe at x 1 has its own key number, so alice's key gets the keypad there.
		place(Server.player("bob"), 1);
		Server.use(alice, 1, 64, 0);
		assertEquals("§rEnter Passcode", alice.open.getTitle());
	}

	@Test
	void theMasterPasscodeOpensLooksUpTheOwnerAndDeletes() throws Exception {
		pass = place(alice, 0);
		YamlConfiguration c = config();
		c.set("master_passcode", wrong());
		c.save(data("config.yml"));
		// Restart so the plug-in loads the edited master_passcode.
		start();
		Server.block(0, 64, 0).setType(COMMAND);
		unlock(wrong(), 48);
		assertEquals("§rPersonal Safe", alice.open.getTitle());
		// The master code with the change button reports the owner's name and UUID; the delete
		// button then removes the safe.
		unlock(wrong(), 34);
		assertTrue(Server.log.contains("[alice] §calice placed this chest with UUID " + alice.getUniqueId()));
		Server.click(alice, 37);
		// Deleting leaves the safe's path as an empty string, whereas breaking removes the path
		// entirely.
		assertEquals("", config().getString("safes.worldA0A64A0"));
	}

	@Test
	void deletingASafeBreaksItStepByStepAndDropsEverything() {
		pass = place(alice, 0);
		unlock(pass, 48);
		store(WOOL, 5);
		unlock(pass, 37);
		assertNull(alice.open);
		assertEquals("", config().getString("safes.worldA0A64A0"));
		assertFalse(data("Inventories/worldA0A64A0.yml").exists());
		assertEquals(1, count("safes_destroyed"));
		List<Material> steps = new ArrayList<>();
		// Samples the block before each 15-tick step, at ticks 0, 15, 30 and 45: IRON_BLOCK, WOOD,
		// WOOL, AIR.
		for (int i = 0; i < 4; i++, Server.tick(15)) steps.add(Server.block(0, 64, 0).getType());
		assertEquals(List.of(IRON_BLOCK, WOOD, WOOL, AIR), steps);
		for (int data : new int[] { 137, 42, 5, 35 }) assertTrue(Server.log.contains("[alice] effect STEP_SOUND " + data + " at world 0 64 0"));
		// The last three log lines are the drops: seven iron blocks and the fence from the recipe,
		// then the stored wool.
		List<String> drops = Server.log.subList(Server.log.size() - 3, Server.log.size());
		assertEquals(List.of("drop IRON_BLOCK:0 x7 at world 0 64 0", "drop IRON_FENCE:0 x1 at world 0 64 0", "drop WOOL:0 x3 at world 0 64 0"), drops);
	}

	@Test
	void breakingASafeDropsEveryStoredItemOnceAndForgetsIt() {
		pass = place(alice, 0);
		unlock(pass, 48);
		store(WOOL, 1);
		store(BUCKET, 2);
		alice.closeInventory();
		guard = true;
		Server.plugins.registerEvents(new Guard(), null);
		Server.breakBlock(0, 64, 0);
		// While the break is cancelled, nothing at all is dropped.
		assertFalse(Server.log.toString().contains("drop"));
		guard = false;
		Server.breakBlock(0, 64, 0);
		assertTrue(Server.log.contains("drop WOOL:0 x3 at world 0 64 0"));
		assertTrue(Server.log.contains("drop BUCKET:0 x3 at world 0 64 0"));
		assertNull(config().get("safes.worldA0A64A0"));
		assertFalse(data("Inventories/worldA0A64A0.yml").exists());
	}

	@Test
	void keyChangeAndDeleteAskForTheRightCode() {
		pass = place(alice, 0);
		unlock(wrong(), 34);
		// Each of change, delete and key rejects the wrong code; the 20-tick wait lets the
		// previous flash end, so each check sees a new one.
		for (int slot : new int[] { 34, 37, 43 }) {
			Server.tick(20);
			Server.click(alice, slot);
			assertEquals(4, at(28).getDurability());
		}
		Server.click(alice, 50);
		type("1");
		Server.click(alice, 43);
		// Five prompts: the first wrong code, three in the loop and the short code.
		assertEquals(5, Collections.frequency(Server.log, message("enter_passcode_to_use_this_message")));
		assertNull(alice.getInventory().getContents()[0]);
		assertTrue(config().contains("safes.worldA0A64A0.passcode"));
	}
}
