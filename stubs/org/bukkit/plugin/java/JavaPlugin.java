// Stand-in for the Minecraft server's Bukkit API (stubs/): not the real server.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

/** The server names the data folder before it creates the plugin, so the config can be read from the constructor on. */
public abstract class JavaPlugin {
	private final Server server = Bukkit.getServer();
	private final File configFile = new File(server.getPluginFolder(), "config.yml");
	private FileConfiguration config;

	public void onEnable() {}
	public void onDisable() {}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }

	public Server getServer() { return server; }

	private InputStream resource() { return getClass().getClassLoader().getResourceAsStream("config.yml"); }

	public FileConfiguration getConfig() {
		if (config == null) reloadConfig();
		return config;
	}

	public void reloadConfig() {
		try (InputStream defaults = resource()) {
			config = new FileConfiguration(configFile, defaults);
		} catch (IOException e) {
			// Bukkit logs a config it cannot read and carries on; this stub throws.
			throw new UncheckedIOException(e);
		}
	}

	public void saveConfig() { getConfig().save(configFile); }

	/** Writes the plugin's own config.yml out when the data folder has none. */
	public void saveDefaultConfig() {
		if (configFile.exists()) return;
		try (InputStream defaults = resource()) {
			Files.createDirectories(configFile.getParentFile().toPath());
			Files.copy(defaults, configFile.toPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
