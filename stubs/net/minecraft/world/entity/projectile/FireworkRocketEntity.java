// Stand-in for Minecraft's class FireworkRocketEntity: the vanilla firework rocket.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Has no lifetime and never explodes, unlike vanilla's rocket, and the shotAtAngle argument is
 * ignored.
 */
public class FireworkRocketEntity extends Projectile implements ItemSupplier {
    public FireworkRocketEntity(EntityType<? extends FireworkRocketEntity> type, Level level) {
        super(type, level);
    }

    private ItemStack item = ItemStack.EMPTY;

    public FireworkRocketEntity(Level level, ItemStack stack, Entity shooter, double x, double y, double z,
            boolean shotAtAngle) {
        this(EntityTypes.FIREWORK_ROCKET, level);
        setOwner(shooter);
        setPos(x, y, z);
        this.item = stack.copy();
    }

    public FireworkRocketEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityTypes.FIREWORK_ROCKET, level);
        setPos(x, y, z);
        this.item = stack.copy();
    }

    @Override
    public ItemStack getItem() {
        return item;
    }
}
