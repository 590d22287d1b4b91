// Stand-in for the Bukkit API, written from what MunyBlock calls.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public class HumanEntity extends CommandSender {
	public HumanEntity(String name) {
		super(name);
	}
}
