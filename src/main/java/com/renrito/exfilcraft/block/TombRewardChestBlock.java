/*
 * Block for a per-player reward chest that stays sealed until its block entity reports it
 * eligible; while sealed, a use only shows a message. Once open, a player's first server-side use
 * rolls their items from the block entity's loot table override or the default tomb table. It then
 * adds GearRoll extras tiered by that same table and records the claim. Every use opens a
 * three-row chest over that player's stored items. The menu's container writes changes back as
 * snapshots and reports each open and close to the block entity.
 */
package com.renrito.exfilcraft.block;

import com.renrito.exfilcraft.loot.GearRoll;
import com.renrito.exfilcraft.loot.GearTier;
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
import net.minecraft.world.entity.ContainerUser;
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
 * Per-player reward chest that only opens once its block entity is eligible.
 * Rolls each player's items from its loot table plus {@link com.renrito.exfilcraft.loot.GearTier} extras.
 */
public class TombRewardChestBlock extends BaseEntityBlock {

    public static final MapCodec<TombRewardChestBlock> CODEC = simpleCodec(TombRewardChestBlock::new);

    private static final ResourceKey<LootTable> REWARD_LOOT = ResourceKey.create(
            Registries.LOOT_TABLE, Identifier.fromNamespaceAndPath("exfilcraft", "chests/tomb_reward"));

    public TombRewardChestBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TombRewardChestBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResult.SUCCESS;
        }
        if (!(player instanceof ServerPlayer sp) || !(level.getBlockEntity(pos) instanceof TombRewardChestBlockEntity be)) {
            return InteractionResult.PASS;
        }
        // A sealed chest still returns CONSUME, so the use counts as handled. The message is sent
        // with the overlay flag set, which shows it on the action bar.
        if (!be.isEligible()) {
            sp.sendSystemMessage(Component.translatable("message.exfilcraft.tomb_reward_sealed"), true);
            return InteractionResult.CONSUME;
        }
        UUID uuid = sp.getUUID();
        // The roll happens only on the first use per UUID, so later opens show the stored items
        // instead of rerolling.
        if (!be.hasClaimed(uuid)) {
            rollReward(serverLevel, be, uuid, pos);
            be.markClaimed(uuid);
        }
        openInstance(sp, be, uuid);
        return InteractionResult.CONSUME;
    }

    /**
     * Items go in as loot table stacks first, then GearRoll extras, each into the first empty
     * slot.
     */
    private static void rollReward(ServerLevel level, TombRewardChestBlockEntity be, UUID uuid, BlockPos pos) {
        NonNullList<ItemStack> inv = be.instanceFor(uuid);
        LootParams params = new LootParams.Builder(level).withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
                .create(LootContextParamSets.CHEST);
        ResourceKey<LootTable> tableKey = REWARD_LOOT;
        // An empty override string means the default table. Any other value is parsed as a table
        // id, so "exfilcraft:chests/tomb_reward" would select the default table explicitly.
        if (!be.lootTableOverride().isEmpty()) {
            tableKey = ResourceKey.create(Registries.LOOT_TABLE,
                    Identifier.parse(be.lootTableOverride()));
        }
        LootTable table = level.getServer().reloadableRegistries().getLootTable(tableKey);
        for (ItemStack rolled : table.getRandomItems(params, level.getRandom())) {
            if (!rolled.isEmpty()) {
                insert(inv, rolled);
            }
        }
        // tableKey, not REWARD_LOOT, is passed on, so an override also changes which table
        // GearTier tiers against.
        GearRoll.rollContainerExtras(level, level.getRandom(),
                GearTier.forContainer(level, level.getRandom(), pos, tableKey.identifier()),
                stack -> insert(inv, stack));
        // Stores the filled list as a normalised 27-slot instance and marks the block entity
        // changed.
        be.setInstance(uuid, inv);
    }

    /**
     * The first empty slot gets the stack; once all 27 are filled, a further stack is not placed.
     */
    private static void insert(NonNullList<ItemStack> inv, ItemStack stack) {
        for (int i = 0; i < inv.size(); i++) {
            if (inv.get(i).isEmpty()) {
                inv.set(i, stack);
                return;
            }
        }
    }

    private static void openInstance(ServerPlayer sp, TombRewardChestBlockEntity be, UUID uuid) {
        NonNullList<ItemStack> contents = be.instanceFor(uuid);
        // The 27 slots fill the three-row chest menu.
        SimpleContainer container = new SimpleContainer(27) {
            @Override
            public void setChanged() {
                // Each change copies every slot into a list and hands it to setInstance, so the
                // player's stored items follow the menu.
                super.setChanged();
                List<ItemStack> snapshot = new ArrayList<>(getContainerSize());
                for (int i = 0; i < getContainerSize(); i++) {
                    snapshot.add(getItem(i));
                }
                be.setInstance(uuid, snapshot);
            }

            // Report viewers to the block entity.
            @Override
            public void startOpen(ContainerUser user) {
                super.startOpen(user);
                // Runs after the container's own open handling; stopOpen mirrors this with
                // viewerClosed.
                be.viewerOpened();
            }

            @Override
            public void stopOpen(ContainerUser user) {
                super.stopOpen(user);
                be.viewerClosed();
            }
        };
        // The loop is also bounded by the stored list's size, so a shorter list leaves the
        // remaining slots empty.
        for (int i = 0; i < 27 && i < contents.size(); i++) {
            container.setItem(i, contents.get(i));
        }
        MenuProvider provider = new SimpleMenuProvider(
                (id, playerInv, p) -> ChestMenu.threeRows(id, playerInv, container),
                Component.translatable("container.exfilcraft.tomb_reward_chest"));
        sp.openMenu(provider);
    }
}
