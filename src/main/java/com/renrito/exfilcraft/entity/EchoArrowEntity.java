package com.renrito.exfilcraft.entity;

import com.renrito.exfilcraft.mixin.AbstractArrowAccessor;
import com.renrito.exfilcraft.registry.ModEntities;
import com.renrito.exfilcraft.registry.ModItems;

import javax.annotation.Nullable;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

/**
 * A fired echo arrow. Behaves like any other arrow until it lands, then applies glowing to non-player living
 * entities within its burst radius. The burst happens only once.
 */
public class EchoArrowEntity extends Arrow {

    /** Burst radius for a plain shot. */
    public static final int RADIUS_PLAIN = 1;
    /** Burst radius for an echo-enhanced shot. */
    public static final int RADIUS_ECHO = 4;

    /**
     * Each arrow has its own burst state, including whether it has already fired.
     */
    private final EchoBurst burst = new EchoBurst();

    public EchoArrowEntity(EntityType<? extends EchoArrowEntity> type, Level level) {
        super(type, level);
    }

    /** Firing constructor — see {@link AbstractArrow} for the analogous vanilla paths. */
    public EchoArrowEntity(Level level, LivingEntity shooter, ItemStack ammo,
                           @Nullable ItemStack weapon) {
        super(ModEntities.ECHO_ARROW.get(), level);
        this.setOwner(shooter);
        this.setPos(shooter.getX(), shooter.getEyeY() - 0.1, shooter.getZ());
        // Stores a one-item copy, leaving the caller's ammo stack untouched.
        this.setPickupItemStack(ammo.copyWithCount(1));
        if (ammo.has(DataComponents.INTANGIBLE_PROJECTILE)) {
            // Intangible ammo can only be picked back up in creative mode.
            this.pickup = Pickup.CREATIVE_ONLY;
        }
        // A null weapon keeps the plain radius of 1.
        this.burst.rememberWeapon(weapon);
        // On the server the arrow also records its firing weapon, whose enchantments (power,
        // piercing) then apply to it, as the game does for its own arrows.
        if (weapon != null && !weapon.isEmpty() && level instanceof ServerLevel sl) {
            ((AbstractArrowAccessor) this).exfilcraft$setFiredFromWeapon(weapon.copy());
            int pierce = EnchantmentHelper.getPiercingCount(sl, weapon, getPickupItemStackOrigin());
            if (pierce > 0) ((AbstractArrowAccessor) this).exfilcraft$setPierceLevel((byte) pierce);
        }
    }

    /** Positional constructor. */
    public EchoArrowEntity(Level level, double x, double y, double z, ItemStack pickupItem) {
        super(ModEntities.ECHO_ARROW.get(), level);
        this.setPos(x, y, z);
        // With no weapon and no owner, this arrow bursts at the plain radius.
        this.setPickupItemStack(pickupItem.copyWithCount(1));
    }

    @Override
    protected ItemStack getDefaultPickupItem() {
        return new ItemStack(ModItems.ECHO_ARROW.get());
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        // Runs after the vanilla hit handling; EchoBurst ignores every call after the first, so a
        // later block hit adds nothing.
        this.burst.go(this.level(), result.getLocation());
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        this.burst.go(this.level(), result.getLocation());
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Saves the radius and spent flag so a reloaded arrow neither loses its radius nor bursts
        // again.
        this.burst.save(output);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.burst.load(input);
    }
}
