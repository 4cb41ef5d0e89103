package com.renrito.exfilcraft.entity;

import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.providers.VanillaEnchantmentProviders;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * Helpers for leader zombies: a leader is a zombie whose max health carries
 * the {@link #BONUS_ID stat bonus}.
 */
public final class LeaderZombie {
    private LeaderZombie() {}

    /**
     * Id of the max-health modifier that marks a zombie as a leader.
     */
    public static final Identifier BONUS_ID = Identifier.withDefaultNamespace("leader_zombie_bonus");

    /** Weapons vanilla zombies may be holding. */
    private static final List<Item> VANILLA_ZOMBIE_WEAPONS =
            List.of(Items.IRON_SWORD, Items.IRON_SPEAR, Items.IRON_SHOVEL);

    /** The diamond counterpart of each vanilla weapon, by index. */
    private static final List<Item> UPGRADED_ZOMBIE_WEAPONS =
            List.of(Items.DIAMOND_SWORD, Items.DIAMOND_SPEAR, Items.DIAMOND_SHOVEL);

    /** Is this a zombie carrying the {@link #BONUS_ID} health modifier? */
    public static boolean is(final LivingEntity entity) {
        if (!(entity instanceof Zombie)) {
            return false;
        }
        AttributeInstance health = entity.getAttribute(Attributes.MAX_HEALTH);
        // A zombie without a max-health attribute is not a leader.
        return health != null && health.hasModifier(BONUS_ID);
    }

    /**
     * Swaps a held vanilla weapon for its diamond counterpart (or, rarely,
     * arms an empty hand), possibly enchanted via the mob-spawn equipment
     * enchantments.
     */
    public static void upgradeGear(final Zombie zombie, final ServerLevelAccessor level, final DifficultyInstance difficulty) {
        RandomSource random = level.getRandom();
        float mult = difficulty.getSpecialMultiplier();
        RegistryAccess registries = level.registryAccess();
        upgradeWeapon(zombie, registries, difficulty, random, mult);
    }

    private static void upgradeWeapon(final Zombie zombie, final RegistryAccess registries, final DifficultyInstance difficulty,
                                      final RandomSource random, final float mult) {
        ItemStack held = zombie.getMainHandItem();
        // indexOf returns -1 for any item not in the list. Only the item type is compared, and the
        // held stack is replaced by a fresh one, so its components are not carried over.
        int known = VANILLA_ZOMBIE_WEAPONS.indexOf(held.getItem());
        // A bare hand gets a weapon on a 5% roll in a Hard world and 1% otherwise. A held item
        // that is not listed is never replaced.
        final Item weapon;
        if (known >= 0) {
            weapon = UPGRADED_ZOMBIE_WEAPONS.get(known);
        } else if (held.isEmpty() && random.nextFloat() < (zombie.level().getDifficulty() == Difficulty.HARD ? 0.05F : 0.01F)) {
            // bare-handed zombies get a random diamond weapon at a small chance
            weapon = UPGRADED_ZOMBIE_WEAPONS.get(random.nextInt(UPGRADED_ZOMBIE_WEAPONS.size()));
        } else {
            return; // holding something else, or the roll failed
        }
        ItemStack stack = new ItemStack(weapon);
        // For example, a special multiplier of 0.5 gives a 12.5% enchant chance; a multiplier of 0
        // never enchants.
        enchant(stack, registries, difficulty, random, 0.25F * mult);
        zombie.setItemSlot(EquipmentSlot.MAINHAND, stack);
    }

    private static void enchant(final ItemStack stack, final RegistryAccess registries, final DifficultyInstance difficulty,
                                final RandomSource random, final float chance) {
        // nextFloat is in [0, 1), so a chance of 0 never enchants and a chance of 1 or more always
        // does.
        if (random.nextFloat() >= chance) {
            return;
        }
        // the vanilla mob-spawn enchantment provider scales with regional difficulty
        EnchantmentHelper.enchantItemFromProvider(stack, registries, VanillaEnchantmentProviders.MOB_SPAWN_EQUIPMENT, difficulty, random);
    }
}
