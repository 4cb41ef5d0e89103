package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.quest.QuestManager;
import com.renrito.exfilcraft.registry.ModArcheologyItems;
import com.renrito.exfilcraft.registry.ModDimensions;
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
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * The Black Urn in the Catacombs shrine.
 * <p>
 * While {@code cleric_called_not_made} is active and the player doesn't carry
 * a Black Urn, opening the unlooted shrine chest guarantees one (slotting it
 * into the first empty slot if the roll didn't include it). Otherwise the
 * shrine is left to its loot table.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class CatacombsUrnHandler {

    private CatacombsUrnHandler() {
    }

    private static final String QUEST_ID = "cleric_called_not_made";

    /** Loot table of the Catacombs shrine chest. */
    private static final ResourceKey<LootTable> SHRINE = ResourceKey.create(Registries.LOOT_TABLE,
            Identifier.fromNamespaceAndPath("exfilcraft", "chests/catacombs_shrine"));

    /**
     * LOWEST: runs after the other handlers for this click.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // LOWEST runs last, and with receiveCanceled off, a click another handler cancelled never
        // reaches this point to unpack the chest.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Level level = event.getLevel();
        if (level.isClientSide() || !(level instanceof ServerLevel raid)) return;
        if (!ModDimensions.isRaidLevel(raid.dimension())) return;

        BlockPos pos = event.getPos();
        // Only plain chests qualify; trapped chests, barrels and other containers are ignored.
        if (!raid.getBlockState(pos).is(Blocks.CHEST)) return;

        // Only while the quest is active is the shrine promised the Urn.
        if (!QuestManager.hasActive(player, QUEST_ID)) return;
        // Already carried: nothing to guarantee.
        if (InventoryUtil.playerHasItem(player, ModArcheologyItems.BLACK_URN.get())) return;

        BlockEntity be = raid.getBlockEntity(pos);
        if (!(be instanceof RandomizableContainer rc) || !(be instanceof Container container)) return;
        // Only a chest still holding the shrine loot table (not yet unpacked)
        // counts. Any other chest is not ours.
        ResourceKey<LootTable> pending = rc.getLootTable();
        // Once unpacked, the pending table is cleared, so a reopened shrine chest never fails here
        // and gets a second Urn.
        if (!SHRINE.equals(pending)) return;

        // Roll the loot now so the Urn check sees the real contents.
        rc.unpackLootTable(player);

        // The guarantee: if the roll left us without one, slot an Urn in.
        for (int i = 0; i < container.getContainerSize(); i++) {
            // The roll already produced an Urn, so nothing is added.
            if (container.getItem(i).is(ModArcheologyItems.BLACK_URN.get())) return;
        }
        for (int i = 0; i < container.getContainerSize(); i++) {
            if (container.getItem(i).isEmpty()) {
                container.setItem(i, new ItemStack(ModArcheologyItems.BLACK_URN.get()));
                // Marks the block entity dirty so the inserted Urn is saved with the chest.
                be.setChanged();
                return;
            }
        }
        // A full chest without an Urn is left as it is.
    }
}
