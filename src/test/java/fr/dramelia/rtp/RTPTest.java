/*
 * Runs the random-teleport plugin end to end by typing commands as players or as the console. Each
 * test then checks where the player ended up, the last chat message and what config.yml on disk
 * holds. Expected texts come from text(), which reads the same key from the plugin's loaded
 * config, so they follow any edit of config.yml. start() runs before each test with a fresh folder
 * and a new server, so every test begins from the default config and freshly generated worlds.
 * Players come from join (with permission nodes) or op, and assertSafe checks the landing spot
 * after a teleport.
 */
package fr.dramelia.rtp;

import static org.bukkit.Material.AIR;
import static org.bukkit.Material.LAVA;
import static org.bukkit.Material.WATER;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each test loads the plugin from plugin.yml into the stand-in server of stubs/ and drives it as players would. */
class RTPTest {
	/**
	 * JUnit makes a new folder for each test, and the plugin's config.yml is written under it, so
	 * edits in one test never reach another.
	 */
	@TempDir
	File dir;
	Server server;
	RTP plugin;
	World world, nether;
	/**
	 * Whatever reached System.out while the plugin loaded.
	 */
	String printed;

	@BeforeEach
	void start() throws Exception {
		// System.out is swapped only while loading, so printed holds just the loading output; the
		// finally restores it even if loading throws.
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured));
		try {
			server = new Server(dir);
			plugin = (RTP) server.loadPlugin();
		} finally {
			System.setOut(out);
		}
		printed = captured.toString();
		world = server.getWorld("world");
		nether = server.getWorld("world_nether");
	}

	/**
	 * Nodes are granted after joining; op() is used instead where every node is wanted, since
	 * hasPermission is true for any node once op is set.
	 */
	Player join(String name, String... permissions) {
		Player p = server.join(name);
		p.grant(permissions);
		return p;
	}

	Player op(String name) {
		Player p = server.join(name);
		p.setOp(true);
		return p;
	}

	/**
	 * Reads the plugin's current config, so after a reload it returns the reread text.
	 */
	String text(String key) { return ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString(key)); }

	/**
	 * Gives null when nothing was sent, so an assertEquals against an expected text then fails
	 * instead of throwing.
	 */
	static String last(CommandSender sender) {
		List<String> messages = sender.getMessages();
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	/**
	 * Positions are compared as strings because Location defines no equals.
	 */
	static String where(Player p) { return p.getLocation().toString(); }

	Path configFile() { return dir.toPath().resolve("plugins/RandomTeleport/config.yml"); }

	/** The player stands in w, inside [min, max) on both axes, on ground that is not lava, water or air. */
	static void assertSafe(Player p, World w, int min, int max) {
		// The bounds are strict, and the ground checked is the block below the feet block: a
		// player at y 72.0 stands in block 72 and is checked on block 71.
		Location l = p.getLocation();
		assertSame(w, l.getWorld());
		assertTrue(l.getX() > min && l.getX() < max && l.getZ() > min && l.getZ() < max, l.toString());
		Block feet = l.getBlock();
		assertFalse(Set.of(LAVA, WATER, AIR).contains(w.getType(feet.getX(), feet.getY() - 1, feet.getZ())), l.toString());
		assertNotEquals(LAVA, feet.getType());
	}

	@Test
	void startWritesTheConfigAndSaysSo() throws IOException {
		// The exact console line and the default cooldown of 30 in the file show that enabling
		// saved the default config to disk.
		assertTrue(printed.contains("[RandomTeleport] Plugin Enabled !"));
		assertTrue(Files.readString(configFile()).contains("cooldown: 30"));
	}

	@Test
	void rtpAndItsAliasesTeleportOneBlockAboveTheHighestSafeBlock() {
		// Both aliases must reach the same command as rtp; the server maps each alias from
		// plugin.yml to one Command.
		for (String label : List.of("rtp", "wild", "wilderness")) {
			Player p = join(label, "rtp.tp");
			p.performCommand(label);
			assertSafe(p, world, -1000, 1000);
			Block feet = p.getLocation().getBlock();
			// The feet block must be exactly one above the column's top non-air block, e.g. top 68
			// gives feet at y 69.
			assertEquals(world.getHighestBlockYAt(feet.getX(), feet.getZ()) + 1, feet.getY());
			assertEquals(text("tpmessage"), last(p));
		}
		Player denied = join("Denied");
		String at = where(denied);
		denied.performCommand("rtp");
		assertEquals(text("permissionmessage"), last(denied));
		assertEquals(at, where(denied));
	}

	@Test
	void cooldownSetByCommandHoldsPlayersButNotOpsOrBypass() throws IOException {
		Player p = join("Alice", "rtp.tp", "rtp.cooldown");
		p.performCommand("rtp cooldown");
		assertEquals(text("usagecooldownmessage"), last(p));
		p.performCommand("rtp cooldown 5");
		assertEquals(text("cooldownsetmessage"), last(p));
		// The new cooldown is written to config.yml at once, not only held in memory.
		assertTrue(Files.readString(configFile()).contains("cooldown: 5"));
		p.performCommand("rtp");
		String at = where(p);
		p.performCommand("rtp");
		String left = text("cantusemessage");
		// The remaining time may be reported as 5 or 4 seconds, so both substitutions of
		// $secondsLeft$ are accepted.
		assertTrue(Set.of(left.replace("$secondsLeft$", "5"), left.replace("$secondsLeft$", "4")).contains(last(p)), last(p));
		assertEquals(at, where(p));
		// Ops and holders of rtp.bypass teleport twice in a row and get only the two success
		// messages.
		for (Player free : List.of(op("Op"), join("Bypass", "rtp.tp", "rtp.bypass"))) {
			free.performCommand("rtp");
			free.performCommand("rtp");
			assertEquals(List.of(text("tpmessage"), text("tpmessage")), free.getMessages());
		}
	}

	@Test
	void delaySetByCommandHoldsTheNextTeleportAndMovingCancelsIt() throws IOException {
		Player p = join("Alice", "rtp.tp", "rtp.delay", "rtp.bypass", "rtp.reload");
		p.performCommand("rtp delay");
		assertEquals(text("usagedelaymessage"), last(p));
		p.performCommand("rtp delay 5");
		assertEquals(text("delaysetmessage"), last(p));
		// Five seconds are stored as 100 ticks, 20 per second, while the start message still shows
		// 5.
		assertTrue(Files.readString(configFile()).contains("delay: 100"));
		String at = where(p);
		p.performCommand("rtp");
		assertEquals(text("delaystartmessage").replace("$delay$", "5"), last(p));
		// After 99 of the 100 ticks the player has not moved; the 100th tick carries out the
		// teleport.
		server.tick(99);
		assertEquals(at, where(p));
		server.tick(1);
		assertEquals(text("tpmessage"), last(p));
		assertSafe(p, world, -1000, 1000);

		p.performCommand("rtp");
		Location l = p.getLocation();
		// Moving during the delay must cancel the pending teleport, so a full 100 ticks later the
		// player is still where the move left them.
		p.move(new Location(world, l.getX() + 1, l.getY(), l.getZ()));
		assertEquals(text("cancelmessage"), last(p));
		at = where(p);
		server.tick(100);
		assertEquals(at, where(p));
		// With delay 0 and a reload the teleport happens at once, without ticking.
		Files.writeString(configFile(), Files.readString(configFile()).replace("delay: 100", "delay: 0"));
		p.performCommand("rtp reload");
		p.performCommand("rtp");
		assertEquals(text("tpmessage"), last(p));
	}

	@Test
	void rtpPlayerInWorldAndItsPermissionRulesAndBiomeFilter() {
		Player alice = join("Alice", "rtp.tp");
		Player bob = join("Bob", "rtp.tp", "rtp.world.this", "rtp.biome.desert");
		String aliceAt = where(alice), bobAt = where(bob);
		// Each line names something Bob holds no node for: another player, the world world, or the
		// biome plains.
		for (String denied : List.of("rtp Alice world", "rtp me world", "rtp me this plains")) {
			bob.performCommand(denied);
			assertEquals(text("permissionmessage"), last(bob), denied);
		}
		// Carol holds rtp.tp.others and rtp.worlds but not rtp.tp, and the test expects her
		// refused.
		join("Carol", "rtp.tp.others", "rtp.worlds").performCommand("rtp me world");
		assertEquals(text("permissionmessage"), last(server.getPlayer("Carol")));
		assertEquals(aliceAt, where(alice));
		assertEquals(bobAt, where(bob));

		bob.performCommand("rtp me this desert");
		assertSafe(bob, world, -1000, 1000);
		assertEquals(Biome.DESERT, bob.getLocation().getBlock().getBiome());

		Player dave = join("Dave", "rtp.tp", "rtp.tp.others");
		// The target name matches regardless of case: alice finds Alice.
		dave.performCommand("rtp alice world_nether");
		assertSafe(alice, nether, -1000, 1000);
		assertEquals(text("tpmessage"), last(alice));
		dave.performCommand("rtp Nobody world");
		assertEquals(text("notonlinemessage"), last(dave));
		dave.performCommand("rtp me nowhere");
		assertEquals(text("doesntexistsmessage"), last(dave));
	}

	@Test
	void consoleTeleportsAPlayerAndRefusesSilently() {
		Player alice = join("Alice");
		CommandSender console = server.getConsoleSender();
		// Failures from the console return false and send no message to anyone; the console needs
		// no nodes because it is op.
		assertFalse(server.dispatchCommand(console, "rtp Nobody world"));
		assertFalse(server.dispatchCommand(console, "rtp Alice nowhere"));
		assertEquals(List.of(), console.getMessages());
		assertEquals(List.of(), alice.getMessages());
		assertTrue(server.dispatchCommand(console, "rtp Alice world forest"));
		assertSafe(alice, world, -1000, 1000);
		assertEquals(Biome.FOREST, alice.getLocation().getBlock().getBiome());
	}

	@Test
	void setSavesTheSquareAroundThePlayerAndTakesOnlyIntegers() {
		Player p = join("Alice", "rtp.tp", "rtp.set");
		p.performCommand("rtp set");
		assertEquals(text("usagesetmessage"), last(p));
		// 99999999999 is above Integer.MAX_VALUE (2147483647), so it is refused like a word.
		for (String bad : List.of("ten", "99999999999")) {
			p.performCommand("rtp set " + bad);
			assertEquals(text("mustintegermessage"), last(p));
		}
		assertFalse(RTP.isInteger(null));
		// With 0 saved, rtp finds no place at all.
		p.performCommand("rtp set 0");
		p.performCommand("rtp");
		assertEquals(text("notfoundmessage"), last(p));
		p.performCommand("rtp set 10");
		assertEquals(text("setmessage").replace("$value$", "10"), last(p));
		p.performCommand("rtp");
		// Spots land at block centres, so the open bounds -10 and 11 let blocks -10 to 10 through
		// (x -9.5 to 10.5).
		assertSafe(p, world, -10, 11);
	}

	@Test
	void tpprotectionKeepsPlayersWhereTheyMayBreakBlocks() throws IOException {
		Player p = join("Alice", "rtp.tp", "rtp.bypass", "rtp.tpprotection");
		p.performCommand("rtp tpprotection maybe");
		assertEquals(text("usagetpprotectionmessage"), last(p));
		p.performCommand("rtp tpprotection TRUE");
		// This reply is fixed text, not read through text().
		assertEquals(ChatColor.GREEN + "Settings changed !", last(p));
		// TRUE is accepted regardless of case and saved as the boolean true.
		assertTrue(Files.readString(configFile()).contains("tpprotection: true"));
		// The listener refuses breaks only for this player at negative x, so all 20 rounds must
		// land at x above 0.
		server.getPluginManager().registerEvents(new Listener() {
			@EventHandler
			public void protect(BlockBreakEvent e) { e.setCancelled(e.getBlock().getX() < 0 && e.getPlayer() == p); }
		}, plugin);
		for (int n = 0; n < 20; n++) {
			p.performCommand("rtp");
			assertTrue(p.getLocation().getX() > 0, where(p));
		}
	}

	@Test
	void reloadReadsTheConfigAgain() throws IOException {
		Player p = join("Alice", "rtp.reload");
		Files.writeString(configFile(), Files.readString(configFile()).replace("Configuration reloaded.", "Read again."));
		p.performCommand("rtp reload");
		assertEquals(ChatColor.GREEN + "Read again.", last(p));
	}

	@Test
	void helpListsTheLinesOfThePermissionsHeld() {
		Player p = join("Alice", "rtp.help", "rtp.set", "rtp.worlds");
		p.performCommand("rtp help");
		// With rtp.help, rtp.set and rtp.worlds held, exactly the fixed header and these two lines
		// come back, in this order.
		assertEquals(List.of("§6~~§b RandomTeleport §6~~", "§7By : Nimbrax", text("rtpothershelpmessage"), text("sethelpmessage")), p.getMessages());
		Player q = join("Bob");
		q.performCommand("rtp help");
		assertEquals(List.of(text("permissionmessage")), q.getMessages());
	}

	@Test
	void signsArePlacedWithPermissionAndTeleportWhenClicked() {
		Player p = join("Alice", "rtp.placesign", "rtp.tp", "rtp.bypass", "rtp.world.world_nether");
		Block plain = world.getBlockAt(new Location(world, 3, 80, 3)), toNether = world.getBlockAt(new Location(world, 4, 80, 3));
		p.placeSign(plain, "[rtp]");
		// The third line names the world the sign sends to.
		p.placeSign(toNether, "[rtp]", "", "world_nether");
		Sign sign = (Sign) toNether.getState();
		// The plugin rewrites the lines: [rtp] becomes the blue title and the world name turns
		// green.
		assertEquals("§9[RandomTeleport]", sign.getLine(0));
		assertEquals("§aworld_nether", sign.getLine(2));
		Block unmarked = world.getBlockAt(new Location(world, 5, 80, 3));
		// Bob lacks rtp.placesign, so his sign keeps the raw [rtp] and clicking it moves nobody.
		join("Bob").placeSign(unmarked, "[rtp]");
		assertEquals("[rtp]", ((Sign) unmarked.getState()).getLine(0));

		String at = where(p);
		p.rightClick(unmarked);
		assertEquals(at, where(p));
		p.rightClick(plain);
		assertSafe(p, world, -1000, 1000);
		p.rightClick(toNether);
		assertSafe(p, nether, -1000, 1000);
	}

	@Test
	void greeting() {
		Player p = join("Alice");
		// A player with no nodes still gets this fixed reply to this argument.
		p.performCommand("rtp N2mbrax");
		assertEquals("§aSalut Alex !", last(p));
	}

	@Test
	void unsafeGroundIsNeverChosenAndThreeHundredFailuresGiveUp() {
		Player p = op("Alice");
		// The test relies on radius 2 allowing only columns -1 to 1, nine in all.
		p.performCommand("rtp set 2");
		for (int x = -1; x <= 1; x++) {
			for (int z = -1; z <= 1; z++) {
				// floorMod keeps kind in 0 to 2 for negative sums, e.g. x -1, z 0 gives 2; kind 0
				// tops the column with lava, 1 with water, 2 clears it to air from y 0 up.
				int kind = Math.floorMod(x + z, 3), top = world.getHighestBlockYAt(x, z);
				// Column 1,1 keeps its generated ground and is the only spot left to pass.
				if (x == 1 && z == 1) continue;
				for (int y = kind == 2 ? 0 : top; y <= top; y++) world.setType(x, y, z, kind == 0 ? LAVA : kind == 1 ? WATER : AIR);
			}
		}
		for (int n = 0; n < 10; n++) {
			p.performCommand("rtp");
			// Expected is the block centre plus one above the top, e.g. top 65 gives "world 1.5
			// 66.0 1.5".
			assertEquals("world 1.5 " + (world.getHighestBlockYAt(1, 1) + 1.0) + " 1.5", where(p));
		}
		int top = world.getHighestBlockYAt(1, 1);
		world.setType(1, top, 1, LAVA);
		// Clearing the live list lets the next assertion demand exactly one message.
		p.getMessages().clear();
		p.performCommand("rtp");
		assertEquals(List.of(text("notfoundmessage")), p.getMessages());
		world.setType(1, top, 1, org.bukkit.Material.STONE);
		p.performCommand("rtp");
		assertEquals(text("tpmessage"), last(p));
	}

	@Test
	void worldBorderKeepsSpotsInside() {
		Player p = op("Alice");
		p.performCommand("rtp set 100");
		// Centre x 60 with side 100 spans x 10 to 110 and z -50 to 50, so many spots within radius
		// 100 fall outside it.
		world.getWorldBorder().setCenter(60, 0);
		world.getWorldBorder().setSize(100);
		for (int n = 0; n < 20; n++) {
			p.performCommand("rtp");
			Location l = p.getLocation();
			assertTrue(l.getX() >= 10 && l.getX() <= 110 && Math.abs(l.getZ()) <= 50, l.toString());
		}
	}

	@Test
	void netherLandsOnTheFirstAirAboveTen() {
		Player p = op("Alice");
		for (int n = 0; n < 10; n++) {
			p.performCommand("rtp me world_nether");
			assertSafe(p, nether, -1000, 1000);
			Block feet = p.getLocation().getBlock();
			assertEquals(AIR, feet.getType());
			// Every block from y 10 up to the feet is solid, so the feet are in the first air
			// above y 10, on the floor and not under the roof.
			for (int y = 10; y < feet.getY(); y++) assertNotEquals(AIR, nether.getType(feet.getX(), y, feet.getZ()));
		}
	}
}
