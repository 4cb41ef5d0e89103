package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.entity.TargetStands;
import com.renrito.exfilcraft.network.TargetStandHitPayload;
import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.entity.PartEntity;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Game-layer hooks for the target dummy: conversion, indestructibility, break, and the damage popup. */
@EventBusSubscriber(modid = "exfilcraft")
public final class TargetStandHandler {

    private TargetStandHandler() {}

    /**
     * Shaping right-clicks, authorized by {@link #mayShape}:
     *
     * <ul>
     *   <li>{@code target} on a vanilla Armor Stand &rarr; become a target stand.</li>
     *   <li>shears on a stand &rarr; strip the disguise.</li>
     *   <li>empty-hand sneak-click on a stand &rarr; dismantle the stand.</li>
     *   <li>a name tag without a name on a stand &rarr; revert it.</li>
     *   <li>a mob-named tag on a stand &rarr; disguise as that mob; any other name just
     *       names the stand.</li>
     *   <li>every other interaction passes through untouched.</li>
     * </ul>
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getLevel().isClientSide()) return;
        // EntityInteract fires once per hand; without this the off-hand pass would shape the stand
        // a second time.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Entity clicked = event.getTarget();
        // Multi-part hitboxes resolve to their parent entity.
        if (clicked instanceof PartEntity<?> part) {
            clicked = part.getParent();
        }
        if (!(clicked instanceof LivingEntity target)) return;
        if (!(player.level() instanceof ServerLevel level)) return;
        // Permission is checked before every branch, including the armor stand conversion.
        if (!mayShape(level, player, target)) return;
        ItemStack held = player.getItemInHand(InteractionHand.MAIN_HAND);
        boolean isStand = TargetStands.isTargetStand(target);

        // Only a plain armor stand converts. Outside creative, the held target block is used up.
        if (!isStand && target instanceof ArmorStand stand && held.is(Items.TARGET)) {
            TargetStands.make(level, stand);
            if (!player.getAbilities().instabuild) held.shrink(1);
            claim(event);
            return;
        }

        // Everything below acts only on existing stands; other entities pass through unclaimed.
        if (!isStand) return;

        if (held.is(Items.SHEARS)) {
            var standIn = TargetStands.unmake(level, target, player);
            // Sound and tool wear happen only when unmake returned something. The click is claimed
            // either way.
            if (standIn != null) {
                level.playSound(null, target.getX(), target.getY(), target.getZ(),
                        SoundEvents.SHEEP_SHEAR, SoundSource.BLOCKS, 1.0F, 1.0F);
                if (!player.getAbilities().instabuild && !HomeHostileHandler.combatWearSpared(player)) {
                    held.hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
                }
            }
            claim(event);
            return;
        }

        // Dismantling needs both sneaking and an empty hand. A sneak-click with any item falls
        // through.
        if (player.isShiftKeyDown() && held.isEmpty()) {
            TargetStands.dismantle(level, target);
            claim(event);
            return;
        }

        if (!held.is(Items.NAME_TAG)) return;

        String name = TargetStands.nameOn(held);
        if (name == null) {
            TargetStands.revert(level, target);
            claim(event);
            if (!player.getAbilities().instabuild) held.shrink(1);
            return;
        }

        EntityType<?> mob = TargetStands.mobTypeFor(name);
        // A name that maps to no mob still names the stand and uses up the tag.
        if (mob == null) {
            target.setCustomName(Component.literal(name));
            player.sendSystemMessage(
                    Component.translatable("exfilcraft.target_stand.not_a_mob", name), true);
        } else if (TargetStands.disguiseAs(level, target, mob) == null) {
            player.sendSystemMessage(
                    Component.translatable("exfilcraft.target_stand.cannot_wear", name), true);
            claim(event);
            return; // leave the tag in hand
        }
        if (!player.getAbilities().instabuild) held.shrink(1);
        claim(event);
    }

    /**
     * Who may shape a stand: creative players always; nobody else in the lobby; in the
     * home dimension only where the player may edit the plot; anywhere else, anyone.
     */
    private static boolean mayShape(ServerLevel level, ServerPlayer player, LivingEntity target) {
        // Creative is checked first, so creative players may shape stands even in the lobby.
        if (player.getAbilities().instabuild) return true;
        if (ModDimensions.isLobbyLevel(level.dimension())) return false;
        if (!ModDimensions.isHomeLevel(level.dimension())) return true;
        // Plot rights are tested at the stand's block column, not at the player's.
        return PlotBoundaryHandler.mayEditAt(level, player, target.getBlockX(), target.getBlockZ());
    }

    /** Shaping was ours: stop other listeners and vanilla from also acting on the click. */
    private static void claim(PlayerInteractEvent.EntityInteract event) {
        event.setCanceled(true);
        // The result handed back for the cancelled interaction.
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    /**
     * Reports the damage actually dealt, then heals the stand back to full unless the
     * source bypasses invulnerability.
     */
    @SubscribeEvent
    public static void onDamaged(LivingDamageEvent.Post event) {
        var stand = event.getEntity();
        if (!(stand.level() instanceof ServerLevel)) return;
        if (!TargetStands.isTargetStand(stand)) return;
        // Reported before healing. The amount is the damage actually inflicted; zero-damage hits
        // send nothing.
        report(stand, event.getInflictedDamage());
        // Bypassing sources skip the heal, so their damage stays and can carry the stand to death.
        if (finishesIt(event.getSource())) return;
        // Every surviving blow replenishes, so the target measures damage, not survival.
        stand.setHealth(stand.getMaxHealth());
        // Reset the death animation timer.
        stand.deathTime = 0;
    }

    /** True only for sources that bypass invulnerability; those may still finish the stand. */
    private static boolean finishesIt(DamageSource source) {
        return source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    /** Sends the damage dealt to every player tracking the stand, for the hit popup. */
    public static void report(LivingEntity stand, float damage) {
        // Zero or negative damage sends no packet.
        if (damage <= 0f) return;
        PacketDistributor.sendToPlayersTrackingEntity(stand,
                new TargetStandHitPayload(stand.getId(), damage));
    }

    /** The stand cannot die unless the source bypasses invulnerability; otherwise it is healed to full. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!TargetStands.isTargetStand(event.getEntity())) return;
        // Any other killing blow is cancelled and health restored, so even damage above max health
        // leaves the stand standing.
        if (finishesIt(event.getSource())) return;
        event.setCanceled(true);
        event.getEntity().setHealth(event.getEntity().getMaxHealth());
    }

    /** Target stands take no knockback. */
    @SubscribeEvent
    public static void onKnockBack(LivingKnockBackEvent event) {
        if (TargetStands.isTargetStand(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    /** Freezes and tracks target stands as they join a level. */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // The event fires on every join, including reloads from disk, so freeze and track run each
        // time the stand loads.
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof LivingEntity stand)) return;
        if (!TargetStands.isTargetStand(stand)) return;
        TargetStands.freeze(stand);
        TargetStands.track(stand);
    }
}
