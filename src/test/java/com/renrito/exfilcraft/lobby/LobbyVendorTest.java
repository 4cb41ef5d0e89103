/*
 * Builds a vendor from a lobby_trades JSON file and checks each player's private view of its
 * offers. Before any test the file is written into a temporary pack, that folder is added to a
 * copy of the server's resource roots, and LobbyTradeSet is reloaded from them; after all tests it
 * is reloaded from the server's own manager. Vendors are spawned in the lobby level with
 * LobbyVillagers.spawn, and LobbyTradeSession.open gives one player a copy of the offers that
 * hides quest-gated rows and shows that player's own sell uses for the day. The copy must not
 * change the vendor's own offers, and a trade made through it updates the player's daily count.
 */
package com.renrito.exfilcraft.lobby;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.data.PlayerHomeData;
import com.renrito.exfilcraft.data.QuestJournal;
import com.renrito.exfilcraft.data.json.LobbyTradeSet;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDataComponents;
import com.renrito.exfilcraft.registry.ModDimensions;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Market vendors built from a lobby_trades file (stamps, potion, stronghold-map gate, sell caps), and each
 * player's private copy of their offers (quest-gated rows hidden, own daily sells shown as uses).
 */
class LobbyVendorTest {
    private static final Host host = Host.shared();

    @TempDir
    static Path pack;

    /**
     * Five trades: the stronghold map, a wheat-for-emerald sell capped at 8 uses, a book carrying
     * an identify level, a swiftness potion, and a diamond that needs a quest; level 9 is above
     * the level a villager can have.
     */
    private static final String SET = """
            {"profession": "minecraft:librarian", "level": 9, "trades": [
              {"buy": [{"item": "minecraft:emerald", "count": 2}], "sell": {"item": "exfilcraft:stronghold_map"}},
              {"buy": [{"item": "minecraft:wheat", "count": 20}], "sell": {"item": "minecraft:emerald"}, "maxUses": 8},
              {"buy": [{"item": "minecraft:emerald", "count": 5}], "sell": {"item": "minecraft:book"}, "identifyLevel": 2},
              {"buy": [{"item": "minecraft:emerald"}], "sell": {"item": "minecraft:potion", "potion": "minecraft:swiftness"}},
              {"buy": [{"item": "minecraft:emerald", "count": 9}], "sell": {"item": "minecraft:diamond"},
               "requiresQuest": "iron_for_the_smith"}
            ]}""";

    private static void reload(ResourceManager manager) {
        // With the IMMEDIATE barrier and Runnable::run for both executors the reload runs on the
        // calling thread, and join waits until it is done.
        LobbyTradeSet.LOADER.reload(PreparableReloadListener.PreparationBarrier.IMMEDIATE, manager,
                Runnable::run, Runnable::run).join();
    }

    @BeforeAll
    static void loadTestSet() throws Exception {
        Path dir = pack.resolve("data/exfilcraft/lobby_trades");
        Files.createDirectories(dir);
        Files.writeString(dir.resolve("testvendor.json"), SET);
        // A new list is built so the server's own manager keeps its roots; only the new manager
        // sees the temporary pack.
        List<Path> roots = new java.util.ArrayList<>(((ClasspathResourceManager) host.server().getResourceManager()).roots());
        roots.add(pack.resolve("data"));
        reload(new ClasspathResourceManager(roots));
        // A non-null lookup proves the file was picked up under the name testvendor.
        assertNotNull(LobbyTradeSet.get("testvendor"));
    }

    @AfterAll
    static void restore() {
        // Reloading from the server's manager puts the trade sets back as they were before the
        // temporary pack.
        reload(host.server().getResourceManager());
    }

    private ServerLevel lobby() {
        return host.server().getLevel(ModDimensions.lobbyLevelKey());
    }

    private Villager vendor(int x) {
        // Every vendor is of job testvendor, at y 70 and z 900, with yaw 45, so only x differs
        // between calls.
        return LobbyVillagers.spawn(lobby(), new BlockPos(x, 70, 900), "Test_Vendor", 45f);
    }

    @Test
    void aVendorIsBuiltFromItsTradeFileAndReplacesTheOldOne() {
        // Strongholds are switched off only while the vendors spawn and restored in finally, so
        // the setting cannot leak into other tests.
        boolean strongholds = ExfilCraftConfig.STRONGHOLD_ENABLED.get();
        ExfilCraftConfig.STRONGHOLD_ENABLED.set(false);
        Villager first, v;
        try {
            first = vendor(900);
            v = vendor(901);
        } finally {
            ExfilCraftConfig.STRONGHOLD_ENABLED.set(strongholds);
        }
        // Spawning the second vendor one block away removes the first of the same job.
        assertTrue(first.isRemoved(), "one vendor per job nearby");
        assertEquals("testvendor", LobbyVillagers.jobOf(v));
        assertEquals(45f, v.getPersistentData().getFloatOr("exfilcraft:lobbyYaw", 0f));
        assertTrue(v.isInvulnerable());
        assertTrue(v.getVillagerData().profession().is(VillagerProfession.LIBRARIAN));
        // The file's level 9 is clamped to 5.
        assertEquals(5, v.getVillagerData().level(), "level clamped to 5");
        MerchantOffers offers = v.getOffers();
        // Without the map row there are 4 offers, so the wheat sell moves to index 0.
        assertEquals(4, offers.size(), "the stronghold map is not sold while strongholds are off");
        assertTrue(offers.get(0).getResult().is(Items.EMERALD));
        assertEquals(8, offers.get(0).getMaxUses(), "a sell keeps its cap");
        // The book row, a buy, gets a very large cap instead of a daily limit.
        assertTrue(offers.get(1).getMaxUses() > 1000, "buys are unlimited");
        assertEquals(2, offers.get(1).getResult().get(ModDataComponents.IDENTIFY_LEVEL.get()));
        assertTrue(offers.get(2).getResult().get(DataComponents.POTION_CONTENTS).potion().isPresent());
        // A job with no trade file spawns nothing and returns null.
        assertNull(LobbyVillagers.spawn(lobby(), new BlockPos(905, 70, 900), "nosuchjob", 0f));
    }

    @Test
    void eachPlayerSeesOnlyEarnedTradesAndOwnSellsToday() {
        // Spawned at x 960, clear of the vendors at 900 and 901 from the other test.
        Villager v = vendor(960);
        ServerPlayer p = host.login("vendorViewer", false), other = host.login("vendorOther", false);
        p.teleportTo(lobby(), 960.5, 70, 901.5, Set.of(), 0f, 0f, false);
        // Row 1 is the wheat sell here because strongholds are left at their config value and the
        // map row comes first.
        int sellRow = 1;
        assertTrue(v.getOffers().get(sellRow).getResult().is(Items.EMERALD));
        PlayerHomeData data = ModAttachments.get(p);
        long day = LobbySellLimits.day(lobby());
        // Three sells are recorded for today under this vendor and row, and the session below must
        // show them as uses.
        for (int i = 0; i < 3; i++) data.addLobbySellUse(day, LobbySellLimits.key("testvendor", sellRow));

        LobbyTradeSession mine = LobbyTradeSession.open(p, v);
        assertEquals(v.getOffers().size() - 1, mine.getOffers().size(), "the quest-gated diamond is hidden");
        assertTrue(mine.getOffers().stream().noneMatch(o -> o.getResult().is(Items.DIAMOND)));
        assertEquals(3, mine.getOffers().get(sellRow).getUses());
        // Another player's copy starts from 0, since sell counts are kept per player.
        assertEquals(0, LobbyTradeSession.open(other, v).getOffers().get(sellRow).getUses());
        assertEquals(0, v.getOffers().get(sellRow).getUses(), "the vendor's own offers are untouched");

        mine.notifyTrade(mine.getOffers().get(sellRow));
        // Trading through the session adds one to the player's count for the day, taking it from 3
        // to 4.
        assertEquals(4, data.lobbySellUsed(day, LobbySellLimits.key("testvendor", sellRow)));

        QuestJournal j = ModAttachments.getQuestJournal(p);
        // The journal is changed and then written back with setData before a new session is
        // opened.
        j.completed.add("iron_for_the_smith");
        p.setData(ModAttachments.QUEST_JOURNAL.get(), j);
        MerchantOffers earned = LobbyTradeSession.open(p, v).getOffers();
        assertEquals(v.getOffers().size(), earned.size());
        // With the quest done the diamond row appears, and it is the last offer.
        MerchantOffer diamond = earned.get(earned.size() - 1);
        assertTrue(diamond.getResult().is(Items.DIAMOND));
    }
}
