// Stand-in for Minecraft's interface OwnableEntity: an entity with an owner.
package net.minecraft.world.entity;

public interface OwnableEntity {
    EntityReference<LivingEntity> getOwnerReference();

    default LivingEntity getOwner() {
        EntityReference<LivingEntity> ref = getOwnerReference();
        return ref == null ? null : ref.getEntity();
    }
}
