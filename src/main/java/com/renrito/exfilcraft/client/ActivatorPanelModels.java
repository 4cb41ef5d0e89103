/*
 * Sets up sixteen client-only standalone block-state models for the extraction activator panel:
 * six lit face layers, six off-state face layers and four node layers for the side faces. Each
 * part is set up in two places, a public key created by key(name) and a register call that loads a
 * model with the same suffix. For example, "north_off" yields the key
 * exfilcraft:extraction_activator_north_off and the model
 * exfilcraft:block/extraction_activator_north_off. The registration runs once, when the client
 * fires ModelEvent.RegisterStandalone.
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
 * Registers the extraction activator panel models as standalone models, one per face and state.
 */
@EventBusSubscriber(modid = "exfilcraft", value = Dist.CLIENT)
public final class ActivatorPanelModels {

    /**
     * Only static keys and the event handler live here, so no instance is made.
     */
    private ActivatorPanelModels() {}

    /** The lit face layers. */
    public static final StandaloneModelKey<BlockStateModel> NORTH = key("north");
    public static final StandaloneModelKey<BlockStateModel> SOUTH = key("south");
    public static final StandaloneModelKey<BlockStateModel> EAST = key("east");
    public static final StandaloneModelKey<BlockStateModel> WEST = key("west");
    public static final StandaloneModelKey<BlockStateModel> TOP = key("top");
    /**
     * Lit layers cover all six faces, top and bottom included; the node layers below cover only
     * the four sides.
     */
    public static final StandaloneModelKey<BlockStateModel> BOTTOM = key("bottom");

    /** The off-state face layers. */
    public static final StandaloneModelKey<BlockStateModel> NORTH_OFF = key("north_off");
    public static final StandaloneModelKey<BlockStateModel> SOUTH_OFF = key("south_off");
    public static final StandaloneModelKey<BlockStateModel> EAST_OFF = key("east_off");
    public static final StandaloneModelKey<BlockStateModel> WEST_OFF = key("west_off");
    public static final StandaloneModelKey<BlockStateModel> TOP_OFF = key("top_off");
    public static final StandaloneModelKey<BlockStateModel> BOTTOM_OFF = key("bottom_off");

    /** The node layers of the four side panels. */
    public static final StandaloneModelKey<BlockStateModel> NORTH_NODES = key("north_nodes");
    public static final StandaloneModelKey<BlockStateModel> SOUTH_NODES = key("south_nodes");
    public static final StandaloneModelKey<BlockStateModel> EAST_NODES = key("east_nodes");
    /**
     * No top or bottom node layer exists, so code that picks a node key by direction has only
     * these four.
     */
    public static final StandaloneModelKey<BlockStateModel> WEST_NODES = key("west_nodes");

    /** One model key per panel part, named {@code exfilcraft:extraction_activator_<name>}. */
    private static StandaloneModelKey<BlockStateModel> key(String name) {
        // The supplied name labels the key; the lambda keeps the suffix and builds the string each
        // time it is asked.
        return new StandaloneModelKey<>(() -> "exfilcraft:extraction_activator_" + name);
    }

    /**
     * Runs only on the client, because the subscriber is limited to Dist.CLIENT.
     */
    @SubscribeEvent
    static void onRegisterStandalone(ModelEvent.RegisterStandalone event) {
        // Each suffix passed here has to match the one its field gave to key(), or the key's name
        // and its loaded model no longer refer to the same part.
        register(event, NORTH, "north");
        register(event, SOUTH, "south");
        register(event, EAST, "east");
        register(event, WEST, "west");
        register(event, TOP, "top");
        register(event, BOTTOM, "bottom");
        register(event, NORTH_OFF, "north_off");
        register(event, SOUTH_OFF, "south_off");
        register(event, EAST_OFF, "east_off");
        register(event, WEST_OFF, "west_off");
        register(event, TOP_OFF, "top_off");
        register(event, BOTTOM_OFF, "bottom_off");
        // Four node registrations match the four node keys; a new key does nothing until a line is
        // added here too.
        register(event, NORTH_NODES, "north_nodes");
        register(event, SOUTH_NODES, "south_nodes");
        register(event, EAST_NODES, "east_nodes");
        register(event, WEST_NODES, "west_nodes");
    }

    private static void register(ModelEvent.RegisterStandalone event, StandaloneModelKey<BlockStateModel> key, String name) {
        // A path under block/ resolves to the model JSON at
        // models/block/extraction_activator_<name>.json in the exfilcraft assets.
        event.register(key, SimpleUnbakedStandaloneModel.blockStateModel(
                Identifier.fromNamespaceAndPath("exfilcraft", "block/extraction_activator_" + name)));
    }
}
