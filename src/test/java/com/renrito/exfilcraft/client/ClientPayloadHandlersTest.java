/*
 * Tests that push each server-to-client payload through its registered client handler and check
 * the result. Each test joins a named client, sometimes into a raid level, calls receive, and then
 * asserts on static client-state holders or on the screen that is open. Those holders are static
 * and shared by every test in the class. Several tests therefore reset them at their end, and
 * leaveClient drops the client after each test. snapshot builds a minimal raid snapshot in which
 * only the terrain key varies.
 */
package com.renrito.exfilcraft.client;

import static com.renrito.exfilcraft.client.ClientHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.events.NoiseSilence;
import com.renrito.exfilcraft.network.AfkStatusPayload;
import com.renrito.exfilcraft.network.LocationTitlePayload;
import com.renrito.exfilcraft.network.NoiseSilencePayload;
import com.renrito.exfilcraft.network.NpcIndicatorsPayload;
import com.renrito.exfilcraft.network.OpenAuctionPayload;
import com.renrito.exfilcraft.network.OpenPlotShopPayload;
import com.renrito.exfilcraft.network.RaidAtlasPayload;
import com.renrito.exfilcraft.network.RaidBorderRulesPayload;
import com.renrito.exfilcraft.network.RaidCountdownPayload;
import com.renrito.exfilcraft.network.RaidHudPayload;
import com.renrito.exfilcraft.network.RaidSnapshotPayload;
import com.renrito.exfilcraft.network.RaidSummaryPayload;
import com.renrito.exfilcraft.network.ResidentNoticePayload;
import com.renrito.exfilcraft.network.SawRecipeListPayload;
import com.renrito.exfilcraft.network.SquadMatesPayload;
import com.renrito.exfilcraft.network.SquadResidentCountPayload;
import com.renrito.exfilcraft.raid.PassableBorder;
import com.renrito.exfilcraft.raid.RaidBorderRules;
import com.renrito.exfilcraft.saw.TableSawMenu;
import com.renrito.exfilcraft.schematic.trait.NoiseKind;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Each S2C payload through the client handler registered for it: the client state it sets, the screen it opens. */
class ClientPayloadHandlersTest {

    @org.junit.jupiter.api.AfterEach
    void leaveClient() {
        // Runs after every test so the next one can join with a fresh client.
        ClientHarness.leave();
    }

    /**
     * Every list is empty and every number is fixed, so only terrainKey differs between calls; the
     * map test only needs a snapshot that parses and reaches the handler.
     */
    static RaidSnapshotPayload snapshot(int terrainKey) {
        return new RaidSnapshotPayload(256, 12000, 100, new RaidSnapshotPayload.Player(0, 0, 64, 0f, 0, 0), List.of(),
                new RaidSnapshotPayload.Extras(List.of(), List.of(), List.of(), List.of(), terrainKey,
                        new RaidSnapshotPayload.Markers(256, List.of(), List.of(), List.of()), List.of()));
    }

    @Test
    void raidHudAndCountdownKeepHoldingSentinelAndClampNegatives() {
        join("raidHudState");
        receive(new RaidHudPayload(true, 2400));
        assertTrue(ClientRaidHudState.active);
        assertEquals(2400, ClientRaidHudState.remainingTicks);
        receive(new RaidCountdownPayload(12));
        assertEquals(12, ClientRaidHudState.countdownSeconds);
        // A negative countdown is clamped to zero, so -5 is stored as 0.
        receive(new RaidCountdownPayload(-5));
        assertEquals(0, ClientRaidHudState.countdownSeconds);
        // HOLDING is not clamped like -5 was: it reaches the state as -1, which keeps it apart
        // from a countdown that has reached zero.
        receive(new RaidCountdownPayload(RaidCountdownPayload.HOLDING));
        assertEquals(-1, ClientRaidHudState.countdownSeconds);
        receive(new RaidHudPayload(false, 0));
        assertFalse(ClientRaidHudState.active);
    }

    @Test
    void squadAfkAndResidentCountsReplaceClientCopies() {
        join("squadAfkState");
        UUID leader = UUID.randomUUID(), mate = UUID.randomUUID(), other = UUID.randomUUID();
        receive(new SquadMatesPayload(leader, List.of(mate, other)));
        assertTrue(ClientSquadState.isMate(mate));
        // Three members are counted: the leader plus the two mates in the list.
        assertEquals(3, ClientSquadState.squadSize());
        // A second push replaces the member list rather than adding to it, so mate drops out.
        receive(new SquadMatesPayload(leader, List.of(other)));
        assertFalse(ClientSquadState.isMate(mate));
        receive(new SquadResidentCountPayload(4, 1));
        assertEquals(4, ClientSquadState.residentCount());
        assertEquals(1, ClientSquadState.ownResidentCount());
        // Two AFK pushes in a row: the assertions below show that the second list replaces the
        // first instead of merging with it.
        receive(new AfkStatusPayload(List.of(mate)));
        receive(new AfkStatusPayload(List.of(other)));
        assertFalse(ClientAfkState.isAfk(mate));
        assertTrue(ClientAfkState.isAfk(other));
        // Leave the client out of any squad again for the other tests.
        receive(new SquadMatesPayload(leader, List.of()));
        // Zeroing the counts and AFK list matters because these holders are static and the other
        // tests share them.
        receive(new SquadResidentCountPayload(0, 0));
        receive(new AfkStatusPayload(List.of()));
    }

    @Test
    void noiseSilenceMaskAppliesToLocalPlayerOnly() {
        LocalPlayer player = join("noiseSilenceMask");
        NoiseKind kind = NoiseKind.values()[0];
        receive(new NoiseSilencePayload(NoiseKind.mask(Set.of(kind))));
        assertTrue(NoiseSilence.silences(player, kind));
        // This second player is built over the same level with its own random profile. The mask
        // must still not apply to it, because the payload silences only the local player.
        LocalPlayer other = new LocalPlayer(Minecraft.getInstance().level,
                new com.mojang.authlib.GameProfile(UUID.randomUUID(), "noiseOther"), null);
        assertFalse(NoiseSilence.silences(other, kind));
        // Clears the static mask so the silenced kind does not leak into other tests.
        NoiseSilence.clearLocal();
    }

    @Test
    void npcIndicatorsKeepLastTextPerEntity() {
        join("npcIndicators");
        // Entity 7 appears twice in one payload; the later "!" overwrites the earlier "?".
        receive(new NpcIndicatorsPayload(List.of(new NpcIndicatorsPayload.Entry(7, "?"),
                new NpcIndicatorsPayload.Entry(7, "!"), new NpcIndicatorsPayload.Entry(8, "$"))));
        assertEquals("!", ClientNpcIndicatorState.get(7));
        assertEquals("$", ClientNpcIndicatorState.get(8));
        ClientNpcIndicatorState.clear();
    }

    @Test
    void locationTitleAndResidentNoticeStored() {
        join("locationTitleNotice");
        receive(new LocationTitlePayload("Old Mill"));
        assertEquals("Old Mill", ClientLocationTitleState.name());
        // Right after receipt the title is expected at full opacity; the check allows for float
        // rounding.
        assertTrue(ClientLocationTitleState.alpha() > 0.99f);
        receive(new ResidentNoticePayload("Bag is full", true));
        assertEquals("Bag is full", ClientResidentNotice.message());
        // The colour used for the error flag is kept so it can be compared with the colour of a
        // notice without the flag.
        int errorColor = ClientResidentNotice.color();
        receive(new ResidentNoticePayload("Done", false));
        assertNotEquals(errorColor, ClientResidentNotice.color());
        ClientLocationTitleState.clear();
        ClientResidentNotice.clear();
    }

    @Test
    void borderRulesStoredAndBorderPassableOnlyInRaidLevels() {
        // Joined into a RAID level, where the border is expected to become passable.
        join("borderRulesRaid", RAID);
        receive(new RaidBorderRulesPayload(true, true, 10, 20, 300));
        assertTrue(((PassableBorder) Minecraft.getInstance().level.getWorldBorder()).exfilcraft$isPassable());
        assertTrue(RaidBorderRules.gasOutsideBounds(Minecraft.getInstance().level));
        // The point sits 290 and -5 away from (10, 20), and the test expects 10. That is 300 less
        // the larger offset.
        assertEquals(10, RaidBorderRules.insidePlayArea(10 + 290, 20 - 5), 1e-9);
        // Rejoining without RAID lands in a home level, which checks the other half of the rule.
        join("borderRulesHome");
        receive(new RaidBorderRulesPayload(true, false, 1, 2, 50));
        // The passable flag arrives true but is not applied to a home level's border.
        assertFalse(((PassableBorder) Minecraft.getInstance().level.getWorldBorder()).exfilcraft$isPassable());
        assertTrue(RaidBorderRules.clientPassable(), "the rule is kept for the next raid level");
        // The border rules are static client state, so they are reset for the other tests.
        RaidBorderRules.setClientPassable(false);
        RaidBorderRules.setClientGasOutsideBounds(false);
        RaidBorderRules.setClientBounds(0, 0, 0);
    }

    @Test
    void sawRecipeListOnlyReachesTheMatchingOpenMenu() {
        LocalPlayer player = join("sawRecipeList");
        // The menu's container id is 5, and only a payload with that id may fill it.
        TableSawMenu menu = new TableSawMenu(5, player.getInventory());
        player.containerMenu = menu;
        // A list for id 6 does not match the open menu and is dropped.
        receive(new SawRecipeListPayload(6, List.of(new ItemStack(Items.STICK))));
        assertTrue(menu.options().isEmpty());
        receive(new SawRecipeListPayload(5, List.of(new ItemStack(Items.STICK), new ItemStack(Items.STONE))));
        // Both stacks land, in the order they were sent.
        assertEquals(2, menu.options().size());
        assertTrue(menu.options().get(1).is(Items.STONE));
    }

    @Test
    void raidSnapshotOpensMapOnlyWhenAskedAndUpdatesOpenMap() {
        join("raidSnapshotIntent", RAID);
        // OPEN_INTENT is a static flag: a snapshot opens the map only while it is set.
        RaidMapScreen.OPEN_INTENT = false;
        receive(snapshot(0));
        assertNull(screen(), "an unasked snapshot opens nothing");
        RaidMapScreen.OPEN_INTENT = true;
        receive(snapshot(0));
        var map = assertInstanceOf(RaidMapScreen.class, screen());
        // A further snapshot with the map already open updates that same screen instead of
        // building a new one.
        receive(snapshot(0));
        assertSame(map, screen());
        // Closing the map clears the intent, so later snapshots do not reopen it.
        map.onClose();
        assertFalse(RaidMapScreen.OPEN_INTENT);
    }

    @Test
    void screenOpeningPayloadsReplaceOpenScreen() {
        join("screenOpeners");
        // The shop opens in faction-only mode, which the auction below reads.
        receive(new OpenPlotShopPayload(true));
        assertTrue(assertInstanceOf(PlotShopScreen.class, screen()).isFactionOnly());
        // The auction opens on top of the faction-only shop, so it is marked as opened by a
        // faction officer.
        receive(new OpenAuctionPayload());
        assertInstanceOf(AuctionScreen.class, screen());
        assertTrue(ClientAuctionState.fromFactionOfficer, "opened from a faction-only shop");
        // Opened again, this time from the auction screen rather than a faction-only shop, so the
        // flag goes back to false.
        receive(new OpenAuctionPayload());
        assertFalse(ClientAuctionState.fromFactionOfficer);
        // Each screen-opening payload replaces whatever screen is open, as the atlas and the
        // summary show.
        receive(new RaidAtlasPayload(4, List.of(0L), List.of(0xFF00FF00)));
        assertInstanceOf(RaidAtlasScreen.class, screen());
        receive(new RaidSummaryPayload(true, "Shot", 0, 3, 0.5f, 1, false, List.of(), List.of(), List.of(),
                List.of(), List.of(), false));
        assertInstanceOf(RaidSummaryScreen.class, screen());
    }

    @Test
    void wantedContractFlagsDecodedAndLaterEntryWins() {
        join("wantedContractInfo");
        UUID target = UUID.randomUUID();
        // The two flags are combined with a bitwise OR; the client entry must decode both as true.
        int both = com.renrito.exfilcraft.network.WantedContractInfoPayload.Entry.FLAG_ONLINE
                | com.renrito.exfilcraft.network.WantedContractInfoPayload.Entry.FLAG_HEAD_LOOSE;
        receive(new com.renrito.exfilcraft.network.WantedContractInfoPayload(List.of(
                new com.renrito.exfilcraft.network.WantedContractInfoPayload.Entry(target, "Rob", 1, 10, 0, "north"),
                new com.renrito.exfilcraft.network.WantedContractInfoPayload.Entry(target, "Rob", 3, 90, both, "south"))));
        assertEquals(new ClientWantedState.Entry(3, 90, true, true, "south"), ClientWantedState.get(target));
        // An empty push clears the cache instead of leaving old entries in place.
        receive(new com.renrito.exfilcraft.network.WantedContractInfoPayload(List.of()));
        assertNull(ClientWantedState.get(target), "a push replaces the whole cache");
    }

    @Test
    void cacheOnlyPayloadsFillClientState() {
        join("cachePayloads", RAID);
        receive(new com.renrito.exfilcraft.network.SandstormPayload(true, 135f));
        assertTrue(ClientSandstormState.active);
        assertEquals(135f, ClientSandstormState.windYaw);
        receive(new com.renrito.exfilcraft.network.SandstormPayload(false, 0f));
        assertFalse(ClientSandstormState.active);
        // The version is read first so the test can check that one explored push bumps it by
        // exactly one.
        int version = ClientExplorationState.version();
        receive(new com.renrito.exfilcraft.network.RaidExploredPayload(List.of(5L, 9L)));
        assertEquals(version + 1, ClientExplorationState.version());
        // The cached chunks keep the sent order as a plain long array.
        assertArrayEquals(new long[] {5L, 9L}, ClientExplorationState.chunks());
        receive(new com.renrito.exfilcraft.network.RaidLocatorPayload(true, List.of(
                new com.renrito.exfilcraft.network.RaidLocatorPayload.Point(1f, 2f, 3f, 0xFF0000, false))));
        assertTrue(ClientRaidLocatorState.showBar());
        receive(new com.renrito.exfilcraft.network.RaidLocatorPayload(false, List.of()));
        // With the first field false, the bar is hidden even though a point list was sent before.
        assertFalse(ClientRaidLocatorState.showBar(), "no compass, no bar");
        receive(new com.renrito.exfilcraft.network.SquadReadyHudPayload(List.of(
                new com.renrito.exfilcraft.network.SquadReadyHudPayload.Entry("forest", 1, 3, 0xFFFFFF, 60, true))));
        assertEquals(3, ClientSquadReadyState.forMap("forest").total());
        // Lookups go by map name; a map not in the last push yields null.
        assertNull(ClientSquadReadyState.forMap("desert"));
        // The empty push clears the ready state for later tests.
        receive(new com.renrito.exfilcraft.network.SquadReadyHudPayload(List.of()));
        String resident = UUID.randomUUID().toString();
        // The resident is keyed by the string form of a UUID, and its stacks are readable by slot
        // index.
        receive(new com.renrito.exfilcraft.network.ResidentGearPayload(resident, List.of(new ItemStack(Items.STONE)), "", ""));
        assertTrue(ClientResidentGearState.slot(resident, 0).is(Items.STONE));
        ClientResidentGearState.clear();
    }

    @Test
    void atlasDataOpensFocusOnlyWhenAskedAndForALoadedDisplay() {
        join("atlasDisplayFocus");
        var box = new com.renrito.exfilcraft.network.RaidWindowBox(0, 0, 512);
        var display = new com.renrito.exfilcraft.entity.AtlasDisplayEntity(
                com.renrito.exfilcraft.registry.ModEntities.ATLAS_DISPLAY.get(), Minecraft.getInstance().level);
        Minecraft.getInstance().level.addFreshEntity(display);
        // The id is shifted by 1000 so it matches no loaded entity; the payload is dropped and no
        // screen opens.
        receive(new com.renrito.exfilcraft.network.AtlasDisplayDataPayload(display.getId() + 1000, true, 4,
                List.of(1L), List.of(0xFF112233), box, box));
        assertNull(screen(), "unknown entity: dropped");
        // The entity now matches, but the second field is false, so the data is stored without
        // opening a screen.
        receive(new com.renrito.exfilcraft.network.AtlasDisplayDataPayload(display.getId(), false, 4,
                List.of(1L), List.of(0xFF112233), box, box));
        assertNull(screen());
        // With a loaded display and the flag set, the focus screen opens.
        receive(new com.renrito.exfilcraft.network.AtlasDisplayDataPayload(display.getId(), true, 4,
                List.of(1L), List.of(0xFF112233), box, box));
        assertInstanceOf(AtlasFocusScreen.class, screen());
    }
}
