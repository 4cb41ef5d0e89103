package com.renrito.exfilcraft.mixin;

import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.raid.WorldSchematic;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.EnderEyeItem;
import net.minecraft.world.level.levelgen.structure.Structure;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Ender Eyes inside a raid level point to the Catacombs instead of a Stronghold: intercept the
 * structure lookup {@link EnderEyeItem#use} performs and return the nearest "stormborn_tomb"
 * schematic entrance from {@link RaidData}, or failing that the nearest ender wall. If neither
 * exists, fall through to the vanilla lookup.
 */
@Mixin(EnderEyeItem.class)
public abstract class EnderEyeTargetMixin {
    private static final String CATACOMBS_STRUCTURE_ID = "stormborn_tomb";

    /**
     * Only the structure lookup call inside use is wrapped. Outside raid levels it runs with the
     * original arguments.
     */
    @WrapOperation(method = "use", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/server/level/ServerLevel;findNearestMapStructure"
                    + "(Lnet/minecraft/tags/TagKey;Lnet/minecraft/core/BlockPos;IZ)Lnet/minecraft/core/BlockPos;"))
    private BlockPos exfilcraft$aimAtTheCatacombs(ServerLevel level, TagKey<Structure> tag, BlockPos origin,
            int radius, boolean createReference, Operation<BlockPos> original) {
        if (!ModDimensions.isRaidLevel(level.dimension())) {
            return original.call(level, tag, origin, radius, createReference);
        }
        RaidData data = RaidData.get(level);
        BlockPos best = null;
        // Squared distances are compared, and the radius argument is not applied to raid targets.
        double bestDist = Double.MAX_VALUE;
        for (WorldSchematic ws : data.worldSchematics()) {
            // The name must match exactly.
            if (!CATACOMBS_STRUCTURE_ID.equals(ws.name())) continue;
            BlockPos entrance = new BlockPos(ws.x(), ws.y(), ws.z());
            double d = entrance.distSqr(origin);
            if (d < bestDist) { bestDist = d; best = entrance; }
        }
        // Ender walls are used only when no tomb exists at all, even if a wall is nearer.
        if (best == null) {
            // Walls are stored as packed block positions.
            for (long packed : data.enderWalls()) {
                BlockPos wall = BlockPos.of(packed);
                double d = wall.distSqr(origin);
                if (d < bestDist) { bestDist = d; best = wall; }
            }
        }
        // The vanilla fallback may itself return null.
        return best != null ? best : original.call(level, tag, origin, radius, createReference);
    }
}
