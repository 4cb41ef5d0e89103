package com.renrito.exfilcraft.network;
import com.renrito.exfilcraft.auction.AuctionManager;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.config.ServerRules;
import com.renrito.exfilcraft.data.PlayerHomeData;
import com.renrito.exfilcraft.dimension.PlotResidents;
import com.renrito.exfilcraft.dimension.TraderController;
import com.renrito.exfilcraft.entity.AtlasDisplayEntity;
import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.events.TraderInteractionHandler;
import com.renrito.exfilcraft.lobby.LobbyTalk;
import com.renrito.exfilcraft.quest.QuestActors;
import com.renrito.exfilcraft.raid.ChestCollectorManager;
import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.raid.RaidManager;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModItems;
import com.renrito.exfilcraft.villager.PlotVillagerEquipmentContainer;
import com.renrito.exfilcraft.villager.PlotVillagerEquipmentMenu;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jspecify.annotations.Nullable;

/**
 * Server-side handlers for client payloads. Each one defers its work with enqueueWork, so the
 * static sets below are only touched from those queued tasks.
 */
public final class ServerPayloadHandlers {

    /** Players viewing the faction shop. */
    private static final Set<java.util.UUID> FACTION_SHOP = new HashSet<>();

    /** Players with the plot shop screen open. */
    private static final Set<java.util.UUID> SHOP_OPEN = new HashSet<>();

    /** Where a player's plot shop is being browsed. */
    private record PlotCtx(ServerLevel home, java.util.UUID ownerUuid, ServerPlayer owner,
                           PlayerHomeData ownerData, boolean isOwner, boolean canExpand) {}

    public static void onAuctionAction(AuctionActionPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Requests whose sender is not a ServerPlayer are ignored.
            if (!(context.player() instanceof ServerPlayer player)) return;
            AuctionManager.handle(player, payload);
        });
    }

    public static void onRequestMapData(RequestMapDataPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            // Map data is only answered from a server raid level that has a live raid.
            if (!(player.level() instanceof ServerLevel raid)) return;
            if (!ModDimensions.isRaidLevel(raid.dimension())) return;
            // No live raid, no map data.
            if (!RaidData.get(raid).active()) return;
            // The snapshot is built for this player, so only the requester receives it.
            PacketDistributor.sendToPlayer(player, RaidManager.snapshotFor(raid, player));
        });
    }

    public static void onPlaceMarker(PlaceMarkerPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer sp)) return;
            if (!ModDimensions.isRaidLevel(sp.level().dimension())) return;
            if (payload.set()) {
                // When the compass rule is off, every player counts as having one.
                boolean hasCompass = !ServerRules.flag(ServerRules.Rule.RAID_COMPASS_REQUIRED)
                        || com.renrito.exfilcraft.util.InventoryUtil.playerHasItem(
                                sp, ModItems.RAID_COMPASS.get());
                if (!hasCompass) {
                    sp.sendSystemMessage(net.minecraft.network.chat.Component.literal(
                            "You need a Raid Compass to place markers."), true);
                    return;
                }
                RaidManager.setMarker(sp, payload.x(), payload.y(), payload.z(), payload.track());
            } else {
                // Clearing a marker needs no compass.
                RaidManager.clearMarker(sp.getUUID());
            }
        });
    }

    public static void onRequestTerrain(RequestTerrainPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            if (!(player.level() instanceof ServerLevel raid)) return;
            if (!ModDimensions.isRaidLevel(raid.dimension())) return;
            // Same as onRequestMapData: no live raid, no terrain.
            if (!RaidData.get(raid).active()) return;
            // When the Raid Map is required, no terrain is sent to a player without one.
            boolean hasMap = !ExfilCraftConfig.RAID_MAP_REQUIRED.get()
                    || com.renrito.exfilcraft.util.InventoryUtil.playerHasItem(
                            player, ModItems.RAID_MAP.get());
            if (!hasMap) return;
            RaidTerrainPayload out = RaidManager.terrainFor(raid);
            // terrainFor can return null, and then nothing is sent.
            if (out != null) PacketDistributor.sendToPlayer(player, out);
        });
    }

    public static void onRequestExplored(RequestExploredPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            if (!(player.level() instanceof ServerLevel raid)) return;
            // Explored chunks use the overworld-content test rather than isRaidLevel.
            if (!RaidManager.isOverworldContentLevel(raid)) return;
            if (!RaidData.get(raid).active()) return;
            boolean hasMap = !ExfilCraftConfig.RAID_MAP_REQUIRED.get()
                    || com.renrito.exfilcraft.util.InventoryUtil.playerHasItem(player, ModItems.RAID_MAP.get());
            if (!hasMap) return;
            int[] origin = RaidManager.effectiveOrigin(raid);
            // Clamped to at least 1, so a map size of 0 or 1 still yields a one-block half-width
            // rather than zero.
            int half = Math.max(1, RaidManager.mapForLevelPublic(raid).mapSize() / 2);
            // Block coordinates become chunk coordinates by an arithmetic shift, which floors for
            // negatives too. For example, origin x 100 and map size 256 give half 128, so cxLo =
            // -28 >> 4 = -2 and cxHi = 228 >> 4 = 14.
            int cxLo = (origin[0] - half) >> 4, cxHi = (origin[0] + half) >> 4;
            int czLo = (origin[1] - half) >> 4, czHi = (origin[1] + half) >> 4;
            // The chart is the player's own explored set, keyed by packed chunk positions.
            var chart = com.renrito.exfilcraft.data.ExplorationAtlasData
                    .get(raid.getServer()).snapshot(player.getUUID());
            java.util.List<Long> chunks = new java.util.ArrayList<>();
            for (var it = chart.keySet().iterator(); it.hasNext(); ) {
                long packed = it.next();
                int cx = net.minecraft.world.level.ChunkPos.getX(packed);
                int cz = net.minecraft.world.level.ChunkPos.getZ(packed);
                // Inclusive bounds on both axes. Explored chunks outside the map's square around
                // the effective origin are left out of the payload.
                if (cx >= cxLo && cx <= cxHi && cz >= czLo && cz <= czHi) chunks.add(packed);
            }
            PacketDistributor.sendToPlayer(player, new RaidExploredPayload(chunks));
        });
    }

    public static void onAtlasDisplayDataRequest(AtlasDisplayDataRequestPayload payload,
                                                 IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            if (!(player.level() instanceof ServerLevel level)) return;
            // An unknown id gives null here, which the instanceof check below rejects.
            Entity entity = level.getEntity(payload.entityId());
            if (entity instanceof AtlasDisplayEntity atlas) {
                AtlasDisplayEntity.sendAtlas(level, player, atlas, false);
            }
        });
    }

    public static void onRequestMapList(RequestMapListPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            MinecraftServer server = player.level().getServer();
            // Without a server no list is sent at all.
            if (server == null) return;
            java.util.List<MapListPayload.Entry> entries = new java.util.ArrayList<>();
            for (com.renrito.exfilcraft.raid.RaidMap map : com.renrito.exfilcraft.raid.RaidMapRegistry.all()) {
                ServerLevel raid = server.getLevel(ModDimensions.raidLevelKey(map.id()));
                // Defaults for a map whose level is not loaded: open, nobody inside, full
                // duration.
                int phase = com.renrito.exfilcraft.raid.RaidPhase.OPEN.ordinal();
                int players = 0;
                int remaining = map.durationTicks();
                if (raid != null) {
                    RaidData d = RaidData.get(raid);
                    phase = d.phase().ordinal();
                    // Clamped so a raid that has run past its duration shows zero, never a
                    // negative time.
                    remaining = Math.max(0, map.durationTicks() - d.elapsedTicks());
                    for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                        // Counted by level identity, so only players currently inside this raid
                        // level count.
                        if (p.level() == raid) players++;
                    }
                } else if (RaidManager.isResetting(map.id())) {
                    // No level loaded while the map is resetting.
                    phase = com.renrito.exfilcraft.raid.RaidPhase.RESETTING.ordinal();
                }
                // Maps without a key item have a null keyItem.
                net.minecraft.world.item.Item key = map.keyItem() != null ? map.keyItem().get() : null;
                String keyItemId = key != null
                        ? net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(key).toString()
                        // Keyless map with a sigil cost: the sigil is listed as its key.
                        : (map.sigilCost() > 0
                                ? net.minecraft.core.registries.BuiltInRegistries.ITEM
                                        .getKey(ModItems.REBIRTH_SIGIL.get()).toString()
                                : "");
                // One key for a keyed map, otherwise the sigil cost.
                int keyCost = key != null ? 1 : map.sigilCost();
                // Keyless maps still pass through mayEnter, so a missing key is not the only
                // reason this can be false.
                boolean playerHasKey = (key == null || com.renrito.exfilcraft.item.KeyRing.playerHas(player, key))
                        && mayEnter(player, map);
                String lockNote = lockNote(player, map);
                int cooldownSeconds = com.renrito.exfilcraft.raid.RaidManager
                        .reentryCooldownRemaining(player, map.id());
                String stage = com.renrito.exfilcraft.raid.BuildTimer.stageLabel(map.id());
                entries.add(new MapListPayload.Entry(
                        map.id(), map.displayName(), phase, players, remaining, keyItemId, playerHasKey,
                        cooldownSeconds, dimensionDescription(map.id()), stage, eventsNote(player, map.id()),
                        keyCost, lockNote));
            }
            // Lobby entry: always open, needs no key, listed first.
            int lobbyPlayers = 0;
            // An unloaded lobby reports zero players.
            ServerLevel lobby = server.getLevel(ModDimensions.lobbyLevelKey());
            if (lobby != null) {
                for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                    if (p.level() == lobby) lobbyPlayers++;
                }
            }
            // Inserted at index 0 after the loop, so the lobby comes before every raid map
            // whatever order the registry yields.
            entries.add(0, new MapListPayload.Entry(
                    "lobby", "The Market", com.renrito.exfilcraft.raid.RaidPhase.OPEN.ordinal(),
                    lobbyPlayers, 0, "", true, 0, dimensionDescription("lobby"), "", "", 0, ""));
            PacketDistributor.sendToPlayer(player,
                    new MapListPayload(entries,
                            com.renrito.exfilcraft.item.Contract.scan(player).count() > 1,
                            mobCapNote(player)));
        });
    }

    /**
     * The notice shown when the player leads or rides more mobs than may deploy with them.
     * Empty when they fit under the cap.
     */
    private static String mobCapNote(ServerPlayer player) {
        int cap = ExfilCraftConfig.MAX_DEPLOY_MOBS.get();
        int bringing = com.renrito.exfilcraft.pet.PetTravel.gatherLeashedOrRidden(player).size();
        // Bringing exactly the cap is allowed. With a cap of 0 and no mobs the note is still
        // empty.
        if (bringing <= cap) return "";
        if (cap == 0) return "No mobs can deploy with you on this server."
                + " Unleash them and dismount to deploy.";
        // For example, a cap of 2 and 5 mobs asks the player to drop 3.
        return "You're bringing " + bringing + " mobs and only " + cap
                + " can deploy with you. Unleash or dismount " + (bringing - cap)
                + " of them to deploy.";
    }

    public static void onRequestPlotShopData(RequestPlotShopDataPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            // Marked open before the data is sent. The mark is removed again only by
            // onClosePlotShop.
            SHOP_OPEN.add(player.getUUID());
            sendShopData(player);
        });
    }

    /** The client toggled the auto-AFK opt-in. Turning it off ends an automatically set away state. */
    public static void onAfkClientPref(AfkClientPrefPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            com.renrito.exfilcraft.data.AfkSettingsData s =
                    com.renrito.exfilcraft.registry.ModAttachments.getAfkSettings(player);
            s.autoAwayOptIn = payload.autoAfkEnabled();
            // Only an away state that was set automatically is cleared. An away state the player
            // turned on by hand stays on.
            if (!s.autoAwayOptIn && s.enabled && s.autoSet) {
                s.enabled = false;
                s.autoSet = false;
            }
            // Writes the edited settings back to the player's attachment.
            player.setData(com.renrito.exfilcraft.registry.ModAttachments.AFK_SETTINGS.get(), s);
        });
    }

    public static void onClosePlotShop(ClosePlotShopPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            // Both shop sets are cleared whichever one the player was in; removing an absent UUID
            // does nothing.
            FACTION_SHOP.remove(player.getUUID());
            SHOP_OPEN.remove(player.getUUID());
            // Closing the shop ends every trader conversation the player held.
            TraderController.stopTalking(player.getUUID());
            com.renrito.exfilcraft.raid.RaidVillagerWander.stopTalking(player.getUUID());
            LobbyTalk.stopTalking(player.getUUID());
            ChestCollectorManager.stopTradingWith(player);
        });
    }

    /** Resolves the quest NPC the client named, or null unless it is alive in the player's level,
     *  carries the given NPC id and stands within reach. */
    private static Entity resolveQuestGiver(ServerPlayer player, int entityId, String npcId) {
        // A null or empty NPC id is rejected before any entity lookup.
        if (npcId == null || npcId.isEmpty()) return null;
        Entity npc = player.level().getEntity(entityId);
        if (npc == null || !npc.isAlive()) return null;
        // The entity must carry the NPC id the client named, not just match the entity id.
        if (!npcId.equals(QuestActors.idOf(npc))) return null;
        if (npc.distanceToSqr(player) > 256.0) return null; // 16 blocks
        return npc;
    }

    /** Resolves a plot villager the player may manage, from the entity id the client sends back.
     *  It has to be alive, a resident, manageable by the player and within reach. Returns null
     *  otherwise. */
    private static PlotVillagerEntity resolveManageableResident(ServerPlayer player, int entityId) {
        // The instanceof check also rejects an id that matches no entity.
        if (!(player.level().getEntity(entityId) instanceof PlotVillagerEntity villager)) return null;
        if (!villager.isAlive() || !PlotResidents.isResident(villager)) return null;
        if (!TraderInteractionHandler.mayManage(player, villager)) return null;
        // 64 is the squared distance, so the reach is 8 blocks.
        if (villager.distanceToSqr(player) > 64.0) return null;
        return villager;
    }

    /** The player evicted a villager from the plot. */
    public static void onEvictPlotVillager(EvictPlotVillagerPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            PlotVillagerEntity villager = resolveManageableResident(player, payload.entityId());
            if (villager == null) return;
            // Eviction needs a ServerLevel; in any other level the request does nothing.
            if (player.level() instanceof ServerLevel level) villager.evict(level);
        });
    }

    /** Resolves a resident named by UUID among the residents of the plot the player is on, or null. */
    private static @Nullable PlotVillagerEntity residentOnThisPlot(ServerPlayer player, PlotCtx ctx, String uuid) {
        java.util.UUID id;
        // A malformed UUID string from the client yields null instead of an exception escaping the
        // handler.
        try { id = java.util.UUID.fromString(uuid); } catch (IllegalArgumentException e) { return null; }
        // Only residents of the plot under the player are searched, so a UUID belonging to another
        // plot resolves to null.
        for (Villager v : PlotResidents.list(ctx.home(), ctx.ownerData(), plotIndexUnder(player, ctx.ownerData()))) {
            if (v.getUUID().equals(id) && v instanceof PlotVillagerEntity pv) return pv;
        }
        return null;
    }

    /** Sends a resident's equipment, profession and type to the player. */
    private static void sendResidentGear(ServerPlayer player, PlotVillagerEntity resident) {
        PlotVillagerEquipmentContainer container = new PlotVillagerEquipmentContainer(resident);
        List<ItemStack> gear = new ArrayList<>();
        // Each stack is copied, so the payload does not share stacks with the resident's
        // equipment.
        for (int i = 0; i < container.getContainerSize(); i++) gear.add(container.getItem(i).copy());
        net.minecraft.world.entity.npc.villager.VillagerData data = resident.getVillagerData();
        // An unregistered profession or type is sent as an empty string.
        String profession = data.profession().unwrapKey().map(k -> k.identifier().toString()).orElse("");
        String type = data.type().unwrapKey().map(k -> k.identifier().toString()).orElse("");
        PacketDistributor.sendToPlayer(player,
                new ResidentGearPayload(resident.getStringUUID(), gear, profession, type));
    }

    public static void onRequestResidentGear(RequestResidentGearPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            PlotCtx ctx = resolvePlotCtx(player);
            if (ctx == null) return;
            PlotVillagerEntity resident = residentOnThisPlot(player, ctx, payload.residentUuid());
            if (resident != null) sendResidentGear(player, resident);
        });
    }

    /** Opens a resident's equipment screen from the plot shop, when the config allows it and the
     *  resident is close enough. */
    public static void onOpenResidentEquipment(OpenResidentEquipmentPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            PlotCtx ctx = resolvePlotCtx(player);
            if (ctx == null) return;
            // With the config off the request is ignored without any notice.
            if (!ExfilCraftConfig.RESIDENT_INVENTORY_FROM_SHOP.get()) return;
            PlotVillagerEntity resident = residentOnThisPlot(player, ctx, payload.residentUuid());
            if (resident == null) return;
            if (!TraderInteractionHandler.mayManage(player, resident)) return;
            // Same 8-block reach as resolveManageableResident, but here the player gets a notice
            // instead of a silent drop.
            if (resident.distanceToSqr(player) > 64.0) {
                notice(player, "They are too far away. Summon them over first.", true);
                return;
            }
            // The same id goes into the server menu and into the buffer read by the client, so
            // both sides open the screen for the same entity.
            int id = resident.getId();
            // The conversation started here is ended by the trader stopTalking call in
            // onClosePlotShop.
            TraderController.startTalking(player.getUUID(), resident.getUUID());
            player.openMenu(
                    new SimpleMenuProvider((containerId, inv, p) ->
                            new PlotVillagerEquipmentMenu(containerId, inv, id),
                            resident.hasCustomName()
                                    ? resident.getCustomName()
                                    : Component.translatable("container.exfilcraft.plot_villager_equipment")),
                    buf -> buf.writeVarInt(id));
        });
    }

    /** Opens the equipment screen of a plot villager the player may manage. */
    public static void onOpenPlotVillagerEquipment(OpenPlotVillagerEquipmentPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            PlotVillagerEntity villager = resolveManageableResident(player, payload.entityId());
            if (villager == null) return;

            int id = villager.getId();
            TraderController.startTalking(player.getUUID(), villager.getUUID());
            player.openMenu(
                    new SimpleMenuProvider((containerId, inv, p) ->
                            new PlotVillagerEquipmentMenu(containerId, inv, id),
                            villager.hasCustomName()
                                    ? villager.getCustomName()
                                    : Component.translatable("container.exfilcraft.plot_villager_equipment")),
                    buf -> buf.writeVarInt(id));
        });
    }

    /** Sends a resident notice to the client. */
    private static void notice(ServerPlayer player, String message, boolean error) {
        PacketDistributor.sendToPlayer(player, new ResidentNoticePayload(message, error));
    }

    /** Adds a resident to the owner's squad, or removes it if already enlisted. */
    public static void onToggleResidentSquad(ToggleResidentSquadPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            PlotVillagerEntity villager = resolveManageableResident(player, payload.entityId());
            if (villager == null) return;
            MinecraftServer server = player.level().getServer();
            if (server == null) return;
            // Only possible on a home plot.
            java.util.UUID owner = ModDimensions.homeOwner(player.level().dimension());
            if (owner == null) { notice(player, "You can only change your squad back home on your plot.", true); return; }
            // Only the plot owner may change the squad.
            if (!owner.equals(player.getUUID())) {
                notice(player, "Only the plot owner can add a resident to a squad.", true); return;
            }
            String name = villager.hasCustomName() ? villager.getCustomName().getString() : "The resident";
            // Toggles enlistment. Leaving the squad cannot fail, but joining can.
            if (villager.isEnlisted()) {
                com.renrito.exfilcraft.squad.ResidentSquad.unenlist(server, owner, villager);
                notice(player, name + " left your squad.", false);
            } else if (com.renrito.exfilcraft.squad.ResidentSquad.enlist(player, villager)) {
                notice(player, name + " joined your squad.", false);
            } else {
                // enlist refused, so the message is chosen by cap: 0 means disabled, 1 uses the
                // singular wording, anything else shows the number.
                int cap = com.renrito.exfilcraft.squad.ResidentSquad.residentCap();
                notice(player, cap == 0
                        ? "Taking residents into raids is switched off on this server."
                        : cap == 1 ? "You can only take one resident at a time."
                        : "You can only take " + cap + " residents at a time.", true);
            }
            // Refresh the resident counts shown to players.
            com.renrito.exfilcraft.squad.SquadManager.pushResidentCounts(server);
        });
    }

}
