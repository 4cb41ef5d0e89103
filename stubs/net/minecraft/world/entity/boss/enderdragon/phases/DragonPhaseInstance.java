// Stand-in for Minecraft's interface DragonPhaseInstance: the behaviour of one dragon phase.
package net.minecraft.world.entity.boss.enderdragon.phases;

public interface DragonPhaseInstance {
    boolean isSitting();

    EnderDragonPhase<? extends DragonPhaseInstance> getPhase();

    default void begin() {
    }

    default void end() {
    }
}
