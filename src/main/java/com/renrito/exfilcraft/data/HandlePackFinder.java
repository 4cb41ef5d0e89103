package com.renrito.exfilcraft.data;

import com.renrito.exfilcraft.ExfilCraft;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddPackFindersEvent;

/**
 * Registers the bundled Handle datapack as an always-active built-in server data pack on the
 * {@code TOP} layer, so it loads after NeoForge's recipe overrides.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class HandlePackFinder {
    private HandlePackFinder() {
    }

    private static final Identifier PACK =
            Identifier.fromNamespaceAndPath("exfilcraft", "handle_pack");

    @SubscribeEvent
    public static void onAddPackFinders(AddPackFindersEvent event) {
        // The event fires for each pack type; only server data should get this pack.
        if (event.getPackType() != PackType.SERVER_DATA) {
            return;
        }
        // TOP places it above the other packs so its files win any conflict; required keeps it
        // from being disabled.
        event.addPackFinders(
                PACK,
                PackType.SERVER_DATA,
                Component.literal("ExfilCraft: Handles"),
                PackSource.BUILT_IN,
                true /*required: always loaded*/,
                Pack.Position.TOP);
        ExfilCraft.LOGGER.info("Registered the Handle datapack above NeoForge's recipe overrides");
    }
}
