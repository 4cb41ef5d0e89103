// Stand-in for Minecraft's interface DragonPhaseInstance: the behaviour of one dragon phase.
package net.minecraft.world.entity.boss.enderdragon.phases;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

public interface DragonPhaseInstance {
    boolean isSitting();

    EnderDragonPhase<? extends DragonPhaseInstance> getPhase();

    default void begin() {
    }

    default void end() {
    }

    // The phase's step on each server tick of the dragon, before it flies.
    default void doServerTick(ServerLevel level) {
    }

    // Where the dragon flies in this phase; null where it stays put.
    default @Nullable Vec3 getFlyTargetLocation() {
        return null;
    }

    // Blocks a tick the dragon flies at.
    default float getFlySpeed() {
        return 0.6F;
    }
}
