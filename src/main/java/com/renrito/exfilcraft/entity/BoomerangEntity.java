package com.renrito.exfilcraft.entity;

import com.renrito.exfilcraft.item.BoomerangItem;
import com.renrito.exfilcraft.item.ThrowEnchants;
import com.renrito.exfilcraft.registry.ModEffects;
import com.renrito.exfilcraft.registry.ModEntities;
import com.renrito.exfilcraft.registry.ModItems;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.IEntityWithComplexSpawn;

/**
 * The thrown boomerang. An {@link AbstractArrow} in shape, flying without gravity.
 *
 * <p>Its one job is to come back. The return is a seek, not a teleport and not a velocity flip: far from the owner it
 * adds a light pull toward them, close in it locks straight on.
 *
 * <h3>Bounces, then turns for home</h3>
 * It never sticks. Strike a block and it does a damped mirror-reflection off the face it hit and turns for home. The
 * loss of speed per bounce ({@link #BOUNCE_RESTITUTION}) keeps it from ping-ponging forever, and a leash near 12 blocks
 * turns it home if it wanders too far. The return is a {@link #RETURN_SPEED} lock-on with a light
 * {@link #RETURN_PULL} steer from afar.
 *
 * <h3>Phasing home</h3>
 * {@link #PHASE_HOME_AFTER} ticks after turning for home it goes {@code setNoPhysics} and stops respecting walls.
 */
public class BoomerangEntity extends AbstractArrow implements ItemSupplier, StuckInGround, IEntityWithComplexSpawn {

    /** Flat cruise speed home, in b/t. */
    private static final double RETURN_SPEED = 1.5D;
    /**
     * The return's light steer toward the owner from afar, in b/t. The lock-on is what actually flies it home. See
     * {@link #returnToOwner()}.
     */
    private static final double RETURN_PULL = 0.14D;
    /** Inside this many blocks the return locks straight on at {@link #RETURN_SPEED}. */
    private static final double HOMING_DISTANCE = 5.0D;
    /** Blocks from the owner's centre to the boomerang at which the catch happens. */
    private static final double CATCH_DISTANCE = 1.75D;
    /** Leash length, blocks: past this it turns for home. */
    private static final double RETURN_DISTANCE = 12.0D;
    /** Safety net: a boomerang that somehow never finds home drops itself as an item. */
    private static final int MAX_LIFETIME = 200;
    /** Ticks after turning home before the boomerang stops respecting walls. */
    private static final int PHASE_HOME_AFTER = 40;

    /** Ticks in flight. */
    private int flightTicks;
    /** True once the boomerang has turned for home. */
    private boolean returning;
    /** Flight-tick the turn happened at, or {@link Integer#MAX_VALUE} before it. */
    private int returnedAt = Integer.MAX_VALUE;
    /** Entity ids already struck this leg, so one pass is one hit. */
    private final IntOpenHashSet struckThisLeg = new IntOpenHashSet();
    /** Fraction of speed kept per bounce. */
    private static final double BOUNCE_RESTITUTION = 0.75D;

    /**
     * Type constructor, used when the entity is created from its registered type.
     */
    public BoomerangEntity(EntityType<? extends BoomerangEntity> type, Level level) {
        super(type, level);
    }

    public BoomerangEntity(Level level, LivingEntity thrower, ItemStack stack) {
        super(ModEntities.BOOMERANG.get(), level);
        // Sets the owner first, since the leash, return and catch all measure from the owner.
        this.setOwner(thrower);
        // Spawn just below eye level.
        this.snapTo(thrower.getX(), thrower.getEyeY() - 0.1D, thrower.getZ(), thrower.getYRot(), thrower.getXRot());
        // Holds exactly one item, whatever size the thrown stack was.
        this.setPickupItemStack(stack.copyWithCount(1));
        this.pickup = Pickup.DISALLOWED; // the thrower catches it in the air
        this.setNoGravity(true);
    }

    @Override
    public void tick() {
        super.tick();
        this.flightTicks++;

        if (this.level() instanceof ServerLevel server) {
            // Items are magnetised every server tick of the flight, on the way out as well as on
            // the way back.
            this.collect(server);

            // Turn for home the moment the leash tightens.
            if (!this.returning && this.distanceToOwner() > RETURN_DISTANCE) {
                this.turnForHome();
            }

            if (this.returning) {
                this.returnToOwner();
            }

            // 200 ticks of total flight, counted from the throw rather than from the turn home.
            if (this.flightTicks > MAX_LIFETIME) {
                this.drop();
            }
        }
    }

    /** Distance to the thrower, or {@code -1} when there is no one to answer to. */
    private double distanceToOwner() {
        return this.getOwner() instanceof Player owner
                ? owner.position().distanceTo(this.position())
                : -1.0D;
    }

    /**
     * End the leg and fly back. Idempotent on purpose: the leash and a wall both make this call, and only the first
     * one's struck-set and timestamp may stand.
     */
    private void turnForHome() {
        if (this.returning) {
            return;
        }
        this.returning = true;
        this.returnedAt = this.flightTicks;
        // Clearing the struck set lets the return leg hit entities already struck on the way out.
        this.struckThisLeg.clear();
    }

    /** Magnet: drag nearby loose items to the thrower, within the radius {@link ThrowEnchants#collectRadius} gives. */
    private void collect(ServerLevel server) {
        if (!(this.getOwner() instanceof Player owner)) {
            return;
        }
        AABB box = this.getBoundingBox().inflate(ThrowEnchants.collectRadius(
                this.level(), this.getPickupItemStackOrigin(), 2.5D));
        for (ItemEntity item : server.getEntitiesOfClass(ItemEntity.class, box,
                e -> e.isAlive() && !e.hasPickUpDelay())) {
            // Items move to the owner's feet with zero velocity, not to the boomerang.
            item.setPos(owner.getX(), owner.getY(), owner.getZ());
            item.setDeltaMovement(Vec3.ZERO);
        }
    }

    /**
     * Fly home. Until the return has {@link #PHASE_HOME_AFTER} ticks in it, it still meets blocks; after that, it
     * phases. Close in it LOCKS toward the owner; from afar it adds a LIGHT pull to its current velocity.
     */
    private void returnToOwner() {
        if (!(this.getOwner() instanceof Player owner) || !owner.isAlive() || owner.level() != this.level()) {
            // Nobody to catch it. Don't fly forever and don't vanish.
            this.drop();
            return;
        }
        this.setNoGravity(true);
        this.setInGround(false);

        // Homes on the owner's mid-height rather than their feet.
        Vec3 target = new Vec3(owner.getX(), owner.getY() + owner.getBbHeight() * 0.5D, owner.getZ());
        Vec3 toward = target.subtract(this.position());
        double distance = toward.length();

        // Checked before the division below, so distance is at least 1.75 when it is used.
        if (distance < CATCH_DISTANCE) {
            this.catchIt(owner);
            return;
        }

        // Wait PHASE_HOME_AFTER ticks into the return before going no-physics.
        if (this.flightTicks > this.returnedAt + PHASE_HOME_AFTER) {
            this.setNoPhysics(true);
        }
        Vec3 home = toward.scale(1.0D / distance);
        // Inside 5 blocks at 1.5 blocks per tick, the catch range is reached within a few ticks.
        if (distance <= HOMING_DISTANCE) {
            // LOCK straight at the owner, at constant flat speed, overwriting the outgoing velocity.
            this.setDeltaMovement(home.scale(RETURN_SPEED));
        } else {
            // Bend in from afar with a LIGHT pull, clamped to RETURN_SPEED — the boomerang never accelerates home.
            Vec3 steered = this.getDeltaMovement().add(home.scale(RETURN_PULL));
            if (steered.length() > RETURN_SPEED) {
                steered = steered.normalize().scale(RETURN_SPEED);
            }
            this.setDeltaMovement(steered);
        }
    }

    /** Slip the boomerang back to its owner as an item. */
    private void catchIt(Player owner) {
        ItemStack stack = this.getPickupItemStackOrigin().copyWithCount(1);
        // A full inventory drops the item at the owner instead of losing it.
        if (!owner.getInventory().add(stack)) {
            owner.drop(stack, false); // inventory full
        }
        this.playSound(SoundEvents.ITEM_PICKUP, 0.6F, 1.4F);
        this.discard();
    }

    /** Give up the air and become what was thrown. */
    private void drop() {
        if (this.level() instanceof ServerLevel server) {
            server.addFreshEntity(new ItemEntity(server, this.getX(), this.getY(), this.getZ(),
                    this.getPickupItemStackOrigin().copyWithCount(1)));
        }
        // Discarded on either side. The item entity is only spawned on the server.
        this.discard();
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        // The thrower can never be hit by their own boomerang.
        return !this.ownedBy(entity) && super.canHitEntity(entity);
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        Entity target = result.getEntity();
        if (!(this.level() instanceof ServerLevel server)) {
            return;
        }

        // Keep flying — one hit per entity per leg.
        if (!this.struckThisLeg.add(target.getId())) {
            return;
        }

        Entity owner = this.getOwner();
        ItemStack weapon = this.getWeaponItem();
        // With no owner, the boomerang itself is credited as the attacker.
        DamageSource source = this.damageSources().arrow(this, owner != null ? owner : this);
        // Base throw damage plus the enchant bonus, then run through the weapon's enchantment
        // damage modifiers.
        float damage = BoomerangItem.throwDamage(weapon) + ThrowEnchants.razorsEdgeBonus(this.level(), weapon);
        damage = EnchantmentHelper.modifyDamage(server, weapon, target, source, damage);

        if (owner instanceof LivingEntity livingOwner) {
            // Recorded before the hurt call, so it is set even if the hit is blocked.
            livingOwner.setLastHurtMob(target);
        }
        // The stun and post-attack effects apply only when the hurt call reports the hit landed.
        if (target.hurtOrSimulate(source, damage)) {
            if (target instanceof LivingEntity struck) {
                // Run the weapon's post-attack enchantment effects.
                EnchantmentHelper.doPostAttackEffectsWithItemSource(server, struck, source, weapon);
                // A 20-tick stun, credited to the thrower.
                struck.addEffect(new MobEffectInstance(ModEffects.STUNNED, 20, 0), owner);
            }
            this.playSound(SoundEvents.ARROW_HIT, 1.0F, 1.4F);
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        BlockState state = this.level().getBlockState(result.getBlockPos());
        state.onProjectileHit(this.level(), state, result, this);

        // A real ricochet: mirror the velocity across the face it hit, bleed it down with the restitution, and carry on.
        Vec3 movement = this.getDeltaMovement();
        // Near-zero velocity is not reflected. The boomerang still turns for home.
        if (movement.lengthSqr() > 1.0e-7D) {
            // Face normals are axis-aligned unit vectors. Example: (0.8, -0.4, 0) hitting a floor
            // with n = (0, 1, 0) reflects to (0.8, 0.4, 0), then scales to (0.6, 0.3, 0).
            Vec3 normal = Vec3.atLowerCornerOf(result.getDirection().getUnitVec3i());
            // Reflect about the face normal, then scale down: v' = (v - 2(v.n)n) * e.
            Vec3 bounced = movement.subtract(normal.scale(2.0D * movement.dot(normal)))
                    .scale(BOUNCE_RESTITUTION);
            // Clear the surface along the normal so the next tick doesn't re-test the same block and stop dead.
            this.setPos(this.position().add(normal.scale(0.2D)));
            this.setDeltaMovement(bounced);
        }
        this.playSound(SoundEvents.WOOD_HIT, 0.7F, 1.5F);

        // Stay in the flying (not-in-ground) state.
        this.setInGround(false);

        // The return's steer then starts from the bounced velocity, not from the incoming one.
        this.turnForHome();
    }

    /** The boomerang never counts as in the ground. */
    @Override
    protected void setInGround(boolean inGround) {
        // Every request is forced to false, so the arrow's stuck-in-block state never engages.
        super.setInGround(false);
    }

    @Override
    public ItemStack getWeaponItem() {
        return this.getPickupItemStackOrigin();
    }

    @Override
    protected ItemStack getDefaultPickupItem() {
        ItemStack thrown = this.getPickupItemStackOrigin();
        // No arrow-ammo fallback: a boomerang that fails to catch must not hand back an arrow.
        return thrown != null && !thrown.isEmpty() ? thrown.copyWithCount(1)
                : new ItemStack(ModItems.IRON_BOOMERANG.get());
    }

    @Override
    public boolean isInGround() {
        return super.isInGround();
    }

    @Override
    public ItemStack getItem() {
        // An empty held stack renders as an iron boomerang.
        return this.getPickupItemStackOrigin().isEmpty()
                ? new ItemStack(ModItems.IRON_BOOMERANG.get())
                : this.getPickupItemStackOrigin();
    }

    /**
     * Must write exactly what readSpawnData reads, in the same order.
     */
    @Override
    public void writeSpawnData(RegistryFriendlyByteBuf buf) {
        // Send the thrown stack with the spawn so the client can render it right away.
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, this.getPickupItemStackOrigin());
    }

    @Override
    public void readSpawnData(RegistryFriendlyByteBuf buf) {
        this.setPickupItemStack(ItemStack.OPTIONAL_STREAM_CODEC.decode(buf));
    }
}
