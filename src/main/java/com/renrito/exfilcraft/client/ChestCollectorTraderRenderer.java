/*
 * Swaps the wandering-trader texture for a mod skin, but only on traders whose custom name is
 * exactly "Chest Collector". The renderer hands the game its own render-state subclass. Each frame
 * it sets a flag on that state after the parent copies the usual villager fields, and the texture
 * lookup later reads that flag.
 */
package com.renrito.exfilcraft.client;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.WanderingTraderRenderer;
import net.minecraft.client.renderer.entity.state.VillagerRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;

/**
 * Renders the custom "Chest Collector" wandering trader with its own skin
 * instead of the default wandering-trader skin. Detected via custom name so
 * it won't affect any other wandering traders.
 */
public final class ChestCollectorTraderRenderer extends WanderingTraderRenderer {

    private static final Identifier CARTOGRAPHER_SKIN =
        Identifier.fromNamespaceAndPath("exfilcraft", "textures/entity/chest_collector.png");

    /**
     * Extra per-frame state; the flag is recomputed on every extract, so a renamed trader switches
     * skin on the next frame.
     */
    private static final class State extends VillagerRenderState {
        boolean chestCollector;
    }

    public ChestCollectorTraderRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public VillagerRenderState createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(WanderingTrader entity, VillagerRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        if (state instanceof State s) {
            Component name = entity.getCustomName();
            // Case-sensitive match on the plain text of the name; unnamed traders get false.
            s.chestCollector = name != null && "Chest Collector".equals(name.getString());
        }
    }

    @Override
    public Identifier getTextureLocation(VillagerRenderState state) {
        // States not created by this renderer fail the instanceof check and keep the parent's
        // texture.
        return state instanceof State s && s.chestCollector ? CARTOGRAPHER_SKIN : super.getTextureLocation(state);
    }
}
