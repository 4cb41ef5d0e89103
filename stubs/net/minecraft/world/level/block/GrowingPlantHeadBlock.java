// Stand-in for Minecraft's class GrowingPlantHeadBlock: the growing tip of a plant (kelp, vines).
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.*;
import org.jetbrains.annotations.Nullable;

/**
 * Tip of a growing plant aged 0 to 25. performBonemeal ages each new tip by one up to 25, so from
 * age 24 two new tips both get 25. Unlike Minecraft, both bonemeal checks always give false, and
 * codec() gives null.
 */
public abstract class GrowingPlantHeadBlock extends GrowingPlantBlock implements BonemealableBlock {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_25;

    public GrowingPlantHeadBlock(BlockBehaviour.Properties properties, Direction growthDirection, net.minecraft.world.phys.shapes.VoxelShape shape, boolean scheduleFluidTicks, double growPerTickProbability) {
        super(properties, growthDirection, shape, scheduleFluidTicks);
        this.growPerTickProbability = growPerTickProbability;
    }

    @Override
    protected MapCodec<? extends GrowingPlantHeadBlock> codec() {
        return null;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(AGE);
    }

    public static final int MAX_AGE = 25;
    private final double growPerTickProbability;

    protected abstract int getBlocksToGrowWhenBonemealed(RandomSource random);

    protected abstract boolean canGrowInto(BlockState state);

    @Override
    protected GrowingPlantHeadBlock getHeadBlock() {
        return this;
    }

    public BlockState getStateForPlacement(LevelAccessor level) {
        return defaultBlockState().setValue(AGE, level.getRandom().nextInt(MAX_AGE));
    }

    public BlockState getMaxAgeState(BlockState state) {
        return state.setValue(AGE, MAX_AGE);
    }

    public boolean isMaxAge(BlockState state) {
        return state.getValue(AGE) == MAX_AGE;
    }

    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) {
        return false;
    }

    public boolean isBonemealSuccess(Level level, RandomSource random, BlockPos pos, BlockState state) {
        return false;
    }

    // The head moves on by the blocks bonemeal grows, one older each step; the cell it left becomes body.
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        BlockPos at = pos.relative(growthDirection);
        int age = Math.min(state.getValue(AGE) + 1, MAX_AGE);
        int n = getBlocksToGrowWhenBonemealed(random);
        for (int i = 0; i < n && canGrowInto(level.getBlockState(at)); i++) {
            level.setBlockAndUpdate(at, state.setValue(AGE, age));
            // getBodyBlock is not overridden here, so unless a subclass overrides it, the cell
            // behind gets this head's default state rather than a body block.
            level.setBlockAndUpdate(at.relative(growthDirection.getOpposite()), getBodyBlock().defaultBlockState());
            age = Math.min(age + 1, MAX_AGE);
            at = at.relative(growthDirection);
        }
    }
}
