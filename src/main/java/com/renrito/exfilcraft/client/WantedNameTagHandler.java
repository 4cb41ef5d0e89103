package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.config.ServerRules;
import com.renrito.exfilcraft.data.WantedStatusData;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.TriState;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;

/**
 * Client-side styling of Wanted players' nametags, based on {@link RenderNameTagEvent.CanRender}.
 *
 * <p>Any Wanted player (other than yourself) gets a red nametag. From level 2 up, while you are in
 * a raid or lobby dimension, the nametag is forced to render when the player is within
 * {@link ServerRules.Rule#WANTED_NAMETAG_RANGE} blocks.
 */
@EventBusSubscriber(modid = "exfilcraft", value = Dist.CLIENT)
public final class WantedNameTagHandler {

    private WantedNameTagHandler() {}

    /**
     * LOW priority runs after normal-priority listeners, so the colour and forced visibility set
     * here are applied later than theirs.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onCanRender(RenderNameTagEvent.CanRender event) {
        if (!ServerRules.flag(ServerRules.Rule.WANTED_ENABLED)) return;
        // Only player nametags are handled here; leave everything else alone.
        if (!(event.getEntity() instanceof Player psi)) return;

        int level = levelOf(psi);
        // Players without the Wanted attachment count as level 0.
        if (level <= 0) return; // not Wanted

        LocalPlayer self = Minecraft.getInstance().player;
        // With no local player, the tag is still turned red, but nothing is forced to render.
        if (self != null && psi.getUUID().equals(self.getUUID())) {
            return; // never restyle your own nametag, e.g. in third-person
        }
        if (event.getContent() != null) {
            event.setContent(event.getContent().copy().withStyle(ChatFormatting.RED));
        }

        // Forced rendering applies only from level 2, and only while the viewer is in a raid or
        // lobby dimension. Otherwise the normal visibility decision stands.
        if (level >= 2 && self != null && (ModDimensions.isRaidLevel(self.level().dimension())
                || ModDimensions.isLobbyLevel(self.level().dimension()))) {
            double range = ServerRules.d(ServerRules.Rule.WANTED_NAMETAG_RANGE);
            // Squared distances avoid a square root; for example, a range of 32 compares against
            // 1024.
            if (self.distanceToSqr(psi) <= range * range) {
                event.setCanRender(TriState.TRUE);
            }
        }
    }

    /** Read {@link WantedStatusData#level} from {@code player}'s attachment. */
    private static int levelOf(Player player) {
        AttachmentType<WantedStatusData> type = ModAttachments.WANTED.get();
        // Checking hasData first makes a missing attachment read as 0.
        return player.hasData(type) ? player.getData(type).level : 0;
    }
}
