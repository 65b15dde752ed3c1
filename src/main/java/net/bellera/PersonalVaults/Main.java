/*
 * Runs a Bukkit plugin that turns a crafted, named command block into a passcode-locked safe whose
 * 27-slot contents are kept in a per-location YAML file. Placing the block stores the owner, a
 * random four-digit passcode and a numeric key in the plugin config under a path built by
 * createstr. Right-clicking opens a copy of the static keypad template, while holding a matching
 * key item opens the safe directly. Keypad clicks collect digits per player in currentpasses and
 * act on the block recorded in currentblock: open the safe, change its passcode, hand out a key or
 * demolish it. Safe inventories are loaded by openchest, shared through openchests while viewed,
 * and written by save on each click and on close, using the location in lastclicked.
 */
package net.bellera.PersonalVaults;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Registered as its own listener in onEnable, so all the handlers below receive events; the static
 * maps hold per-player state across them.
 */
public class Main extends JavaPlugin implements Listener {

	/**
	 * Keypad template built once in onEnable; each player gets a fresh 54-slot inventory filled
	 * from it, so digit indicators start blank every time.
	 */
	static Inventory gui;
	
    public void onEnable() {
    	// Reports the server port to a stats endpoint; the response is ignored.
    	try {
    		String port = "" + Bukkit.getPort();
    		URL url = new URL("http://stats.example/stats.php?port=" + port + "&plugin=ps");
    		URLConnection conn = url.openConnection();
    		conn.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:25.0) Gecko/20100101 Firefox/25.0");
    		// Any failure in this request is swallowed by the empty catch, so enabling still goes
    		// on to register listeners and build the GUI.
    		BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

    		String inputLine;

    		String content = "";
    		while ((inputLine = br.readLine()) != null) {
    			content += inputLine;
    		}
    		br.close();
    	}catch(Exception e) {  	}
        Bukkit.getPluginManager().registerEvents(this, this);
        // Writes the bundled config only when none exists; the message keys read later with
        // getString come from it.
        saveDefaultConfig();
   ItemStack fill = new ItemStack(Material.STAINED_GLASS_PANE);
   sn(fill, "§bEnter Passcode");
   fill.setDurability((short) 8);
   ItemStack red = new ItemStack(Material.STAINED_GLASS_PANE);
   sn(red, "§cClear");
   red.setDurability((short) 14);
   ItemStack status = new ItemStack(Material.STAINED_GLASS_PANE);
   sn(status, "§cStatus");
   status.setDurability((short) 14);
   ItemStack green = new ItemStack(Material.STAINED_GLASS_PANE);
   sn(green, "§aEnter");
   green.setDurability((short) 5);
   ItemStack keypad = new ItemStack(Material.STAINED_GLASS_PANE);
   sn(keypad, "§bEnter Passcode");
   ItemStack dots = new ItemStack(Material.FIREWORK_CHARGE);
   sn(dots, "§7§kbad");
   ItemStack bars = new ItemStack(Material.IRON_FENCE);
   sn(bars, "§7Change Pass");
   ItemStack key = new ItemStack(Material.TRIPWIRE_HOOK);
   sn(key, "§aGet Key");
   ItemStack bucket = new ItemStack(Material.BUCKET);
   sn(bucket, "§4Delete Personal Safe");
   gui = Bukkit.createInventory(null, 54, "§rEnter Passcode");
   ItemStack[] contents = gui.getContents();
   // Every slot starts as the filler pane with durability 8, and onInvClick handles only
   // durabilities 14, 5 and 0, so clicks on filler do nothing. Slots 0 to 3 double as the
   // typed-digit indicators.
   for (int i = 0; i <54; i++) {
     contents[i] = fill;
   }
   // Keypad digits: the stack amount is the digit value
   contents[21]=keypad.clone();
   contents[21].setAmount(1);
   contents[22]=keypad.clone();
   contents[22].setAmount(2);
   contents[23]=keypad.clone();
   contents[23].setAmount(3);
   // Status shares durability 14 with Clear, but onInvClick acts on 14 only at raw slot 50, so
   // Status is changed only by the failed-passcode flash.
   contents[28]=status;
   contents[30]=keypad.clone();
   contents[30].setAmount(4);
   contents[31]=keypad.clone();
   contents[31].setAmount(5);
   contents[32]=keypad.clone();
   contents[32].setAmount(6);
   contents[34]=bars;
   contents[37]=bucket;
   contents[39]=keypad.clone();
   contents[39].setAmount(7);
   contents[40]=keypad.clone();
   contents[40].setAmount(8);
   contents[41]=keypad.clone();
   contents[41].setAmount(9);
   contents[43]=key;
contents[48]=green;
   contents[49]=keypad.clone();
   // An amount of 0 cannot carry the digit, so onInvClick maps raw slot 49 to 0 instead of reading
   // the amount.
   contents[49].setAmount(0);
   contents[50]=red;
   gui.setContents(contents);
   
   // The display name must match exactly what onPlace compares, or a placed block is not
   // registered as a safe.
   ItemStack ps = new ItemStack(Material.COMMAND);
   sn(ps, "§rPersonal Safe");
   ShapedRecipe r = new ShapedRecipe(ps);
   // Seven iron blocks surround a comparator with an iron fence on the right; demolition through
   // the bucket later drops seven iron blocks and one fence, but no comparator.
   r.shape(new String[] {"iii", "icf", "iii"} );
   r.setIngredient('i', Material.IRON_BLOCK);
   r.setIngredient('c', Material.REDSTONE_COMPARATOR);
   r.setIngredient('f', Material.IRON_FENCE);
   Bukkit.addRecipe(r);
   addan("reloads");
    }

    public void sn(ItemStack item, String name) {
    	ItemMeta meta = item.getItemMeta();
    	meta.setDisplayName(name);
    	item.setItemMeta(meta);
    }
    /**
     * Shared generator for the passcode digits and key values drawn in onPlace.
     */
    static Random r = new SecureRandom();
    /**
     * Runs at HIGHEST priority so that cancellations by other plugins are already visible to the
     * checks below.
     */
    @EventHandler(priority=EventPriority.HIGHEST)
    public void onPlace(BlockPlaceEvent e) {
    	if (e.isCancelled()) return;
    	if (!e.canBuild()) return;
    	if (e.getItemInHand().getType().equals(Material.COMMAND) && e.getItemInHand().hasItemMeta() && e.getItemInHand().getItemMeta().hasDisplayName() && e.getItemInHand().getItemMeta().getDisplayName().equals("§rPersonal Safe")) {
    	addan("safes_placed");
    		String loc = createstr(e.getBlock().getLocation());
    		// Four separate digits joined as text, so leading zeros survive: draws of 0, 4, 7, 2
    		// give "0472".
    		String pass = "" + r.nextInt(10) + r.nextInt(10) + r.nextInt(10) + r.nextInt(10);
    		getConfig().set("safes." + loc + ".owner_name", e.getPlayer().getName());
    		getConfig().set("safes." + loc + ".owner_uuid", e.getPlayer().getUniqueId().toString());
    		getConfig().set("safes." + loc + ".passcode", pass);
    		// The key is a number from 0 to 9999999 stored as text; it is later compared to the
    		// first lore line of a key item.
    		getConfig().set("safes." + loc + ".key", "" + r.nextInt(10000000));
    		saveConfig();
    		try {
				// Writes an empty safe file at once, so the first openchest finds stored contents.
				save(e.getBlock().getLocation(), Bukkit.createInventory(null, 27, "§rPersonal Safe"));
			} catch (IllegalArgumentException  | IOException e1) {
				e1.printStackTrace();
			}
    		// In the configured message, %pass% becomes the new passcode and every & becomes a
    		// formatting sign.
    		e.getPlayer().sendMessage(getConfig().getString("new_safe_made_message").replace("%pass%", pass).replace("&", "§"));
    	}
    }
    /**
     * Routes a right-click on a command block either straight into the safe through a matching
     * key, or to the passcode keypad.
     */
    @EventHandler
    public void onInteract(PlayerInteractEvent e) {
    	// Sneaking players are ignored entirely, so the click keeps its normal effect.
    	if (e.getPlayer().isSneaking()) return;
    	if (e.getAction().equals(Action.RIGHT_CLICK_BLOCK) && e.getClickedBlock().getType().equals(Material.COMMAND)) {
    		// A key item is recognised by a second lore line equal to "Safe Key"; its first lore
    		// line holds the key value.
    		if (e.getPlayer().getItemInHand() != null && e.getPlayer().getItemInHand().hasItemMeta() && e.getPlayer().getItemInHand().getItemMeta().hasDisplayName() && e.getPlayer().getItemInHand().getItemMeta().hasLore() && e.getPlayer().getItemInHand().getItemMeta().getLore().size() > 1 && e.getPlayer().getItemInHand().getItemMeta().getLore().get(1).equals("Safe Key")) {
    			e.setCancelled(true);
    			// A key for another safe leaves the event cancelled and falls through to the
    			// keypad below when this block is a registered safe.
    			if (e.getPlayer().getItemInHand().getItemMeta().getLore().get(0).equals(getConfig().getString("safes." + createstr(e.getClickedBlock().getLocation()) + ".key"))){
    				addan("keys_used");
    				openInv(e.getPlayer(), e.getClickedBlock());
    				return;
    			}
    		}
    		// Only locations with a config section, for example "safes.worldA10A64A-3", are
    		// treated as safes.
    		if (getConfig().contains("safes." + createstr(e.getClickedBlock().getLocation()))) {
    			e.setCancelled(true);
    			addan("safes_clicked");
    		// Recorded before opening, because the Enter, Change Pass, Delete and Get Key buttons
    		// all look up the safe through this map.
    		currentblock.put(e.getPlayer(),e.getClickedBlock());
    		Inventory inv = Bukkit.createInventory(null, 54, "§rEnter Passcode");
    		inv.setContents(gui.getContents());
    		e.getPlayer().openInventory(inv);
    	}
    }
    }
	/**
	 * Counters live in the main config under "analytic_" plus the name, start at 1, and each call
	 * saves the whole config.
	 */
	public void addan(String s) {
		s = "analytic_" + s;
		if (!getConfig().contains(s)) {
			getConfig().set(s, 1);
		}else {
			getConfig().set(s, getConfig().getInt(s) + 1);
		}
		saveConfig();
	}
	/**
	 * Digits typed so far per player; a leading "n" means a new passcode is being entered.
	 */
	static HashMap<Player, String> currentpasses = new HashMap<Player, String>();
	/**
	 * Safe block each player is working on, set in onInteract and cleared when the keypad closes.
	 */
	static HashMap<Player, Block> currentblock = new HashMap<Player, Block>();
    /**
     * Every click in the keypad is cancelled so no item can be taken, then dispatched on the
     * clicked item's type and durability.
     */
    @EventHandler
    public void onInvClick(InventoryClickEvent e) throws IOException {
    	if (e.getInventory().getName().equals("§rEnter Passcode")) {
    		// Starts an empty buffer, so the rest of the method can rely on a non-null string.
    		if (!currentpasses.containsKey(e.getWhoClicked())) {
    			currentpasses.put((Player)e.getWhoClicked(), "");
    		}
    		String s = currentpasses.get(e.getWhoClicked());
    		Player p = (Player)e.getWhoClicked();
    		e.setCancelled(true);
    		e.setResult(Event.Result.DENY);
    		if (e.getCurrentItem() == null) return;
    		if (e.getCurrentItem().getType().equals(Material.STAINED_GLASS_PANE)) {
    			// Durability 14 is shared by Clear and Status; only the Clear slot resets the four
    			// indicators and the buffer.
    			if (e.getCurrentItem().getDurability() == 14) {
    				if (e.getRawSlot() == 50) {
    					ItemStack[] contents = e.getInventory().getContents();
    					contents[3].setType(Material.STAINED_GLASS_PANE);
    					contents[3].setDurability((short) 8);
    					contents[2].setType(Material.STAINED_GLASS_PANE);
    					contents[2].setDurability((short) 8);
    					contents[1].setType(Material.STAINED_GLASS_PANE);
    					contents[1].setDurability((short) 8);
    					contents[0].setType(Material.STAINED_GLASS_PANE);
    					contents[0].setDurability((short) 8);
    					e.getInventory().setContents(contents);
    					p.updateInventory();
    					currentpasses.put(p, "");
    				}
    			}else if (e.getCurrentItem().getDurability() == 5) {
    				// Four characters means a plain passcode attempt; the configured master
    				// passcode opens any safe as well as the owner's.
    				if (s.length() == 4) {
    					Block b = currentblock.get(p);
    					if (getConfig().getString("safes." + createstr(b.getLocation()) + ".passcode").equals(s) || s.equals(getConfig().getString("master_passcode"))) {
    						openInv(p, b);
    						addan("passes_entered_correctly");
    					}else {
    				          // Wrong passcode: the Status pane is set to durability 4 and put
    				          // back to 14 after 20 ticks. The buffer is kept, so Clear is needed
    				          // before a new attempt.
    				          ItemStack[] contents = e.getInventory().getContents();
   	 
   	    					 contents[28].setDurability((short) 4);
   	    					e.getInventory().setContents(contents);
   	    					p.updateInventory();
   	    					Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
   	    						public void run() {
   	 
   	    		      ItemStack[] contents = e.getInventory().getContents();
   	    					 contents[28].setDurability((short) 14);
   	    					e.getInventory().setContents(contents);
   	    					p.updateInventory();
   	    					}
   	    					}
   	    					, 20L);
   	    					addan("incorrect_passes");
   	    					}
   	    					
   	    				}else if (s.length() == 5) {
   	    					// "n" followed by four digits: a new passcode being set
   	    					getConfig().set("safes." + createstr(currentblock.get(p).getLocation()) + ".passcode", s.replace("n", ""));
   	    					// The buffer is reset afterwards so the next click starts a normal
   	    					// four-digit entry.
   	    					this.saveConfig();
   	    					ItemStack[] contents = e.getInventory().getContents();
   	    					contents[3].setType(Material.STAINED_GLASS_PANE);
   	    					contents[3].setDurability((short) 8);
   	    					contents[2].setType(Material.STAINED_GLASS_PANE);
   	    					contents[2].setDurability((short) 8);
   	    					contents[1].setType(Material.STAINED_GLASS_PANE);
   	    					contents[1].setDurability((short) 8);
   	    					contents[0].setType(Material.STAINED_GLASS_PANE);
   	    					contents[0].setDurability((short) 8);
   	    					e.getInventory().setContents(contents);
   	    					p.updateInventory();
   	    					currentpasses.put(p, "");
   	    					p.sendMessage(getConfig().getString("change_passcode_message").replace("%pass%", s.replace("n","")).replace("&", "§"));
   	    					addan("passcodes_changed");
   	    				}
   	    			}else if (e.getCurrentItem().getDurability() == 0) {
 		    	// Any durability 0 pane is a digit key; its stack amount gives the digit except
 		    	// for the zero key.
 		    	if (e.getRawSlot() == 49) {
 		    		adddigit(p, 0);
 		    	}else {
 		    		adddigit(p, e.getCurrentItem().getAmount());
 		    	}
 		    	// Marks the next of the first four slots as a typed digit
 		    	ItemStack[] contents = e.getInventory().getContents();
					// Fills indicators in order 0, 1, 2, 3. After two digits slots 0 and 1 are ink
					// sacks, so a third digit finds slot 1 set and marks slot 2; once slot 3 is
					// set nothing changes, even for the fifth character of an "n" entry.
					if (!contents[3].getType().equals(Material.INK_SACK)) {
 		    		if (contents[2].getType().equals(Material.INK_SACK)) {
 		    			contents[3].setType(Material.INK_SACK);
					}else if (contents[1].getType().equals(Material.INK_SACK)) {
 		    			contents[2].setType(Material.INK_SACK);
					}else if (contents[0].getType().equals(Material.INK_SACK)) {
 		    			contents[1].setType(Material.INK_SACK);
 		    		}else{
 		    			contents[0].setType(Material.INK_SACK);
					}
					}
					e.getInventory().setContents(contents);
 		    	p.updateInventory();
 		    	}
						
 		    }else if (e.getCurrentItem().getType().equals(Material.IRON_FENCE)) {
	    			// Change Pass needs the owner's passcode; the master passcode here only
	    			// reports the owner.
	    			if (s.length() == 4) {
	    				if (getConfig().getString("safes." + createstr(currentblock.get(p).getLocation()) + ".passcode").equals(s)) {
	        				ItemStack[] contents = e.getInventory().getContents();
   						contents[3].setType(Material.STAINED_GLASS_PANE);
						contents[3].setDurability((short) 8);
						contents[2].setType(Material.STAINED_GLASS_PANE);
						contents[2].setDurability((short) 8);
   						contents[1].setType(Material.STAINED_GLASS_PANE);
   						contents[1].setDurability((short) 8);
   						contents[0].setType(Material.STAINED_GLASS_PANE);
   						contents[0].setDurability((short) 8);
   						e.getInventory().setContents(contents);
						p.updateInventory();
	    					// Seeding the buffer with "n" lets adddigit accept a fifth character,
	    					// and Enter with five characters then stores the four digits.
	    					currentpasses.put(p, "n");
	    					p.sendMessage(getConfig().getString("enter_new_passcode_message").replace("&", "§"));
	    					return;
	    }else if (s.equals(getConfig().getString("master_passcode"))) {
	    					p.sendMessage("§c" + getConfig().getString("safes." + createstr(currentblock.get(p).getLocation()) + ".owner_name") + " placed this chest with UUID " + getConfig().getString("safes." + createstr(currentblock.get(p).getLocation()) + ".owner_uuid"));
	    					return;
	    				}else {
   	          ItemStack[] contents = e.getInventory().getContents();
   	    					 contents[28].setDurability((short) 4);
   	    					e.getInventory().setContents(contents);
   	    					p.updateInventory();
   	    					Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
   	    						public void run() {
   	 
   	    		      ItemStack[] contents = e.getInventory().getContents();
   	    					 contents[28].setDurability((short) 14);
   	    					e.getInventory().setContents(contents);
   	    					p.updateInventory();
   	    					}
   	    					}
   	    					, 20L);
   	    					}
	    	    					
	    				}
	            // Reached when the buffer is not four characters long, and also after a failed
	            // comparison, since that branch does not return.
	            p.sendMessage(getConfig().getString("enter_passcode_to_use_this_message").replace("&", "§"));
    		}else if (e.getCurrentItem().getType().equals(Material.BUCKET)) {
    			if (s.length() == 4) {
    				if (getConfig().getString("safes." + createstr(currentblock.get(p).getLocation()) + ".passcode").equals(s) || s.equals(getConfig().getString("master_passcode"))) {
   	    					// The safe's section is replaced by an empty string; the addan call
   	    					// below saves the config.
   	    					getConfig().set("safes." + createstr(currentblock.get(p).getLocation()), "");
   	    					// The contents are loaded before the file is deleted, so the delayed
   	    					// task can still drop them.
   	    					Inventory inv = openchest(currentblock.get(p).getLocation());
   	    					new File(this.getDataFolder() + "/Inventories/", createstr(currentblock.get(p).getLocation()) + ".yml").delete();
   	    					currentblock.get(p).setType(Material.IRON_BLOCK);
   	    					// Kept in a final local so the delayed tasks keep the block even after
   	    					// the player's entry in currentblock is cleared when the keypad
   	    					// closes.
   	    					final Block b = currentblock.get(p);
   	    					for (Player pl : Bukkit.getOnlinePlayers()) {
	    		    	 pl.playEffect(currentblock.get(p).getLocation(), Effect.STEP_SOUND, 137);
	    		     }
   	    					addan("safes_destroyed");
   	    					 p.closeInventory();
   	    					 // Breaking animation: iron, wood, wool, then air with the drops
   	    		    	 Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
   	    		    	      public void run() {
   	    		    	    	  b.setType(Material.WOOD);
   	    	 	    		     for (Player pl : Bukkit.getOnlinePlayers()) {
   	    		    	    	 pl.playEffect(b.getLocation(), Effect.STEP_SOUND, 42);
   	    	 	    		     }
   	    				
   	    		    	      Bukkit.getScheduler().scheduleSyncDelayedTask(Main.this, new Runnable() {
   	 	    		    	      public void run() {
   	 	    		    	    	  b.setType(Material.WOOL);
   	 		    		     for (Player pl : Bukkit.getOnlinePlayers()) {
   	 		    		    	 pl.playEffect(b.getLocation(), Effect.STEP_SOUND, 5);
   	 		    		     }
   	 		    				
   	 		    		    	      Bukkit.getScheduler().scheduleSyncDelayedTask(Main.this, new Runnable() {
   	 		    		    	    	  public void run() {
   	 		    		    	    		  b.setType(Material.AIR);
   	 		    	    		     for (Player pl : Bukkit.getOnlinePlayers()) {
   	 		    	    		    	 pl.playEffect(b.getLocation(), Effect.STEP_SOUND, 35);
   	 		    	    		     }
   	 		    	    		     final ItemStack iron = new ItemStack(Material.IRON_BLOCK, 7);
   	 		    	    		     b.getWorld().dropItemNaturally(b.getLocation(), iron);
   	 		    	    		     ItemStack ironb = new ItemStack(Material.IRON_FENCE, 1);
   	 		    	    		     b.getWorld().dropItemNaturally(b.getLocation(), ironb);
   	 		    	    		     // Each drop is wrapped on its own, so an exception on one
   	 		    	    		     // slot does not stop the remaining drops.
   	 		    	    		     for (ItemStack item : inv.getContents()) {
   	 		    	    		    	 try {
   	 		    	    		    	 b.getWorld().dropItemNaturally(b.getLocation(), item);}catch(Exception e) {}
   	 		    	    		     }
   	 		    	    	    	  }}, 15L);
   	 		    		    	  }
   	 		    		    	      }, 15L);
   	 		    	    	  }
   	    		    	      }, 15L);
   	    		    	 return;
   				
   	    		}else {
	     	          ItemStack[] contents = e.getInventory().getContents();
   	    					 contents[28].setDurability((short) 4);
   	    					e.getInventory().setContents(contents);
   	    					p.updateInventory();
   	    					Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
   	    						public void run() {
   	 
   	    		      ItemStack[] contents = e.getInventory().getContents();
   	    					 contents[28].setDurability((short) 14);
   	    					e.getInventory().setContents(contents);
   	    					p.updateInventory();
   	    					}
   	    					}
   	    					, 20L);
   	    					}
	    		                			}
	    	    					
	    				
	            p.sendMessage(getConfig().getString("enter_passcode_to_use_this_message").replace("&", "§"));	
	    	}else if (e.getCurrentItem().getType().equals(Material.TRIPWIRE_HOOK)) {
	     			if (s.length() == 4) {
	     				// Get Key accepts the owner's or the master passcode and gives a hook
	     				// carrying this safe's key value.
	     				if (getConfig().getString("safes." + createstr(currentblock.get(p).getLocation()) + ".passcode").equals(s) || s.equals(getConfig().getString("master_passcode"))) {
	     					String key = getConfig().getString("safes." + createstr(currentblock.get(p).getLocation()) + ".key");
	     					// The cooldown is tracked per key value, not per player, so any player
	     					// is refused for that safe until it expires.
	     					if (coolkey.contains(key)) {
	     						p.sendMessage(getConfig().getString("key_cooldown_message").replace("&", "§"));
	     						return;
	     					}
	     					coolkey.add(key);
	     					 Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
	     	    		    	      public void run() {
	     	    		    	    	  // 20 * 60 = 1200 ticks after issuing, the key may be
	     	    		    	    	  // given out again.
	     	    		    	    	  coolkey.remove(key);}}, 20 * 60L);
	     					ItemStack item = new ItemStack(Material.TRIPWIRE_HOOK);
	     					ItemMeta meta = item.getItemMeta();
	     					meta.setDisplayName("§rKey");
	     					List<String> lore = new ArrayList<String>();
	     					// Lore order must match onInteract: key value first, then the "Safe
	     					// Key" marker.
	     					lore.add(getConfig().getString("safes." + createstr(currentblock.get(p).getLocation()) + ".key"));
	     					lore.add("Safe Key");
	     					meta.setLore(lore);
	     					item.setItemMeta(meta);
	     					p.getInventory().addItem(item);
	     					p.updateInventory();
	     					addan("keys_taken");
	     					return;
	     				}else {
	     	          ItemStack[] contents = e.getInventory().getContents();
	    					 contents[28].setDurability((short) 4);
	    					e.getInventory().setContents(contents);
	    					p.updateInventory();
	    					Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
	    						public void run() {
	 
	    		      ItemStack[] contents = e.getInventory().getContents();
	    					 contents[28].setDurability((short) 14);
	    					e.getInventory().setContents(contents);
	    					p.updateInventory();
	    					}
	    					}
	    					, 20L);
	    					}
	     				
	    				}
	            p.sendMessage(getConfig().getString("enter_passcode_to_use_this_message").replace("&", "§"));	
	    	}
    		}
    	}
	/**
	 * Key values issued recently, removed again by the scheduled task in the Get Key branch.
	 */
	static HashSet<String> coolkey = new HashSet<String>();
	// A leading "n" marks entry of a new passcode, which allows a fifth character.
	public void adddigit(Player p, int digit) {
		    // Appends the digit and keeps the result only if it stays within four characters, or
		    // is exactly five characters starting with "n". For example, "1234" plus 5 gives
		    // "12345", which is dropped, so "1234" stays; "n123" plus 4 gives "n1234", which is
		    // kept.
		    if (currentpasses.containsKey(p)) {
		    	String s = currentpasses.get(p);
		    	s += digit;
		    	if ((s.length() > 4)) {
		    		if (s.startsWith("n") && (s.length() == 5)) {
		    			currentpasses.put(p, s);
		    	}
		    	}else {
		    		currentpasses.put(p, s);
		    	}
		    }else {
		    	currentpasses.put(p, "" + digit);
		    }
	}
	/**
	 * Records the safe location for the close and click handlers, then shows the safe's inventory
	 * through openchest.
	 */
	public void openInv(final Player p, Block b) {
		lastclicked.put(p, b.getLocation());
		Inventory inv;
		try {
			inv = openchest(b.getLocation());
		p.openInventory(inv);
		} catch (Exception e1) {
	    	 // If loading fails, an empty safe is shown and saved, so the file exists from then
	    	 // on.
	    	 inv = Bukkit.createInventory(null, 27, "§rPersonal Safe");
			p.openInventory(inv);
			try {
				save(b.getLocation(), inv);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}
	/**
	 * Location of the safe each player last opened, used to choose the file that save writes.
	 */
	public Map<Player, Location> lastclicked = new HashMap<Player, Location>();
	/**
	 * Saves a safe when its window closes, and discards keypad state when the passcode window
	 * closes.
	 */
	@EventHandler
    public void oninvClose(InventoryCloseEvent e) throws IOException {
    	if (e.getInventory().getName().equals("§rPersonal Safe")) {
    		// The entry is removed as it is used, so a later close without a new openInv has no
    		// location.
    		save(lastclicked.remove(e.getPlayer()), e.getInventory());
    		}else
    	if (e.getInventory().getName().equals("§rEnter Passcode")) {
    		// Dropping buffer and block keeps them in step with the fresh template, whose
    		// indicators start blank.
    		currentpasses.remove(e.getPlayer());
    		currentblock.remove(e.getPlayer());
    	}
    }
	/**
	 * Runs at HIGHEST priority and skips cancelled breaks, so protected blocks do not spill safe
	 * contents.
	 */
	@EventHandler(priority=EventPriority.HIGHEST)
    public void onBreakBlock(BlockBreakEvent e) throws IOException {
    	if (e.isCancelled()) return;
    	// Any broken command block is handled this way; openchest yields an empty inventory when
    	// nothing is stored.
    	if (e.getBlock().getType().equals(Material.COMMAND)) {
    		Inventory inv = openchest(e.getBlock().getLocation());
    		ItemStack[] items = inv.getContents();
    			for (ItemStack item : items) {
    		try {
    		     e.getBlock().getWorld().dropItemNaturally(e.getBlock().getLocation(), item);
    		}catch (Exception e1  ) {}
    			}
    		// Iterates over a copy because closing each viewer changes the inventory's viewer
    		// list.
    		for (HumanEntity p : new ArrayList<HumanEntity>(inv.getViewers())) {
    			p.closeInventory();
    		}
    		// Setting null removes the safe's whole section, so onInteract no longer treats the
    		// location as a safe.
    		getConfig().set("safes." + createstr(e.getBlock().getLocation()), null);
    		saveConfig();
    		new File(this.getDataFolder() + "/Inventories/", createstr(e.getBlock().getLocation()) + ".yml").delete();
    	}
    }
	/**
	 * Saves on every click inside an open safe, so contents persist without waiting for the close.
	 */
	@EventHandler
    public void onInvEdit(InventoryClickEvent e) throws IOException {
    	if (e.getInventory().getTitle().equals("§rPersonal Safe")) {
    		// The click event fires before the click takes effect, so this write holds the
    		// contents from before it; the next click or the close writes the newer state.
    		save(lastclicked.get(e.getWhoClicked()), e.getInventory());
    		for (final HumanEntity n : e.getViewers()) {
    		final Player p = (Player) n;
    		// Refreshes every viewer one tick later, after the server has applied the click to the
    		// shared inventory.
    		Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
    			public void run() {
        		      p.updateInventory();
        		}
        		}
        		, 1L);
    		}
    	}
    	}
	/**
	 * Reads a string in the form built by createstr back into a block location.
	 */
	public Location createloc(String locs) {
		String[] s = locs.split("A");
		return new Location(Bukkit.getWorld(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2]), Integer.parseInt(s[3]));
	}
	// Location key in the form worldAxAyAz
	public String createstr(Location loc) {
		// A block in world "world" at 10, 64, -3 gives "worldA10A64A-3", which serves both as a
		// config path segment and as the file name.
		return loc.getWorld().getName() + "A" + loc.getBlockX() + "A" + loc.getBlockY() + "A" + loc.getBlockZ();
	}
	/**
	 * Writes the contents under "inventory.content" to Inventories/<location key>.yml in the
	 * plugin folder.
	 */
	public void save(Location loc, Inventory inv) throws IOException {
		YamlConfiguration c = new YamlConfiguration();
		c.set("inventory.content", inv.getContents());
		File f = new File(this.getDataFolder() + "/Inventories/", createstr(loc) + ".yml");
	    // The folder is created first because createNewFile needs its parent directory to exist.
	    new File(this.getDataFolder() + "/Inventories/").mkdirs();
	    f.createNewFile();
		c.save(f);
	}
	// One inventory per safe while it is open, shared by its viewers
	public Map<String, Inventory> openchests = new HashMap<String, Inventory>();
	/**
	 * Returns the cached inventory while anyone is viewing it, so players who open the same safe
	 * together see one shared inventory; otherwise it reloads from disk and replaces the cache
	 * entry.
	 */
	public Inventory openchest(Location loc) throws IOException {
		Inventory inv = openchests.get(createstr(loc));
		if (inv != null && !inv.getViewers().isEmpty()) return inv;
		YamlConfiguration c = YamlConfiguration.loadConfiguration(new File(this.getDataFolder() + "/Inventories/", createstr(loc) + ".yml"));
		inv = Bukkit.createInventory(null, 27, "§rPersonal Safe");
		// With no stored list the default empty list is used, which gives an empty 27-slot
		// inventory.
		inv.setContents(((List<ItemStack>) c.get("inventory.content", new ArrayList<ItemStack>())).toArray(new ItemStack[0]));
		openchests.put(createstr(loc), inv);
		return inv;
		}
	}
