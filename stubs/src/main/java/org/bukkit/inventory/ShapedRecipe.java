// Stand-in for Bukkit's ShapedRecipe: a result, up to three rows of ingredient letters, and their materials.
package org.bukkit.inventory;

import java.util.*;
import org.bukkit.Material;

public class ShapedRecipe {
	final ItemStack result;
	String[] shape = {};
	final Map<Character, Material> ingredients = new HashMap<Character, Material>();

	public ShapedRecipe(ItemStack result) { this.result = result.clone(); }
	public void shape(String... rows) { shape = rows; }
	public void setIngredient(char key, Material material) { ingredients.put(key, material); }

	// The host's part: the result when a 3x3 grid, row by row, holds the shape at its top left, else null.
	public ItemStack craft(Material[] grid) {
		for (int i = 0; i < 9; i++) {
			char c = i / 3 < shape.length && i % 3 < shape[i / 3].length() ? shape[i / 3].charAt(i % 3) : ' ';
			if (grid[i] != (ingredients.containsKey(c) ? ingredients.get(c) : Material.AIR)) return null;
		}
		return result.clone();
	}
}
