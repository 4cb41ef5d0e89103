/*
 * Checks that charged TNT is lit by flint and steel or by a fire charge: the block is replaced by
 * a ChargedPrimedTnt entity owned by the player who lit it, and any other item leaves it in place.
 * One helper places the block, puts the item in the player's hand and calls useItemOn directly.
 * Another helper counts live primed charges within one block of a position. The three placements
 * are four blocks apart, so each count's box covers only its own spot.
 */
package com.renrito.exfilcraft.block;

import static com.renrito.exfilcraft.RegistryAreaWorld.onOverworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.entity.ChargedPrimedTnt;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.registry.ModEntities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;

/** Charged TNT: lit by flint and steel or a fire charge into its own primed charge; nothing else lights it. */
class ChargedTntTest {
    static Host host;

    @BeforeAll
    static void boot() {
        host = Host.shared();
    }

    static List<ChargedPrimedTnt> primedAt(ServerLevel level, BlockPos pos) {
        // The box is the block inflated by 1 on every side, a 3x3x3 area; removed entities are
        // filtered out.
        return level.getEntitiesOfClass(ChargedPrimedTnt.class, new AABB(pos).inflate(1), e -> !e.isRemoved());
    }

    static InteractionResult light(ServerPlayer player, BlockPos pos, ItemStack with) {
        ServerLevel level = player.level();
        level.setBlock(pos, ModBlocks.CHARGED_TNT.get().defaultBlockState(), 3);
        // The same stack object goes into the hand and into useItemOn, and the asserts read damage
        // and count from that object.
        player.setItemInHand(InteractionHand.MAIN_HAND, with);
        return ModBlocks.CHARGED_TNT.get().useItemOn(with, level.getBlockState(pos), level, pos, player,
                InteractionHand.MAIN_HAND, null);
    }

    @Test
    void flintAndSteelOrAFireChargePrimeAChargedChargeOwnedByTheIgniter(TestInfo info) {
        ServerPlayer player = onOverworld(host.login(info.getTestMethod().get().getName(), false));
        ServerLevel level = player.level();
        BlockPos pos = new BlockPos(10800, 64, 10800);
        ItemStack flint = new ItemStack(Items.FLINT_AND_STEEL);
        // SUCCESS, and the block turns to air, when the flint and steel lights it.
        assertEquals(InteractionResult.SUCCESS, light(player, pos, flint));
        assertTrue(level.getBlockState(pos).isAir());
        List<ChargedPrimedTnt> primed = primedAt(level, pos);
        assertEquals(1, primed.size());
        assertSame(player, primed.get(0).getOwner());
        assertSame(ModEntities.CHARGED_TNT.get(), primed.get(0).getType());
        // Lighting costs the flint and steel one point of durability.
        assertEquals(1, flint.getDamageValue());

        BlockPos second = pos.east(4);
        ItemStack charges = new ItemStack(Items.FIRE_CHARGE, 2);
        light(player, second, charges);
        // A fire charge is used up instead: the stack goes from 2 to 1.
        assertEquals(1, charges.getCount());
        assertEquals(1, primedAt(level, second).size());

        BlockPos third = pos.east(8);
        // TRY_WITH_EMPTY_HAND means the stick did nothing, so the block stays and no primed charge
        // appears.
        assertEquals(InteractionResult.TRY_WITH_EMPTY_HAND, light(player, third, new ItemStack(Items.STICK)));
        assertTrue(level.getBlockState(third).is(ModBlocks.CHARGED_TNT.get()));
        assertEquals(0, primedAt(level, third).size());
    }
}
