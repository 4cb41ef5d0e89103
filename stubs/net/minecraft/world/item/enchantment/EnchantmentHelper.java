// Stand-in for Minecraft's class EnchantmentHelper: reading and changing an item's enchantments.
package net.minecraft.world.item.enchantment;

import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.providers.EnchantmentProvider;

public final class EnchantmentHelper {
    private EnchantmentHelper() {
    }

    private static DataComponentType<ItemEnchantments> componentType(ItemStack stack) {
        return stack.is(Items.ENCHANTED_BOOK) ? DataComponents.STORED_ENCHANTMENTS : DataComponents.ENCHANTMENTS;
    }

    public static int getItemEnchantmentLevel(Holder<Enchantment> enchantment, ItemStack stack) {
        return stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).getLevel(enchantment);
    }

    public static ItemEnchantments getEnchantmentsForCrafting(ItemStack stack) {
        return stack.getOrDefault(componentType(stack), ItemEnchantments.EMPTY);
    }

    public static void setEnchantments(ItemStack stack, ItemEnchantments enchantments) {
        stack.set(componentType(stack), enchantments);
    }

    public static ItemEnchantments updateEnchantments(ItemStack stack, Consumer<ItemEnchantments.Mutable> updater) {
        DataComponentType<ItemEnchantments> type = componentType(stack);
        ItemEnchantments.Mutable m = new ItemEnchantments.Mutable(stack.getOrDefault(type, ItemEnchantments.EMPTY));
        updater.accept(m);
        ItemEnchantments out = m.toImmutable();
        stack.set(type, out);
        return out;
    }

    public static boolean hasAnyEnchantments(ItemStack stack) {
        return !stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).isEmpty()
                || !stack.getOrDefault(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY).isEmpty();
    }

    /** Adds one or two enchantments picked from the pool, at a level scaled by the power. */
    public static ItemStack enchantItem(RandomSource random, ItemStack stack, int power,
            Stream<Holder<Enchantment>> pool) {
        // Unlike Minecraft, this ignores weights, costs, enchantability and compatibility. Each
        // pick is uniform. A second pick comes only at power 20 or more, on a coin flip. The level
        // is 1 + power / 10, kept between 1 and the maximum. For example, power 25 with a maximum
        // of 5 gives level 3.
        List<Holder<Enchantment>> choices = pool.collect(Collectors.toList());
        if (choices.isEmpty() || stack.isEmpty()) return stack;
        ItemStack out = stack.is(Items.BOOK) ? stack.transmuteCopy(Items.ENCHANTED_BOOK) : stack;
        int picks = 1 + (power >= 20 && random.nextInt(2) == 0 ? 1 : 0);
        final ItemStack target = out;
        updateEnchantments(target, m -> {
            for (int i = 0; i < picks; i++) {
                Holder<Enchantment> h = choices.get(random.nextInt(choices.size()));
                int max = h.value() == null ? 1 : Math.max(1, h.value().getMaxLevel());
                m.upgrade(h, Math.max(1, Math.min(max, 1 + power / 10)));
            }
        });
        return target;
    }

    public static ItemStack enchantItem(RandomSource random, ItemStack stack, int power,
            HolderLookup.Provider registries, java.util.Optional<?> tag) {
        // The stack comes back unchanged here, where Minecraft enchants it from the registry's
        // enchantments.
        return stack;
    }

    /**
     * This does nothing here, where Minecraft adds the provider's enchantments to the stack.
     */
    public static void enchantItemFromProvider(ItemStack stack, HolderLookup.Provider registries,
            ResourceKey<EnchantmentProvider> provider, DifficultyInstance difficulty, RandomSource random) {
    }

    public static int getTridentReturnToOwnerAcceleration(ServerLevel level, ItemStack weapon, Entity trident) {
        return 0;
    }

    public static int processAmmoUse(ServerLevel level, ItemStack weapon, ItemStack ammo, int count) {
        return count;
    }

    public static int getPiercingCount(ServerLevel level, ItemStack weapon, ItemStack ammo) {
        return 0;
    }

    public static void doPostAttackEffects(ServerLevel level, Entity victim, DamageSource source) {
    }

    public static void doPostAttackEffectsWithItemSource(ServerLevel level, Entity victim, DamageSource source,
            ItemStack weapon) {
    }

    /**
     * The damage comes back unchanged here, where Minecraft applies the weapon's damage
     * enchantment effects.
     */
    public static float modifyDamage(ServerLevel level, ItemStack weapon, Entity target, DamageSource source,
            float damage) {
        return damage;
    }
}
