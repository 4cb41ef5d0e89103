// Stand-in for Minecraft's class AbstractArrow: the shared base of arrows (they hurt what they hit and stick in blocks).
package net.minecraft.world.entity.projectile.arrow;

import com.renrito.exfilcraft.mixin.AbstractArrowAccessor;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractArrow extends Projectile
        // the mod's accessor mixin, applied by hand: the stand-in host applies no mixins
        implements AbstractArrowAccessor {
    public AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    public Pickup pickup = Pickup.DISALLOWED;
    private double baseDamage = 2.0;
    private ItemStack pickupItemStack = ItemStack.EMPTY;
    private ItemStack firedFromWeapon;
    private boolean inGround;
    private byte pierceLevel;
    private int pierced;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, double x, double y, double z, Level level,
            ItemStack pickupItemStack, ItemStack firedFromWeapon) {
        this(type, level);
        setPos(x, y, z);
        this.pickupItemStack = pickupItemStack.copy();
        this.firedFromWeapon = firedFromWeapon;
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level,
            ItemStack pickupItemStack, ItemStack firedFromWeapon) {
        this(type, owner.getX(), owner.getEyeY() - 0.1, owner.getZ(), level, pickupItemStack, firedFromWeapon);
        setOwner(owner);
    }

    // Runs after a hit that did damage; nothing extra for a plain arrow.
    protected void doPostHurtEffects(LivingEntity target) {
    }

    // Stuck in a block it no longer flies.
    @Override
    public void tick() {
        if (isInGround()) baseTick();
        else super.tick();
    }

    @Override
    protected double getDefaultGravity() {
        return 0.05;
    }

    /**
     * Hurts what it hits by its base damage times its speed (rounded up); an arrow is spent on the first entity it
     * hurts (one that pierces, on one more than its pierce level) and bounces back off one it did not hurt at a tenth
     * of its speed.
     */
    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        Entity target = result.getEntity();
        float damage = (float) Math.ceil(Math.min(getDeltaMovement().length() * baseDamage, Integer.MAX_VALUE));
        Entity owner = getOwner();
        if (!target.hurtOrSimulate(damageSources().arrow(this, owner != null ? owner : this), damage)) {
            setDeltaMovement(getDeltaMovement().scale(-0.1));
            return;
        }
        if (target instanceof LivingEntity living) doPostHurtEffects(living);
        if (++pierced > pierceLevel) discard();
    }

    /** Sticks where it hit. */
    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        setDeltaMovement(Vec3.ZERO);
        setInGround(true);
    }

    public double getBaseDamage() {
        return baseDamage;
    }

    public void setBaseDamage(double baseDamage) {
        this.baseDamage = baseDamage;
    }

    public ItemStack getPickupItemStackOrigin() {
        return pickupItemStack;
    }

    protected void setPickupItemStack(ItemStack stack) {
        this.pickupItemStack = stack;
    }

    protected ItemStack getPickupItem() {
        return pickupItemStack.copy();
    }

    protected ItemStack getDefaultPickupItem() {
        return ItemStack.EMPTY;
    }

    @Override
    public ItemStack getWeaponItem() {
        return firedFromWeapon;
    }

    protected boolean tryPickup(Player player) {
        return pickup == Pickup.ALLOWED && player.getInventory().add(getPickupItem());
    }

    protected boolean isInGround() {
        return inGround;
    }

    protected void setInGround(boolean inGround) {
        this.inGround = inGround;
    }

    public void setNoPhysics(boolean noPhysics) {
        this.noPhysics = noPhysics;
    }

    public boolean isNoPhysics() {
        return noPhysics;
    }

    public void setCritArrow(boolean crit) {
    }

    public void setPierceLevel(byte level) {
        this.pierceLevel = level;
    }

    public enum Pickup {
        DISALLOWED,
        ALLOWED,
        CREATIVE_ONLY;
    }

    @Override
    public double exfilcraft$getBaseDamage() {
        return baseDamage;
    }

    @Override
    public void exfilcraft$setPierceLevel(byte level) {
        setPierceLevel(level);
    }

    @Override
    public void exfilcraft$setFiredFromWeapon(ItemStack stack) {
        this.firedFromWeapon = stack;
    }
}
