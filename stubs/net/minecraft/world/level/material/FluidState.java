// Stand-in for Minecraft's class FluidState: a fluid with its amount (8 = source).
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
    private final Fluid type;
    private final int amount;

    public FluidState(Fluid type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Fluid getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public boolean isEmpty() {
        return type == Fluids.EMPTY;
    }

    public boolean isSource() {
        return !isEmpty() && amount >= 8;
    }

    public boolean is(Fluid fluid) {
        return type == fluid;
    }

    public boolean is(TagKey<Fluid> tag) {
        return !isEmpty() && type.is(tag);
    }

    public boolean isSourceOfType(Fluid fluid) {
        return isSource() && type.isSame(fluid);
    }

    /**
     * Ignores the level, unlike Minecraft, which gives full height 1 when the same fluid sits
     * above.
     */
    public float getHeight(BlockGetter level, BlockPos pos) {
        return amount / 9.0F;
    }

    public float getOwnHeight() {
        return amount / 9.0F;
    }

    /** A scheduled fluid tick: the stand-in's fluids do not flow, so it changes nothing. */
    public void tick(net.minecraft.server.level.ServerLevel level, BlockPos pos, BlockState blockState) {
    }

    /**
     * Gives the default block state whatever the amount, unlike Minecraft, which sets the block's
     * level from it.
     */
    public BlockState createLegacyBlock() {
        if (isEmpty()) return Blocks.AIR.defaultBlockState();
        return type.isSame(Fluids.LAVA) ? Blocks.LAVA.defaultBlockState() : Blocks.WATER.defaultBlockState();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FluidState f && f.type == type && f.amount == amount;
    }

    @Override
    public int hashCode() {
        return type.hashCode() * 31 + amount;
    }

    @Override
    public String toString() {
        return type + "[amount=" + amount + "]";
    }
}
