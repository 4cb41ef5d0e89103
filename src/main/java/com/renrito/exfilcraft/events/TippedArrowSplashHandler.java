package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.registry.ModItemTags;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SpellParticleOption;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ARGB;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

/**
 * Turns tipped arrows into mini splash potions: on impact, the arrow's potion effects
 * spread to every living thing within a configurable radius of the strike, except the
 * entity the arrow hit directly.
 *
 * <p>The potency scales with proximity: a target at the strike point gets the full
 * effect; one near the edge gets a small fraction. Instant effects land with reduced
 * magnitude; lasting effects get their duration scaled the same way, rounded to whole
 * ticks, and are skipped if they would end within a second.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class TippedArrowSplashHandler {

    /** Marks an arrow that has already splashed, so each arrow splashes once. */
    private static final String SPLASHED_TAG = "exfilcraft:tipped_splashed";

    private static final int SPLASH_PARTICLES = 100;
    private static final int SPLASH_RINGS = 10;

    private TippedArrowSplashHandler() {}

    @SubscribeEvent
    public static void onArrowImpact(ProjectileImpactEvent event) {
        if (!ExfilCraftConfig.TIPPED_ARROW_SPLASH.get()) return;
        if (!(event.getProjectile() instanceof Arrow arrow)) return;
        if (!(arrow.level() instanceof ServerLevel level)) return;

        ItemStack pickup = arrow.getPickupItemStackOrigin();
        PotionContents contents = pickup.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY);
        // Arrows without potion contents never splash.
        if (contents.equals(PotionContents.EMPTY)) return; // plain arrow
        // Ammo tagged as no-splash never splashes.
        if (pickup.is(ModItemTags.NO_SPLASH_AMMO)) return;
        // The flag is set before splashing, so any later impact event for the same arrow returns
        // here.
        if (arrow.getPersistentData().getBooleanOr(SPLASHED_TAG, false)) return;
        arrow.getPersistentData().putBoolean(SPLASHED_TAG, true);

        HitResult hit = event.getRayTraceResult();
        // A block hit leaves struck null, so every entity in range is affected. An entity hit
        // excludes that entity, which gets the arrow's own effect instead.
        Entity struck = hit instanceof EntityHitResult entityHit ? entityHit.getEntity() : null;
        splash(level, arrow, contents, pickup, hit.getLocation(), struck);
    }

    private static void splash(ServerLevel level, Arrow arrow, PotionContents contents,
                               ItemStack pickup, Vec3 at, Entity struck) {
        double radius = ExfilCraftConfig.TIPPED_ARROW_SPLASH_RADIUS.get();
        double potency = ExfilCraftConfig.TIPPED_ARROW_SPLASH_POTENCY.get();
        // Duration scale carried by the arrow item, 1 when absent.
        float durationScale = pickup.getOrDefault(DataComponents.POTION_DURATION_SCALE, 1.0f);

        // Targets are searched around the arrow's hitbox moved to the strike point (half
        // the radius vertically) and measured by box-to-box distance from it.
        AABB arrowBox = arrow.getBoundingBox().move(at.subtract(arrow.position()));
        // A radius of 4 grows the box 4 blocks horizontally and 2 vertically.
        AABB reach = arrowBox.inflate(radius, radius / 2.0, radius);
        // Targets are inflated by the same margin the projectile hit test uses.
        float margin = ProjectileUtil.computeMargin(arrow);
        Entity effectSource = arrow.getEffectSource();
        Entity owner = arrow.getOwner();

        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, reach)) {
            if (target == struck || !target.isAffectedByPotions()) continue;
            // Squared box-to-box distance; 0 when the boxes overlap.
            double dist = arrowBox.distanceToSqr(target.getBoundingBox().inflate(margin));
            if (dist >= radius * radius) continue; // bounding-box corner, not really splashed

            // Radius 4, squared distance 4 (2 blocks) and potency 0.75 give (1 - 2/4) * 0.75 =
            // 0.375.
            double scale = (1.0 - Math.sqrt(dist) / radius) * potency;
            for (MobEffectInstance instance : contents.getAllEffects()) {
                var effect = instance.getEffect();
                if (effect.value().isInstantaneous()) {
                    // Instant effects scale their magnitude instead of a duration.
                    effect.value().applyInstantaneousEffect(level, arrow, owner, target,
                            instance.getAmplifier(), scale);
                } else {
                    // With 200 ticks, scale 0.375 and durationScale 1: 75 + 0.5 = 75.5, truncated
                    // to 75 ticks.
                    int duration = instance.mapDuration(d -> (int) (scale * d * durationScale + 0.5));
                    MobEffectInstance spread = new MobEffectInstance(effect, duration,
                            instance.getAmplifier(), instance.isAmbient(), instance.isVisible());
                    // 20 ticks is one second; shorter results are dropped.
                    if (!spread.endsWithin(20)) {
                        target.addEffect(spread, effectSource);
                    }
                }
            }
        }

        burstParticles(level, contents, at, radius);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.SPLASH_POTION_BREAK,
                SoundSource.NEUTRAL, 0.8f, 0.9f + level.getRandom().nextFloat() * 0.2f);
    }

    /** Coloured rings spreading out from the strike point over the splash radius. */
    private static void burstParticles(ServerLevel level, PotionContents contents, Vec3 at, double radius) {
        // The instant particle type is used only when the base potion has instant effects; custom
        // effects alone use the regular type.
        boolean instant = contents.potion().map(p -> p.value().hasInstantEffects()).orElse(false);
        ParticleType<SpellParticleOption> type = instant
                ? ParticleTypes.INSTANT_EFFECT : ParticleTypes.EFFECT;
        int color = contents.getColor();
        float red = ARGB.red(color) / 255F;
        float green = ARGB.green(color) / 255F;
        float blue = ARGB.blue(color) / 255F;
        var random = level.getRandom();
        // 100 particles over 10 rings gives 10 per ring. The max keeps at least one if rings ever
        // outnumber particles.
        int perRing = Math.max(1, SPLASH_PARTICLES / SPLASH_RINGS);
        for (int ring = 0; ring < SPLASH_RINGS; ring++) {
            // Rings sit at ring centres. A radius of 4 gives 0.2, 0.6, … 3.8.
            double dist = radius * (ring + 0.5) / SPLASH_RINGS;
            // Slight per-ring shade variation so the burst isn't a flat disc.
            float shade = 0.75f + random.nextFloat() * 0.25f;
            SpellParticleOption particle = SpellParticleOption.create(type,
                    red * shade, green * shade, blue * shade, (float) dist);
            // Horizontal spread grows with the ring's distance; no vertical spread.
            level.sendParticles(particle, at.x, at.y + 0.3, at.z, perRing,
                    dist * 0.1, 0, dist * 0.1, 0.5);
        }
    }
}
