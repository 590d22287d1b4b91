/*
 * A Bukkit plugin that reads on/off flags and a world list from a properties file when enabled,
 * keeps them in static fields, and registers an inner listener that rewrites or cancels chat, item
 * drops, crafting and reload commands. The listener reads the static fields on every event, so
 * onEnable must run first for the file's values to apply. Each blocked action can also append one
 * notice line to a shared log file when the matching log flag is on.
 */
package us.cyrivio.munyblock;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class MunyBlock extends JavaPlugin {
    public static Boolean block_chats_in_spawn = true;
    public static Boolean block_item_throws = true;
    public static Boolean log_chats = true;
    public static Boolean log_item_throws = true;
    public static Boolean block_links_in_chat = false;
    public static Boolean log_links_in_chat = false;
    public static Boolean block_item_crafts = false;
    public static Boolean log_item_crafts = false;
    /**
     * Stays null until onEnable splits the configured string; playerDropItem checks for null
     * before looping.
     */
    public static String[] block_item_drops_worlds = null;
    public static Boolean block_ip_addresses_in_chat = true;
    public static Boolean log_ip_addresses_in_chat = true;
    public static Boolean block_reloads = true;
    public static Boolean log_reloads = true;
    
	public void onDisable() {
		System.out.println("MunyBlock plugin disabled!");
	}

	/**
	 * Creates the plugin folder, then either writes a default config or parses the existing one,
	 * splits the world list, and finally builds the listener, which registers itself.
	 */
	public void onEnable() {
		File plugindir = new File("plugins/MunyBlock");
		// mkdir creates only this last directory, so the plugins folder must already exist; both
		// paths are relative to the server's working directory.
		if(!plugindir.exists())
			plugindir.mkdir();
		
		Properties props = new Properties();
		
		File configFile = new File("plugins/MunyBlock/MunyBlock.ini");
		
		//If the config file doesn't exist, create it and set the properties
		if(!configFile.exists()) {
			// On first run, defaults are written to the file. The flags keep their initial values,
			// which are the same defaults; the world list is split out of them below.
			try {
				configFile.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			// The file was just created empty, so this load adds no keys; every key is set
			// explicitly below before storing.
			try (FileReader reader = new FileReader(configFile)) {
				props.load(reader);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			props.setProperty("block_chats_in_spawn", "true");
			props.setProperty("block_item_throws", "true");
			props.setProperty("log_chats", "true");
			props.setProperty("log_item_throws", "true");
			props.setProperty("block_links_in_chat", "false");
			props.setProperty("log_links_in_chat", "false");
			props.setProperty("block_item_crafts", "false");
			props.setProperty("log_item_crafts", "false");
			// The world list is kept as one string of quoted names separated by comma and space;
			// it is split into an array after this branch.
			props.setProperty("block_item_drops_worlds", "\"Survival World\", \"Creative World\"");
			props.setProperty("block_ip_addresses_in_chat", "true");
			props.setProperty("log_ip_addresses_in_chat", "true");
			props.setProperty("block_reloads", "true");
			props.setProperty("log_reloads", "true");
			
			try (FileWriter writer = new FileWriter(configFile)) {
				props.store(writer, "MunyBlock Configuration");
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		} else {
			try (FileReader reader = new FileReader(configFile)) {
				props.load(reader);
				
				// Only the exact text "true" turns a flag on; any other value, such as "True" or
				// "yes", turns it off, and a missing key falls back to the given default.
				if(props.getProperty("block_chats_in_spawn", "true").equals("true"))
					block_chats_in_spawn = true;
				else
					block_chats_in_spawn = false;
				
				if(props.getProperty("block_item_throws", "true").equals("true"))
					block_item_throws = true;
				else
					block_item_throws = false;
				
				
				if(props.getProperty("log_chats", "true").equals("true"))
					log_chats = true;
				else
					log_chats = false;
				
				if(props.getProperty("log_item_throws", "true").equals("true"))
					log_item_throws = true;
				else
					log_item_throws = false;
				
				if(props.getProperty("block_links_in_chat", "false").equals("true"))
					block_links_in_chat = true;
				else
					block_links_in_chat = false;
				
				if(props.getProperty("log_links_in_chat", "false").equals("true"))
					log_links_in_chat = true;
				else
					log_links_in_chat = false;
				
				if(props.getProperty("block_item_crafts", "false").equals("true"))
					block_item_crafts = true;
				else
					block_item_crafts = false;
				
				if(props.getProperty("log_item_crafts", "false").equals("true"))
					log_item_crafts = true;
				else
					log_item_crafts = false;
				
				if(props.getProperty("block_ip_addresses_in_chat", "true").equals("true"))
					block_ip_addresses_in_chat = true;
				else
					block_ip_addresses_in_chat = false;
				
				if(props.getProperty("log_ip_addresses_in_chat", "true").equals("true"))
					log_ip_addresses_in_chat = true;
				else
					log_ip_addresses_in_chat = false;
				
				if(props.getProperty("block_reloads", "true").equals("true"))
					block_reloads = true;
				else
					block_reloads = false;
				
				if(props.getProperty("log_reloads", "true").equals("true"))
					log_reloads = true;
				else
					log_reloads = false;
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		//Little hack to do a regular split with quotes around the array
		block_item_drops_worlds = props.getProperty("block_item_drops_worlds", "\"Survival World\", \"Creative World\"").split("(?<=\"?),(?!\")|(?<!\"),(?=\")");
		
		// The constructor registers the listener with the plugin manager, so the local variable is
		// never read; building a second listener would make every handler run twice per event.
		@SuppressWarnings("unused")
		playerListener pl = new playerListener(this);
		System.out.println("MunyBlock plugin enabled!");
	}
	
	public class playerListener implements Listener {
		public Player player;
		public MunyBlock plugin;
		
		/**
		 * Registration happens here, so the plugin reference must be set first; the handlers use
		 * it for the server's spawn radius and player lookups.
		 */
		public playerListener(MunyBlock instance) {
			plugin = instance;
			plugin.getServer().getPluginManager().registerEvents(this, plugin);
		}

		@EventHandler
		public void playerChat(PlayerChatEvent event) {
			// This local carries the rewritten text from the link pass into the IP pass, so the IP
			// pass never sees replaced links.
			String message = event.getMessage();
			
			/**
			 * Check for links
			 */
			
			if(block_links_in_chat) {
				String m = "";
				
				for(String temp : message.split("\\s")) {
					try {
						new URL(temp);
						if(log_links_in_chat) {
							try {
								// The log is opened in append mode for each line; one line is
								// written per link token, and it shows the original message
								// because the event text is not replaced until after the loop.
								FileWriter fstream = new FileWriter("plugins/MunyBlock/MunyBlock.log", true);
								BufferedWriter out = new BufferedWriter(fstream);
								out.append("[" + now("EEE MMM d hh:mm:ss z yyyy") + "] [notice] Player " + event.getPlayer().getName() + " (" + event.getPlayer().getAddress() + ") tried to send a link in the chat! - Message: \"" + event.getMessage() + "\"\n");
								out.close();
							} catch (Exception e2) {
								System.out.println("Error: " + e2.getMessage());
							}
						}
						m = m + "(link) ";
					} catch (MalformedURLException e) {
						m = m + temp + " ";
					}
				}
				
				
				message = m;
				event.setMessage(m);
			}
			
			/**
			 * Check for IP addresses
			 */
			
			if(block_ip_addresses_in_chat) {
				String data = message;
				String PATTERN_STRING = "([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3})";
				Pattern p = Pattern.compile(PATTERN_STRING);
				Matcher m = p.matcher(data);
				
				// The matcher scans the unchanged copy in data while message is edited, so each
				// match still writes a log line even when an earlier replace already removed the
				// same address.
				while (m.find()) {
					if(log_ip_addresses_in_chat) {
						try {
							FileWriter fstream = new FileWriter("plugins/MunyBlock/MunyBlock.log", true);
							BufferedWriter out = new BufferedWriter(fstream);
							out.append("[" + now("EEE MMM d hh:mm:ss z yyyy") + "] [notice] Player " + event.getPlayer().getName() + " (" + event.getPlayer().getAddress() + ") tried to send an IP address in the chat! - Message: \"" + event.getMessage() + "\"\n");
							out.close();
						} catch (Exception e2) {
							System.out.println("Error: " + e2.getMessage());
						}
					}
					// replace swaps every occurrence of the matched text, not just this one, for a
					// red "(IP)", the section sign character and a space.
					message = message.replace(m.group(1), ChatColor.RED + "(IP)" + '\u00A7' + " ");
				}
				
				event.setMessage(message);
			}
			
			// Squared distances are compared to skip a square root; with a spawn radius of 16 the
			// limit is 256, so a player 15 blocks from their world's spawn (225) is blocked, and a
			// radius of 0 never blocks anyone.
			if(block_chats_in_spawn && event.getPlayer().getLocation().distanceSquared(event.getPlayer().getWorld().getSpawnLocation()) < Math.pow(plugin.getServer().getSpawnRadius(), 2)) {
				// This check runs after both rewrites, so the logged message is the already
				// rewritten text.
				event.setCancelled(true);
				event.getPlayer().sendMessage(ChatColor.AQUA + "[MunyBlock]" + ChatColor.RED + " Please do not chat in the spawn!");
				
				if(log_chats)
					try {
						FileWriter fstream = new FileWriter("plugins/MunyBlock/MunyBlock.log", true);
						BufferedWriter out = new BufferedWriter(fstream);
						out.append("[" + now("EEE MMM d hh:mm:ss z yyyy") + "] [notice] Player " + event.getPlayer().getName() + " (" + event.getPlayer().getAddress() + ") tried to chat inside the spawn area! - Message: \"" + event.getMessage() + "\"\n");
						out.close();
					} catch (Exception e) {
						System.out.println("Error: " + e.getMessage());
					}
			}
		}
		
		/**
		 * Builds a new formatter on each call and formats the current time in the default time
		 * zone and locale.
		 */
		public String now(String dateFormat) {
		    Calendar cal = Calendar.getInstance();
		    SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		    return sdf.format(cal.getTime());
		}
		
		@EventHandler
		public void playerDropItem(PlayerDropItemEvent event) {
			// The list is split out of the config in onEnable, on the first run as on later ones.
			if(block_item_throws && block_item_drops_worlds != null)
				for(int n = 0; n < block_item_drops_worlds.length; n++) {
					// With the default list the split gives "\"Survival World\"" and " \"Creative
					// World\"". Removing space-plus-quote and then all quotes gives "Survival
					// World" and "Creative World". Entries are not otherwise trimmed, so an
					// unquoted entry written after ", " keeps its leading space and matches no
					// world.
					if(event.getPlayer().getWorld().getName().equals(block_item_drops_worlds[n].replace(" \"", "").replace("\"", ""))) {
						// The loop keeps going after a match, so a world listed twice sends the
						// notice and writes the log line twice.
						event.setCancelled(true);
						event.getPlayer().sendMessage(ChatColor.AQUA + "[MunyBlock]" + ChatColor.RED + " Dropping items is disabled in this world!");
						if(log_item_throws)
							try {
								FileWriter fstream = new FileWriter("plugins/MunyBlock/MunyBlock.log", true);
								BufferedWriter out = new BufferedWriter(fstream);
								out.append("[" + now("EEE MMM d hh:mm:ss z yyyy") + "] [notice] Player " + event.getPlayer().getName() + " (" + event.getPlayer().getAddress() + ") tried to throw an item/block out of their inventory!\n");
								out.close();
							} catch (Exception e) {
								System.out.println("Error: " + e.getMessage());
							}
					}
				}
		}
		
		@EventHandler
		public void playerCraftItem(CraftItemEvent event) {
			// When the flag is on, every craft by anyone is cancelled, with no check of world or
			// item.
			if(block_item_crafts) {
				event.setCancelled(true);
				
				// The Player is looked up again by the clicker's name to send the notice and,
				// below, to read the address.
				plugin.getServer().getPlayer(event.getWhoClicked().getName()).sendMessage(ChatColor.AQUA + "[MunyBlock]" + ChatColor.RED + " Crafting items is disabled on this server!");
				
				
				if(log_item_crafts)
					try {
						FileWriter fstream = new FileWriter("plugins/MunyBlock/MunyBlock.log", true);
						BufferedWriter out = new BufferedWriter(fstream);
						out.append("[" + now("EEE MMM d hh:mm:ss z yyyy") + "] [notice] Player " + event.getWhoClicked().getName() + " (" + plugin.getServer().getPlayer(event.getWhoClicked().getName()).getAddress() + ") tried to craft an item in a workbench!\n");
						out.close();
					} catch (Exception e) {
						System.out.println("Error: " + e.getMessage());
					}
			}
		}
		
		@EventHandler
		public void playerPreCommand(PlayerCommandPreprocessEvent event) {
			if(block_reloads) {
				// Only the exact text "/reload" is caught; "/RELOAD" or "/reload now" passes
				// through unchanged.
				if(event.getMessage().equals("/reload")) {
					if(log_reloads)
						try {
							FileWriter fstream = new FileWriter("plugins/MunyBlock/MunyBlock.log", true);
							BufferedWriter out = new BufferedWriter(fstream);
							out.append("[" + now("EEE MMM d hh:mm:ss z yyyy") + "] [notice] Player " + event.getPlayer().getName() + " (" + event.getPlayer().getAddress() + ") tried to reload the server!\n");
							out.close();
						} catch (Exception e) {
							System.out.println("Error: " + e.getMessage());
						}
					
					// The log line is written before cancelling, so it is recorded even if the
					// notice fails to send.
					event.setCancelled(true);
					
					event.getPlayer().sendMessage(ChatColor.AQUA + "[MunyBlock]" + ChatColor.RED + " Reloading the server is disabled!");
				}
			}
		}
	
		@EventHandler
		public void serverCommand(ServerCommandEvent event) {
			if(block_reloads) {
				// Console commands arrive without a leading slash, hence "reload" rather than
				// "/reload".
				if(event.getCommand().equals("reload")) {
					if(log_reloads)
						try {
							FileWriter fstream = new FileWriter("plugins/MunyBlock/MunyBlock.log", true);
							BufferedWriter out = new BufferedWriter(fstream);
							// A sender of this event has no network address to read, so the
							// loopback address is written into the line as a fixed value.
							out.append("[" + now("EEE MMM d hh:mm:ss z yyyy") + "] [notice] Player " + event.getSender().getName() + " (127.0.0.1" + ") tried to reload the server!\n");
							out.close();
						} catch (Exception e) {
							System.out.println("Error: " + e.getMessage());
						}
					
					// Blanking the command keeps the reload from running, since this event is
					// handled through its command text rather than cancelled.
					event.setCommand("");
					
					event.getSender().sendMessage(ChatColor.AQUA + "[MunyBlock]" + ChatColor.RED + " Reloading the server is disabled!");
				}
			}
		}
	}
}
