/*
 * Puts a Supply Manifest into a chest, barrel or trapped chest in a raid level when a server
 * player right-clicks it with the main hand. The player must have the Fletcher quest active and
 * carry no manifest. The container must also sit in the upper part of an illager fort.
 * onRightClickBlock runs the cheap checks first and then asks inFortTower about the raid's
 * recorded schematics. It then unpacks any pending loot, scans for an existing manifest and fills
 * the first empty slot. The event itself is never cancelled.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.quest.QuestManager;
import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.raid.WorldSchematic;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModItems;
import com.renrito.exfilcraft.util.InventoryUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/** Places the Fletcher quest's Supply Manifest into a container in the illager fort's tower. */
@EventBusSubscriber(modid = "exfilcraft")
public final class SupplyManifestHandler {

    private static final String QUEST_ID = "fletcher_what_guarding";
    private static final String STRUCTURE = "illager_fort";
    /** Horizontal slack added to the fort's half extents. */
    private static final int REACH = 8;
    /**
     * Minimum height above the fort's base. For example, with ws.y() = 64 and yOffset = -2, only
     * containers at Y 70 or higher count.
     */
    private static final int TOWER_MIN_HEIGHT = 8;

    private SupplyManifestHandler() {}

    /**
     * The annotation does not ask for cancelled events, so if a higher-priority listener cancels
     * the click, this one does not run.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // RightClickBlock fires once per hand, so the main-hand filter keeps one click from being
        // handled twice.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Level level = event.getLevel();
        if (level.isClientSide() || !(level instanceof ServerLevel raid)) return;
        if (!ModDimensions.isRaidLevel(raid.dimension())) return;

        BlockPos pos = event.getPos();
        BlockState state = raid.getBlockState(pos);
        if (!(state.is(Blocks.CHEST) || state.is(Blocks.BARREL) || state.is(Blocks.TRAPPED_CHEST))) return;

        if (!QuestManager.hasActive(player, QUEST_ID)) return;
        // A player who already carries a manifest gets no second copy, even from a different
        // qualifying container.
        if (InventoryUtil.playerHasItem(player, ModItems.SUPPLY_MANIFEST.get())) return;

        if (!inFortTower(raid, pos)) return;

        BlockEntity be = raid.getBlockEntity(pos);
        if (!(be instanceof Container container)) return;
        // Resolve the container's loot table into its slots before checking for an
        // existing manifest, or generated contents land after.
        if (be instanceof RandomizableContainer rc && rc.getLootTable() != null) {
            rc.unpackLootTable(player);
        }

        // Any manifest already in the container ends the handler, so repeated clicks never stack
        // more than one.
        for (int i = 0; i < container.getContainerSize(); i++) {
            if (container.getItem(i).is(ModItems.SUPPLY_MANIFEST.get())) return;
        }
        // When every slot is occupied, the loop finishes without placing anything and the player
        // gets no message.
        for (int i = 0; i < container.getContainerSize(); i++) {
            if (container.getItem(i).isEmpty()) {
                container.setItem(i, new ItemStack(ModItems.SUPPLY_MANIFEST.get()));
                // Marks the block entity dirty so the inserted stack is saved with the chunk.
                be.setChanged();
                return;
            }
        }
    }

    /** Within a fort schematic's footprint plus {@code REACH}, and at least {@code TOWER_MIN_HEIGHT} above its base. */
    private static boolean inFortTower(ServerLevel raid, BlockPos pos) {
        // Only the first fort schematic whose widened footprint contains the position decides the
        // result, through its height test. Later overlapping forts are not consulted.
        for (WorldSchematic ws : RaidData.get(raid).worldSchematics()) {
            if (!ws.name().equals(STRUCTURE)) continue;
            // With ws.x() = 100 and halfX() = 20, the footprint plus REACH accepts X from 72
            // through 128.
            if (Math.abs(pos.getX() - ws.x()) > ws.halfX() + REACH) continue;
            if (Math.abs(pos.getZ() - ws.z()) > ws.halfZ() + REACH) continue;
            return pos.getY() >= ws.y() + ws.yOffset() + TOWER_MIN_HEIGHT;
        }
        return false;
    }
}
