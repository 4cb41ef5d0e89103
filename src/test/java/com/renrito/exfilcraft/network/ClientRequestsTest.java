/*
 * Drives the server's payload handlers by sending client payloads for test players, then inspects
 * chat messages, replies, inventories and dimensions. The tests cover deploy refusals and the
 * lobby deploy, the map list, the AFK preference, plot shop rows, raid-only requests made in the
 * lobby, and squad key escrow. A final test round-trips every reply through its registered
 * clientbound codec. Clearing the nether's zones makes that map count as preparing. An AfterAll
 * hook ticks until the nether warmup ends.
 */
package com.renrito.exfilcraft.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.Ticking;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.data.AfkSettingsData;
import com.renrito.exfilcraft.raid.RaidMap;
import com.renrito.exfilcraft.raid.RaidMapRegistry;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Deploy, map list, AFK preference, plot-shop refresh and the raid-only requests, as a client sends them. */
class ClientRequestsTest {

    @Test
    void deployToTheMarketGoesFromHomeOnly() {
        ServerPlayer p = Net.player("deployMarket");
        // From the overworld, a lobby deploy is refused and the player stays in place.
        p.teleportTo(Net.host().server().overworld(), 0.5, 64, 0.5, Set.of(), 0, 0, true);
        Net.send(p, new DeployRequestPayload("lobby", false));
        assertEquals(Net.host().server().overworld(), p.level(), "refused away from home");

        // Moves the player into their own home level, keyed by UUID; from there the same request
        // takes them to the lobby.
        p.teleportTo(Net.host().server().getLevel(ModDimensions.homeLevelKey(p.getUUID())), 0.5, 80, 0.5, Set.of(), 0, 0, true);
        assertTrue(ModDimensions.isHomeLevel(p.level().dimension()));
        Net.send(p, new DeployRequestPayload("lobby", false));
        assertTrue(ModDimensions.isLobbyLevel(p.level().dimension()));
    }

    @Test
    void mapListPutsTheMarketFirstThenEveryRaidMap() {
        ServerPlayer p = Net.player("mapList");
        Net.send(p, new RequestMapListPayload());
        // Reads the most recent MapListPayload the player received.
        List<MapListPayload.Entry> entries = Net.got(p, MapListPayload.class).getLast().entries();
        assertEquals("lobby", entries.get(0).id());
        assertEquals("The Market", entries.get(0).displayName());
        List<String> ids = entries.stream().map(MapListPayload.Entry::id).toList();
        for (RaidMap map : RaidMapRegistry.all()) assertTrue(ids.contains(map.id()), map.id());
        // The size check rules out extra or repeated entries: exactly the Market plus one entry
        // per registered raid map.
        assertEquals(1 + RaidMapRegistry.all().size(), entries.size());
    }

    @Test
    void turningAutoAfkOffEndsAnAutomaticAway() {
        ServerPlayer p = Net.player("afkPref");
        // Sending true turns on the auto-away opt-in.
        Net.send(p, new AfkClientPrefPayload(true));
        AfkSettingsData s = ModAttachments.getAfkSettings(p);
        assertTrue(s.autoAwayOptIn);
        // Sets up an automatic away state: enabled, and flagged as set automatically.
        s.enabled = true;
        s.autoSet = true;
        // Opting out clears an away state that was set automatically.
        Net.send(p, new AfkClientPrefPayload(false));
        s = ModAttachments.getAfkSettings(p);
        assertFalse(s.autoAwayOptIn);
        assertFalse(s.enabled);

        // An away state the player chose (autoSet false) is kept when they opt out.
        s.enabled = true;
        s.autoSet = false;
        Net.send(p, new AfkClientPrefPayload(false));
        assertTrue(ModAttachments.getAfkSettings(p).enabled, "a chosen away state stays");
    }

    @Test
    void shopRowsPriceTheCatalogAndGreyWhatWillNotFit() {
        ServerPlayer p = Net.inLobby("shopRows");
        // Five levels is exactly the sword's cost, so it is affordable at equality. The compass
        // uses its configured cost and is expected to be out of reach at five levels.
        p.giveExperienceLevels(5);
        Net.send(p, new RequestPlotShopDataPayload());
        PlotShopDataPayload data = Net.got(p, PlotShopDataPayload.class).getLast();
        assertEquals(5, data.playerLevels());
        PlotShopDataPayload.Offer sword = offer(data, "minecraft:iron_sword");
        assertEquals(5, sword.costLevels());
        assertTrue(sword.affordable());
        PlotShopDataPayload.Offer compass = offer(data, "exfilcraft:raid_compass");
        assertEquals(ExfilCraftConfig.TRADER_RAID_COMPASS_COST.get(), compass.costLevels());
        assertFalse(compass.affordable());

        // Fills all 36 main inventory slots with full stone stacks. The sword row is then disabled
        // with the reason "Inventory full", even though the player can afford it.
        for (int i = 0; i < 36; i++) p.getInventory().setItem(i, new net.minecraft.world.item.ItemStack(Items.STONE, 64));
        Net.send(p, new RequestPlotShopDataPayload());
        sword = offer(Net.got(p, PlotShopDataPayload.class).getLast(), "minecraft:iron_sword");
        assertTrue(sword.disabled());
        assertEquals("Inventory full", sword.reason());
    }

    private static PlotShopDataPayload.Offer offer(PlotShopDataPayload data, String id) {
        // Finds the first offer with action 7 whose argument is the given item id; orElseThrow
        // fails the test if there is none.
        return data.offers().stream().filter(o -> o.action() == 7 && o.arg().equals(id)).findFirst().orElseThrow();
    }

    @Test
    void raidOnlyRequestsAreIgnoredOutsideARaid() {
        ServerPlayer p = Net.inLobby("raidOnlyRequests");
        // Records the reply count so the check below can show that none of the four raid-only
        // requests got an answer in the lobby.
        int before = p.getReceivedPayloads().size();
        Net.send(p, new RequestMapDataPayload());
        Net.send(p, new RequestTerrainPayload());
        Net.send(p, new RequestExploredPayload());
        Net.send(p, new PlaceMarkerPayload(true, 10, 64, 10, ""));
        assertEquals(before, p.getReceivedPayloads().size());
    }

    // The preparing deploys armed the nether's warmup: let its off-thread plan land now, not mid-way through a later test.
    @org.junit.jupiter.api.AfterAll
    static void letTheNetherWarmUp() {
        // Blocks until the nether no longer reports warming.
        Ticking.until(() -> !com.renrito.exfilcraft.raid.RaidManager.isWarming("nether"));
    }

    // As the boot leaves it: a map with no layout yet is still preparing (other tests may have laid it out).
    private static void netherWithoutLayout() {
        // An empty zone list is what makes the nether count as preparing for the deploy checks
        // below.
        com.renrito.exfilcraft.raid.RaidData.get(com.renrito.exfilcraft.example.Host.shared().server()
                .getLevel(ModDimensions.raidLevelKey("nether"))).setZones(java.util.List.of());
    }

    @Test
    void raidDeploysAreRefusedForUnknownOrPreparingMapsWithoutTakingTheKey() {
        ServerPlayer p = Net.player("deployRefused");
        assertTrue(ModDimensions.isHomeLevel(p.level().dimension()));
        // An unknown map id is refused with a chat message and no move.
        Net.send(p, new DeployRequestPayload("no_such_map", true));
        assertEquals("Unknown raid map.", p.getReceivedMessages().getLast().getString());
        RaidMap nether = RaidMapRegistry.get("nether").orElseThrow();
        netherWithoutLayout();
        Net.give(p, new net.minecraft.world.item.ItemStack(nether.keyItem().get()));
        Net.send(p, new DeployRequestPayload("nether", true));
        assertEquals("That raid is preparing. Try again in a moment.", p.getReceivedMessages().getLast().getString());
        // The key is still in the inventory and the player is still at home, so a refused deploy
        // takes nothing.
        assertEquals(1, Net.count(p, nether.keyItem().get()));
        assertTrue(ModDimensions.isHomeLevel(p.level().dimension()));
    }

    @Test
    void aSquadDeployEscrowsTheCallersKeyAndReturnsItWhenTheLaunchFails() {
        ServerPlayer leader = Net.player("squadDeployLeader");
        ServerPlayer mate = Net.player("squadDeployMate");
        // Puts the mate into the leader's squad; the test requires the call to succeed.
        assertTrue(com.renrito.exfilcraft.squad.SquadManager.addToSquad(leader.getUUID(), mate.getUUID(), 4));
        net.minecraft.world.item.Item key = RaidMapRegistry.get("nether").orElseThrow().keyItem().get();

        // Without a key, the leader only gets a hint ending in the checked phrase, and no ready
        // check starts.
        Net.send(leader, new DeployRequestPayload("nether", false));
        assertTrue(Net.said(leader).contains("to call your squad out here."), "no key, no ready check");

        Net.give(leader, new net.minecraft.world.item.ItemStack(key));
        netherWithoutLayout();
        // With a key and the nether preparing, the request still takes the leader's key into
        // escrow.
        Net.send(leader, new DeployRequestPayload("nether", false));
        assertEquals(0, Net.count(leader, key), "the caller's key is held in escrow");
        // The mate's accepting request starts the launch, which fails while the nether is
        // preparing. The escrowed key goes back to the leader, who stays at home.
        Net.send(mate, new DeployRequestPayload("nether", true));
        assertEquals(1, Net.count(leader, key), "the failed launch gives it back");
        assertTrue(ModDimensions.isHomeLevel(leader.level().dimension()));
        com.renrito.exfilcraft.squad.SquadManager.disband(leader.getUUID());
    }

    @Test
    void serverRepliesSurviveTheirWireCodecs() {
        ServerPlayer p = Net.inLobby("wireReplies");
        // Gives the player a faction, levels and an accepted quest, so the replies below carry
        // non-empty data to encode.
        ModAttachments.get(p).faction = "wolf";
        p.giveExperienceLevels(12);
        com.renrito.exfilcraft.quest.QuestManager.accept(p, "iron_for_the_smith");
        Net.send(p, new RequestPlotShopDataPayload());
        Net.send(p, new RequestMapListPayload());
        Net.send(p, new RequestQuestLogPayload());
        Net.send(p, new RequestAuctionDataPayload(0, "", 0, 0));
        // Action 68 is expected to open the auction house for this member, adding an
        // OpenAuctionPayload to the replies.
        Net.send(p, new PlotPurchasePayload(68, ""));
        int checked = 0;
        // Each reply is encoded with the clientbound codec registered for its type, decoded, and
        // encoded again. The two byte strings must match, and decoding must use up every byte
        // written.
        for (net.minecraft.network.protocol.common.custom.CustomPacketPayload payload : p.getReceivedPayloads()) {
            @SuppressWarnings({"unchecked", "rawtypes"})
            net.minecraft.network.codec.StreamCodec<net.minecraft.network.RegistryFriendlyByteBuf, Object> codec =
                    (net.minecraft.network.codec.StreamCodec) net.neoforged.neoforge.network.registration.PayloadRegistrar
                            .clientboundRegistrations().get(payload.type()).codec();
            byte[] once = bytes(codec, payload);
            net.minecraft.network.RegistryFriendlyByteBuf buf = buffer();
            buf.writeBytes(once);
            // Comparing hex strings of the bytes avoids relying on each payload's equals, and the
            // failure message shows where the bytes differ.
            assertEquals(java.util.HexFormat.of().formatHex(once), java.util.HexFormat.of().formatHex(bytes(codec, codec.decode(buf))),
                    payload.type().toString());
            assertEquals(0, buf.readableBytes(), payload.type() + " reads back all it wrote");
            checked++;
        }
        assertTrue(Net.got(p, OpenAuctionPayload.class).size() == 1, "action 68 opens the auction house for members");
        // At least six replies must have gone through the round trip.
        assertTrue(checked >= 6);
    }

    /**
     * Wraps an unpooled heap buffer with the server's registry access, which codecs writing
     * registry entries need.
     */
    private static net.minecraft.network.RegistryFriendlyByteBuf buffer() {
        return new net.minecraft.network.RegistryFriendlyByteBuf(io.netty.buffer.Unpooled.buffer(),
                Net.host().server().registryAccess());
    }

    /**
     * Encodes into a fresh buffer and copies out exactly its readable bytes.
     */
    private static byte[] bytes(net.minecraft.network.codec.StreamCodec<net.minecraft.network.RegistryFriendlyByteBuf, Object> codec,
            Object value) {
        net.minecraft.network.RegistryFriendlyByteBuf buf = buffer();
        codec.encode(buf, value);
        byte[] out = new byte[buf.readableBytes()];
        buf.readBytes(out);
        return out;
    }
}
