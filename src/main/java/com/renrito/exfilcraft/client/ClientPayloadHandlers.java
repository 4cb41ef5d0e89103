/*
 * Receives each server-to-client payload and defers its work to the client thread through
 * enqueueWork, so every state write and screen change below runs on the game thread, not the
 * network thread. Most handlers copy payload fields into static client-state holders (raid HUD,
 * squad, bounty, map list, exploration, auction, plot shop) that renderers and screens read later.
 * Several also look at the open screen and either refresh it in place or replace it with a new
 * one. The raid map opens from a snapshot only when input code armed RaidMapScreen.OPEN_INTENT
 * before sending the request. Some handlers first check live client objects (the local player, the
 * level, an entity id or the open container id) and drop the payload when these are absent or
 * don't match.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.config.ServerRules;
import com.renrito.exfilcraft.entity.AtlasDisplayEntity;
import com.renrito.exfilcraft.events.NoiseSilence;
import com.renrito.exfilcraft.network.AfkStatusPayload;
import com.renrito.exfilcraft.network.AtlasDisplayDataPayload;
import com.renrito.exfilcraft.network.AuctionDataPayload;
import com.renrito.exfilcraft.network.BountyStatePayload;
import com.renrito.exfilcraft.network.LocationTitlePayload;
import com.renrito.exfilcraft.network.MapListPayload;
import com.renrito.exfilcraft.network.NoiseSilencePayload;
import com.renrito.exfilcraft.network.NpcIndicatorsPayload;
import com.renrito.exfilcraft.network.OpenAuctionPayload;
import com.renrito.exfilcraft.network.OpenNpcDialogPayload;
import com.renrito.exfilcraft.network.OpenPlotShopPayload;
import com.renrito.exfilcraft.network.OpenPlotVillagerMenuPayload;
import com.renrito.exfilcraft.network.PlotShopDataPayload;
import com.renrito.exfilcraft.network.QuestLogPayload;
import com.renrito.exfilcraft.network.RaidAtlasPayload;
import com.renrito.exfilcraft.network.RaidBorderRulesPayload;
import com.renrito.exfilcraft.network.RaidCountdownPayload;
import com.renrito.exfilcraft.network.RaidExploredPayload;
import com.renrito.exfilcraft.network.RaidHudPayload;
import com.renrito.exfilcraft.network.RaidLocatorPayload;
import com.renrito.exfilcraft.network.RaidSnapshotPayload;
import com.renrito.exfilcraft.network.RaidSummaryPayload;
import com.renrito.exfilcraft.network.RaidTerrainPayload;
import com.renrito.exfilcraft.network.ResidentGearPayload;
import com.renrito.exfilcraft.network.ResidentNoticePayload;
import com.renrito.exfilcraft.network.SandstormPayload;
import com.renrito.exfilcraft.network.SawRecipeListPayload;
import com.renrito.exfilcraft.network.ServerRulesPayload;
import com.renrito.exfilcraft.network.SquadMatesPayload;
import com.renrito.exfilcraft.network.SquadReadyHudPayload;
import com.renrito.exfilcraft.network.SquadResidentCountPayload;
import com.renrito.exfilcraft.network.TargetStandHitPayload;
import com.renrito.exfilcraft.network.TraitRollsPayload;
import com.renrito.exfilcraft.network.WantedContractInfoPayload;
import com.renrito.exfilcraft.raid.PassableBorder;
import com.renrito.exfilcraft.raid.RaidBorderRules;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.saw.TableSawMenu;
import com.renrito.exfilcraft.schematic.roll.TraitRolls;
import com.renrito.exfilcraft.schematic.trait.NoiseKind;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client-side handlers for each S2C payload. Each handler defers its work
 * to the client thread via {@link IPayloadContext#enqueueWork}.
 */
public final class ClientPayloadHandlers {
    /**
     * Static handlers only; the class is never instantiated.
     */
    private ClientPayloadHandlers() {}

    /**
     * Both HUD fields are written in one queued task, so code on the client thread never sees
     * active from one payload and remainingTicks from another.
     */
    public static void onRaidHud(RaidHudPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            ClientRaidHudState.active = payload.active();
            ClientRaidHudState.remainingTicks = payload.remainingTicks();
        });
    }

    /**
     * Worked cases: wire -1 stays -1 (no countdown), -5 becomes 0, and 12 stays 12.
     */
    public static void onRaidCountdown(RaidCountdownPayload payload, IPayloadContext context) {
        // -1 sentinel == "not counting down" — clamp other wire seconds
        // to at least 0 so the HUD never tries to render a negative number.
        context.enqueueWork(() -> ClientRaidHudState.countdownSeconds =
                payload.seconds() == -1 ? -1 : Math.max(0, payload.seconds()));
    }

    public static void onNoiseSilence(NoiseSilencePayload payload, IPayloadContext context) {
        // Mirror the server-computed silenced noise kinds into the local
        // player's entry.
        context.enqueueWork(() -> {
            Minecraft mc = Minecraft.getInstance();
            // With no local player there is no UUID to key the silenced kinds by, so the payload
            // is dropped, not held for later.
            if (mc.player == null) return;
            NoiseSilence.acceptLocal(mc.player.getUUID(), NoiseKind.unmask(payload.mask()));
        });
    }

    public static void onSandstorm(SandstormPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientSandstormState.update(payload));
    }

    public static void onTargetStandHit(TargetStandHitPayload payload, IPayloadContext context) {
        // Spawns a floating damage number for the hit target stand.
        context.enqueueWork(() -> TargetStandNumbers.spawn(payload.entityId(), payload.damage()));
    }

    /**
     * ClientBountyState.update copies every wire field but leaves its pinned flag alone, so a
     * client-side pin survives each push.
     */
    public static void onBountyState(BountyStatePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientBountyState.update(payload));
    }

    public static void onSquadMates(SquadMatesPayload payload, IPayloadContext context) {
        // The mates list goes into a fresh HashSet, so duplicate UUIDs collapse and the holder
        // never gets the payload's own list.
        context.enqueueWork(() -> ClientSquadState.set(payload.leader(), new HashSet<>(payload.mates())));
    }

    /**
     * Duplicate UUIDs collapse here; ClientAfkState.set then makes its own immutable copy.
     */
    public static void onAfkStatus(AfkStatusPayload payload, IPayloadContext context) {
        // The latest snapshot replaces the whole set.
        context.enqueueWork(() -> ClientAfkState.set(new HashSet<>(payload.afk())));
    }

    public static void onSquadResidentCount(SquadResidentCountPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientSquadState.setResidentCount(payload.count(), payload.own()));
    }

    public static void onTraitRolls(TraitRollsPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Both maps are keyed by id; if the payload repeats an id, the later entry overwrites
            // the earlier one.
            HashMap<String, TraitRolls.ConditionText> cs = new HashMap<>();
            for (var c : payload.conditions()) {
                cs.put(c.id(), new TraitRolls.ConditionText(
                        c.adjective(), c.description(), c.peak(), c.power(), c.scale(), c.constant()));
            }
            HashMap<String, TraitRolls.StatText> ss = new HashMap<>();
            for (var t : payload.stats()) {
                ss.put(t.id(), new TraitRolls.StatText(
                        t.adjective(), t.description(), t.appliesTo(),
                        t.t1(), t.t2(), t.t3(), t.percent(), t.discrete(), t.slots(), t.rolls()));
            }
            // Conditions and stats are handed over in one call, so TraitRolls receives both tables
            // from the same payload.
            TraitRolls.acceptFromServer(cs, ss);
        });
    }

    public static void onServerRules(ServerRulesPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ServerRules.acceptFromServer(payload.values()));
    }

    public static void onWantedContractInfo(WantedContractInfoPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientWantedState.accept(payload));
    }

    public static void onRaidBorderRules(RaidBorderRulesPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The rule values are stored before the level check below, so they are kept even when
            // no level is loaded yet.
            RaidBorderRules.setClientPassable(payload.passable());
            RaidBorderRules.setClientGasOutsideBounds(payload.gasOutsideBounds());
            RaidBorderRules.setClientBounds(payload.boundsX(), payload.boundsZ(), payload.boundsHalf());
            // Flip the PassableBorder override on the local level's world
            // border; only passable while in a raid level.
            Minecraft mc = Minecraft.getInstance();
            // Without a loaded level there is no world border to flip, so only the stored rules
            // change.
            if (mc.level != null) {
                // Example: passable true while in the overworld gives false, so the border stays
                // solid outside raid levels. The cast below relies on the level's border
                // implementing PassableBorder.
                boolean passable = payload.passable()
                        && ModDimensions.isRaidLevel(mc.level.dimension());
                ((PassableBorder) mc.level.getWorldBorder()).exfilcraft$setPassable(passable);
            }
        });
    }

    public static void onNpcIndicators(NpcIndicatorsPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // A new map is built and swapped in whole, so a reader of ClientNpcIndicatorState's
            // volatile reference sees either the complete old map or the complete new one; a
            // repeated entity id keeps its last text.
            Map<Integer, String> map = new HashMap<>();
            for (NpcIndicatorsPayload.Entry e : payload.entries()) {
                map.put(e.entityId(), e.text());
            }
            ClientNpcIndicatorState.set(map);
        });
    }

    public static void onSquadReadyHud(SquadReadyHudPayload payload, IPayloadContext context) {
        // Replace the snapshot, and refresh the Plot Shop screen if it's
        // open so it reflects the change without being reopened.
        context.enqueueWork(() -> {
            ClientSquadReadyState.set(payload.entries());
            Minecraft mc = Minecraft.getInstance();
            // Only an open PlotShopScreen is refreshed; on any other screen, or none, the snapshot
            // is just stored for later.
            Screen currentScreen = mc.gui.screen();
            if (currentScreen instanceof PlotShopScreen ps) {
                ps.refresh();
            }
        });
    }

    public static void onRaidLocator(RaidLocatorPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientRaidLocatorState.set(payload.hasCompass(), payload.points()));
    }

    public static void onResidentNotice(ResidentNoticePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientResidentNotice.set(payload.message(), payload.error()));
    }

    public static void onLocationTitle(
            LocationTitlePayload payload,
            IPayloadContext context) {
        // show turns a null name into an empty string, which makes the banner's alpha 0.
        context.enqueueWork(() -> ClientLocationTitleState.show(payload.name()));
    }

    /**
     * Recipe options for the current Table Saw's input. Pushes the options
     * into the open menu. No-op if the open menu doesn't match the targeted
     * containerId (player closed or reopened while the payload was in flight).
     */
    public static void onSawRecipeList(SawRecipeListPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null) return;
            // This also drops the options when the saw was closed and some other menu, such as the
            // player inventory, is now open.
            if (!(mc.player.containerMenu instanceof TableSawMenu menu)) return;
            if (menu.containerId != payload.containerId()) return;
            menu.acceptOptions(payload.options());
        });
    }

    public static void onResidentGear(ResidentGearPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientResidentGearState.set(payload));
    }

    public static void onRaidSnapshot(RaidSnapshotPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Minecraft mc = Minecraft.getInstance();
            Screen currentScreen = mc.gui.screen();
            // An open map always takes fresh data, whether or not OPEN_INTENT is set.
            if (currentScreen instanceof RaidMapScreen screen) {
                // Already open — just push the fresh data.
                screen.update(payload);
                return;
            }
            // Only open the map if the player actually asked for it (key,
            // or right-click the map item); otherwise a snapshot push
            // would open the map on its own.
            if (RaidMapScreen.OPEN_INTENT) {
                // With no map open and no armed intent, the snapshot is discarded.
                mc.gui.setScreen(new RaidMapScreen(payload));
            }
        });
    }

    public static void onRaidTerrain(RaidTerrainPayload payload, IPayloadContext context) {
        // Cache-only.
        context.enqueueWork(() -> ClientRaidTerrainState.accept(payload));
    }

    public static void onRaidExplored(RaidExploredPayload payload, IPayloadContext context) {
        // Cache-only; readers can key on ClientExplorationState.version().
        context.enqueueWork(() -> ClientExplorationState.accept(payload));
    }

    public static void onMapList(MapListPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The three fields are written one after another, not as a unit; readers on the client
            // thread see all three only after this task ends.
            ClientMapListState.entries = payload.entries();
            ClientMapListState.multipleContracts = payload.multipleContracts();
            ClientMapListState.mobCapNote = payload.mobCapNote();
            // If the plot shop is open right now, refresh its map panel
            // in-place so the player sees the new list immediately.
            Minecraft mc = Minecraft.getInstance();
            Screen currentScreen = mc.gui.screen();
            if (currentScreen instanceof PlotShopScreen ps) {
                ps.refreshMapList();
            }
        });
    }

    /**
     * Opens unconditionally, replacing whatever screen is shown.
     */
    public static void onOpenPlotShop(OpenPlotShopPayload payload, IPayloadContext context) {
        context.enqueueWork(() ->
                Minecraft.getInstance().gui.setScreen(new PlotShopScreen(payload.factionOnly())));
    }

    /**
     * The summary screen replaces any open screen, including one the player is using.
     */
    public static void onRaidSummary(RaidSummaryPayload payload, IPayloadContext context) {
        context.enqueueWork(() ->
                Minecraft.getInstance().gui.setScreen(new RaidSummaryScreen(payload)));
    }

    public static void onPlotShopData(PlotShopDataPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Stored first so the refresh below reads the new payload and the freshly computed
            // dailyResetAtMs.
            ClientPlotShopState.onData(payload);
            // If the shop is open, rebuild its widgets so the new data
            // replaces the stale values.
            Minecraft mc = Minecraft.getInstance();
            Screen currentScreen = mc.gui.screen();
            if (currentScreen instanceof PlotShopScreen screen) screen.refresh();
        });
    }

    public static void onQuestLog(QuestLogPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientQuestLogState.update(payload.quests()));
    }

    /**
     * Like the other open payloads, this replaces any open screen without checking it.
     */
    public static void onOpenNpcDialog(OpenNpcDialogPayload payload, IPayloadContext context) {
        context.enqueueWork(() ->
                Minecraft.getInstance().gui.setScreen(new NpcDialogScreen(payload)));
    }

    public static void onRaidAtlas(RaidAtlasPayload payload, IPayloadContext context) {
        context.enqueueWork(() ->
                Minecraft.getInstance().gui.setScreen(new RaidAtlasScreen(payload)));
    }

    public static void onAtlasDisplayData(AtlasDisplayDataPayload payload, IPayloadContext context) {
        // Apply the snapshot to the display entity, then open the focus card
        // if the payload asks for it. setScreenAndShow ungrabs the cursor.
        context.enqueueWork(() -> {
            Minecraft mc = Minecraft.getInstance();
            // No level means there is no entity to look up, so the snapshot is dropped.
            if (mc.level == null) return;
            Entity entity = mc.level.getEntity(payload.entityId());
            // An id that is missing or belongs to another entity type is ignored, and no screen
            // opens.
            if (entity instanceof AtlasDisplayEntity map) {
                map.clientApplySnapshot(payload.worldTotalChunks(), payload.chunks(),
                        payload.colors(), payload.window(), payload.phoenixWindow());
                if (payload.openFocus())
                    mc.setScreenAndShow(new AtlasFocusScreen(map));
            }
        });
    }

    // ---- Auction house ----

    public static void onOpenAuction(OpenAuctionPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Minecraft mc = Minecraft.getInstance();
            Screen currentScreen = mc.gui.screen();
            // Opened from a faction-only plot shop -> carry the faction flag over.
            boolean faction = currentScreen instanceof PlotShopScreen shop && shop.isFactionOnly();
            mc.gui.setScreen(new AuctionScreen(faction));
        });
    }

    public static void onAuctionData(AuctionDataPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // onData stamps receivedAtMs and keeps the old notice when the new one is empty, so a
            // notice already shown stays visible for its full 6000 ms.
            ClientAuctionState.onData(payload);
            // Refresh the auction screen if it's open.
            Screen currentScreen = Minecraft.getInstance().gui.screen();
            // The refresh runs after onData, so the screen rebuilds from the data just stored.
            if (currentScreen instanceof AuctionScreen screen) screen.refresh();
        });
    }

    public static void onOpenPlotVillagerMenu(OpenPlotVillagerMenuPayload payload,
            IPayloadContext context) {
        // The villager id, quest flag and request title go straight to the new screen; nothing is
        // cached in a state holder.
        context.enqueueWork(() ->
                Minecraft.getInstance().gui.setScreen(new PlotVillagerActionScreen(
                        payload.entityId(), payload.hasQuest(), payload.requestTitle())));
    }
}
