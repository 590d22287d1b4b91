// Stand-in for the Bukkit API, written from what MunyBlock calls.
package org.bukkit.plugin;

public interface Plugin {
}
