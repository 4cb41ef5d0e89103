package com.renrito.exfilcraft.entity;

import com.renrito.exfilcraft.item.HatchetItem;
import com.renrito.exfilcraft.item.ThrowEnchants;
import com.renrito.exfilcraft.registry.ModEntities;
import com.renrito.exfilcraft.registry.ModItems;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.entity.projectile.arrow.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.IEntityWithComplexSpawn;

/** A thrown hatchet: a trident subclass that carries the thrown hatchet as its pickup item and deals its throw damage. */
public class ThrownHatchetEntity extends ThrownTrident implements ItemSupplier, StuckInGround, ThrownWeaponDamage, IEntityWithComplexSpawn {
    public ThrownHatchetEntity(EntityType<? extends ThrownHatchetEntity> type, Level level) { super(type, level); }

    /**
     * Spawns 0.1 below the thrower's eyes; only one hatchet is carried, whatever the stack size.
     */
    public ThrownHatchetEntity(Level level, LivingEntity thrower, ItemStack hatchet) {
        super(ModEntities.THROWN_HATCHET.get(), level);
        setOwner(thrower);
        snapTo(thrower.getX(), thrower.getEyeY() - 0.1, thrower.getZ(), thrower.getYRot(), thrower.getXRot());
        setPickupItemStack(hatchet.copyWithCount(1));
        ThrowEnchants.armLoyalty(this, hatchet);
    }

    @Override
    protected ItemStack getDefaultPickupItem() {
        // The thrown hatchet itself; only without one does it fall back to a plain iron hatchet.
        ItemStack origin = getPickupItemStackOrigin();
        if (origin != null && !origin.isEmpty()) return origin.copyWithCount(1);
        // With no hatchet carried, the pickup is a plain iron hatchet.
        return new ItemStack(ModItems.IRON_HATCHET.get());
    }

    @Override public float throwDamage(float contactFallback) {
        ItemStack hatchet = getWeaponItem();
        // Without a weapon item the contact damage passed in is used unchanged.
        if (hatchet == null || hatchet.isEmpty()) return contactFallback;
        // The hatchet's throw damage plus the Razor's Edge bonus.
        return HatchetItem.throwDamage(hatchet)
                + ThrowEnchants.razorsEdgeBonus(level(), hatchet);
    }

    @Override protected void onHitEntity(EntityHitResult hit) {
        Vec3 incoming = getDeltaMovement();
        super.onHitEntity(hit);
        setDeltaMovement(incoming.scale(-0.5));  // bounce back off the target at half speed, like the dagger
    }

    @Override public boolean isInGround() { return super.isInGround(); }

    @Override public ItemStack getItem() {
        // Shows an iron hatchet when none is carried.
        return getPickupItemStackOrigin().isEmpty() ? new ItemStack(ModItems.IRON_HATCHET.get()) : getPickupItemStackOrigin();
    }

    // The thrown hatchet is sent with the spawn so the client renders the right item from the start.
    @Override public void writeSpawnData(RegistryFriendlyByteBuf buf) {
        // The optional codec also accepts an empty stack.
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, getPickupItemStackOrigin());
    }
    @Override public void readSpawnData(RegistryFriendlyByteBuf buf) {
        setPickupItemStack(ItemStack.OPTIONAL_STREAM_CODEC.decode(buf));
    }
}
