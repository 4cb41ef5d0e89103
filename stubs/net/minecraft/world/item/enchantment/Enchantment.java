// Stand-in for Minecraft's class Enchantment: a data-driven enchantment's name and level range.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public class Enchantment {
    // An enchantment by its id in the server's (shared) enchantment registry; an id it has no value for gives the
    // registry's key-only reference, as the stand-in registry does for a missing key.
    public static final com.mojang.serialization.Codec<Holder<Enchantment>> CODEC = Identifier.CODEC.flatXmap(
            id -> com.mojang.serialization.DataResult.success(net.minecraft.core.RegistryAccess.builtInWithDynamic()
                    .lookupOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT)
                    .getOrThrow(net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.ENCHANTMENT, id))),
            holder -> holder.unwrapKey().map(k -> com.mojang.serialization.DataResult.success(k.identifier()))
                    .orElseGet(() -> com.mojang.serialization.DataResult.error(() -> "Unregistered enchantment " + holder)));

    private final Component description;
    private final int minLevel;
    private final int maxLevel;

    public Enchantment(Component description, int minLevel, int maxLevel) {
        this.description = description;
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
    }

    public Component description() {
        return description;
    }

    public int getMinLevel() {
        return minLevel;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public boolean canEnchant(ItemStack stack) {
        return !stack.isEmpty();
    }

    public boolean isSupportedItem(ItemStack stack) {
        return !stack.isEmpty();
    }

    public boolean isPrimaryItem(ItemStack stack) {
        return isSupportedItem(stack);
    }

    public static boolean areCompatible(Holder<Enchantment> a, Holder<Enchantment> b) {
        return !a.equals(b);
    }

    /** "Sharpness III": the name, then the level as a roman numeral unless the maximum is one. */
    public static Component getFullname(Holder<Enchantment> enchantment, int level) {
        String name;
        if (enchantment.value() != null && enchantment.value().description != null) {
            name = enchantment.value().description.getString();
        } else {
            name = enchantment.unwrapKey().map(k -> pretty(k.identifier())).orElse("Enchantment");
        }
        int max = enchantment.value() == null ? 2 : enchantment.value().maxLevel;
        return Component.literal(level != 1 || max != 1 ? name + " " + roman(level) : name);
    }

    private static String pretty(Identifier id) {
        StringBuilder out = new StringBuilder();
        for (String w : id.getPath().split("_")) {
            if (w.isEmpty()) continue;
            if (out.length() > 0) out.append(' ');
            out.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        }
        return out.toString();
    }

    private static String roman(int n) {
        String[] r = {"", "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};
        return n >= 0 && n < r.length ? r[n] : Integer.toString(n);
    }
}
