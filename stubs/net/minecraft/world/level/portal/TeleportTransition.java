// Stand-in for Minecraft's record TeleportTransition: where and how an entity is moved between levels.
package net.minecraft.world.level.portal;

import java.util.Set;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.phys.Vec3;

public record TeleportTransition(ServerLevel newLevel, Vec3 position, Vec3 deltaMovement, float yRot, float xRot,
                                 boolean missingRespawnBlock, boolean asPassenger, Set<Relative> relatives,
                                 PostTeleportTransition postTeleportTransition) {
    public static final PostTeleportTransition DO_NOTHING = entity -> {
    };
    /**
     * Does nothing here, unlike Minecraft, which plays the portal travel sound to a player.
     */
    public static final PostTeleportTransition PLAY_PORTAL_SOUND = entity -> {
    };
    /**
     * Does nothing here; Minecraft's adds a portal ticket keeping the arrival area loaded.
     */
    public static final PostTeleportTransition PLACE_PORTAL_TICKET = entity -> {
    };

    public TeleportTransition(ServerLevel newLevel, Vec3 position, Vec3 deltaMovement, float yRot, float xRot,
                              PostTeleportTransition post) {
        this(newLevel, position, deltaMovement, yRot, xRot, false, false, Set.of(), post);
    }

    public TeleportTransition(ServerLevel newLevel, Vec3 position, Vec3 deltaMovement, float yRot, float xRot,
                              Set<Relative> relatives, PostTeleportTransition post) {
        this(newLevel, position, deltaMovement, yRot, xRot, false, false, relatives, post);
    }

    public TeleportTransition withRotation(float yRot, float xRot) {
        return new TeleportTransition(newLevel, position, deltaMovement, yRot, xRot, missingRespawnBlock, asPassenger,
                relatives, postTeleportTransition);
    }

    /** What happens to the entity after it arrived. */
    @FunctionalInterface
    public interface PostTeleportTransition {
        void onTransition(Entity entity);

        default PostTeleportTransition then(PostTeleportTransition next) {
            return entity -> {
                onTransition(entity);
                next.onTransition(entity);
            };
        }
    }
}
