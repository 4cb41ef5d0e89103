package com.renrito.exfilcraft.client;

import net.minecraft.network.chat.Component;
import net.minecraft.util.TriState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.npc.villager.Villager;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;

/**
 * Client name-tag handling: shows server-synced NPC indicator text within range, hides all
 * tags during preview extraction, and keeps the custom names the mod hides on villagers and
 * the enraged golem invisible.
 */
@EventBusSubscriber(modid = "exfilcraft", value = Dist.CLIENT)
public final class NpcIndicatorRenderHandler {

    /** Nesting depth of preview extractions; while non-zero every name tag is hidden. */
    private static int previewDepth;

    private NpcIndicatorRenderHandler() {}

    /** Run a preview extraction with entity name tags forced hidden (see {@link #previewDepth}). */
    public static void suppressDuring(Runnable extraction) {
        // A depth counter rather than a flag keeps nested extractions hidden until the outermost
        // one ends. The finally block restores the count even if the extraction throws.
        previewDepth++;
        try {
            extraction.run();
        } finally {
            previewDepth--;
        }
    }

    /**
     * The indicator text wins within range; otherwise custom names the mod hides stay hidden,
     * and every other entity is left alone.
     */
    @SubscribeEvent
    public static void onCanRender(RenderNameTagEvent.CanRender event) {
        if (previewDepth > 0) {
            // Preview extraction: hide outright.
            event.setCanRender(TriState.FALSE);
            return;
        }
        String indicator = ClientNpcIndicatorState.get(event.getEntity().getId());
        // An empty indicator is treated the same as having none.
        if (indicator != null && !indicator.isEmpty()
                // Only within 48 blocks of the camera.
                && event.getEntityRenderState().distanceToCameraSq <= 48.0 * 48.0) {
            event.setContent(Component.literal(indicator));
            event.setCanRender(TriState.TRUE);
            return;
        }

        Entity entity = event.getEntity();
        // Entities with no custom name, or with a visible one, keep the default handling.
        if (!entity.hasCustomName() || entity.isCustomNameVisible()) {
            return;
        }
        // Villagers and the enraged golem carry hidden custom names that must not show.
        boolean modHiddenName =
                entity instanceof Villager
                        || (entity instanceof IronGolem
                                && "Enraged Golem".equals(entity.getCustomName().getString()));
        if (modHiddenName) {
            event.setCanRender(TriState.FALSE);
        }
    }

}
