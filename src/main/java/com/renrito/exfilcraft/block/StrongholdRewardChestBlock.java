/*
 * Block for a chest that keeps a separate inventory for each player. On a player's first
 * server-side use, it fills their instance with the configured number of End keys, the stronghold
 * reward loot table and GearRoll extras, then records the claim. Every use then opens a three-row
 * chest menu over a container built from that player's stored items. Edits in the menu are written
 * back to the block entity as whole snapshots, so each player's items persist apart from the
 * others.
 */
package com.renrito.exfilcraft.block;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.loot.GearRoll;
import com.renrito.exfilcraft.loot.GearTier;
import com.renrito.exfilcraft.registry.ModItems;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Reward chest that gives every player their own instance, rolled once per player from
 * {@code exfilcraft:chests/stronghold_reward} plus the configured number of End keys.
 */

public class StrongholdRewardChestBlock extends BaseEntityBlock {

    public static final MapCodec<StrongholdRewardChestBlock> CODEC = simpleCodec(StrongholdRewardChestBlock::new);

    /**
     * The same table id is passed to GearTier.forContainer, so tiering follows this table.
     */
    private static final ResourceKey<LootTable> REWARD_LOOT = ResourceKey.create(
            Registries.LOOT_TABLE, Identifier.fromNamespaceAndPath("exfilcraft", "chests/stronghold_reward"));

    public StrongholdRewardChestBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new StrongholdRewardChestBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client reports success without touching any state; rolling and menus happen only on
        // the server.
        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResult.SUCCESS;
        }
        if (!(player instanceof ServerPlayer sp) || !(level.getBlockEntity(pos) instanceof StrongholdRewardChestBlockEntity be)) {
            return InteractionResult.PASS;
        }
        UUID uuid = sp.getUUID();
        // The player is rolled for before markClaimed, and only once per UUID, so reopening
        // returns the stored items rather than a new roll.
        if (!be.hasClaimed(uuid)) {
            rollReward(serverLevel, be, uuid, pos);
            be.markClaimed(uuid);
        }
        openInstance(sp, be, uuid);
        return InteractionResult.CONSUME;
    }

    /**
     * Fills a player's slots in a fixed order. End keys go first, in slot 0 when the instance is
     * empty. Then come the non-empty loot table stacks in roll order, then GearRoll extras through
     * the same insert callback.
     */
    private static void rollReward(ServerLevel level, StrongholdRewardChestBlockEntity be, UUID uuid, BlockPos pos) {
        NonNullList<ItemStack> inv = be.instanceFor(uuid);

        int keyCount = ExfilCraftConfig.STRONGHOLD_END_KEY_COUNT.get();
        // A configured count of zero or less adds no key stack.
        if (keyCount > 0) {
            insert(inv, new ItemStack(ModItems.END_KEY.get(), keyCount));
        }

        // The loot context origin is the block centre, so pos (10, 40, -3) gives (10.5, 40.5,
        // -2.5).
        LootParams params = new LootParams.Builder(level).withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
                .create(LootContextParamSets.CHEST);
        LootTable table = level.getServer().reloadableRegistries().getLootTable(REWARD_LOOT);
        for (ItemStack rolled : table.getRandomItems(params, level.getRandom())) {
            if (!rolled.isEmpty()) {
                insert(inv, rolled);
            }
        }
        GearRoll.rollContainerExtras(level, level.getRandom(),
                GearTier.forContainer(level, level.getRandom(), pos, REWARD_LOOT.identifier()),
                stack -> insert(inv, stack));
        // instanceFor returned the live list. setInstance stores a normalised 27-slot list and
        // marks the block entity changed, so the roll is saved.
        be.setInstance(uuid, inv);
    }

    /**
     * Places the stack into the first empty slot; once all slots are filled, later stacks are not
     * placed anywhere.
     */
    private static void insert(NonNullList<ItemStack> inv, ItemStack stack) {
        for (int i = 0; i < inv.size(); i++) {
            if (inv.get(i).isEmpty()) {
                inv.set(i, stack);
                return;
            }
        }
    }

    /**
     * Builds a new container on each open from the stored items, so every open gets its own
     * container.
     */
    private static void openInstance(ServerPlayer sp, StrongholdRewardChestBlockEntity be, UUID uuid) {
        NonNullList<ItemStack> contents = be.instanceFor(uuid);
        SimpleContainer container = new SimpleContainer(StrongholdRewardChestBlockEntity.SIZE) {
            // Each change copies all slots into a list and passes it to setInstance, keeping the
            // stored items in step with the menu.
            @Override
            public void setChanged() {
                super.setChanged();
                List<ItemStack> snapshot = new ArrayList<>(getContainerSize());
                for (int i = 0; i < getContainerSize(); i++) {
                    snapshot.add(getItem(i));
                }
                be.setInstance(uuid, snapshot);
            }
        };
        // The loop is bounded by both sizes, so a shorter stored list cannot cause an out-of-range
        // read.
        for (int i = 0; i < StrongholdRewardChestBlockEntity.SIZE && i < contents.size(); i++) {
            container.setItem(i, contents.get(i));
        }
        MenuProvider provider = new SimpleMenuProvider(
                (id, playerInv, p) -> ChestMenu.threeRows(id, playerInv, container),
                Component.translatable("container.exfilcraft.stronghold_reward_chest"));
        sp.openMenu(provider);
    }
}
