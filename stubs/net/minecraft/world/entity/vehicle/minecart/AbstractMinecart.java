// Stand-in for Minecraft's class AbstractMinecart: the shared base of minecarts.
package net.minecraft.world.entity.vehicle.minecart;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.vehicle.VehicleEntity;
import net.minecraft.world.level.Level;

public abstract class AbstractMinecart extends VehicleEntity {
    public AbstractMinecart(EntityType<? extends AbstractMinecart> type, Level level) {
        super(type, level);
    }
}
