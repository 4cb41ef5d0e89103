/*
 * A bolt that lands like a regular BoltEntity and then triggers an EchoBurst at the struck point.
 * Owner, position and pickup are set up by the parent constructors, and this class only adds the
 * weapon's radius. The burst fires on the first hit, whether on an entity or a block, and its
 * state is saved and loaded with the bolt.
 */
package com.renrito.exfilcraft.entity;

import com.renrito.exfilcraft.item.AmmoVariant;
import com.renrito.exfilcraft.registry.ModEntities;
import com.renrito.exfilcraft.registry.ModItems;

import javax.annotation.Nullable;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

/**
 * The fired {@linkplain com.renrito.exfilcraft.item.AmmoVariant ECHO bolt}: behaves like any bolt and
 * glows non-player living entities near the struck point when it lands.
 */
public class EchoBoltEntity extends BoltEntity {

    /**
     * Each bolt owns its burst state, which holds the radius and the spent flag.
     */
    private final EchoBurst burst = new EchoBurst();

    public EchoBoltEntity(EntityType<? extends EchoBoltEntity> type, Level level) {
        super(type, level);
    }

    /** Firing constructor. */
    public EchoBoltEntity(Level level, LivingEntity shooter, ItemStack ammo,
                          @Nullable ItemStack weapon) {
        // The parent sets the owner, position and pickup item, and then the weapon sets the burst
        // radius.
        super(ModEntities.ECHO_BOLT.get(), level, shooter, ammo, weapon);
        this.burst.rememberWeapon(weapon);
    }

    /** Positional constructor. */
    public EchoBoltEntity(Level level, double x, double y, double z, ItemStack pickupItem) {
        // Without a weapon the radius stays at EchoArrowEntity.RADIUS_PLAIN until a save loads
        // another value.
        super(ModEntities.ECHO_BOLT.get(), level, x, y, z, pickupItem);
    }

    @Override
    protected ItemStack getDefaultPickupItem() {
        // The default pickup is a feather-fletched echo bolt from the shared ammo table.
        return new ItemStack(ModItems.ammo(AmmoVariant.Form.BOLT, AmmoVariant.Material.ECHO,
                AmmoVariant.Flight.FEATHER, false));
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        // The burst follows the normal hit handling, and later hits do nothing once it is spent.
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
        // The radius and spent flag are written alongside the bolt's own data.
        this.burst.save(output);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.burst.load(input);
    }
}
