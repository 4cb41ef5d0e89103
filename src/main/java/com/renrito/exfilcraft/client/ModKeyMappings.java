/*
 * Declares two client key mappings, M for the map and J for the quest log, under one mod category.
 * It registers them when the client fires the key-mapping registration event, with the category
 * first.
 */
package com.renrito.exfilcraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

import org.lwjgl.glfw.GLFW;

/**
 * Client keybinds, registered via {@link RegisterKeyMappingsEvent} under the
 * mod's own category.
 */
@EventBusSubscriber(modid = "exfilcraft", value = Dist.CLIENT)
public final class ModKeyMappings {
    private ModKeyMappings() {}

    public static final KeyMapping.Category CATEGORY = new KeyMapping.Category(
        Identifier.fromNamespaceAndPath("exfilcraft", "general"));
    /**
     * The first argument is the translation key for the label in the controls screen; M is only
     * the default binding.
     */
    public static final KeyMapping OPEN_MAP = new KeyMapping(
        "key.exfilcraft.map", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_M, CATEGORY);
    /**
     * Defaults to J, in the same category as the map key.
     */
    public static final KeyMapping OPEN_QUEST_LOG = new KeyMapping(
        "key.exfilcraft.quest_log", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_J, CATEGORY);

    @SubscribeEvent
    public static void onRegister(RegisterKeyMappingsEvent event) {
        event.registerCategory(CATEGORY);
        event.register(OPEN_MAP);
        event.register(OPEN_QUEST_LOG);
    }
}
