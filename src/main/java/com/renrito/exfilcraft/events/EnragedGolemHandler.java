package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.raid.AngryGolem;
import com.renrito.exfilcraft.raid.GolemEscort;
import com.renrito.exfilcraft.raid.MasterSupplierEncounter;
import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Golem hooks:
 * <ul>
 *   <li>Natural iron golems spawning in a raid are <b>jailed</b>. If
 *       {@link GolemEscort#tryJailNatural} declines to jail one, its spawn is cancelled.</li>
 *   <li>Escort golems, already jailed golems and player-built golems are left as they are.</li>
 *   <li>Allied golems get their ally setup reapplied; angry or roaming golems get their
 *       enraged behaviour reapplied.</li>
 *   <li>Escort and jailed golems are never picked as a target.</li>
 *   <li>Allays spawning in a raid are handed to {@link GolemEscort#handleCagedAllay}, which
 *       may cancel their spawn.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class EnragedGolemHandler {

    private EnragedGolemHandler() {}

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Only server-side iron golems in a raid level get past these checks; everything else
        // spawns untouched.
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof IronGolem golem)) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!ModDimensions.isRaidLevel(level.dimension())) return;

        // Order matters: saved ally and angry/roaming state are restored first, so a golem
        // reloading with that state is never jailed again or cancelled.
        if (GolemEscort.isAlly(golem)) {
            // An allied golem (re)joining the level: restore its ally setup.
            GolemEscort.configureAlly(golem);
            return;
        }

        if (AngryGolem.isAngry(golem) || AngryGolem.isRoaming(golem)) {
            // Saved angry/roaming state: reapply the enraged behaviour.
            AngryGolem.applyEnraged(golem);
            return;
        }

        // Only a natural golem that is not escort, jailed, allied, angry, roaming or player-built
        // reaches the jail attempt.
        if (GolemEscort.isEscortGolem(golem) || GolemEscort.isJailed(golem)) return;

        if (golem.isPlayerCreated()) {
            // Player-built golems are left alone.
            return;
        }

        // A natural golem that cannot be jailed is not allowed into the raid at all.
        if (!GolemEscort.tryJailNatural(level, golem)) {
            // Couldn't be jailed: cancel the spawn.
            event.setCanceled(true);
        }
    }

    /**
     * This is a second listener on the same join event. It handles allays only, in raid levels
     * only.
     */
    @SubscribeEvent
    public static void onAllayJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof Allay allay)) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!ModDimensions.isRaidLevel(level.dimension())) return;

        if (GolemEscort.handleCagedAllay(level, allay)) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        // The first matching rule cancels the retarget. The new target may be null when a target
        // is being cleared, so the later rules guard against null.
        if (GolemEscort.vetoTarget(event.getEntity())) event.setCanceled(true);
        else if (event.getEntity() instanceof IronGolem ally
                && GolemEscort.isAlly(ally)
                && GolemEscort.isFriendly(ally, event.getNewAboutToBeSetTarget())) {
            // An allied golem never turns on someone it counts as friendly.
            event.setCanceled(true);
        } else if (event.getNewAboutToBeSetTarget() != null
                && MasterSupplierEncounter.isTruced(event.getEntity(), event.getNewAboutToBeSetTarget())) {
            // The Master Supplier's truce: truced pairs don't target each other.
            event.setCanceled(true);
        } else if (event.getNewAboutToBeSetTarget() instanceof IronGolem g
                && (GolemEscort.isEscortGolem(g) || GolemEscort.isJailed(g))) {
            // Escort and jailed golems are never targeted.
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getTarget() instanceof IronGolem golem)) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // Iron ingots: refused by angry golems, used to heal allied ones.
        if (player.getItemInHand(event.getHand()).is(Items.IRON_INGOT)) {
            // Refusing with FAIL cancels the interaction, so an angry or roaming golem takes no
            // ingot and the poppy and jail paths are skipped.
            if (AngryGolem.isAngry(golem) || AngryGolem.isRoaming(golem)) {
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.FAIL);
                return;
            }
            if (GolemEscort.isAlly(golem)) {
                // If the heal declines, the event is left uncancelled so normal handling runs. The
                // return still skips the free and poppy paths.
                if (GolemEscort.healWithIngot(player, golem, event.getHand())) {
                    event.setCanceled(true);
                    event.setCancellationResult(InteractionResult.SUCCESS);
                }
                return;
            }
        }

        // A jailed golem can be freed; any other golem goes through the poppy interaction.
        boolean handled = GolemEscort.isJailed(golem)
                ? GolemEscort.freeJailed(player, golem)
                : GolemEscort.takePoppy(player, golem);
        if (handled) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }
}
