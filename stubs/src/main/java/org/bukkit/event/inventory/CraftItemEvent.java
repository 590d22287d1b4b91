// Stand-in for the Bukkit API, written from what MunyBlock calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;

public class CraftItemEvent extends Cancellable {
	private final HumanEntity whoClicked;

	public CraftItemEvent(HumanEntity whoClicked) {
		this.whoClicked = whoClicked;
	}

	public HumanEntity getWhoClicked() {
		return whoClicked;
	}
}
