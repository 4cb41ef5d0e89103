// Stand-in for Minecraft's interface ContainerUser: something that opens containers (a player or a mob).
package net.minecraft.world.entity;

public interface ContainerUser {
    default LivingEntity getLivingEntity() {
        return this instanceof LivingEntity living ? living : null;
    }
}
