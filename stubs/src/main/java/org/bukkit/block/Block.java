// Stand-in for Bukkit's Block: a location with a material; changes are logged by the host.
package org.bukkit.block;

import org.bukkit.*;
import standin.Server;

public class Block {
	final Location loc;
	Material type = Material.AIR;

	public Block(Location loc) { this.loc = loc; }
	public Material getType() { return type; }
	public Location getLocation() { return loc; }
	public World getWorld() { return loc.getWorld(); }

	public void setType(Material type) {
		this.type = type;
		Server.say("block " + loc + " -> " + type);
	}
}
