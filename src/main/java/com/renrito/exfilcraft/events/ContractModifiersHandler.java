package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.item.Contract;
import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Applies the active contract's modifiers in raid dimensions:
 * <ul>
 *   <li>Damage from mobs is scaled by the contract's damage multiplier.</li>
 *   <li>XP contracts: mobs you kill drop more experience.</li>
 *   <li>Deploying with more than one contract carried is blocked.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class ContractModifiersHandler {

    private ContractModifiersHandler() {}

    /** Scales incoming mob damage to a player in a raid by the active contract's multiplier. */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;
        if (!(victim.level() instanceof ServerLevel level)) return;
        if (!ModDimensions.isRaidLevel(level.dimension())) return;
        DamageSource src = event.getSource();
        Entity attacker = src.getEntity();
        // Uses the causing entity, so arrows shot by a mob count. Damage from players or the
        // environment is never scaled.
        if (!(attacker instanceof Mob)) return;

        Contract c = Contract.active(victim);
        if (c == null) return;
        // Applies to any active contract. For example, a multiplier of 1.5 turns 4 damage into 6.
        event.setAmount((float) (event.getAmount() * c.damageMultiplier()));
    }

    /** Scales XP dropped by raid mobs killed by a player with an active XP contract. */
    @SubscribeEvent
    public static void onXpDrop(LivingExperienceDropEvent event) {
        if (!(event.getEntity() instanceof Mob mob)) return;
        if (!(mob.level() instanceof ServerLevel level)) return;
        if (!ModDimensions.isRaidLevel(level.dimension())) return;
        if (!(event.getAttackingPlayer() instanceof ServerPlayer killer)) return;

        Contract c = Contract.active(killer);
        if (c == null || !c.isXp()) return;
        // Rounded to the nearest whole point: 5 XP times 1.5 is 7.5, which drops 8.
        event.setDroppedExperience((int) Math.round(event.getDroppedExperience() * c.gainMultiplier()));
    }

    /** True if the deploy should be cancelled (more than one contract carried). */
    public static boolean blocksDeploy(ServerPlayer player) {
        // Carrying zero or one contract never blocks; only two or more do.
        if (Contract.scan(player).count() <= 1) return false;
        player.sendSystemMessage(Component.literal(
                "You are carrying more than one contract. Leave just ONE in your inventory or safe pocket, then deploy."), true);
        return true;
    }
}
