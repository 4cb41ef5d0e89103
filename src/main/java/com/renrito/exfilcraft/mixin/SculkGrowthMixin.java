/*
 * Changes what sculk spread grows once the vanilla growth state has been chosen, and only sculk
 * sensors inside the two exfilcraft deep dark dimensions are affected. Each such sensor is kept if
 * a random roll falls under the configured keep chance and otherwise becomes plain sculk. Other
 * growths and other dimensions pass through unchanged.
 */
package com.renrito.exfilcraft.mixin;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SculkBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Thins out sculk sensors grown by sculk spread in the deep dark raid dimensions: each sensor
 * is kept with the configured chance and otherwise replaced by plain sculk.
 */
@Mixin(SculkBlock.class)
public abstract class SculkGrowthMixin {

    @ModifyReturnValue(method = "getRandomGrowthState", at = @At("RETURN"))
    private BlockState exfilcraft$thinDeepDarkSensors(BlockState growth, LevelAccessor level,
            BlockPos pos, RandomSource random, boolean isWorldGen) {
        if (!growth.is(Blocks.SCULK_SENSOR)) return growth;
        if (!isDeepDarkRaid(level)) return growth;

        double keep = ExfilCraftConfig.DEEP_DARK_SENSOR_CHANCE.get();
        // At 1 or more the roll is skipped and no random value is drawn; at 0 or below every
        // sensor is replaced, since nextDouble never returns a negative number.
        if (keep >= 1.0) return growth;
        return random.nextDouble() < keep ? growth : Blocks.SCULK.defaultBlockState();
    }

    private static boolean isDeepDarkRaid(LevelAccessor level) {
        // Only server-side accessors can reach a dimension key, so any other accessor counts as
        // not a raid dimension.
        if (!(level instanceof ServerLevelAccessor access)) return false;
        ServerLevel server = access.getLevel();
        Identifier id = server.dimension().identifier();
        if (!id.getNamespace().equals("exfilcraft")) return false;
        // the raid dimension and its template
        String path = id.getPath();
        return path.equals("raid/deepdark") || path.equals("template/deepdark");
    }
}
