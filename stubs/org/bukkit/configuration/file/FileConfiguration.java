// Stand-in for the Minecraft server's Bukkit API (stubs/): not the real server.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** A config.yml over the defaults of the plugin's own config.yml. Dotted paths walk nested sections. */
public class FileConfiguration {
	private final Map<String, Object> values, defaults;

	public FileConfiguration(File file, InputStream defaults) {
		try (InputStream in = file.exists() ? Files.newInputStream(file.toPath()) : InputStream.nullInputStream()) {
			this.values = read(in);
			this.defaults = read(defaults);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static Map<String, Object> read(InputStream in) {
		Map<String, Object> map = in == null ? null : new Yaml().load(in);
		return map == null ? new LinkedHashMap<>() : map;
	}

	public Object get(String path) {
		Object value = find(values, path);
		return value != null ? value : find(defaults, path);
	}

	@SuppressWarnings("unchecked")
	private static Object find(Map<String, Object> section, String path) {
		Object value = section;
		for (String key : path.split("\\.")) {
			value = value instanceof Map ? ((Map<String, Object>) value).get(key) : null;
		}
		return value;
	}

	public int getInt(String path) { return get(path) instanceof Number n ? n.intValue() : 0; }
	public boolean getBoolean(String path) { return get(path) instanceof Boolean b && b; }

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	/** Sets the value, creating the sections of the path that are missing. */
	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		String[] keys = path.split("\\.");
		Map<String, Object> section = values;
		for (int n = 0; n < keys.length - 1; n++) {
			section = (Map<String, Object>) section.computeIfAbsent(keys[n], k -> new LinkedHashMap<String, Object>());
		}
		// A null value is stored as is here, whereas Bukkit's set with null removes the key.
		section.put(keys[keys.length - 1], value);
	}

	public void save(File file) {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try {
			Files.createDirectories(file.getParentFile().toPath());
			Files.writeString(file.toPath(), new Yaml(options).dump(values));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
