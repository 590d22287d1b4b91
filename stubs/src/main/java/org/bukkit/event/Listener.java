// Stand-in for the Bukkit API, written from what MunyBlock calls.
package org.bukkit.event;

public interface Listener {
}
