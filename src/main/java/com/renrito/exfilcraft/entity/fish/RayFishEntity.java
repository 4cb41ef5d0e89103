/*
 * Gives rays a contact attack. Each server tick a random roll may trigger a touch on every
 * eligible mob overlapping a slightly enlarged hitbox and, in the Raid dimension, on overlapping
 * survival-mode players. The electric flag, fixed at construction from the catalog row, picks
 * between lightning damage and a poisoning sting inside touch.
 */
package com.renrito.exfilcraft.entity.fish;

import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.function.Predicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.animal.fish.AbstractFish;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Rays: a random brush on nearby mobs, and on players in the Raid dimension.
 * Electric rays zap; stingrays sting and leave poison (150 ticks).
 */
public class RayFishEntity extends FloorFishEntity {
    /**
     * Built once and shared by all rays; it skips invisibility and line-of-sight checks and leaves
     * out entity types tagged as not scary for pufferfish.
     */
    private static final TargetingConditions TOUCH_TARGETING = TargetingConditions.forNonCombat()
            .ignoreInvisibilityTesting()
            .ignoreLineOfSight()
            .selector((target, level) -> !target.is(EntityTypeTags.NOT_SCARY_FOR_PUFFERFISH));

    private final boolean electric;

    public RayFishEntity(EntityType<? extends AbstractFish> type, Level level, FishCatalog.Entry row) {
        super(type, level, row);
        // Any behavior other than ELECTRIC_RAY yields the stinging variant.
        this.electric = row.behavior() == FishCatalog.Behavior.ELECTRIC_RAY;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        Level level = this.level();
        // Damage and effects are applied only on the server; on the client, only the parent step
        // runs.
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        // nextFloat is in [0, 1), so electric rays act on about 1 tick in 20 and stingrays on
        // about 1 in 10.
        if (!this.isAlive() || this.random.nextFloat() >= (this.electric ? 0.05F : 0.1F)) {
            return;
        }
        // The box grows 0.3 blocks on every side, so only mobs practically touching the ray are
        // hit.
        for (Mob mob : level.getEntitiesOfClass(Mob.class, this.getBoundingBox().inflate(0.3),
                candidate -> TOUCH_TARGETING.test(serverLevel, this, candidate))) {
            if (mob.isAlive()) {
                this.touch(serverLevel, mob);
            }
        }
        // Players are only touched in the Raid dimension; creative and spectator players are exempt.
        if (ModDimensions.isRaidLevel(serverLevel.dimension())) {
            for (Player player : level.getEntitiesOfClass(Player.class, this.getBoundingBox().inflate(0.3), EntitySelectorHolder.NO_CREATIVE_OR_SPECTATOR)) {
                if (player.isAlive()) {
                    this.touch(serverLevel, player);
                }
            }
        }
    }

    private void touch(ServerLevel level, LivingEntity target) {
        // Electric hits deal 3 lightning damage and play the sting sound only if the hurt call
        // reports that the hit landed.
        if (this.electric) {
            if (target.hurtServer(level, this.damageSources().lightningBolt(), 3.0F)) {
                this.playSound(SoundEvents.PUFFER_FISH_STING, 1.0F, 1.0F);
            }
        } else if (target.hurtServer(level, this.damageSources().mobAttack(this), 1.0F)
                && !target.hasEffect(MobEffects.POISON)) {
            target.addEffect(new MobEffectInstance(MobEffects.POISON, 150, 0), this);
            this.playSound(SoundEvents.PUFFER_FISH_STING, 1.0F, 1.0F);
        }
    }

    /**
     * Keeps the player filter in its own nested class, so it is initialised only when first used.
     */
    private static final class EntitySelectorHolder {
        static final Predicate<Player> NO_CREATIVE_OR_SPECTATOR =
                player -> !player.isCreative() && !player.isSpectator();
    }
}
