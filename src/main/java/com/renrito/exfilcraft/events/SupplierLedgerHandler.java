package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.quest.QuestManager;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModItems;
import com.renrito.exfilcraft.util.InventoryUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * While the "bad_steel" quest is active, a player in the raid dimension who opens a
 * not-yet-looted pillager outpost or tower chest, and doesn't already carry a
 * Supplier's Ledger, finds one in that chest.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class SupplierLedgerHandler {

    /**
     * The ledger is placed only while this quest is active.
     */
    private static final String QUEST_ID = "bad_steel";

    private SupplierLedgerHandler() {}

    private static final ResourceKey<LootTable> TOWER_HARD = ResourceKey.create(
            Registries.LOOT_TABLE,
            Identifier.fromNamespaceAndPath("exfilcraft", "chests/tower_hard"));
    private static final ResourceKey<LootTable> TOWER_EASY = ResourceKey.create(
            Registries.LOOT_TABLE,
            Identifier.fromNamespaceAndPath("exfilcraft", "chests/tower_easy"));

    /**
     * Runs at LOWEST priority, after other right-click handlers. The chest's pending loot
     * is rolled first, then the ledger is put into the first empty slot unless the chest
     * already holds one.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Right-click fires once per hand, so acting on the main hand alone keeps it to one ledger
        // per click.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Level level = event.getLevel();
        if (level.isClientSide()) return;
        if (!(level instanceof ServerLevel raid)) return;
        if (!ModDimensions.isRaidLevel(raid.dimension())) return;

        BlockPos pos = event.getPos();
        // Only the plain chest block qualifies; barrels and trapped chests do not.
        if (!raid.getBlockState(pos).is(Blocks.CHEST)) return;

        if (!QuestManager.hasActive(player, QUEST_ID)) return;
        // A player already carrying a ledger gets none, however many chests they open.
        if (InventoryUtil.playerHasItem(player, ModItems.SUPPLIERS_LEDGER.get())) return;

        BlockEntity be = raid.getBlockEntity(pos);
        // The block entity must be both lootable and a container, so it can be rolled and then
        // written to.
        if (!(be instanceof RandomizableContainer rc) || !(be instanceof Container container)) return;
        ResourceKey<LootTable> pending = rc.getLootTable(); // null once the chest has been looted
        // A null table means the chest was already rolled, so opening an old chest never adds a
        // ledger.
        if (pending == null) return;
        // Only the vanilla outpost table and the two tower tables qualify.
        if (!BuiltInLootTables.PILLAGER_OUTPOST.equals(pending)
                && !TOWER_HARD.equals(pending)
                && !TOWER_EASY.equals(pending)) return;

        // Roll the loot now so the ledger goes in alongside it.
        rc.unpackLootTable(player);
        // Skip if the rolled loot already contains a ledger.
        for (int i = 0; i < container.getContainerSize(); i++) {
            if (container.getItem(i).is(ModItems.SUPPLIERS_LEDGER.get())) return;
        }
        // Goes into the first empty slot. If the rolled loot filled every slot, no ledger is
        // added.
        for (int i = 0; i < container.getContainerSize(); i++) {
            if (container.getItem(i).isEmpty()) {
                container.setItem(i, new ItemStack(ModItems.SUPPLIERS_LEDGER.get()));
                // Marks the chest changed so the added ledger is saved.
                be.setChanged();
                return;
            }
        }
    }
}
