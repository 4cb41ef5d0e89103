/*
 * Registers the portal stone's glow layer as a standalone block model, so that
 * RunicPortalStoneRenderer can fetch it by key and draw it over the stone.
 */
package com.renrito.exfilcraft.client;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.standalone.SimpleUnbakedStandaloneModel;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;

/**
 * The portal stone's lit glow layer, registered as a standalone model and drawn by
 * {@link RunicPortalStoneRenderer}.
 */
@EventBusSubscriber(modid = "exfilcraft", value = Dist.CLIENT)
public final class RunicPortalStoneGlowModel {

    private RunicPortalStoneGlowModel() {}

    /**
     * RunicPortalStoneRenderer passes this key to getStandaloneModel; if it was never registered,
     * the lookup yields null and the renderer draws no glow.
     */
    public static final StandaloneModelKey<BlockStateModel> GLOW =
            new StandaloneModelKey<>(() -> "exfilcraft:runic_portal_stone_glow");

    @SubscribeEvent
    static void onRegisterStandalone(ModelEvent.RegisterStandalone event) {
        // Binds the key to the block model file exfilcraft:block/runic_portal_stone_glow.
        event.register(GLOW, SimpleUnbakedStandaloneModel.blockStateModel(
                Identifier.fromNamespaceAndPath("exfilcraft", "block/runic_portal_stone_glow")));
    }
}
