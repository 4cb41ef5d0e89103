// Stand-in for Minecraft's class ThrownEnderpearl: the vanilla thrown ender pearl, taking its thrower where it lands.
package net.minecraft.world.entity.projectile.throwableitemprojectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

/**
 * A hit teleports the owner only within the same level and with no fall damage, unlike Minecraft.
 */
public class ThrownEnderpearl extends ThrowableItemProjectile {
    public ThrownEnderpearl(EntityType<? extends ThrownEnderpearl> type, Level level) {
        super(type, level);
    }

    @Override
    protected Item getDefaultItem() {
        return Items.ENDER_PEARL;
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        if (level().isClientSide()) return;
        if (getOwner() != null && getOwner().level() == level()) getOwner().teleportTo(getX(), getY(), getZ());
        discard();
    }
}
