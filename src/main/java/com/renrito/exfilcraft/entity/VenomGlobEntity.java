/*
 * A thrown glob that picks its behaviour from the item stack it carries, set at construction. On
 * impact, the base onHit first dispatches to onHitEntity or onHitBlock. Then the override leaves a
 * poison cloud for the venom variant, bursts particles, plays a sound and discards the glob.
 * Entity hits either deal damage and poison or wrap the target in cobwebs, and block hits scatter
 * cobwebs. World changes happen only on the server.
 */
package com.renrito.exfilcraft.entity;

import com.renrito.exfilcraft.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.spider.CaveSpider;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * A thrown glob. Venom variant: impact damage, poison on contact and a lingering poison
 * cloud where it lands. Web variant: no damage; it ensnares the hit target in cobwebs.
 * Both scatter a few cobwebs when they hit a block.
 */
public class VenomGlobEntity extends ThrowableItemProjectile {

    private static final float IMPACT_DAMAGE = 5.0f;
    /**
     * Durations are in ticks: 100 ticks is five seconds at twenty ticks per second, and amplifier
     * 0 is the first poison level.
     */
    private static final int DIRECT_POISON_TICKS = 100;
    private static final int DIRECT_POISON_AMP = 0;
    private static final float POOL_RADIUS = 3.0f;
    private static final int POOL_TICKS = 200;
    private static final int POOL_POISON_TICKS = 80;   // per victim that wanders in
    private static final int VENOM_STRANDS = 3;
    private static final int WEB_STRANDS = 10;
    private static final int STRAND_SPREAD = 2;        // random offset range for scattered webs
    private static final int ENSNARE_RADIUS = 1;
    private static final double GRAVITY = 0.05;

    public VenomGlobEntity(EntityType<? extends VenomGlobEntity> type, Level level) {
        super(type, level);
    }

    /** The variant rides on the item stack: cobweb for web, fermented spider eye for venom. */
    public VenomGlobEntity(Level level, LivingEntity owner, boolean web) {
        // The variant is fixed here through the stack, and isWeb reads it back from that stack.
        super(ModEntities.VENOM_GLOB.get(), owner, level,
                new ItemStack(web ? Items.COBWEB : Items.FERMENTED_SPIDER_EYE));
    }

    @Override
    protected Item getDefaultItem() {
        return Items.FERMENTED_SPIDER_EYE;
    }

    /**
     * Any stack other than cobweb counts as venom, including the default fermented spider eye.
     */
    public boolean isWeb() {
        return getItem().is(Items.COBWEB);
    }

    @Override
    protected double getDefaultGravity() {
        return GRAVITY;
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        // cave spiders are never hit by globs
        return !(entity instanceof CaveSpider) && super.canHitEntity(entity);
    }

    @Override
    public void tick() {
        super.tick();
        // Particles are sent from the server every other tick, so with two per burst the trail
        // averages one particle per tick.
        if (level() instanceof ServerLevel sl && tickCount % 2 == 0) {
            sl.sendParticles(trailParticle(), getX(), getY(), getZ(), 2, 0.1, 0.1, 0.1, 0.0);
        }
    }

    private ParticleOptions trailParticle() {
        return isWeb() ? ParticleTypes.CLOUD : ParticleTypes.ITEM_SLIME;
    }

    @Override
    protected void onHitEntity(EntityHitResult hitResult) {
        super.onHitEntity(hitResult);
        // Client copies of the glob do nothing here, because damage, effects and blocks are
        // server-side.
        if (!(level() instanceof ServerLevel sl)) return;
        Entity hit = hitResult.getEntity();

        if (isWeb()) {
            ensnare(sl, hit);
            return;
        }
        // A non-living or missing owner gives null, so the damage and poison are credited to the
        // glob alone.
        LivingEntity owner = getOwner() instanceof LivingEntity o ? o : null;
        hit.hurtServer(sl, damageSources().mobProjectile(this, owner), IMPACT_DAMAGE);
        if (hit instanceof LivingEntity living) {
            living.addEffect(new MobEffectInstance(MobEffects.POISON, DIRECT_POISON_TICKS, DIRECT_POISON_AMP), owner);
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult hitResult) {
        super.onHitBlock(hitResult);
        // The position beside the hit face is the open cell in front of the surface, where webs
        // can go.
        splatterWebs(hitResult.getBlockPos().relative(hitResult.getDirection()),
                isWeb() ? WEB_STRANDS : VENOM_STRANDS);
    }

    @Override
    protected void onHit(HitResult hitResult) {
        // The hit-type handlers run inside this super call, so ensnaring or splattering has
        // happened before the pool, burst and discard below.
        super.onHit(hitResult);
        if (!(level() instanceof ServerLevel sl)) return;
        if (!isWeb()) leaveVenomPool(sl); // only the venom variant leaves a pool
        sl.sendParticles(trailParticle(), getX(), getY(), getZ(), 24, 0.4, 0.2, 0.4, 0.05);
        sl.playSound(null, blockPosition(), burstSound(), SoundSource.HOSTILE, 1.0F, 0.6F);
        // Discarding after the first hit stops the glob from hitting again on later ticks.
        discard();
    }

    private SoundEvent burstSound() {
        return isWeb() ? SoundEvents.COBWEB_PLACE : SoundEvents.SLIME_SQUISH;
    }

    /** Fills the air around the target (3x3, full body height) with cobwebs. */
    private void ensnare(ServerLevel sl, Entity target) {
        BlockPos feet = target.blockPosition();
        // A 1.8-high body gives ceil 2, filling layers 0 and 1, so 3x3x2 is 18 cells. Math.max
        // keeps at least one layer if the box height rounds to zero.
        int height = Math.max(1, Mth.ceil(target.getBbHeight()));
        for (int dx = -ENSNARE_RADIUS; dx <= ENSNARE_RADIUS; dx++) {
            for (int dz = -ENSNARE_RADIUS; dz <= ENSNARE_RADIUS; dz++) {
                for (int dy = 0; dy < height; dy++) {
                    BlockPos p = feet.offset(dx, dy, dz);
                    // Only air is replaced, so existing blocks around the target stay as they are.
                    if (sl.getBlockState(p).isAir()) {
                        sl.setBlock(p, Blocks.COBWEB.defaultBlockState(), Block.UPDATE_CLIENTS);
                    }
                }
            }
        }
    }

    /** A lingering poison cloud that shrinks to nothing over its duration. */
    private void leaveVenomPool(ServerLevel sl) {
        AreaEffectCloud pool = new AreaEffectCloud(sl, getX(), getY(), getZ());
        if (getOwner() instanceof LivingEntity owner) pool.setOwner(owner);
        pool.setRadius(POOL_RADIUS);
        pool.setDuration(POOL_TICKS);
        // A wait time of zero lets the cloud apply poison from its first tick.
        pool.setWaitTime(0);
        // Three blocks over 200 ticks is -0.015 per tick, so the radius reaches zero as the
        // duration ends.
        pool.setRadiusPerTick(-POOL_RADIUS / (float) POOL_TICKS);
        pool.addEffect(new MobEffectInstance(MobEffects.POISON, POOL_POISON_TICKS, 0));
        sl.addFreshEntity(pool);
    }

    /** Scatters a few cobwebs around the impact point. */
    private void splatterWebs(BlockPos at, int strands) {
        // This check is needed because onHitBlock has none of its own.
        if (!(level() instanceof ServerLevel sl)) return;
        for (int i = 0; i < strands; i++) {
            // With a spread of 2, x and z come from nextInt(5) - 2, giving -2 to 2. Y comes from
            // nextInt(2), giving 0 or 1, so webs land only at the impact cell's level or one
            // above.
            BlockPos p = at.offset(
                    sl.getRandom().nextInt(STRAND_SPREAD * 2 + 1) - STRAND_SPREAD,
                    sl.getRandom().nextInt(STRAND_SPREAD),
                    sl.getRandom().nextInt(STRAND_SPREAD * 2 + 1) - STRAND_SPREAD);
            // Strands that land on a non-air cell, or on a cell already used, are simply lost, so
            // fewer webs than strands may appear.
            if (sl.getBlockState(p).isAir()) {
                sl.setBlock(p, Blocks.COBWEB.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
    }
}
