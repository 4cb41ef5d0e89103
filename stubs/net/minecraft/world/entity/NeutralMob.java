// Stand-in for Minecraft's interface NeutralMob: a mob that gets angry at a target for a while.
package net.minecraft.world.entity;

public interface NeutralMob {
    EntityReference<LivingEntity> getPersistentAngerTarget();

    void setPersistentAngerTarget(EntityReference<LivingEntity> target);

    long getPersistentAngerEndTime();

    void setPersistentAngerEndTime(long endTime);

    void setTarget(LivingEntity target);

    // A calmed mob lets go of its target too.
    default void stopBeingAngry() {
        setTarget(null);
        setPersistentAngerTarget(null);
        setPersistentAngerEndTime(-1L);
    }

    default boolean isAngry() {
        return getPersistentAngerTarget() != null;
    }
}
