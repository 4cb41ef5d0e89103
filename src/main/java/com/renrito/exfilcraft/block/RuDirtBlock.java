/*
 * Lets a shovel flatten this block into a path block given at construction. useItemOn checks the
 * preconditions, then calls convertWithTool, which plays the sound, swaps the block, emits a
 * block-change game event and wears the tool by one point. Both helpers are static and
 * package-visible, so the shield check and the tool swap are not tied to this class.
 */
package com.renrito.exfilcraft.block;

import com.renrito.exfilcraft.registry.ModItemTags;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

public class RuDirtBlock extends Block {
    private final @Nullable Supplier<Block> pathBlock;
    private final MapCodec<RuDirtBlock> codec;

    public RuDirtBlock(BlockBehaviour.Properties properties, @Nullable Supplier<Block> pathBlock) {
        super(properties);
        this.pathBlock = pathBlock;
        // The codec serializes only the properties and captures this constructor's pathBlock
        // supplier, so a block rebuilt from the codec flattens into the same path block.
        this.codec = RecordCodecBuilder.mapCodec(i -> i.group(propertiesCodec()).apply(i, p -> new RuDirtBlock(p, pathBlock)));
    }

    @Override
    public MapCodec<RuDirtBlock> codec() {
        return codec;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // PASS leaves the click unhandled by this block in three cases: no path block is
        // configured (null), a shield in the off hand takes priority, or the block above is not
        // air (a torch on top, for example, prevents flattening).
        if (pathBlock == null || raisingShield(player, hand) || !level.getBlockState(pos.above()).isAir()) return InteractionResult.PASS;
        if (stack.getItem() instanceof ShovelItem
                && convertWithTool(pathBlock, SoundEvents.SHOVEL_FLATTEN, stack, level, pos, player, hand)) {
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    /** Turns the block into {@code into} with a tool: plays the sound, swaps the block and damages the stack. */
    static boolean convertWithTool(Supplier<Block> into, SoundEvent sound,
            ItemStack stack, Level level, BlockPos pos, Player player, InteractionHand hand) {
        BlockState state = into.get().defaultBlockState();
        level.playSound(player, pos, sound, SoundSource.BLOCKS, 1.0F, 1.0F);
        level.setBlock(pos, state, Block.UPDATE_ALL_IMMEDIATE);
        level.gameEvent(GameEvent.BLOCK_CHANGE, pos, GameEvent.Context.of(player, state));
        // One point of durability per flatten; hurtAndBreak also breaks the stack when its
        // durability runs out.
        stack.hurtAndBreak(1, player, hand);
        // Always true once reached, so the caller's result depends only on the ShovelItem test.
        return true;
    }

    /** True when the main-hand use should give way to a shield held in the off hand. */
    static boolean raisingShield(Player player, InteractionHand hand) {
        // For example, a shovel in the main hand, a shield-tagged item in the off hand and no
        // secondary use gives true, so this block passes. With secondary use active, the shovel
        // flattens as usual.
        return hand == InteractionHand.MAIN_HAND && player.getOffhandItem().is(ModItemTags.SHIELDS) && !player.isSecondaryUseActive();
    }
}
