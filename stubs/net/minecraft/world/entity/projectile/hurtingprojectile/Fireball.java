// Stand-in for Minecraft's class Fireball: the shared base of fireballs.
package net.minecraft.world.entity.projectile.hurtingprojectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Null or empty setItem leaves an empty stack, where Minecraft's Fireball falls back to a fire
 * charge.
 */
public abstract class Fireball extends AbstractHurtingProjectile implements ItemSupplier {
    private ItemStack item = ItemStack.EMPTY;

    public Fireball(EntityType<? extends Fireball> type, Level level) {
        super(type, level);
    }

    public Fireball(EntityType<? extends Fireball> type, LivingEntity owner, Vec3 movement, Level level) {
        super(type, owner, movement, level);
    }

    public Fireball(EntityType<? extends Fireball> type, double x, double y, double z, Vec3 movement, Level level) {
        super(type, x, y, z, movement, level);
    }

    public void setItem(ItemStack stack) {
        this.item = stack == null ? ItemStack.EMPTY : stack.copy();
    }

    @Override
    public ItemStack getItem() {
        return item;
    }
}
