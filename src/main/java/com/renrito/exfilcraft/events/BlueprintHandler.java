package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.quest.QuestManager;
import com.renrito.exfilcraft.raid.RaidManager;
import com.renrito.exfilcraft.raid.RaidMap;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModItems;
import com.renrito.exfilcraft.util.InventoryUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * While the Old Patterns quest is active, right-clicking a chest in a raid level
 * that still holds an unrolled simple-dungeon loot table (on a map with overworld
 * content) rolls the chest's loot and puts a weapon blueprint into its first
 * empty slot.
 *
 * <p>Nothing is added when the player already carries a blueprint, or when the
 * rolled chest already contains one.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class BlueprintHandler {

    private BlueprintHandler() {}

    private static final String QUEST_ID = "old_patterns";

    /**
     * LOWEST runs after all other listeners. A listener that cancels the click stops this one,
     * since receiveCanceled isn't set.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // The click event fires once per hand; keeping only the main hand gives one attempt per
        // click.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        Level level = event.getLevel();
        if (level.isClientSide()) return;
        if (!(level instanceof ServerLevel raid)) return;
        if (!ModDimensions.isRaidLevel(raid.dimension())) return;

        BlockPos pos = event.getPos();
        BlockState state = raid.getBlockState(pos);
        if (!state.is(Blocks.CHEST)) return;

        // The quest and inventory checks come before unpacking, so no chest is rolled early for a
        // player who can't receive a blueprint.
        if (!QuestManager.hasActive(player, QUEST_ID)) return;

        // Already holding one → don't award another.
        if (InventoryUtil.playerHasItem(player, ModItems.WEAPON_BLUEPRINT.get())) return;

        BlockEntity be = raid.getBlockEntity(pos);
        // The block entity must be both lootable and a container, so its loot can be rolled and
        // its slots then edited.
        if (!(be instanceof RandomizableContainer rc) || !(be instanceof Container container)) return;

        // Only chests whose simple-dungeon loot table hasn't been rolled yet,
        // on maps with overworld content.
        ResourceKey<LootTable> pending = rc.getLootTable();
        // Only a pending table of exactly the simple dungeon counts. A chest with no pending
        // table, or a different one, is left alone.
        if (!BuiltInLootTables.SIMPLE_DUNGEON.equals(pending)) return;
        RaidMap map = RaidManager.mapForLevelPublic(raid);
        if (map == null || !map.overworldContent()) return;

        // Roll the chest's own loot with the player as the opener.
        rc.unpackLootTable(player);

        // Already contains a blueprint → nothing to add.
        for (int i = 0; i < container.getContainerSize(); i++) {
            // This scan runs after the roll, so it sees the rolled loot. Returning here leaves the
            // chest rolled but unchanged.
            if (container.getItem(i).is(ModItems.WEAPON_BLUEPRINT.get())) return;
        }

        // Put one blueprint into the first empty slot; a full chest gets none.
        for (int i = 0; i < container.getContainerSize(); i++) {
            if (container.getItem(i).isEmpty()) {
                container.setItem(i, new ItemStack(ModItems.WEAPON_BLUEPRINT.get()));
                // Marks the block entity dirty so the new item is saved.
                be.setChanged();
                return;
            }
        }
    }
}
