package com.renrito.exfilcraft.entity;

import com.renrito.exfilcraft.item.DaggerItem;
import com.renrito.exfilcraft.item.ThrowEnchants;
import com.renrito.exfilcraft.registry.ModDataComponents;
import com.renrito.exfilcraft.registry.ModEntities;
import com.renrito.exfilcraft.registry.ModItems;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.entity.projectile.arrow.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.IEntityWithComplexSpawn;

/** A thrown dagger: a trident subclass that carries the thrown blade as its pickup item, deals the blade's
 *  throw damage, and on pickup returns the blade to a matching partly spent dagger bundle in the inventory. */
public class ThrownDaggerEntity extends ThrownTrident implements ItemSupplier, StuckInGround, ThrownWeaponDamage, IEntityWithComplexSpawn {
    /**
     * Starts with no blade; on the client readSpawnData fills it in.
     */
    public ThrownDaggerEntity(EntityType<? extends ThrownDaggerEntity> type, Level level) { super(type, level); }

    public ThrownDaggerEntity(Level level, LivingEntity thrower, ItemStack blade) {
        super(ModEntities.THROWN_DAGGER.get(), level);
        setOwner(thrower);
        // Spawns 0.1 below the thrower's eyes, facing where the thrower looks.
        snapTo(thrower.getX(), thrower.getEyeY() - 0.1, thrower.getZ(), thrower.getYRot(), thrower.getXRot());
        // Always one blade, even when thrown from a larger stack.
        setPickupItemStack(blade.copyWithCount(1));
        ThrowEnchants.armLoyalty(this, blade);
    }

    @Override
    protected ItemStack getDefaultPickupItem() {
        // The thrown blade itself; only without one does it fall back to a spent iron dagger.
        ItemStack origin = getPickupItemStackOrigin();
        if (origin != null && !origin.isEmpty()) return origin.copyWithCount(1);
        ItemStack fallback = new ItemStack(ModItems.IRON_DAGGER.get());
        // With no blade carried, the pickup is an iron dagger whose BLADES_SPENT is set to 15.
        fallback.set(ModDataComponents.BLADES_SPENT.get(), 15);
        return fallback;
    }

    @Override public float throwDamage(float contactFallback) {
        ItemStack blade = getWeaponItem();
        // Without a weapon item the contact damage passed in is used unchanged.
        if (blade == null || blade.isEmpty()) return contactFallback;
        // The blade's throw damage plus the Razor's Edge bonus.
        return DaggerItem.throwDamage(blade)
                + ThrowEnchants.razorsEdgeBonus(level(), blade);
    }

    // A caught dagger first goes back into a partly spent bundle of the same kind; otherwise vanilla pickup.
    @Override protected boolean tryPickup(Player player) {
        // Only normal pickups can go into a bundle; any other pickup mode takes the vanilla path.
        if (this.pickup != AbstractArrow.Pickup.ALLOWED) return super.tryPickup(player);
        ItemStack caught = getPickupItem();
        if (!(caught.getItem() instanceof DaggerItem)) return super.tryPickup(player);
        Inventory inv = player.getInventory();
        for (int s = 0; s < inv.getContainerSize(); s++) {
            ItemStack slot = inv.getItem(s);
            // Skips empty slots and bundles with no spent blades, which have nothing to refill.
            if (slot.isEmpty() || DaggerItem.bladesSpent(slot) <= 0) continue;
            // A refused return moves on to the next slot; true tells the caller the dagger was
            // taken.
            if (sameBundle(slot, caught) && DaggerItem.returnBlade(slot, caught)) return true;
        }
        return super.tryPickup(player);
    }

    /** Same item and components, ignoring BLADES_SPENT and DAMAGE. */
    private static boolean sameBundle(ItemStack slot, ItemStack caught) {
        return ItemStack.isSameItemSameComponents(comparable(slot), comparable(caught));
    }

    /**
     * A count of one, with no spent count or damage, so a bundle with 3 spent and some wear still
     * matches a fresh blade of the same kind.
     */
    private static ItemStack comparable(ItemStack s) {
        ItemStack c = s.copyWithCount(1);
        c.remove(ModDataComponents.BLADES_SPENT.get());
        c.remove(DataComponents.DAMAGE);
        return c;
    }

    @Override protected void onHitEntity(EntityHitResult hit) {
        Vec3 incoming = getDeltaMovement();
        super.onHitEntity(hit);
        setDeltaMovement(incoming.scale(-0.5));  // bounce back off the target at half speed
    }

    @Override public boolean isInGround() { return super.isInGround(); }

    /** What to render: the thrown blade, or a plain iron dagger when there is none. */
    @Override public ItemStack getItem() {
        // The fallback iron dagger has no spent count set, unlike the pickup fallback.
        return getPickupItemStackOrigin().isEmpty() ? new ItemStack(ModItems.IRON_DAGGER.get()) : getPickupItemStackOrigin();
    }

    // The thrown blade is sent with the spawn so the client renders the right dagger from the start.
    @Override public void writeSpawnData(RegistryFriendlyByteBuf buf) {
        // The optional codec also accepts an empty stack, so a dagger with no blade still spawns.
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, getPickupItemStackOrigin());
    }
    @Override public void readSpawnData(RegistryFriendlyByteBuf buf) {
        setPickupItemStack(ItemStack.OPTIONAL_STREAM_CODEC.decode(buf));
    }
}
