// Stand-in for Minecraft's interface Explosion: an explosion's centre, radius and sources.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public interface Explosion {
    ServerLevel level();

    Vec3 center();

    float radius();

    @Nullable
    Entity getDirectSourceEntity();

    @Nullable
    default LivingEntity getIndirectSourceEntity() {
        // Gives the direct source only when it is living; the game also traces TNT and projectile
        // owners.
        return getDirectSourceEntity() instanceof LivingEntity living ? living : null;
    }

    default BlockInteraction getBlockInteraction() {
        return BlockInteraction.KEEP;
    }

    default boolean canTriggerBlocks() {
        return false;
    }

    default boolean shouldAffectBlocklikeEntities() {
        return false;
    }

    enum BlockInteraction {
        KEEP,
        DESTROY,
        DESTROY_WITH_DECAY,
        TRIGGER_BLOCK
    }
}
