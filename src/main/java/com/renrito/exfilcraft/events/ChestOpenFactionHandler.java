package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.advancement.Achievements;
import com.renrito.exfilcraft.block.AirDropCrateBlock;
import com.renrito.exfilcraft.block.RustyChestBlock;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.faction.Faction;
import com.renrito.exfilcraft.faction.FactionPoints;
import com.renrito.exfilcraft.item.KeyRing;
import com.renrito.exfilcraft.quest.QuestManager;
import com.renrito.exfilcraft.raid.BuriedCaches;
import com.renrito.exfilcraft.raid.RaidRoundManager;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

/**
 * Credits the first open of a random-loot container (one that still has a loot
 * table): container quests in any dimension and, inside a raid, buried-cache
 * achievements, raid activity and faction points.
 * Awarded on right-click and on break, so an unopened container that is
 * destroyed still counts.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class ChestOpenFactionHandler {

    private ChestOpenFactionHandler() {}

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Level level = event.getLevel();
        // The client fires this event too, but quest progress, activity and points live on the
        // server, so crediting there as well would double up.
        if (level.isClientSide()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Only a click that opens the container clears its loot table; any other would be credited
        // again. The off hand's pass, a sneaking player's item use, a chest whose lid is held shut
        // and a locked rusty chest without its key open nothing.
        if (event.getHand() != InteractionHand.MAIN_HAND || event.getUseBlock().isFalse()) return;
        if (player.isSecondaryUseActive()
                && !(player.getMainHandItem().isEmpty() && player.getOffhandItem().isEmpty())) return;
        BlockState state = level.getBlockState(event.getPos());
        if (state.getBlock() instanceof ChestBlock chest
                && ChestBlock.getContainer(chest, state, level, event.getPos(), false) == null) return;
        if (RustyChestBlock.isLocked(level, event.getPos(), state)
                && !KeyRing.holds(event.getItemStack(), ModItems.RUSTY_KEY.get())) return;
        awardFirstOpen(player, level, event.getPos());
    }

    // Catches a container destroyed without ever being opened. LOW, so a break another listener
    // refuses (a locked rusty chest) is not credited, again on every try.
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onBlockBreak(BreakBlockEvent event) {
        // The event's level is a general level accessor; it must be a real Level before the
        // dimension and client-side checks can be made.
        if (!(event.getLevel() instanceof Level level) || level.isClientSide()) return;
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        awardFirstOpen(player, level, event.getPos());
    }

    /**
     * Both handlers end up here. Credit depends on the container still having its loot table; once
     * that is cleared, later opens or breaks earn nothing.
     */
    private static void awardFirstOpen(ServerPlayer player, Level level, BlockPos pos) {
        // Quests fire for ANY dimension (not just raids) so base/surface
        // chests count too. Counted by loot table alone.
        if (level.getBlockEntity(pos) instanceof RandomizableContainerBlockEntity container) {
            net.minecraft.resources.ResourceKey<net.minecraft.world.level.storage.loot.LootTable> chestLt
                    = container.getLootTable();
            if (chestLt != null && QuestManager.wantsContainerLoot(player, chestLt)) {
                QuestManager.openContainer(player, chestLt);
            }
        }

        // Scope to actual random-loot containers, excluding our own crates,
        // and only in raid dimensions.
        if (!ModDimensions.isRaidLevel(level.dimension())) return;
        // Air-drop crates are skipped even if they carry a loot table; they have their own lock
        // and key rules.
        if (level.getBlockState(pos).getBlock() instanceof AirDropCrateBlock) return;
        if (!(level.getBlockEntity(pos) instanceof RandomizableContainerBlockEntity container)) return;
        if (container.getLootTable() == null) return; // already filled — not a loot source

        // Treasure — independent of faction/points below.
        if (level instanceof ServerLevel sl
                && BuriedCaches.isCacheAt(sl, pos)) {
            Achievements.grant(
                    player, "exfiltration/x_marks_the_spot", "dug_it_up");
        }

        // Every first-open counts toward raid activity, before the
        // faction-point checks below can exit early.
        RaidRoundManager.addActivity(player, "chests", 1L);

        // Zero or a negative value turns off faction points. The achievement and raid activity
        // above are already recorded by this point.
        int n = ExfilCraftConfig.FACTION_CHEST_POINTS.get();
        if (n <= 0) return;
        // A player with no faction, or an id that maps to none, still gets activity credit but no
        // points.
        Faction f = Faction.byId(ModAttachments.get(player).faction);
        if (f == null) return;
        MinecraftServer server = player.level().getServer();
        if (server == null) return;
        FactionPoints.add(server, f, n, player, "chests");
    }
}
