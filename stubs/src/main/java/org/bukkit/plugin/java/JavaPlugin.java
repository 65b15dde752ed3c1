// Stand-in for Bukkit's JavaPlugin: data folder, config.yml loaded once and kept, default config copied from the jar.
package org.bukkit.plugin.java;

import java.io.*;
import java.nio.file.Files;
import org.bukkit.configuration.file.YamlConfiguration;

public class JavaPlugin {
	File dataFolder;
	YamlConfiguration config;

	public void onEnable() {}
	public File getDataFolder() { return dataFolder; }

	/**
	 * Loads only the file; Bukkit also adds the jar's config.yml as defaults.
	 */
	public YamlConfiguration getConfig() {
		if (config == null) config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
		return config;
	}

	public void saveConfig() {
		try {
			getConfig().save(new File(dataFolder, "config.yml"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void saveDefaultConfig() {
		File f = new File(dataFolder, "config.yml");
		if (f.exists()) return;
		dataFolder.mkdirs();
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
			Files.copy(in, f.toPath());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
