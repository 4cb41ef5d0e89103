package com.renrito.exfilcraft.client;

import java.util.Map;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.WanderingTraderRenderer;
import net.minecraft.client.renderer.entity.state.VillagerRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;

/**
 * Renders the roaming trader with a skin chosen by its custom name; names without one keep the
 * plain wandering-trader skin.
 */
public final class RoamerTraderRenderer extends WanderingTraderRenderer {

    // Skin texture of each roamer by its trader name, the key the renderer matches on.
    private static final Map<String, Identifier> SKINS = Map.of(
            "Chest Collector", skin("chest_collector"),
            "Archeologist", skin("archeologist"));

    /**
     * For example "archeologist" becomes exfilcraft:textures/entity/archeologist.png.
     */
    private static Identifier skin(String name) {
        return Identifier.fromNamespaceAndPath("exfilcraft", "textures/entity/" + name + ".png");
    }

    // Render state carrying the chosen skin across the extract/render split.
    private static final class State extends VillagerRenderState {
        /**
         * Null when the trader has no custom name or the name is not in SKINS.
         */
        Identifier skin;
    }

    public RoamerTraderRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public VillagerRenderState createRenderState() {
        // Must return State, or extractRenderState has nowhere to store the skin and the default
        // texture is used.
        return new State();
    }

    @Override
    public void extractRenderState(WanderingTrader entity, VillagerRenderState state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        if (state instanceof State s) {
            Component name = entity.getCustomName();
            // The match is on the exact full name string and is case-sensitive.
            s.skin = name == null ? null : SKINS.get(name.getString());
        }
    }

    @Override
    public Identifier getTextureLocation(VillagerRenderState state) {
        // Falls back to the wandering-trader texture when no skin was found.
        return state instanceof State s && s.skin != null ? s.skin : super.getTextureLocation(state);
    }
}
