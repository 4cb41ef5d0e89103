/*
 * Four event handlers cancel block breaking, entity placement, left-clicks and bucket use whenever
 * the target block lies inside the center arena's portal box. Creative players are exempt. Every
 * handler returns early outside a server level and then makes the same inPortalBox call. That call
 * holds all the conditions: the config flag, raid level, map type and box geometry.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.raid.CenterArena;
import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.raid.RaidManager;
import com.renrito.exfilcraft.raid.RaidMap;
import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

/**
 * Protects the center arena portal in raid levels: non-creative players can't
 * break, place, left-click or use buckets on blocks inside
 * {@link CenterArena#portalBox}.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class CenterPortalProtection {

    private CenterPortalProtection() {
    }

    /**
     * A null player counts as non-creative, so an event with no player still gets the portal
     * check.
     */
    private static boolean creative(Player p) {
        return p != null && p.isCreative();
    }

    @SubscribeEvent
    public static void onBreak(BreakBlockEvent event) {
        if (!(event.getLevel() instanceof ServerLevel raid)) return;
        if (creative(event.getPlayer())) return;
        if (inPortalBox(raid, event.getPos())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel raid)) return;
        // Only a creative player is exempt here; a mob or other non-player entity placing a block
        // is still blocked.
        if (event.getEntity() instanceof Player p && creative(p)) return;
        if (inPortalBox(raid, event.getPos())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onLeftClick(PlayerInteractEvent.LeftClickBlock event) {
        if (!(event.getLevel() instanceof ServerLevel raid)) return;
        if (creative(event.getEntity())) return;
        if (inPortalBox(raid, event.getPos())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onRightClick(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getLevel() instanceof ServerLevel raid)) return;
        if (creative(event.getEntity())) return;
        // Only right-clicks with a bucket in hand are cancelled; other right-click uses inside the
        // box go ahead.
        if (event.getItemStack().getItem() instanceof BucketItem
                && inPortalBox(raid, event.getPos())) {
            event.setCanceled(true);
        }
    }

    /** True when {@code pos} lies inside the center arena's portal box. Always
     *  false when the center reward is disabled or outside a raid level. */
    private static boolean inPortalBox(ServerLevel raid, BlockPos pos) {
        // The cheap config check runs first, so a disabled center reward skips the map and origin
        // lookups.
        if (!ExfilCraftConfig.CENTER_REWARD_ENABLED.get()) return false;
        if (!ModDimensions.isRaidLevel(raid.dimension())) return false;
        RaidMap map = RaidManager.mapForLevelPublic(raid);
        // With no map, or a map of another dimension type, no portal box applies and nothing is
        // protected.
        if (map == null || !map.dimensionTypeKey().equals(ModDimensions.RAID_TYPE)) return false;
        int[] o = RaidManager.originForPublic(RaidData.get(raid), map);
        net.minecraft.world.phys.AABB box = CenterArena.portalBox(raid, o[0], o[1]);
        // The block's centre is tested, so block (3, 64, -2) is checked at (3.5, 64.5, -1.5).
        return box.contains(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
    }
}
