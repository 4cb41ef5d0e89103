/*
 * A vase block with a fixed column outline that rolls an extra loot table when a player breaks it.
 * On the server, playerWillDestroy builds loot parameters from the vase's centre and the breaking
 * player, looks up the exfilcraft archeology/loot_vase table, and drops every non-empty stack it
 * rolls at the vase's position. Only then does it hand over to the superclass, so the usual
 * breaking behaviour follows the spill. Clients and creative players skip the roll entirely.
 */
package com.renrito.exfilcraft.archeology.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A vase that spills a roll of {@link #CONTENTS} when a player breaks it, on top of whatever its
 * own loot table drops.
 */
public class LootVaseBlock extends Block {
    /**
     * Built from the block properties alone, since the vase adds no fields beyond them.
     */
    public static final MapCodec<LootVaseBlock> CODEC = simpleCodec(LootVaseBlock::new);

    /** What a broken loot vase spills. */
    public static final ResourceKey<LootTable> CONTENTS = ResourceKey.create(
            Registries.LOOT_TABLE, Identifier.fromNamespaceAndPath("exfilcraft", "archeology/loot_vase"));

    /** A centred vase 12 pixels wide and 14 high. */
    private static final VoxelShape SHAPE = Block.column(12.0, 0.0, 14.0);

    public LootVaseBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<LootVaseBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Creative breaking clears the vase without spilling it.
        if (level instanceof ServerLevel server && !player.isCreative()) {
            // The vase's centre is the ORIGIN and the breaking player is THIS_ENTITY, checked
            // against the CHEST parameter set. The table's conditions and functions can therefore
            // read only what a chest roll offers.
            LootParams params = new LootParams.Builder(server)
                    .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
                    .withParameter(LootContextParams.THIS_ENTITY, player)
                    .create(LootContextParamSets.CHEST);
            // The table is fetched from the server's reloadable registries on each break, so a
            // data pack reload changes what the next vase spills.
            LootTable table = server.getServer().reloadableRegistries().getLootTable(CONTENTS);
            for (ItemStack stack : table.getRandomItems(params)) {
                // Each stack is dropped separately at the vase's position. Empty stacks from the
                // roll are skipped rather than spawned.
                if (!stack.isEmpty()) Block.popResource(server, pos, stack);
            }
        }
        // The superclass still runs its usual break handling and supplies the returned state.
        return super.playerWillDestroy(level, pos, state, player);
    }
}
