// Stand-in for Minecraft's class BucketItem: a bucket, empty or holding a fluid.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import org.jetbrains.annotations.Nullable;

public class BucketItem extends Item {
    // What it holds: EMPTY for the empty bucket; null where the stand-in gives a bucket nothing to pour.
    @Nullable
    private final Fluid content;

    public BucketItem(@Nullable Fluid content, Item.Properties properties) {
        super(properties);
        this.content = content;
    }

    public BucketItem(Item.Properties properties) {
        this(null, properties);
    }

    /**
     * The empty bucket takes up the fluid source the player looks at (one of the stack turns into that fluid's
     * bucket); a filled one pours its fluid's source into the block before the face looked at (where that is air, a
     * fluid or a replaceable block, which breaks), and turns back into the empty bucket.
     */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (content == null) return super.use(level, player, hand);
        ItemStack stack = player.getItemInHand(hand);
        BlockHitResult hit = getPlayerPOVHitResult(level, player,
                content == Fluids.EMPTY ? ClipContext.Fluid.SOURCE_ONLY : ClipContext.Fluid.NONE);
        if (hit.getType() != HitResult.Type.BLOCK) return InteractionResult.PASS;
        BlockPos pos = hit.getBlockPos();
        if (content == Fluids.EMPTY) {
            BlockState state = level.getBlockState(pos);
            FluidState fluid = state.getFluidState();
            if (!(state.getBlock() instanceof LiquidBlock) || !fluid.isSource()) return InteractionResult.FAIL;
            ItemStack filled = new ItemStack(fluid.getType().getBucket());
            if (filled.isEmpty()) return InteractionResult.FAIL;
            if (!level.isClientSide()) level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL_IMMEDIATE);
            return InteractionResult.SUCCESS.heldItemTransformedTo(ItemUtils.createFilledResult(stack, player, filled));
        }
        if (!emptyContents(player, level, pos.relative(hit.getDirection()), hit)) return InteractionResult.FAIL;
        return InteractionResult.SUCCESS.heldItemTransformedTo(
                player.hasInfiniteMaterials() ? stack : new ItemStack(Items.BUCKET));
    }

    // Sets the fluid's source at pos where it may go: air, a fluid, or a replaceable block (broken with its drops).
    public boolean emptyContents(@Nullable Player player, Level level, BlockPos pos, @Nullable BlockHitResult hit) {
        if (content == null || content == Fluids.EMPTY) return false;
        BlockState state = level.getBlockState(pos);
        if (!state.isAir() && !state.canBeReplaced(content)) return false;
        if (level.isClientSide()) return true;
        if (!state.isAir() && !state.liquid()) level.destroyBlock(pos, true);
        return level.setBlock(pos, content.defaultFluidState().createLegacyBlock(), Block.UPDATE_ALL_IMMEDIATE)
                || state.getFluidState().isSourceOfType(content);
    }
}
