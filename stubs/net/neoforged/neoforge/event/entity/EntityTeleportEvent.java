// Stand-in for NeoForge's class EntityTeleportEvent: an entity is about to teleport (cancellable).
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.ICancellableEvent;

public class EntityTeleportEvent extends EntityEvent implements ICancellableEvent {
    private double targetX;
    private double targetY;
    private double targetZ;

    public EntityTeleportEvent(Entity entity, double targetX, double targetY, double targetZ) {
        super(entity);
        this.targetX = targetX;
        this.targetY = targetY;
        this.targetZ = targetZ;
    }

    public double getTargetX() {
        return targetX;
    }

    public void setTargetX(double targetX) {
        this.targetX = targetX;
    }

    public double getTargetY() {
        return targetY;
    }

    public void setTargetY(double targetY) {
        this.targetY = targetY;
    }

    public double getTargetZ() {
        return targetZ;
    }

    public void setTargetZ(double targetZ) {
        this.targetZ = targetZ;
    }

    public static class ItemConsumption extends EntityTeleportEvent {
        private final ItemStack item;

        public ItemConsumption(LivingEntity entity, double targetX, double targetY, double targetZ, ItemStack item) {
            super(entity, targetX, targetY, targetZ);
            this.item = item;
        }

        public ItemStack getItem() {
            return item;
        }
    }
}
