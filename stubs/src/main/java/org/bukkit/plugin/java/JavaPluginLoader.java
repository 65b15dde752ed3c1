// Stand-in for Bukkit's plug-in loader: reads plugin.yml from a class loader, creates its main class,
// gives it plugins/<name>/ and enables it.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class JavaPluginLoader {
	public static JavaPlugin load(File plugins, ClassLoader loader) throws Exception {
		Map<String, Object> yml;
		try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
			yml = new Yaml().load(in);
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).newInstance();
		plugin.dataFolder = new File(plugins, (String) yml.get("name"));
		plugin.onEnable();
		return plugin;
	}
}
