/*
 * Applies home-dimension rules to non-hostile mobs on the server, each gated by a config switch:
 * passive mobs can be made invulnerable, breeding is locked, and natural non-hostile spawns are
 * cancelled. A breed still goes through when both parents carry the breeding_kibble persistent
 * flag. The flags are then removed, and the breed is reported to the home owner as a quest action
 * named after the parent's entity type.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.dimension.PlotResidents;
import com.renrito.exfilcraft.item.ButcherKnifeItem;
import com.renrito.exfilcraft.quest.QuestManager;
import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.BabyEntitySpawnEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

@EventBusSubscriber(modid = "exfilcraft")
public final class HomeMobRulesHandler {

    private HomeMobRulesHandler() {
    }

    private static boolean inHome(Level level) {
        return !level.isClientSide() && ModDimensions.isHomeLevel(level.dimension());
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // The config switch comes first, then the exemptions, and the dimension test comes last.
        if (!ExfilCraftConfig.PASSIVE_MOB_INVULNERABLE.get()) {
            return;
        }
        LivingEntity entity = event.getEntity();
        // Players and hostile mobs take damage as normal.
        if (entity instanceof Player || entity instanceof Enemy) {
            return;
        }
        // Plot residents are not covered by the passive-mob invulnerability.
        if (entity instanceof Villager villager && PlotResidents.isResident(villager)) {
            return;
        }
        // Culling with the butcher knife goes through.
        if (ButcherKnifeItem.isCulling()) {
            return;
        }
        // Only enemies can still hurt passive mobs here. Fall, fire and player damage all have a
        // non-Enemy or null source entity and are cancelled.
        if (event.getSource().getEntity() instanceof Enemy) {
            return;
        }
        if (!inHome(entity.level())) {
            return;
        }
        event.setCanceled(true);
    }

    /**
     * Passive-mob breeding lock at home, unless breeding is enabled in the config. Two parents
     * both flagged for kibble breeding may still breed; their flags are spent and the breed is
     * reported to the home's owner.
     */
    @SubscribeEvent
    public static void onBabySpawn(BabyEntitySpawnEvent event) {
        if (ExfilCraftConfig.PASSIVE_MOB_BREEDING.get()) {
            return;
        }
        Mob parentA = event.getParentA();
        Mob parentB = event.getParentB();
        // Without parentA there is no level to test, so the event is left alone.
        if (parentA == null) {
            return;
        }
        if (!inHome(parentA.level())) {
            return;
        }
        // Both parents must exist and carry the flag, or the birth is cancelled below.
        // getBooleanOr yields false when the key is missing.
        if (parentB != null
                && parentA.getPersistentData().getBooleanOr("exfilcraft:breeding_kibble", false)
                && parentB.getPersistentData().getBooleanOr("exfilcraft:breeding_kibble", false)) {
            // Removing the flags makes each kibble flagging good for one breed.
            parentA.getPersistentData().remove("exfilcraft:breeding_kibble");
            parentB.getPersistentData().remove("exfilcraft:breeding_kibble");
            signalKibbleBreed(parentA);
            return;
        }
        event.setCanceled(true);
    }

    /** Reports a kibble breed as a quest action to the home's owner, if they are online. */
    private static void signalKibbleBreed(Mob parent) {
        if (!(parent.level() instanceof ServerLevel level)) {
            return;
        }
        UUID owner = ModDimensions.homeOwner(level.dimension());
        if (owner == null) {
            return;
        }
        // getPlayer gives null for an offline owner. The breed then goes unreported, but the baby
        // still spawns because the event is not cancelled.
        ServerPlayer player = level.getServer().getPlayerList().getPlayer(owner);
        if (player == null) {
            return;
        }
        // For a cow the action is breed_cow, taken from the path of the entity type's registry
        // key.
        QuestManager.raidAction(player,
                "breed_" + BuiltInRegistries.ENTITY_TYPE.getKey(parent.getType()).getPath());
    }

    /**
     * Cancels non-hostile spawns at home unless passive-mob spawning is enabled in the config.
     */
    @SubscribeEvent
    public static void onFinalizeSpawn(FinalizeSpawnEvent event) {
        if (ExfilCraftConfig.PASSIVE_MOB_SPAWNING.get()) {
            return;
        }
        // Enemies spawn as usual; only non-hostile spawns are cancelled.
        if (event.getEntity() instanceof Enemy) {
            return;
        }
        // The event's level is a spawn accessor; getLevel on it gives the Level whose dimension is
        // tested.
        Level level = event.getLevel().getLevel();
        if (!inHome(level)) {
            return;
        }
        event.setSpawnCancelled(true);
    }

}
