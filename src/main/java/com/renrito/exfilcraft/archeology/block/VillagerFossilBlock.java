/*
 * The block side of the villager fossil. Each placed block gets a VillagerFossilBlockEntity, which
 * holds the items. Using the block with an empty hand passes control from useWithoutItem to that
 * block entity, which opens its FossilInventoryMenu for the player. Only the server opens the
 * menu, and only when the entity at the position is of that type.
 */
package com.renrito.exfilcraft.archeology.block;

import com.renrito.exfilcraft.archeology.entity.VillagerFossilBlockEntity;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The villager fossil: a facing fossil that keeps a row of items. Using it opens the fossil's
 * inventory; the first item is drawn held out on the side the fossil faces.
 */
public class VillagerFossilBlock extends FossilBaseWithEntityBlock {
    public static final MapCodec<VillagerFossilBlock> CODEC = simpleCodec(VillagerFossilBlock::new);

    public VillagerFossilBlock(BlockBehaviour.Properties settings) {
        super(settings);
    }

    @Override
    protected @NotNull MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each position gets a fresh entity whose slots start empty until saved items are loaded
        // into it.
        return new VillagerFossilBlockEntity(pos, state);
    }

    @Override
    public @NotNull InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // The client never opens the menu itself; the server opens it for the player. A missing
        // block entity, or one of another type, opens nothing.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof VillagerFossilBlockEntity fossil) {
            player.openMenu(fossil);
        }
        // Both sides report SUCCESS, even when no menu opened.
        return InteractionResult.SUCCESS;
    }
}
