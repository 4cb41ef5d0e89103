// Stand-in for Minecraft's class NaturalSpawner: natural mob spawning rules (the stand-in spawns nothing).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.MobCategory;

public final class NaturalSpawner {
    private NaturalSpawner() {
    }

    public static boolean isInNetherFortressBounds(BlockPos pos, ServerLevel level, MobCategory category,
                                                   StructureManager structures) {
        return false;
    }
}
