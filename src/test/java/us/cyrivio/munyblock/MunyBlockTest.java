/*
 * Runs the plug-in end to end. Each test may first write an ini, then feeds scripted player and
 * console lines to a server and checks three things: the captured standard output, the plug-in's
 * log file and, on a first start, the ini the plug-in writes. emptyPlugins runs before every test
 * and removes the ini, the log and their folder, so no test sees files left by another. log only
 * reads what the last start wrote, so a test must call start before log.
 */
package us.cyrivio.munyblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Properties;
import java.util.Scanner;

import org.bukkit.Server;
import org.junit.Before;
import org.junit.Test;

// Each test starts MunyBlock the way the stand-in server does, from plugin.yml in a class loader of its own, in target/ as the server folder.
public class MunyBlockTest {
	/**
	 * Prefix the plug-in puts on its messages, built from the codes the ChatColor class gives AQUA
	 * and RED.
	 */
	static final String TAG = "\u00A7b[MunyBlock]\u00A7c ";

	@Before
	public void emptyPlugins() {
		// Files go before the folder because File.delete removes only empty directories; it just
		// returns false when a file is absent, so a first run does not fail here.
		new File("plugins/MunyBlock/MunyBlock.ini").delete();
		new File("plugins/MunyBlock/MunyBlock.log").delete();
		new File("plugins/MunyBlock").delete();
		new File("plugins").mkdir();
	}

	/**
	 * An empty text still creates the file, so a test can start with an ini that exists but sets
	 * nothing.
	 */
	void ini(String text) throws Exception {
		new File("plugins/MunyBlock").mkdir();
		try (FileWriter out = new FileWriter("plugins/MunyBlock/MunyBlock.ini")) {
			out.write(text);
		}
	}

	String start(String actions) throws Exception {
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush with UTF-8 makes every line the server and plug-in print land in the buffer,
		// and the finally puts the console back even if loading or an action throws.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			Server server = new Server();
			// A new URLClassLoader is made for each call.
			server.load(new URLClassLoader(new URL[] { new File("classes").toURI().toURL() }));
			// run returns only after the input ends and the plug-in is disabled, so the captured
			// output is complete by the time it is returned.
			server.run(new ByteArrayInputStream(actions.getBytes("UTF-8")));
		} finally {
			System.setOut(console);
		}
		return out.toString("UTF-8");
	}

	String log() throws Exception {
		try (Scanner in = new Scanner(new File("plugins/MunyBlock/MunyBlock.log"))) {
			// The \A delimiter matches only at the start of input, so next returns the whole file
			// as one token; it throws if the log is missing or empty.
			return in.useDelimiter("\\A").next();
		}
	}

	@Test
	public void firstStartWritesDefaultsAndBlocksDropsInListedWorld() throws Exception {
		// Alex moves into Survival World, one of the default listed worlds, so the drop after it
		// is expected to be cancelled.
		String out = start("Alex at 5 64 5 Survival World\nAlex drop\n");
		assertTrue(out.startsWith("MunyBlock plugin enabled!"));
		assertTrue(out.contains("[to Alex] " + TAG + "Dropping items is disabled in this world!"));
		assertFalse(out.contains("Alex dropped an item"));
		assertTrue(log().contains("] [notice] Player Alex (/127.0.0.1:50000) tried to throw an item/block out of their inventory!\n"));
		Properties props = new Properties();
		try (FileReader in = new FileReader("plugins/MunyBlock/MunyBlock.ini")) {
			props.load(in);
		}
		assertEquals(13, props.size());
		// Properties keeps the quotes and commas, so the world list is read back as one raw
		// string.
		assertEquals("\"Survival World\", \"Creative World\"", props.getProperty("block_item_drops_worlds"));
		assertEquals("false", props.getProperty("block_item_crafts"));
		assertEquals("true", props.getProperty("log_reloads"));
	}

	@Test
	public void laterStartReadsFlagsAndWorldList() throws Exception {
		ini("block_chats_in_spawn=false\nblock_item_drops_worlds=\"Arena\", \"Lobby World\"\n");
		// Lobby World contains a space and is the second entry of the quoted list, yet the drop
		// there is still expected to be blocked.
		String out = start("Alex chat hi\nAlex at 1 64 1 Lobby World\nAlex drop\n");
		assertTrue(out.contains("<Alex> hi"));
		assertTrue(out.contains("[to Alex] " + TAG + "Dropping items is disabled in this world!"));
	}

	@Test
	public void stop() throws Exception {
		// With no actions, run disables the plug-in at once, so its disable message is the last
		// line printed.
		assertTrue(start("").endsWith("MunyBlock plugin disabled!" + System.lineSeparator()));
	}

	@Test
	public void linksInChat() throws Exception {
		ini("block_links_in_chat=true\nlog_links_in_chat=true\n");
		// Alex stands at 100 64 100, far outside the 16-block spawn radius around 0 64 0, so only
		// the link rule applies to this chat.
		assertTrue(start("Alex at 100 64 100 world\nAlex chat see http://example.com now\n").contains("<Alex> see (link) now "));
		assertTrue(log().contains("] [notice] Player Alex (/127.0.0.1:50000) tried to send a link in the chat! - Message: \"see http://example.com now\"\n"));
	}

	@Test
	public void ipAddressesInChat() throws Exception {
		ini("");
		assertTrue(start("Alex at 100 64 100 world\nAlex chat ask 203.0.113.5 here\n").contains("<Alex> ask \u00A7c(IP)\u00A7  here"));
		assertTrue(log().contains("] [notice] Player Alex (/127.0.0.1:50000) tried to send an IP address in the chat! - Message: \"ask 203.0.113.5 here\"\n"));
	}

	@Test
	public void chatInSpawn() throws Exception {
		ini("");
		// Steve has never moved, so he is at the world spawn 0 64 0, inside the radius.
		String out = start("Steve chat hi\n");
		assertTrue(out.contains("[to Steve] " + TAG + "Please do not chat in the spawn!"));
		assertFalse(out.contains("<Steve>"));
		assertTrue(log().contains("] [notice] Player Steve (/127.0.0.1:50000) tried to chat inside the spawn area! - Message: \"hi\"\n"));
	}

	@Test
	public void crafting() throws Exception {
		ini("block_item_crafts=true\nlog_item_crafts=true\n");
		String out = start("Alex craft\n");
		assertTrue(out.contains("[to Alex] " + TAG + "Crafting items is disabled on this server!"));
		assertFalse(out.contains("Alex crafted an item"));
		assertTrue(log().contains("] [notice] Player Alex (/127.0.0.1:50000) tried to craft an item in a workbench!\n"));
	}

	@Test
	public void reloadByPlayer() throws Exception {
		ini("");
		String out = start("Alex chat /reload\n");
		assertTrue(out.contains("[to Alex] " + TAG + "Reloading the server is disabled!"));
		assertFalse(out.contains("issued server command"));
		assertTrue(log().contains("] [notice] Player Alex (/127.0.0.1:50000) tried to reload the server!\n"));
	}

	@Test
	public void reloadAtConsole() throws Exception {
		ini("");
		// A console line becomes a ServerCommandEvent carrying the text after "console ", here
		// reload.
		String out = start("console reload\n");
		assertTrue(out.contains("[to CONSOLE] " + TAG + "Reloading the server is disabled!"));
		assertFalse(out.contains("console:"));
		// The console is logged under the name CONSOLE, with an address given without a port.
		assertTrue(log().contains("] [notice] Player CONSOLE (127.0.0.1) tried to reload the server!\n"));
	}

	@Test
	public void onlyWhatTheRulesNameIsBlocked() throws Exception {
		ini("block_reloads=TRUE\n");
		// 16 64 0 is exactly the spawn radius from 0 64 0 (distance squared 256), and the chat
		// there is expected to pass.
		String out = start("Alex at 16 64 0 world\nAlex chat hi\nAlex drop\nAlex chat /reload\n");
		assertTrue(out.contains("<Alex> hi"));
		assertTrue(out.contains("Alex dropped an item"));
		assertTrue(out.contains("Alex issued server command: /reload"));
		ini("");
		// Commands that only begin with reload are expected to pass unchanged, and no message
		// carries the plug-in's tag.
		out = start("Alex chat /reload confirm\nconsole reload all\n");
		assertTrue(out.contains("Alex issued server command: /reload confirm"));
		assertTrue(out.contains("console: reload all"));
		assertFalse(out.contains(TAG));
	}
}
