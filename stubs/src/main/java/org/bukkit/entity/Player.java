// Stand-in for the Bukkit API, written from what MunyBlock calls.
package org.bukkit.entity;

import java.net.InetSocketAddress;

import org.bukkit.Location;
import org.bukkit.World;

public class Player extends HumanEntity {
	private final InetSocketAddress address;
	private Location location;

	public Player(String name, InetSocketAddress address, Location location) {
		super(name);
		this.address = address;
		this.location = location;
	}

	public InetSocketAddress getAddress() {
		return address;
	}

	public Location getLocation() {
		return location;
	}

	/**
	 * Returns nothing here; Bukkit's teleport returns a boolean success flag.
	 */
	public void teleport(Location location) {
		this.location = location;
	}

	public World getWorld() {
		return location.getWorld();
	}
}
