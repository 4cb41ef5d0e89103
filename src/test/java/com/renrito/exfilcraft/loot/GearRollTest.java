/*
 * Checks GearRoll on a fresh ServerLevel of the shared host server, using seeded RandomSource
 * instances so each run draws the same sequence. The first test draws 40 guaranteed rank 1 weapons
 * and checks which item comes out, how often, and how worn it is. The second forces gold armour at
 * rank 6 with a chance scale of 100, then shows that a scale of 0 yields an empty stack.
 */
package com.renrito.exfilcraft.loot;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.example.Host;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** The gear roll engine over the shipped rank pack (exfilcraft/gear_ranks/rank1.json). */
class GearRollTest {

    /**
     * Each call builds a new level named exfilcraft:test/gear_roll, so no level state is shared
     * between the two tests.
     */
    private static ServerLevel level() {
        return new ServerLevel(Host.shared().server(), ResourceKey.create(Registries.DIMENSION,
                Identifier.fromNamespaceAndPath("exfilcraft", "test/gear_roll")));
    }

    @Test
    void rankPackLadderAndWearApplyToRolledGear() {
        ServerLevel level = level();
        RandomSource rng = RandomSource.create(21);
        int wooden = 0, stone = 0;
        for (int i = 0; i < 40; i++) {
            ItemStack sword = GearRoll.rollGuaranteed(level, rng, GearTier.RANK1, GearRoll.Kind.WEAPON);
            assertTrue(sword.is(Items.WOODEN_SWORD) || sword.is(Items.STONE_SWORD), "rank 1 melee rung from the pack: " + sword);
            if (sword.is(Items.WOODEN_SWORD)) wooden++; else stone++;
            // Wear is damage over max damage; 30 damage on a 59-durability wooden sword gives
            // about 0.51. The 0.02 slack on each bound allows for rounding to whole damage points.
            float worn = sword.getDamageValue() / (float) sword.getMaxDamage();
            assertTrue(worn >= 0.2f - 0.02f && worn <= 0.6f + 0.02f, "pack wear 0.2..0.6, got " + worn);
        }
        // With 3:1 weights over 40 rolls the expected split is about 30:10. The check only asks
        // that wooden leads and stone shows up at least once.
        assertTrue(wooden > stone && stone > 0, "weights 3:1, got " + wooden + ":" + stone);
    }

    @Test
    void materialTableAndGateDecideTheRoll() {
        ServerLevel level = level();
        RandomSource rng = RandomSource.create(8);
        for (int i = 0; i < 10; i++) {
            ItemStack piece = GearRoll.roll(level, rng, GearTier.RANK6, GearRoll.Kind.ARMOUR, GearRoll.Material.GOLD,
                    GearRoll.WeaponPool.VANILLA, 100f);
            assertTrue(piece.is(Items.GOLDEN_HELMET) || piece.is(Items.GOLDEN_CHESTPLATE)
                    || piece.is(Items.GOLDEN_LEGGINGS) || piece.is(Items.GOLDEN_BOOTS), piece.toString());
            // Damage must be at least 1 and below max damage, so every piece is worn but still
            // usable.
            assertTrue(piece.getDamageValue() >= 1 && piece.getDamageValue() < piece.getMaxDamage(), "never arrives broken");
        }
        // The material is null and the weapon pool vanilla here, so only the zero chance scale
        // decides the empty result.
        assertTrue(GearRoll.roll(level, rng, GearTier.RANK6, GearRoll.Kind.WEAPON, null, GearRoll.WeaponPool.VANILLA, 0f)
                .isEmpty(), "a zero chance scale never drops gear");
    }
}
