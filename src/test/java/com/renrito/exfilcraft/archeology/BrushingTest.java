/*
 * Sets suspicious red sand in front of a player and brushes it with the mod's iron brush until it
 * turns into plain red sand. The test first checks that the mod's own block entity type sits under
 * the block, then drives the brush by calling onUseTick with a falling count of ticks left, as the
 * game does while the use button is held, and checks the brush took one point of wear.
 */
package com.renrito.exfilcraft.archeology;

import static com.renrito.exfilcraft.RegistryAreaWorld.onOverworld;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.archeology.entity.SusBlockEntity;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModArcheologyBlockEntities;
import com.renrito.exfilcraft.registry.ModArcheologyBlocks;
import com.renrito.exfilcraft.registry.ModArcheologyItems;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Brushing suspicious ground with the mod's brush: the mod's block entity digs, the ground comes out plain. */
class BrushingTest {

    @Test
    void brushingSuspiciousRedSandUncoversItAndWearsTheBrush() {
        ServerPlayer player = onOverworld(Host.shared().login("brushRedSand", false));
        ServerLevel level = player.level();
        player.snapTo(900.5, 64, 897.5, 0f, 0f); // looking south at eye height
        // Two blocks south of the player's feet and one up, at eye height, so the brush has the
        // block in view.
        BlockPos pos = new BlockPos(900, 65, 899);
        // Flag 3 both updates neighbours and sends the change to clients.
        level.setBlock(pos, ModArcheologyBlocks.SUSPICIOUS_RED_SAND.get().defaultBlockState(), 3);
        // assertInstanceOf returns the block entity already cast, so its type can be checked next.
        SusBlockEntity dig = assertInstanceOf(SusBlockEntity.class, level.getBlockEntity(pos));
        assertEquals(ModArcheologyBlockEntities.SUS_BLOCK.get(), dig.getType());

        ItemStack brush = new ItemStack(ModArcheologyItems.IRON_BRUSH.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, brush);
        // Puts the player into the using-item state that the brush's tick logic runs under.
        player.startUsingItem(InteractionHand.MAIN_HAND);
        int duration = brush.getUseDuration(player);
        // Counts the remaining use ticks down from duration - 1, stopping early once the block has
        // become plain red sand or when the ticks run out.
        for (int left = duration - 1; left >= 0 && !level.getBlockState(pos).is(Blocks.RED_SAND); left--) {
            brush.getItem().onUseTick(level, player, brush, left);
        }
        assertTrue(level.getBlockState(pos).is(Blocks.RED_SAND), "brushed clean into plain red sand");
        // The whole dig, however many ticks it took, costs exactly one point of durability.
        assertEquals(1, brush.getDamageValue());
    }
}
