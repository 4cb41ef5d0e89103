/*
 * Declares every custom packet the mod exchanges, in both directions, by registering each
 * payload's type id, stream codec and handler when NeoForge fires its payload registration event.
 * Client-bound payloads (playToClient) go to the client handler class, and server-bound ones
 * (playToServer) go to ServerPayloadHandlers. The payload records only carry data and their
 * codecs, so this class is the one place that ties a payload type to the code that handles it. A
 * payload type not registered here has no codec or handler from this class.
 */
package com.renrito.exfilcraft.network;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@EventBusSubscriber(modid = "exfilcraft")
public final class ModNetwork {

    /** Channel version is the mod version, or "0" when the mod container can't be found. */
    private static String channelVersion() {
        // The lookup yields an Optional container. When present, its declared version object is
        // turned into its string form, so the channel version follows the mod version with no
        // separate constant to keep in step.
        return ModList.get()
                .getModContainerById("exfilcraft")
                .map(c -> c.getModInfo().getVersion().toString())
                .orElse("0");
    }

    /**
     * Only static registration code lives here, so the private constructor keeps the class from
     * being instantiated.
     */
    private ModNetwork() {}

    /**
     * NeoForge calls this with the registration event. Every payload this mod registers is added
     * inside this one call through the event's registrar.
     */
    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        // All payloads below share this one registrar and its single version string. If client and
        // server compute different strings, the channel versions do not match when the connection
        // is negotiated.
        PayloadRegistrar r = event.registrar(channelVersion());

        // Server-bound registration: when a client sends this payload, the codec decodes it on the
        // server and the method reference receives the payload plus its context.
        r.playToServer(
                DeployRequestPayload.TYPE,
                DeployRequestPayload.STREAM_CODEC,
                ServerPayloadHandlers::onDeployRequest);

        r.playToServer(
                RequestMapDataPayload.TYPE,
                RequestMapDataPayload.STREAM_CODEC,
                ServerPayloadHandlers::onRequestMapData);

        r.playToServer(
                PlaceMarkerPayload.TYPE,
                PlaceMarkerPayload.STREAM_CODEC,
                ServerPayloadHandlers::onPlaceMarker);

        r.playToServer(
                AfkClientPrefPayload.TYPE,
                AfkClientPrefPayload.STREAM_CODEC,
                ServerPayloadHandlers::onAfkClientPref);

        r.playToServer(
                CreativeExtraSlotPayload.TYPE,
                CreativeExtraSlotPayload.STREAM_CODEC,
                ServerPayloadHandlers::onCreativeExtraSlot);

        // Client-bound handlers are wrapped in lambdas instead of method references. A lambda body
        // that names ClientPayloadHandlers resolves that class only when a payload actually
        // arrives, not while register runs; a method reference would resolve it during
        // registration on every side.
        r.playToClient(
                RaidHudPayload.TYPE,
                RaidHudPayload.STREAM_CODEC,
                (payload, ctx) -> com.renrito.exfilcraft.client.ClientPayloadHandlers.onRaidHud(payload, ctx));

        r.playToClient(
                RaidSummaryPayload.TYPE,
                RaidSummaryPayload.STREAM_CODEC,
                (payload, ctx) -> com.renrito.exfilcraft.client.ClientPayloadHandlers.onRaidSummary(payload, ctx));

        r.playToClient(
                RaidCountdownPayload.TYPE,
                RaidCountdownPayload.STREAM_CODEC,
                (payload, ctx) -> com.renrito.exfilcraft.client.ClientPayloadHandlers.onRaidCountdown(payload, ctx));

        r.playToClient(
                NoiseSilencePayload.TYPE,
                NoiseSilencePayload.STREAM_CODEC,
                (payload, ctx) -> com.renrito.exfilcraft.client.ClientPayloadHandlers.onNoiseSilence(payload, ctx));

        r.playToClient(
                SandstormPayload.TYPE,
                SandstormPayload.STREAM_CODEC,
                (payload, ctx) -> com.renrito.exfilcraft.client.ClientPayloadHandlers.onSandstorm(payload, ctx));

        r.playToClient(
                TargetStandHitPayload.TYPE,
                TargetStandHitPayload.STREAM_CODEC,
                (payload, ctx) -> com.renrito.exfilcraft.client.ClientPayloadHandlers.onTargetStandHit(payload, ctx));

        r.playToClient(
                SquadMatesPayload.TYPE,
                SquadMatesPayload.STREAM_CODEC,
                (payload, ctx) -> com.renrito.exfilcraft.client.ClientPayloadHandlers.onSquadMates(payload, ctx));

        r.playToClient(
                SquadReadyHudPayload.TYPE,
                SquadReadyHudPayload.STREAM_CODEC,
                (payload, ctx) -> com.renrito.exfilcraft.client.ClientPayloadHandlers.onSquadReadyHud(payload, ctx));

        r.playToClient(
                RaidLocatorPayload.TYPE,
                RaidLocatorPayload.STREAM_CODEC,
                (payload, ctx) -> com.renrito.exfilcraft.client.ClientPayloadHandlers.onRaidLocator(payload, ctx));

        r.playToClient(
                RaidSnapshotPayload.TYPE,
                RaidSnapshotPayload.STREAM_CODEC,
                (payload, ctx) -> com.renrito.exfilcraft.client.ClientPayloadHandlers.onRaidSnapshot(payload, ctx));

        // Terrain and explored-area data each use a server-bound request type and a separate
        // client-bound data type. Each half is registered on its own, with its own id and codec,
        // and neither shares a codec with the other.
        r.playToServer(
                RequestTerrainPayload.TYPE,
                RequestTerrainPayload.STREAM_CODEC,
                ServerPayloadHandlers::onRequestTerrain);

        r.playToClient(
                RaidTerrainPayload.TYPE,
                RaidTerrainPayload.STREAM_CODEC,
                (payload, ctx) -> com.renrito.exfilcraft.client.ClientPayloadHandlers.onRaidTerrain(payload, ctx));

        r.playToServer(
                RequestExploredPayload.TYPE,
                RequestExploredPayload.STREAM_CODEC,
                ServerPayloadHandlers::onRequestExplored);

        r.playToClient(
                RaidExploredPayload.TYPE,
                RaidExploredPayload.STREAM_CODEC,
                (payload, ctx) -> com.renrito.exfilcraft.client.ClientPayloadHandlers.onRaidExplored(payload, ctx));

        // Registration order carries no meaning. The request here and MapListPayload, registered
        // further down, are linked only through what their handlers do, not through their position
        // in this method.
        r.playToServer(
                RequestMapListPayload.TYPE,
                RequestMapListPayload.STREAM_CODEC,
                ServerPayloadHandlers::onRequestMapList);

        r.playToServer(
                RequestResidentGearPayload.TYPE,
                RequestResidentGearPayload.STREAM_CODEC,
                ServerPayloadHandlers::onRequestResidentGear);

        r.playToServer(
                OpenResidentEquipmentPayload.TYPE,
                OpenResidentEquipmentPayload.STREAM_CODEC,
                ServerPayloadHandlers::onOpenResidentEquipment);

        r.playToClient(
                ResidentGearPayload.TYPE,
                ResidentGearPayload.STREAM_CODEC,
                (payload, ctx) -> com.renrito.exfilcraft.client.ClientPayloadHandlers.onResidentGear(payload, ctx));

        r.playToClient(
                LocationTitlePayload.TYPE,
                LocationTitlePayload.STREAM_CODEC,
                (payload, ctx) -> com.renrito.exfilcraft.client.ClientPayloadHandlers.onLocationTitle(payload, ctx));

        r.playToClient(
                MapListPayload.TYPE,
                MapListPayload.STREAM_CODEC,
                (payload, ctx) -> com.renrito.exfilcraft.client.ClientPayloadHandlers.onMapList(payload, ctx));

        // Plot shop traffic uses three server-bound types (data request, purchase, close) and two
        // client-bound types (open, data). Each needs its own registration because every type id
        // maps to exactly one codec and one handler direction.
        r.playToServer(
                RequestPlotShopDataPayload.TYPE,
                RequestPlotShopDataPayload.STREAM_CODEC,
                ServerPayloadHandlers::onRequestPlotShopData);

        r.playToServer(
                PlotPurchasePayload.TYPE,
                PlotPurchasePayload.STREAM_CODEC,
                ServerPayloadHandlers::onPlotPurchase);

        r.playToServer(
                ClosePlotShopPayload.TYPE,
                ClosePlotShopPayload.STREAM_CODEC,
                ServerPayloadHandlers::onClosePlotShop);

        r.playToClient(
                OpenPlotShopPayload.TYPE,
                OpenPlotShopPayload.STREAM_CODEC,
                (payload, ctx) -> com.renrito.exfilcraft.client.ClientPayloadHandlers.onOpenPlotShop(payload, ctx));

        r.playToClient(
                PlotShopDataPayload.TYPE,
                PlotShopDataPayload.STREAM_CODEC,
                (payload, ctx) -> com.renrito.exfilcraft.client.ClientPayloadHandlers.onPlotShopData(payload, ctx));

        r.playToServer(
                NpcDialogActionPayload.TYPE,
                NpcDialogActionPayload.STREAM_CODEC,
                ServerPayloadHandlers::onNpcDialogAction);

        r.playToClient(
                OpenNpcDialogPayload.TYPE,
                OpenNpcDialogPayload.STREAM_CODEC,
                (payload, ctx) -> com.renrito.exfilcraft.client.ClientPayloadHandlers.onOpenNpcDialog(payload, ctx));

        // From here on the same calls are written on fewer lines. The argument order is still type
        // id, stream codec, then handler.
        r.playToClient(NpcIndicatorsPayload.TYPE, NpcIndicatorsPayload.STREAM_CODEC,
                (payload, ctx) -> com.renrito.exfilcraft.client.ClientPayloadHandlers.onNpcIndicators(payload, ctx));

        r.playToServer(RequestQuestLogPayload.TYPE, RequestQuestLogPayload.STREAM_CODEC,
                ServerPayloadHandlers::onRequestQuestLog);

        r.playToServer(ToggleQuestPinPayload.TYPE, ToggleQuestPinPayload.STREAM_CODEC,
                ServerPayloadHandlers::onToggleQuestPin);

        r.playToServer(AbandonQuestPayload.TYPE, AbandonQuestPayload.STREAM_CODEC,
                ServerPayloadHandlers::onAbandonQuest);

        r.playToClient(QuestLogPayload.TYPE, QuestLogPayload.STREAM_CODEC,
                (payload, ctx) -> com.renrito.exfilcraft.client.ClientPayloadHandlers.onQuestLog(payload, ctx));

        r.playToClient(BountyStatePayload.TYPE, BountyStatePayload.STREAM_CODEC,
                (payload, ctx) -> com.renrito.exfilcraft.client.ClientPayloadHandlers.onBountyState(payload, ctx));

        r.playToClient(AfkStatusPayload.TYPE, AfkStatusPayload.STREAM_CODEC,
                (payload, ctx) -> com.renrito.exfilcraft.client.ClientPayloadHandlers.onAfkStatus(payload, ctx));

        r.playToClient(ServerRulesPayload.TYPE, ServerRulesPayload.STREAM_CODEC,
                (payload, ctx) -> com.renrito.exfilcraft.client.ClientPayloadHandlers.onServerRules(payload, ctx));

        r.playToClient(WantedContractInfoPayload.TYPE, WantedContractInfoPayload.STREAM_CODEC,
                (payload, ctx) -> com.renrito.exfilcraft.client.ClientPayloadHandlers.onWantedContractInfo(payload, ctx));

        r.playToClient(RaidBorderRulesPayload.TYPE, RaidBorderRulesPayload.STREAM_CODEC,
                (payload, ctx) -> com.renrito.exfilcraft.client.ClientPayloadHandlers.onRaidBorderRules(payload, ctx));

        r.playToClient(TraitRollsPayload.TYPE, TraitRollsPayload.STREAM_CODEC,
                (payload, ctx) -> com.renrito.exfilcraft.client.ClientPayloadHandlers.onTraitRolls(payload, ctx));

        r.playToClient(RaidAtlasPayload.TYPE, RaidAtlasPayload.STREAM_CODEC,
                (payload, ctx) -> com.renrito.exfilcraft.client.ClientPayloadHandlers.onRaidAtlas(payload, ctx));

        // The atlas display data request is server-bound, while its data payload and
        // RaidAtlasPayload are registered separately as client-bound types.
        r.playToServer(
                AtlasDisplayDataRequestPayload.TYPE,
                AtlasDisplayDataRequestPayload.STREAM_CODEC,
                ServerPayloadHandlers::onAtlasDisplayDataRequest);

        r.playToClient(
                AtlasDisplayDataPayload.TYPE,
                AtlasDisplayDataPayload.STREAM_CODEC,
                (payload, ctx) -> com.renrito.exfilcraft.client.ClientPayloadHandlers.onAtlasDisplayData(payload, ctx));

        r.playToClient(
                OpenPlotVillagerMenuPayload.TYPE,
                OpenPlotVillagerMenuPayload.STREAM_CODEC,
                (payload, ctx) -> com.renrito.exfilcraft.client.ClientPayloadHandlers.onOpenPlotVillagerMenu(payload, ctx));

        r.playToServer(
                EvictPlotVillagerPayload.TYPE,
                EvictPlotVillagerPayload.STREAM_CODEC,
                ServerPayloadHandlers::onEvictPlotVillager);

        // The next three resident and plot-villager open requests are server-bound only; no
        // client-bound payload with these ids is registered.
        r.playToServer(OpenResidentQuestPayload.TYPE, OpenResidentQuestPayload.STREAM_CODEC,
                ServerPayloadHandlers::onOpenResidentQuest);
        r.playToServer(OpenResidentMenuPayload.TYPE, OpenResidentMenuPayload.STREAM_CODEC,
                ServerPayloadHandlers::onOpenResidentMenu);
        r.playToServer(OpenPlotVillagerEquipmentPayload.TYPE, OpenPlotVillagerEquipmentPayload.STREAM_CODEC,
                ServerPayloadHandlers::onOpenPlotVillagerEquipment);
        r.playToClient(ResidentNoticePayload.TYPE, ResidentNoticePayload.STREAM_CODEC,
                (payload, ctx) -> com.renrito.exfilcraft.client.ClientPayloadHandlers.onResidentNotice(payload, ctx));

        r.playToServer(ToggleResidentSquadPayload.TYPE, ToggleResidentSquadPayload.STREAM_CODEC,
                ServerPayloadHandlers::onToggleResidentSquad);
        r.playToClient(SquadResidentCountPayload.TYPE, SquadResidentCountPayload.STREAM_CODEC,
                (payload, ctx) -> com.renrito.exfilcraft.client.ClientPayloadHandlers.onSquadResidentCount(payload, ctx));

        r.playToServer(RequestAuctionDataPayload.TYPE, RequestAuctionDataPayload.STREAM_CODEC,
                ServerPayloadHandlers::onRequestAuctionData);
        r.playToServer(AuctionActionPayload.TYPE, AuctionActionPayload.STREAM_CODEC,
                ServerPayloadHandlers::onAuctionAction);
        r.playToClient(OpenAuctionPayload.TYPE, OpenAuctionPayload.STREAM_CODEC,
                (payload, ctx) -> com.renrito.exfilcraft.client.ClientPayloadHandlers.onOpenAuction(payload, ctx));
        r.playToClient(AuctionDataPayload.TYPE, AuctionDataPayload.STREAM_CODEC,
                (payload, ctx) -> com.renrito.exfilcraft.client.ClientPayloadHandlers.onAuctionData(payload, ctx));

        // The saw recipe list is registered only toward the client, and no server-bound
        // counterpart is registered in this method.
        r.playToClient(SawRecipeListPayload.TYPE, SawRecipeListPayload.STREAM_CODEC,
                (payload, ctx) -> com.renrito.exfilcraft.client.ClientPayloadHandlers.onSawRecipeList(payload, ctx));
    }
}
