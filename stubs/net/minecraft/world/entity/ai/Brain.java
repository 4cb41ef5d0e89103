// Stand-in for Minecraft's class Brain: a brain-driven mob's memories and behaviours (only a villager's claims run).
package net.minecraft.world.entity.ai;

import java.util.Optional;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

public class Brain<E extends LivingEntity> {
    public Brain() {
    }

    // Whether its behaviours are still in (a villager's claims of village points of interest run only then).
    private boolean behaviors = true;

    public void removeAllBehaviors() {
        behaviors = false;
    }

    public boolean hasBehaviors() {
        return behaviors;
    }

    public void stopAll(ServerLevel level, E owner) {
    }

    public void tick(ServerLevel level, E owner) {
    }

    public <U> void eraseMemory(MemoryModuleType<U> type) {
    }

    public <U> Optional<U> getMemory(MemoryModuleType<U> type) {
        return Optional.empty();
    }

    public <U> void setMemory(MemoryModuleType<U> type, U value) {
    }

    public boolean hasMemoryValue(MemoryModuleType<?> type) {
        return false;
    }
}
