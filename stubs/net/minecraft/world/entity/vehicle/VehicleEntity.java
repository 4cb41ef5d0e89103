// Stand-in for Minecraft's class VehicleEntity: a rideable vehicle.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class VehicleEntity extends Entity {
    public VehicleEntity(EntityType<? extends VehicleEntity> type, Level level) {
        super(type, level);
    }
}
