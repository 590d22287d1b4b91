// Stand-in for a Minecraft server and its Bukkit Server: loads the plug-ins in plugins/, then plays the actions read from standard input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
	private final PluginManager pluginManager = new PluginManager();
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final Map<String, World> worlds = new HashMap<>();
	private final Map<String, Player> players = new HashMap<>();
	private final CommandSender console = new CommandSender("CONSOLE");

	public static void main(String[] args) throws Exception {
		Server server = new Server();
		for (File jar : new File("plugins").listFiles((dir, name) -> name.endsWith(".jar")))
			server.load(new URLClassLoader(new URL[] { jar.toURI().toURL() }));
		server.run(System.in);
	}

	// Creates the class named by main: in the plug-in's plugin.yml, hands it this server and enables it.
	public void load(ClassLoader loader) throws Exception {
		Properties description = new Properties();
		// The description is read as a Java properties file, which only understands plain "key:
		// value" lines; Bukkit parses plugin.yml as YAML.
		description.load(loader.getResourceAsStream("plugin.yml"));
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getProperty("main")).getDeclaredConstructor().newInstance();
		plugin.setServer(this);
		plugins.add(plugin);
		plugin.onEnable();
	}

	// Plays one action a line until the input ends, then disables the plug-ins.
	public void run(InputStream input) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(input));
		for (String line; (line = reader.readLine()) != null;)
			act(line);
		for (JavaPlugin plugin : plugins)
			plugin.onDisable();
	}

	private void act(String line) {
		String[] words = line.split(" ", 3);
		if (words[0].equals("console")) {
			ServerCommandEvent event = new ServerCommandEvent(console, line.substring(8));
			pluginManager.callEvent(event);
			if (!event.getCommand().isBlank())
				System.out.println("console: " + event.getCommand());
			return;
		}
		String name = words[0];
		Player player = players.computeIfAbsent(name, n -> new Player(n, new InetSocketAddress("127.0.0.1", 50000 + players.size()), world("world").getSpawnLocation()));
		switch (words[1]) {
		case "at" -> {
			String[] place = words[2].split(" ", 4);
			player.teleport(new Location(world(place[3]), Double.parseDouble(place[0]), Double.parseDouble(place[1]), Double.parseDouble(place[2])));
		}
		case "chat" -> {
			if (words[2].startsWith("/")) {
				PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, words[2]);
				if (fire(event))
					System.out.println(name + " issued server command: " + event.getMessage());
			} else {
				PlayerChatEvent event = new PlayerChatEvent(player, words[2]);
				if (fire(event))
					System.out.println("<" + name + "> " + event.getMessage());
			}
		}
		case "drop" -> {
			if (fire(new PlayerDropItemEvent(player)))
				System.out.println(name + " dropped an item");
		}
		case "craft" -> {
			if (fire(new CraftItemEvent(player)))
				System.out.println(name + " crafted an item");
		}
		}
	}

	private boolean fire(Cancellable event) {
		pluginManager.callEvent(event);
		return !event.isCancelled();
	}

	private World world(String name) {
		return worlds.computeIfAbsent(name, World::new);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	/**
	 * Always 16 in this stub; in Bukkit it comes from the server's spawn-protection setting.
	 */
	public int getSpawnRadius() {
		return 16;
	}

	/**
	 * Exact name lookup here, whereas Bukkit's getPlayer(String) also matches a case-insensitive
	 * name prefix.
	 */
	public Player getPlayer(String name) {
		return players.get(name);
	}
}
