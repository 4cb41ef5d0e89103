package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.dimension.TraderController;
import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Ringing a bell in a home dimension gathers the plot villagers: every living
 * {@link PlotVillagerEntity} whose plot bounds contain the bell starts
 * gathering at it for {@link #GATHER_TICKS} ticks.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class PlotBellRingHandler {

    /** How long a gather lasts, in ticks. */
    private static final int GATHER_TICKS = 300;

    private PlotBellRingHandler() {}

    @SubscribeEvent
    public static void onRing(PlayerInteractEvent.RightClickBlock event) {
        // The event fires once per hand; the main hand alone keeps it to one gather per click.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // A null owner means this is not a home dimension.
        if (ModDimensions.homeOwner(level.dimension()) == null) return;

        BlockPos pos = event.getPos();
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof BellBlock)) return;

        // Only hits that would actually ring the bell count.
        BlockHitResult hit = event.getHitVec();
        if (hit == null) return;
        // Height is measured from the block's floor, 0 to 1.
        if (!isProperHit(state, hit.getDirection(), hit.getLocation().y - pos.getY())) return;

        // The event is not cancelled, so the bell still rings normally.
        summonPlotVillagers(level, pos);
    }

    /** Starts a gather for every living plot villager whose plot bounds contain the bell. */
    private static void summonPlotVillagers(ServerLevel level, BlockPos bell) {
        // Absolute game time: at game time 1000 the gather lasts until 1300.
        long until = level.getGameTime() + GATHER_TICKS;
        int bx = bell.getX();
        int bz = bell.getZ();
        for (Villager v : level.getEntities(EntityTypeTest.forClass(Villager.class), LivingEntity::isAlive)) {
            if (!(v instanceof PlotVillagerEntity plotVillager)) continue;
            int[] bounds = TraderController.plotBounds(v);
            if (bounds == null) continue;
            // Bounds are read as inclusive minX, maxX, minZ, maxZ; the bell's height is not
            // checked.
            if (bx < bounds[0] || bx > bounds[1] || bz < bounds[2] || bz > bounds[3]) continue;
            plotVillager.startGather(bell, until);
        }
    }

    /** Whether the hit face and height are ones that ring the bell for its attachment. */
    private static boolean isProperHit(BlockState state, Direction hitFace, double heightInBlock) {
        // Top and bottom faces never count, nor do hits above 0.8124 of the block's height.
        if (hitFace.getAxis() == Direction.Axis.Y || heightInBlock > 0.8124F) return false;
        Direction facing = state.getValue(BellBlock.FACING);
        return switch (state.getValue(BellBlock.ATTACHMENT)) {
            // Floor bells count only on faces along their facing axis, wall bells only on the
            // perpendicular ones, and ceiling bells on any side face.
            case FLOOR -> facing.getAxis() == hitFace.getAxis();
            case SINGLE_WALL, DOUBLE_WALL -> facing.getAxis() != hitFace.getAxis();
            case CEILING -> true;
        };
    }
}
