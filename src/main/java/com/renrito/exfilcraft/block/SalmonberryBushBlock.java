package com.renrito.exfilcraft.block;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A berry bush that ripens like the sweet berry bush but yields its own {@code fruit}.
 */
public class SalmonberryBushBlock extends SweetBerryBushBlock {
    /** Resolved on each harvest, so the fruit item may be registered after the bush. */
    private final Supplier<Item> fruit;

    /** Rebuilds the block with this instance's own arguments; only the properties come from data. */
    private final MapCodec<SalmonberryBushBlock> codec;

    public SalmonberryBushBlock(BlockBehaviour.Properties properties, Supplier<Item> fruit) {
        super(properties);
        this.fruit = fruit;
        this.codec = RecordCodecBuilder.mapCodec(i -> i.group(propertiesCodec()).apply(i, p -> new SalmonberryBushBlock(p, fruit)));
    }

    @Override
    protected ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData) {
        return new ItemStack(fruit.get());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        int age = state.getValue(AGE);
        if (age < 2) return InteractionResult.PASS;
        // One or two berries at age 2, one more at full growth; the bush drops back to age 1.
        int count = 1 + level.getRandom().nextInt(2) + (age == MAX_AGE ? 1 : 0);
        Block.popResource(level, pos, new ItemStack(fruit.get(), count));
        level.playSound(null, pos, SoundEvents.SWEET_BERRY_BUSH_PICK_BERRIES, SoundSource.BLOCKS, 1.0F,
                0.8F + level.getRandom().nextFloat() * 0.4F);
        level.setBlock(pos, state.setValue(AGE, 1), Block.UPDATE_CLIENTS);
        return InteractionResult.SUCCESS;
    }

    @Override
    public MapCodec<SalmonberryBushBlock> codec() {
        return codec;
    }
}
