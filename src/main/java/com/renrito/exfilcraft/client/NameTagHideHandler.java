package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.config.ServerRules;
import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.TriState;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;

/**
 * Hides other players' nametags while the hide-non-squad-nametags rule is on.
 * Squadmates, and everyone in the lobby, show only while looked at directly
 * within the squadmate-nametag-reveal-distance rule. Non-squadmates in a raid
 * stay hidden; elsewhere a tag shows only while under the crosshair. The local
 * player's own tag is left to vanilla.
 */
@EventBusSubscriber(modid = "exfilcraft", value = Dist.CLIENT)
public final class NameTagHideHandler {
    private NameTagHideHandler() {}

    @SubscribeEvent
    public static void onCanRender(RenderNameTagEvent.CanRender event) {
        // With the rule off, the event is left untouched and vanilla decides.
        if (!ServerRules.flag(ServerRules.Rule.HIDE_NON_SQUAD_NAMETAGS)) return;
        if (!(event.getEntity() instanceof Player player)) return;
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer self = mc.player;
        // The local player's own tag is left to vanilla.
        if (self != null && player.getUUID().equals(self.getUUID())) return;
        // Squadmates: hidden by default, shown only while looked directly at and
        // within squadmate-nametag-reveal-distance.
        boolean squadmate = ClientSquadState.isMate(player.getUUID());
        // Squadmates are decided here in every dimension, before the lobby and raid branches.
        if (squadmate && self != null) {
            double revealDistance = ServerRules.d(ServerRules.Rule.SQUADMATE_NAMETAG_REVEAL_DISTANCE);
            event.setCanRender(isAimedAt(self, player, revealDistance)
                ? TriState.TRUE : TriState.FALSE);
            return;
        }
        // In the lobby, non-squadmate nametags follow the same rule as
        // squadmates: hidden by default, revealed only while looked directly
        // at within squadmate-nametag-reveal-distance - unless that rule is 0,
        // which keeps them always hidden.
        if (self != null && ModDimensions.isLobbyLevel(self.level().dimension())) {
            double revealDistance = ServerRules.d(ServerRules.Rule.SQUADMATE_NAMETAG_REVEAL_DISTANCE);
            event.setCanRender(isAimedAt(self, player, revealDistance)
                ? TriState.TRUE : TriState.FALSE);
            return;
        }
        // Non-squadmates in the raid stay hidden.
        if (!squadmate && self != null
                && ModDimensions.isRaidLevel(self.level().dimension())) {
            event.setCanRender(TriState.FALSE);
            return;
        }
        // Only show a non-squadmate's tag while the player is looking at it.
        if (mc.getEntityRenderDispatcher().crosshairPickEntity != player) {
            event.setCanRender(TriState.FALSE);
        }
    }

    /** True while the local player is looking at {@code target} directly (the
     *  view ray hits its hitbox, inflated by half a block, no further than
     *  {@code reachDistance} from the eye). A distance of 0 or less never matches. */
    private static boolean isAimedAt(LocalPlayer self, Player target, double reachDistance) {
        // Without this, a zero reach would give a zero-length ray.
        if (reachDistance <= 0.0) return false;
        Vec3 eye = self.getEyePosition();
        Vec3 far = eye.add(self.getViewVector(1.0F).scale(reachDistance));
        AABB box =
            target.getBoundingBox().inflate(0.5); // ~ vanilla crosshair leniency
        // clip gives the point where the eye-to-far segment first enters the box, if it does.
        Optional<Vec3> hit = box.clip(eye, far);
        // The distances are compared squared, so no square root is needed.
        return hit.isPresent() && eye.distanceToSqr(hit.get()) <= reachDistance * reachDistance;
    }
}
