// Stand-in for the Bukkit API, written from what MunyBlock calls.
package org.bukkit.event;

public class Cancellable {
	private boolean cancelled;

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
