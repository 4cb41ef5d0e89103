/*
 * Builds a stem of half the free tree height, at least two logs, over dirt. It then splits at the
 * top stem log into two or three limbs heading off in distinct shuffled horizontal directions.
 * Each limb alternates a sideways log, laid along its direction, with an upright log, and ends in
 * a foliage attachment one block above its last log. The returned attachments decide where the
 * crowns grow; the log, dirt and attachment helpers come from RuTrunkPlacer.
 */
package com.renrito.exfilcraft.worldgen.ru;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;
import net.minecraft.world.level.levelgen.feature.foliageplacers.FoliagePlacer;
import net.minecraft.world.level.levelgen.feature.trunkplacers.TrunkPlacerType;

/**
 * The magnolia trunk: straight for about half its height, then split into two or three limbs that
 * lean outward and up, each carrying its own crown.
 */
public class MagnoliaTrunkPlacer extends RuTrunkPlacer {

    public static final MapCodec<MagnoliaTrunkPlacer> CODEC = RecordCodecBuilder.mapCodec(
            instance -> heightField(instance).apply(instance, MagnoliaTrunkPlacer::new));
    public static final TrunkPlacerType<MagnoliaTrunkPlacer> TYPE = new TrunkPlacerType<>(CODEC);

    public MagnoliaTrunkPlacer(IntProvider height) {
        super(height);
    }

    @Override
    protected TrunkPlacerType<?> type() {
        return TYPE;
    }

    @Override
    public List<FoliagePlacer.FoliageAttachment> placeTrunk(WorldGenLevel level,
            BiConsumer<BlockPos, BlockState> blockSetter, RandomSource random, int freeTreeHeight, BlockPos pos,
            TreeConfiguration config) {
        placeDirtBelow(level, blockSetter, pos);
        // A free height of 9 gives a stem of 4 logs at y 0 to 3; any height below 4 still gets 2.
        int stem = Math.max(2, freeTreeHeight / 2);
        for (int y = 0; y < stem; y++) {
            placeLog(level, blockSetter, random, pos.above(y), config);
        }
        // Limbs branch from the top stem log itself, so each first outward step sits right beside
        // that log.
        BlockPos fork = pos.above(stem - 1);
        // For height 9 this leaves 5 limb steps (out, up, out, up, out), ending three out and two
        // up from the fork. The floor of 2 gives every limb at least one step out and one up.
        int rest = Math.max(2, freeTreeHeight - stem);

        List<FoliagePlacer.FoliageAttachment> crowns = new ArrayList<>();
        List<Direction> sides = Direction.Plane.HORIZONTAL.shuffledCopy(random);
        // Two or three limbs never exceed the four shuffled sides, so each limb gets its own
        // direction.
        int limbs = 2 + random.nextInt(2);
        for (int l = 0; l < limbs; l++) {
            Direction side = sides.get(l);
            BlockPos at = fork;
            // Each limb alternates a step outward (laid along the side's axis) with steps upward.
            for (int s = 0; s < rest; s++) {
                if (s % 2 == 0) {
                    at = at.relative(side);
                    placeLog(level, blockSetter, random, at, config, setAxis(side));
                } else {
                    at = at.above();
                    placeLog(level, blockSetter, random, at, config);
                }
            }
            // The crown sits above the limb's last log, whether that step went out or up.
            crowns.add(attachment(at.above()));
        }
        return crowns;
    }
}
