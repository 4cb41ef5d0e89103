/*
 * Bolt projectile built on the vanilla arrow, with base damage 2.5 set in every constructor. The
 * shooter constructor also places the bolt just below the shooter's eyes, keeps a one-item pickup
 * stack, and on the server stores the firing weapon and its piercing level through an accessor
 * mixin.
 */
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

/**
 * A bolt: an arrow with its own base damage and pickup item that remembers the weapon it was fired
 * from.
 */
public class BoltEntity extends Arrow {
    public static final double BASE_DAMAGE = 2.5;

    public BoltEntity(EntityType<? extends BoltEntity> type, Level level) {
        super((EntityType<? extends Arrow>) type, level);
        // Set here too, so a bolt made from its type alone still deals 2.5 rather than the arrow
        // default.
        setBaseDamage(BASE_DAMAGE);
    }

    public BoltEntity(Level level, LivingEntity shooter, ItemStack pickupItemStack,
            @Nullable ItemStack firedFromWeapon) {
        this(ModEntities.BOLT.get(), level, shooter, pickupItemStack, firedFromWeapon);
    }

    protected BoltEntity(EntityType<? extends BoltEntity> type, Level level, LivingEntity shooter,
            ItemStack pickupItemStack, @Nullable ItemStack firedFromWeapon) {
        super((EntityType<? extends Arrow>) type, level);
        setOwner(shooter);
        setPos(shooter.getX(), shooter.getEyeY() - 0.1, shooter.getZ());
        // Only one item is kept, so a held stack of 16 bolts still gives back a single bolt on
        // pickup.
        setPickupItemStack(pickupItemStack.copyWithCount(1));
        // A pickup stack carrying the intangible-projectile component can only be picked up in
        // creative mode.
        if (pickupItemStack.has(DataComponents.INTANGIBLE_PROJECTILE)) {
            this.pickup = AbstractArrow.Pickup.CREATIVE_ONLY;
        }
        setBaseDamage(BASE_DAMAGE);
        // This must follow setPickupItemStack, because the piercing count is read against the
        // pickup stack's origin.
        rememberWeapon(firedFromWeapon);
    }

    /**
     * Server side only: stores a copy of the firing weapon on the arrow and applies the weapon's
     * piercing level. A missing or empty weapon leaves both unset.
     */
    private void rememberWeapon(@Nullable ItemStack fired) {
        // On the client, or with no weapon, neither the weapon copy nor piercing is stored.
        if (fired == null || fired.isEmpty() || !(level() instanceof ServerLevel sl)) {
            return;
        }
        ((AbstractArrowAccessor) this).exfilcraft$setFiredFromWeapon(fired.copy());
        int pierce = EnchantmentHelper.getPiercingCount(sl, fired, getPickupItemStackOrigin());
        // A count of zero leaves the arrow's own pierce level untouched.
        if (pierce > 0) {
            ((AbstractArrowAccessor) this).exfilcraft$setPierceLevel((byte) pierce);
        }
    }

    public BoltEntity(Level level, double x, double y, double z, ItemStack pickupItemStack) {
        this(ModEntities.BOLT.get(), level, x, y, z, pickupItemStack);
    }

    protected BoltEntity(EntityType<? extends BoltEntity> type, Level level, double x, double y, double z,
            ItemStack pickupItemStack) {
        // This position-only path sets no owner and no weapon, so piercing is never applied.
        super((EntityType<? extends Arrow>) type, level);
        setPos(x, y, z);
        setPickupItemStack(pickupItemStack.copyWithCount(1));
        setBaseDamage(BASE_DAMAGE);
    }

    @Override
    protected ItemStack getDefaultPickupItem() {
        return new ItemStack(ModItems.BOLT.get());
    }
}
