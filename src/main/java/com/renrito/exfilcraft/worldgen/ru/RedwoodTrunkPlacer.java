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
 * The redwood trunk: a tall straight column flared at the foot with buttresses, bare in its lower
 * half and carrying short branch stubs with crowns on the way up to the top crown.
 */
public class RedwoodTrunkPlacer extends RuTrunkPlacer {

    public static final MapCodec<RedwoodTrunkPlacer> CODEC = RecordCodecBuilder.mapCodec(
            instance -> heightField(instance).apply(instance, RedwoodTrunkPlacer::new));
    public static final TrunkPlacerType<RedwoodTrunkPlacer> TYPE = new TrunkPlacerType<>(CODEC);

    public RedwoodTrunkPlacer(IntProvider height) {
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
        for (int y = 0; y < freeTreeHeight; y++) {
            placeLog(level, blockSetter, random, pos.above(y), config);
        }
        // Buttresses: each side gets a column of zero to three logs against the foot.
        for (Direction side : Direction.Plane.HORIZONTAL) {
            int flare = random.nextInt(4);
            BlockPos foot = pos.relative(side);
            if (flare > 0) {
                placeDirtBelow(level, blockSetter, foot);
            }
            for (int y = 0; y < flare; y++) {
                placeLog(level, blockSetter, random, foot.above(y), config);
            }
        }

        List<FoliagePlacer.FoliageAttachment> crowns = new ArrayList<>();
        // Side crowns every three to four blocks from halfway up, on turning sides, each on a
        // one-block stub; the top crown keeps the last few blocks clear of them.
        Direction side = Direction.Plane.HORIZONTAL.getRandomDirection(random);
        for (int y = freeTreeHeight / 2; y < freeTreeHeight - 4; y += 3 + random.nextInt(2)) {
            BlockPos stub = pos.above(y).relative(side);
            placeLog(level, blockSetter, random, stub, config, setAxis(side));
            crowns.add(attachment(stub.relative(side)));
            side = side.getClockWise();
        }
        crowns.add(attachment(pos.above(freeTreeHeight)));
        return crowns;
    }
}
