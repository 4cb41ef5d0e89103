// Stand-in for Minecraft's class FuelValues: how long each item burns as furnace fuel.
package net.minecraft.world.level.block.entity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class FuelValues {
    private final Map<Item, Integer> values;

    public FuelValues(Map<Item, Integer> values) {
        this.values = new HashMap<>(values);
    }

    // Host support: the game's burn times of the coal fuels, what a level's fuelValues answers.
    public static final FuelValues GAME = new FuelValues(Map.of(
            net.minecraft.world.item.Items.COAL, 1600, net.minecraft.world.item.Items.CHARCOAL, 1600));

    public FuelValues() {
        this(Collections.emptyMap());
    }

    public boolean isFuel(ItemStack stack) {
        return values.containsKey(stack.getItem());
    }

    public Set<Item> fuelItems() {
        return values.keySet();
    }

    public int burnDuration(ItemStack stack) {
        return stack.isEmpty() ? 0 : values.getOrDefault(stack.getItem(), 0);
    }
}
