// Stand-in for Minecraft's class ThrownTrident: the vanilla thrown trident.
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ThrownTrident extends AbstractArrow {
    public ThrownTrident(EntityType<? extends ThrownTrident> type, Level level) {
        super(type, level);
    }

    public ThrownTrident(Level level, LivingEntity owner, ItemStack stack) {
        super(EntityTypes.TRIDENT, owner, level, stack, null);
    }

    public ThrownTrident(Level level, double x, double y, double z, ItemStack stack) {
        super(EntityTypes.TRIDENT, x, y, z, level, stack, stack);
    }

    // The thrown stack is the weapon, as for a trident in flight.
    @Override
    public ItemStack getWeaponItem() {
        return getPickupItemStackOrigin();
    }
}
