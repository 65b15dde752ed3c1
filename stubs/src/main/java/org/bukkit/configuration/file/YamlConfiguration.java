// Stand-in for Bukkit's YamlConfiguration: dotted paths into nested sections, YAML by SnakeYAML,
// item stacks written as maps marked "==: ItemStack" and read back as ItemStacks.
package org.bukkit.configuration.file;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.yaml.snakeyaml.*;

public class YamlConfiguration {
	Map<String, Object> root = new LinkedHashMap<String, Object>();

	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration c = new YamlConfiguration();
		try {
			Object o = new Yaml().load(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			if (o instanceof Map) c.root = (Map<String, Object>) read(o);
		} catch (IOException e) {
			// a missing file loads as an empty configuration
		}
		return c;
	}

	/**
	 * Unlike Bukkit, which first creates missing parent folders, save here throws IOException when
	 * the folder is absent.
	 */
	public void save(File file) throws IOException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		Files.write(file.toPath(), new Yaml(options).dump(write(root)).getBytes(StandardCharsets.UTF_8));
	}

	public void set(String path, Object value) {
		String[] keys = path.split("\\.");
		Map<String, Object> section = root;
		for (int i = 0; i < keys.length - 1; i++) {
			if (!(section.get(keys[i]) instanceof Map)) section.put(keys[i], new LinkedHashMap<String, Object>());
			section = (Map<String, Object>) section.get(keys[i]);
		}
		if (value == null) section.remove(keys[keys.length - 1]);
		else section.put(keys[keys.length - 1], value);
	}

	/**
	 * A path naming a section gives a raw Map here, where Bukkit gives a ConfigurationSection.
	 */
	public Object get(String path) {
		Object o = root;
		for (String key : path.split("\\.")) {
			o = o instanceof Map ? ((Map<?, ?>) o).get(key) : null;
		}
		return o;
	}

	public Object get(String path, Object def) {
		Object o = get(path);
		return o == null ? def : o;
	}

	public String getString(String path) {
		Object o = get(path);
		return o == null ? null : o.toString();
	}

	public int getInt(String path) {
		Object o = get(path);
		return o instanceof Number ? ((Number) o).intValue() : 0;
	}

	public boolean contains(String path) {
		return get(path) != null;
	}

	static Object write(Object o) {
		if (o instanceof ItemStack[]) o = Arrays.asList((ItemStack[]) o);
		if (o instanceof ItemStack) {
			ItemStack item = (ItemStack) o;
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("==", "ItemStack");
			m.put("type", item.getType().name());
			m.put("amount", item.getAmount());
			m.put("damage", (int) item.getDurability());
			if (item.hasItemMeta()) {
				m.put("name", item.getItemMeta().getDisplayName());
				m.put("lore", item.getItemMeta().getLore());
			}
			return m;
		}
		if (o instanceof List) {
			List<Object> l = new ArrayList<Object>();
			for (Object e : (List<?>) o) l.add(write(e));
			return l;
		}
		if (o instanceof Map) {
			Map<Object, Object> m = new LinkedHashMap<Object, Object>();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) m.put(e.getKey(), write(e.getValue()));
			return m;
		}
		return o;
	}

	static Object read(Object o) {
		if (o instanceof List) {
			List<Object> l = new ArrayList<Object>();
			for (Object e : (List<?>) o) l.add(read(e));
			return l;
		}
		if (!(o instanceof Map)) return o;
		Map<String, Object> m = (Map<String, Object>) o;
		if (!"ItemStack".equals(m.get("=="))) {
			for (Map.Entry<String, Object> e : m.entrySet()) e.setValue(read(e.getValue()));
			return m;
		}
		ItemStack item = new ItemStack(Material.valueOf((String) m.get("type")), (Integer) m.get("amount"));
		item.setDurability(((Integer) m.get("damage")).shortValue());
		if (m.containsKey("name")) {
			ItemMeta meta = item.getItemMeta();
			meta.setDisplayName((String) m.get("name"));
			meta.setLore((List<String>) m.get("lore"));
			item.setItemMeta(meta);
		}
		return item;
	}
}
