// Stand-in for Minecraft's class ItemCooldowns: per-item use cooldowns of a player, counted in ticks.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, Integer> cooldowns = new HashMap<>();

    public ItemCooldowns() {
    }

    public void addCooldown(ItemStack stack, int ticks) {
        addCooldown(stack.getItem(), ticks);
    }

    public void addCooldown(Item item, int ticks) {
        if (ticks > 0) cooldowns.put(item, ticks);
    }

    public boolean isOnCooldown(ItemStack stack) {
        return cooldowns.containsKey(stack.getItem());
    }

    public float getCooldownPercent(ItemStack stack, float partialTick) {
        return isOnCooldown(stack) ? 1.0F : 0.0F;
    }

    public void removeCooldown(Item item) {
        cooldowns.remove(item);
    }

    /** Counts every cooldown down by one tick. */
    public void tick() {
        cooldowns.replaceAll((item, t) -> t - 1);
        cooldowns.values().removeIf(t -> t <= 0);
    }
}
