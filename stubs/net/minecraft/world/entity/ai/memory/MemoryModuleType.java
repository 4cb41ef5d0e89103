// Stand-in for Minecraft's class MemoryModuleType: a kind of brain memory.
package net.minecraft.world.entity.ai.memory;

public class MemoryModuleType<U> {
    public MemoryModuleType() {
    }
}
