// Stand-in for Minecraft's interface WorldGenLevel: the level view features generate into.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface WorldGenLevel extends ServerLevelAccessor {
    long getSeed();

    default boolean ensureCanWrite(BlockPos pos) {
        return true;
    }

    default void setCurrentlyGenerating(java.util.function.Supplier<String> description) {
    }
}
