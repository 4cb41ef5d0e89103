package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.entity.TargetStands;
import com.renrito.exfilcraft.lobby.LobbyVillagers;
import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.TriState;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorStandItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BoatItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.EndCrystalItem;
import net.minecraft.world.item.FireChargeItem;
import net.minecraft.world.item.FlintAndSteelItem;
import net.minecraft.world.item.HangingEntityItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MinecartItem;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.RespawnAnchorBlock;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

/**
 * Keeps the lobby untouched: decoration entities (item frames, stands, animals,
 * crystals) are invulnerable and cannot be attacked or interacted with, baby
 * villagers are not allowed in, other villagers get their profession's look
 * reapplied, and only creative or spectator players can build, place or break.
 * Explosions break no blocks there.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class LobbyProtectionHandler {
    private LobbyProtectionHandler() {}

    private static boolean bypass(Entity e) {
        // Only creative or spectator players skip the lobby rules; any non-player entity never
        // does.
        return e instanceof Player p && (p.isCreative() || p.isSpectator());
    }

    private static boolean isProtectedDecoration(Entity e) {
        // Any Animal counts, so every animal in the lobby is made invulnerable and shielded from
        // attacks and interaction.
        return e instanceof ItemFrame || e instanceof ArmorStand
                || e instanceof Animal || e instanceof EndCrystal;
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Only server-side joins are handled; the client copy needs no change.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!ModDimensions.isLobbyLevel(level.dimension())) return;
        Entity e = event.getEntity();
        if (e instanceof Villager v) {
            // Baby villagers are kept out of the lobby outright.
            if (v.isBaby()) {
                // Cancelling the join keeps the baby from being added to the lobby at all.
                event.setCanceled(true);
                return;
            }
            // Faction officers keep the setup they already have.
            if (LobbyVillagers.isFactionOfficer(v)) return;
            // Other villagers get their profession's look reapplied.
            LobbyVillagers.reapplyByProfession(v);
        } else if (isProtectedDecoration(e) && !isPracticeDummy(e)) {
            e.setInvulnerable(true);
        }
    }

    /**
     * Practice-dummy stands live in the lobby too and must stay attackable, so
     * they are recognized (see {@link TargetStands}) and left vulnerable.
     */
    private static boolean isPracticeDummy(Entity e) {
        return TargetStands.isTargetStand(e);
    }

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;
        if (!ModDimensions.isLobbyLevel(level.dimension())) return;
        if (bypass(event.getEntity())) return;
        // Practice dummies stay attackable here, while every other protected decoration refuses
        // the hit.
        if (isProtectedDecoration(event.getTarget()) && !isPracticeDummy(event.getTarget())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onInteractEntity(PlayerInteractEvent.EntityInteract event) {
        if (shouldBlockDecorationInteract(event, event.getTarget())) event.setCanceled(true);
    }

    private static boolean shouldBlockDecorationInteract(PlayerInteractEvent event, Entity target) {
        // Practice dummies are not excluded here, so a survival player can still hit a dummy but
        // cannot interact with it.
        return event.getLevel() instanceof ServerLevel level
                && ModDimensions.isLobbyLevel(level.dimension())
                && !bypass(event.getEntity())
                && isProtectedDecoration(target);
    }

    @SubscribeEvent
    public static void onBreak(BreakBlockEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!ModDimensions.isLobbyLevel(level.dimension())) return;
        // Every non-creative, non-spectator player is blocked from breaking, whatever block it is.
        if (bypass(event.getPlayer())) return;
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!ModDimensions.isLobbyLevel(level.dimension())) return;
        // The placer may be a non-player entity; those never bypass, so any entity placing a block
        // here is stopped.
        if (bypass(event.getEntity())) return;
        event.setCanceled(true);
    }

    /**
     * True only for items that PLACE something: blocks, buckets, spawn eggs,
     * and entity-placing items (minecarts, boats, armor stands, end crystals,
     * hanging entities), plus fire charges and flint and steel. Everything else
     * right-clicked is a use action and keeps working in the lobby.
     */
    private static boolean isPlacementItem(ItemStack stack) {
        // Anything consumable is a use action, never a placement.
        if (stack.has(DataComponents.CONSUMABLE)) return false;

        Item item = stack.getItem();
        return item instanceof BlockItem
                || item instanceof BucketItem
                || item instanceof FlintAndSteelItem
                || item instanceof FireChargeItem
                || item instanceof EndCrystalItem
                || item instanceof SpawnEggItem
                || item instanceof MinecartItem
                || item instanceof BoatItem
                || item instanceof ArmorStandItem
                || item instanceof HangingEntityItem;
    }

    /**
     * Right-clicking a block can place the held item, and using a bed or
     * respawn anchor sets a spawn point. Both are blocked unless bypassed.
     */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Level level = event.getLevel();
        // There is no ServerLevel check, so this runs on both logical sides.
        if (!ModDimensions.isLobbyLevel(level.dimension())) return;
        if (bypass(event.getEntity())) return;
        // Only the held item's use is denied. Opening doors or chests still works unless the block
        // is a bed or anchor.
        if (isPlacementItem(event.getItemStack())) event.setUseItem(TriState.FALSE);
        var state = level.getBlockState(event.getPos());
        if (state.getBlock() instanceof BedBlock || state.getBlock() instanceof RespawnAnchorBlock) {
            // Beds and respawn anchors are blocked even with an empty hand, so no spawn point can
            // be set in the lobby.
            event.setUseBlock(TriState.FALSE);
        }
    }

    /**
     * Using a placement item without targeting a block: the use is cancelled
     * and reported as handled.
     */
    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (!ModDimensions.isLobbyLevel(event.getLevel().dimension())) return;
        if (bypass(event.getEntity())) return;
        if (isPlacementItem(event.getItemStack())) {
            // SUCCESS reports the click as handled, so the placement item's use stops here.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    @SubscribeEvent
    public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!ModDimensions.isLobbyLevel(level.dimension())) return;
        // Only the block list is cleared; affected entities are left as they are.
        event.getAffectedBlocks().clear();
    }
}
