package com.renrito.exfilcraft.data.json;

import net.neoforged.fml.common.EventBusSubscriber;

/**
 * Wires every ExfilCraft JSON config into the data-pack reload so datapacks
 * can supply or override its entries.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class ModDataReload {
    /**
     * Holds only static wiring and must not be instantiated.
     */
    private ModDataReload() {}

    /** Identifier in the exfilcraft namespace, used for listener ids and entry lookups. */
    public static net.minecraft.resources.Identifier listenerId(String folder) {
        // Serves as both listener id and entry key, e.g. listenerId("shop") gives exfilcraft:shop.
        // A job name must be a valid identifier path.
        return net.minecraft.resources.Identifier.fromNamespaceAndPath("exfilcraft", folder);
    }

    /** Every JSON-backed loader, captured so the event can hand each the registries. */
    private static final java.util.List<JsonOverlayLoader<?>> ALL = java.util.List.of(
            ShopItem.LOADER, BunkerBossTier.LOADER, ZoneLootTier.LOADER,
            StarterItem.LOADER, EndReward.LOADER, AirDropTier.LOADER,
            com.renrito.exfilcraft.data.json.LobbyTradeSet.LOADER,
            com.renrito.exfilcraft.quest.QuestDefinitions.LOADER,
            com.renrito.exfilcraft.quest.ActorDef.LOADER,
            com.renrito.exfilcraft.quest.NpcSpawnDef.LOADER,
            com.renrito.exfilcraft.schematic.roll.TraitCondition.LOADER,
            com.renrito.exfilcraft.schematic.roll.TraitStat.LOADER,
            com.renrito.exfilcraft.loot.GearRankDef.LOADER);

    @net.neoforged.bus.api.SubscribeEvent
    public static void onAddReloadListeners(net.neoforged.neoforge.event.AddServerReloadListenersEvent event) {
        // Give every loader the registry lookup first so registry-aware codecs
        // can parse in prepare(), then register.
        var registries = event.getServerResources().getRegistryLookup();
        // Set the registries before adding the listeners so each loader holds them by its first
        // prepare(). A loader added below but left out of ALL would parse with plain JSON ops, so
        // keep the two lists in step.
        for (JsonOverlayLoader<?> l : ALL) l.withRegistries(registries);
        // Each listener id below must stay unique. Where the folder is shown, it matches the
        // loader's own folder.
        event.addListener(listenerId("shop"), ShopItem.LOADER);
        event.addListener(listenerId("bunker_bosses"), BunkerBossTier.LOADER);
        event.addListener(listenerId("zone_loot"), ZoneLootTier.LOADER);
        event.addListener(listenerId("starter_kit"), StarterItem.LOADER);
        event.addListener(listenerId("end_reward"), EndReward.LOADER);
        event.addListener(listenerId("air_drops"), AirDropTier.LOADER);
        event.addListener(listenerId("lobby_trades"), com.renrito.exfilcraft.data.json.LobbyTradeSet.LOADER);
        event.addListener(listenerId("quests"), com.renrito.exfilcraft.quest.QuestDefinitions.LOADER);
        event.addListener(listenerId("quest_actors"), com.renrito.exfilcraft.quest.ActorDef.LOADER);
        event.addListener(listenerId("quest_npcs"), com.renrito.exfilcraft.quest.NpcSpawnDef.LOADER);
        event.addListener(listenerId("trait_conditions"), com.renrito.exfilcraft.schematic.roll.TraitCondition.LOADER);
        event.addListener(listenerId("trait_stats"), com.renrito.exfilcraft.schematic.roll.TraitStat.LOADER);
        event.addListener(listenerId("gear_ranks"), com.renrito.exfilcraft.loot.GearRankDef.LOADER);
    }
}
