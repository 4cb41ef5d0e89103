package com.renrito.exfilcraft.item;

import com.renrito.exfilcraft.events.PlotBoundaryHandler;
import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.function.BiPredicate;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * The echo tools: what the hoe and shovel do to the ring of blocks around the one they work, and
 * the tooltip line every echo tool shows.
 */
public interface EchoTool {

    /**
     * Runs {@code action} on the eight blocks around {@code center} on its layer, wherever the
     * player may edit, and wears the tool one point for each block the action changed.
     *
     * @return how many blocks changed
     */
    static int applyAround(ServerLevel level, Player player, ItemStack tool, BlockPos center,
                           BiPredicate<ServerLevel, BlockPos> action) {
        if (!player.mayBuild()) return 0;
        boolean home = ModDimensions.isHomeLevel(level.dimension());
        int changed = 0;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // The clicked block was already worked by the tool itself.
                if (dx == 0 && dz == 0) continue;
                BlockPos pos = center.offset(dx, 0, dz);
                // Never loads a chunk, and keeps to the plot rules a hand edit would meet.
                if (!level.hasChunkAt(pos)) continue;
                if (home && player instanceof ServerPlayer sp
                        && !PlotBoundaryHandler.mayEditAt(level, sp, pos.getX(), pos.getZ())) continue;
                if (action.test(level, pos)) changed++;
            }
        }
        if (changed > 0 && !player.hasInfiniteMaterials()) {
            EquipmentSlot slot = player.getOffhandItem() == tool ? EquipmentSlot.OFFHAND : EquipmentSlot.MAINHAND;
            tool.hurtAndBreak(changed, player, slot);
        }
        return changed;
    }

    /** Hoe work: grass, dirt and paths under open air become farmland, coarse dirt becomes dirt. */
    static boolean till(ServerLevel level, BlockPos pos) {
        if (!level.getBlockState(pos.above()).isAir()) return false;
        BlockState state = level.getBlockState(pos);
        BlockState tilled;
        if (state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.DIRT) || state.is(Blocks.DIRT_PATH)) {
            tilled = Blocks.FARMLAND.defaultBlockState();
        } else if (state.is(Blocks.COARSE_DIRT)) {
            tilled = Blocks.DIRT.defaultBlockState();
        } else {
            return false;
        }
        return level.setBlock(pos, tilled, Block.UPDATE_ALL_IMMEDIATE);
    }

    /** Shovel work: grass, dirt, coarse dirt, podzol and mycelium under open air become a path. */
    static boolean path(ServerLevel level, BlockPos pos) {
        if (!level.getBlockState(pos.above()).isAir()) return false;
        BlockState state = level.getBlockState(pos);
        if (!(state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.DIRT) || state.is(Blocks.COARSE_DIRT)
                || state.is(Blocks.PODZOL) || state.is(Blocks.MYCELIUM))) return false;
        return level.setBlock(pos, Blocks.DIRT_PATH.defaultBlockState(), Block.UPDATE_ALL_IMMEDIATE);
    }

    /**
     * The echo tool's own tooltip line: the item's description under {@code key}, if it has one.
     * The echo damage lines come from EchoTooltipHandler for every echo tool alike.
     */
    static void appendEchoTooltip(Consumer<Component> lines, @Nullable String key) {
        if (key == null || key.isEmpty()) return;
        lines.accept(Component.translatable(key).withStyle(ChatFormatting.GRAY));
    }
}
