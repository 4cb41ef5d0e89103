/*
 * Tests the underground and in_water conditions through swift boots at tier 3. A player puts on
 * boots rolled with a condition, then is moved or has water placed at the feet. After the server
 * ticks, the movement-speed amount the trait adds is summed and compared.
 */
package com.renrito.exfilcraft.schematic.trait.condition;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModDataComponents;
import com.renrito.exfilcraft.schematic.roll.RolledTrait;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/**
 * The shipped conditions the code names: "underground" below y 0, scaled by depth (also what a worn trait of the
 * retired "deep" becomes), and "in_water" while standing in water.
 */
class ShippedTraitConditionsTest {
    private final Host host = Host.shared();

    private void ticks(int n) {
        for (int i = 0; i < n; i++) host.tick();
    }

    private static ItemStack swiftBoots(String condition) {
        ItemStack boots = new ItemStack(Items.IRON_BOOTS);
        boots.set(ModDataComponents.ROLLED_TRAIT.get(), new RolledTrait(condition, "swift", 3));
        return boots;
    }

    /** The swift trait's movement-speed amount worn right now, 0 when its condition does not hold. */
    private static double swift(ServerPlayer p) {
        // Sums every movement-speed modifier whose id path starts with rolled/swift/, so several
        // such modifiers would add together.
        return p.getAttribute(Attributes.MOVEMENT_SPEED).getModifiers().stream()
                .filter(m -> m.id().getPath().startsWith("rolled/swift/"))
                .mapToDouble(AttributeModifier::amount).sum();
    }

    @Test
    void aRetiredDeepTraitBecomesUndergroundWhichHoldsBelowYZeroAndGrowsWithDepth() {
        ServerPlayer p = host.login("traitDelver", false);
        ServerLevel level = host.server().overworld();
        p.setItemSlot(EquipmentSlot.FEET, swiftBoots("deep"));
        // A surface spot at y 64, far from the other tests' players.
        p.teleportTo(level, -9200.5, 64, -9200.5, Set.of(), 0f, 0f, false);
        // Forty ticks after each move let the worn trait be re-read before measuring.
        ticks(40);
        assertEquals("underground", RolledTrait.of(p.getItemBySlot(EquipmentSlot.FEET)).conditionId(), "repaired when put on");
        assertEquals(0.0, swift(p), "not on the surface");
        p.teleportTo(level, -9200.5, -20, -9200.5, Set.of(), 0f, 0f, false);
        ticks(40);
        assertEquals(0.15 * 0.5, swift(p), 1e-9, "20 blocks down: half the tier-3 amount");
        p.teleportTo(level, -9200.5, -60, -9200.5, Set.of(), 0f, 0f, false);
        ticks(40);
        assertEquals(0.15, swift(p), 1e-9, "48 and more blocks down: all of it");
    }

    @Test
    void inWaterHoldsWhileTheHolderStandsInWater() {
        ServerPlayer p = host.login("traitSwimmer", false);
        ServerLevel level = host.server().overworld();
        p.setItemSlot(EquipmentSlot.FEET, swiftBoots("in_water"));
        p.teleportTo(level, -9300.5, 64, -9300.5, Set.of(), 0f, 0f, false);
        ticks(40);
        assertEquals(0.0, swift(p), "dry");
        // Fills the block at the player's feet with water; finally puts air back so later runs
        // find the spot dry.
        BlockPos feet = BlockPos.containing(p.position());
        level.setBlock(feet, Blocks.WATER.defaultBlockState(), 3);
        try {
            ticks(40);
            assertEquals(0.15, swift(p), 1e-9, "wet");
        } finally {
            level.setBlock(feet, Blocks.AIR.defaultBlockState(), 3);
        }
    }
}
