/*
 * Scales kill rewards by the level's multiplier from PhoenixRules, server-side only. onDrops runs
 * at highest priority, rebuilds an entity loot context from the drop event and rolls the dying
 * entity's own loot table multiplier-minus-one extra times, appending the results to the event's
 * drop list so the single vanilla roll still happens alongside them. onXpDrop multiplies the
 * experience of dying Mobs. Both return early when the multiplier is 1 or lower.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.raid.PhoenixRules;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;

/**
 * Phoenix reward: when {@link PhoenixRules#multiplier} is above 1, a killed
 * non-player entity rolls its loot table that many times minus one extra,
 * and a killed mob's dropped XP is multiplied by the same factor.
 *
 * <p>Extra {@link ItemEntity}s get the default pickup delay.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class PhoenixRewardHandler {

    private PhoenixRewardHandler() {}

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onDrops(LivingDropsEvent event) {
        LivingEntity mob = event.getEntity();
        if (mob instanceof Player) return;
        if (!(mob.level() instanceof ServerLevel level)) return;
        // The vanilla drop already counts as one roll, so only the remainder is rolled here: a
        // multiplier of 3 gives extra 2, three full rolls in total.
        int extra = PhoenixRules.multiplier(level) - 1;
        if (extra <= 0) return;                 // no bonus: vanilla drops only
        Optional<ResourceKey<LootTable>> key = mob.getLootTable();
        if (key.isEmpty()) return;
        if (level.getServer() == null) return;
        LootTable table = level.getServer().reloadableRegistries().getLootTable(key.get());
        // A key that resolves to the empty table would yield nothing, so the rolls are skipped.
        if (table == LootTable.EMPTY) return;

        DamageSource source = event.getSource();
        LootParams.Builder builder = new LootParams.Builder(level)
                .withParameter(LootContextParams.THIS_ENTITY, mob)
                .withParameter(LootContextParams.ORIGIN, mob.position())
                .withParameter(LootContextParams.DAMAGE_SOURCE, source)
                .withOptionalParameter(LootContextParams.ATTACKING_ENTITY, source.getEntity())
                .withOptionalParameter(LootContextParams.DIRECT_ATTACKING_ENTITY, source.getDirectEntity());
        Player killer = mob.getLastHurtByPlayer();
        // Only with a recent player hit and a known killer is the last damaging player set, so
        // table conditions that need it fail otherwise, and the killer's luck only then shifts the
        // rolls.
        if (event.isRecentlyHit() && killer != null) {
            builder = builder.withParameter(LootContextParams.LAST_DAMAGE_PLAYER, killer)
                    .withLuck(killer.getLuck());
        }
        // Builds the parameters once against the entity set and reuses them for every extra roll.
        LootParams params = builder.create(LootContextParamSets.ENTITY);

        // Independent full-table rolls, each seeded from the mob's RNG.
        List<ItemStack> rolled = new ArrayList<>();
        for (int i = 0; i < extra; i++) {
            // A fresh seed per roll keeps the rolls independent; every roll's stacks go into the
            // same list.
            table.getRandomItems(params, mob.getRandom().nextLong(), rolled::add);
        }
        // Add each stack to the drops as an ItemEntity with the default pickup delay.
        for (ItemStack stack : rolled) {
            if (stack.isEmpty()) continue;
            // Each extra drop spawns at the entity's own position.
            ItemEntity drop = new ItemEntity(level, mob.getX(), mob.getY(), mob.getZ(), stack);
            drop.setDefaultPickUpDelay();
            event.getDrops().add(drop);
        }
    }

    @SubscribeEvent
    public static void onXpDrop(LivingExperienceDropEvent event) {
        // Only Mob deaths are scaled, so players' dropped XP is left alone.
        if (!(event.getEntity() instanceof Mob mob)) return;
        if (!(mob.level() instanceof ServerLevel level)) return;
        int mult = PhoenixRules.multiplier(level);
        if (mult <= 1) return;
        // For example 5 XP with a multiplier of 3 becomes 15.
        event.setDroppedExperience(event.getDroppedExperience() * mult);
    }
}
