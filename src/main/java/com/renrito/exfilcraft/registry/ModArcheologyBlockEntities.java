/*
 * Registers two block entity types on the shared register in ModBlockEntities, and looks up their
 * blocks only inside the factory lambdas. Calling the empty bootstrap method forces this class to
 * initialize, which runs both static register calls.
 */
package com.renrito.exfilcraft.registry;

import com.renrito.exfilcraft.archeology.entity.SusBlockEntity;
import com.renrito.exfilcraft.archeology.entity.VillagerFossilBlockEntity;

import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.BrushableBlockEntity;

public final class ModArcheologyBlockEntities {
    private ModArcheologyBlockEntities() {}

    public static void bootstrap() {}

    public static final Supplier<BlockEntityType<VillagerFossilBlockEntity>> VILLAGER_FOSSIL =
            ModBlockEntities.BLOCK_ENTITIES.register("villager_fossil",
                    () -> new BlockEntityType<>(
                            VillagerFossilBlockEntity::new,
                            new Block[]{ModArcheologyBlocks.VILLAGER_FOSSIL.get()}));

    /**
     * One type serves all three suspicious blocks, so a block added to the array gets
     * SusBlockEntity instances, exposed as BrushableBlockEntity.
     */
    public static final Supplier<BlockEntityType<BrushableBlockEntity>> SUS_BLOCK =
            ModBlockEntities.BLOCK_ENTITIES.register("sus_block",
                    () -> new BlockEntityType<>(
                            SusBlockEntity::new,
                            new Block[]{ModArcheologyBlocks.SUSPICIOUS_DIRT.get(),
                                    ModArcheologyBlocks.SUSPICIOUS_RED_SAND.get(),
                                    ModArcheologyBlocks.FOSSILIFEROUS_DIRT.get()}));
}
