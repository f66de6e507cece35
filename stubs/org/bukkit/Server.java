// Stand-in for the Minecraft server's Bukkit API (stubs/): not the real server.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/** The host: the worlds world and world_nether, the online players, and one plugin loaded from plugin.yml. */
public class Server {
	private final File folder;
	private final Map<String, World> worlds = new HashMap<>();
	private final Map<String, Player> players = new HashMap<>();
	private final Map<String, Command> commands = new HashMap<>();
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final CommandSender console = new CommandSender("CONSOLE");
	private File pluginFolder;
	private JavaPlugin plugin;

	public Server(File folder) {
		this.folder = folder;
		worlds.put("world", new World("world", false));
		worlds.put("world_nether", new World("world_nether", true));
		console.setOp(true);
		Bukkit.server = this;
	}

	/** Reads plugin.yml from the classpath, creates its main class with the data folder plugins/<name>/ and enables it. */
	@SuppressWarnings("unchecked")
	public JavaPlugin loadPlugin() throws IOException, ReflectiveOperationException {
		Map<String, Object> description;
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
			description = new Yaml().load(in);
		}
		pluginFolder = new File(folder, "plugins/" + description.get("name"));
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.get("commands");
		declared.forEach((name, entry) -> {
			Command command = new Command(name);
			commands.put(name, command);
			if (entry != null && entry.get("aliases") instanceof List<?> aliases) {
				aliases.forEach(alias -> commands.put(alias.toString(), command));
			}
		});
		plugin.onEnable();
		return plugin;
	}

	public File getPluginFolder() { return pluginFolder; }
	public PluginManager getPluginManager() { return pluginManager; }
	public BukkitScheduler getScheduler() { return scheduler; }
	public CommandSender getConsoleSender() { return console; }
	public World getWorld(String name) { return worlds.get(name); }
	/**
	 * Exact name in any case; Bukkit also accepts a name prefix.
	 */
	public Player getPlayer(String name) { return players.get(name.toLowerCase()); }

	/** A player joins the overworld, standing on the ground at 0,0. */
	public Player join(String name) {
		World world = worlds.get("world");
		Player player = new Player(this, name, new Location(world, 0.5, world.getHighestBlockYAt(0, 0) + 1, 0.5));
		players.put(name.toLowerCase(), player);
		return player;
	}

	/** The first word is the label, as typed, of a command found by its name or an alias. */
	public boolean dispatchCommand(CommandSender sender, String line) {
		String[] words = line.trim().split(" +");
		Command command = commands.get(words[0].toLowerCase());
		if (command == null) {
			sender.sendMessage("Unknown command.");
			return false;
		}
		// The result of onCommand is returned as is; Bukkit returns true for any found command and
		// sends the plugin.yml usage on false.
		return plugin.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
	}

	public void tick(int ticks) { scheduler.tick(ticks); }
}
