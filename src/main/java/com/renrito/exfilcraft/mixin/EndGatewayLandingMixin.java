/*
 * Runs after vanilla has computed an end gateway's teleport target. It floors the target to a
 * block position and asks EndGatewayPlacer.safeLanding for a feet position in the destination
 * level. When the two differ, the transition is rebuilt around the new block. A null target is
 * passed through unchanged.
 */
package com.renrito.exfilcraft.mixin;

import com.renrito.exfilcraft.dimension.EndGatewayPlacer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.EndGatewayBlock;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Moves the end gateway exit ({@code EndGatewayBlock#getPortalDestination}) to the safe landing
 * spot chosen by {@link EndGatewayPlacer#safeLanding}. Returns the same dimension/motion/yaw/pitch
 * with an adjusted position; destinations that are already safe are returned untouched.
 */
@Mixin(EndGatewayBlock.class)
public abstract class EndGatewayLandingMixin {

    @Inject(method = "getPortalDestination", at = @At("RETURN"), cancellable = true)
    private void exfilcraft$standOnGround(ServerLevel currentLevel, Entity entity, BlockPos portalEntryPos,
            CallbackInfoReturnable<TeleportTransition> cir) {
        TeleportTransition to = cir.getReturnValue();
        // Null means vanilla found no destination, so there is nothing to adjust.
        if (to == null) {
            return;
        }
        // Floors each coordinate. For example, (10.5, 64.2, -3.7) becomes (10, 64, -4).
        BlockPos pinned = BlockPos.containing(to.position());
        BlockPos feet = EndGatewayPlacer.safeLanding(to.newLevel(), pinned);
        if (feet.equals(pinned)) {
            return;
        }
        // Places the entity at the new block's x + 0.5, y, z + 0.5, and copies every other field
        // of the original transition unchanged.
        cir.setReturnValue(new TeleportTransition(to.newLevel(), Vec3.atBottomCenterOf(feet),
                to.deltaMovement(), to.yRot(), to.xRot(), to.missingRespawnBlock(), to.asPassenger(),
                to.relatives(), to.postTeleportTransition()));
    }
}
