/*
 * Covers the lobby shop: daily quests registered per slot and taken or handed in through
 * plot-purchase payloads, and daily deals that repeat for a day and come from per-tier pools. It
 * also covers the trader catalogue built from config and shop files, and the home biome list.
 * Tests run against the server behind Net.host(). The quest test sends payloads as a lobby player
 * and reads back the chat replies.
 */
package com.renrito.exfilcraft.shop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.network.Net;
import com.renrito.exfilcraft.network.PlotPurchasePayload;
import com.renrito.exfilcraft.quest.QuestDef;
import com.renrito.exfilcraft.quest.QuestDefinitions;
import com.renrito.exfilcraft.quest.QuestManager;
import com.renrito.exfilcraft.quest.QuestResolution;
import com.renrito.exfilcraft.quest.QuestStep;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import org.junit.jupiter.api.Test;

/** Daily quests and deals, the trader catalog and the biome list behind the plot shop. */
class DailyShopTest {
    /**
     * One server for every test in the class.
     */
    private static final MinecraftServer SERVER = Net.host().server();

    @Test
    void dailyQuestsAreRegisteredPerSlotAndTakenThroughTheShop() {
        // Registers the dailies on the server before they are read; how many there are follows the
        // config.
        DailyQuests.ensureRegistered(SERVER);
        assertEquals(ExfilCraftConfig.DAILIES_COUNT.get(), DailyQuests.count());
        for (int slot = 0; slot < DailyQuests.count(); slot++) {
            String id = DailyQuests.questId(slot);
            assertTrue(DailyQuests.isDailyId(id));
            QuestDef def = QuestDefinitions.get(id);
            assertNotNull(def, id);
            // The last step of each daily must be a turn-in whose target is the daily's own id.
            QuestStep last = def.steps().getLast();
            assertEquals(QuestResolution.Kind.TURN_IN, last.resolution().kind());
            assertEquals(id, last.resolution().target().orElseThrow(), "a daily turns in at its own id");
            // Adds up experience bottles across all give-items rewards of the last step; the total
            // must lie between the configured minimum and maximum, both inclusive.
            int bottles = last.rewards().stream().filter(r -> r instanceof com.renrito.exfilcraft.quest.reward.GiveItemsReward)
                    .flatMap(r -> ((com.renrito.exfilcraft.quest.reward.GiveItemsReward) r).items().stream())
                    .filter(e -> e.item() == net.minecraft.world.item.Items.EXPERIENCE_BOTTLE)
                    .mapToInt(com.renrito.exfilcraft.quest.reward.GiveItemsReward.Entry::count).sum();
            assertTrue(bottles >= ExfilCraftConfig.DAILIES_MIN_BOTTLES.get() && bottles <= ExfilCraftConfig.DAILIES_MAX_BOTTLES.get(),
                    "bottles " + bottles);
            assertTrue(last.rewards().stream().anyMatch(r -> r instanceof com.renrito.exfilcraft.quest.reward.GiveEmeraldsReward));
        }

        ServerPlayer p = Net.inLobby("dailyQuestShop");
        // Payload 51 with slot "0" takes daily 0. Payload 50 with the same slot tries to hand it
        // in, and is refused while the daily is unfinished.
        Net.send(p, new PlotPurchasePayload(51, "0"));
        assertTrue(QuestManager.hasActive(p, DailyQuests.questId(0)));
        Net.send(p, new PlotPurchasePayload(50, "0"));
        assertTrue(Net.said(p).contains("You haven't finished that daily yet."));
        assertTrue(QuestManager.hasActive(p, DailyQuests.questId(0)));
        // Slot 1 was never taken, so handing it in is refused as unavailable.
        Net.send(p, new PlotPurchasePayload(50, "1"));
        assertTrue(Net.said(p).contains("That daily isn't available."), "not accepted yet");
        // A slot equal to the count is one past the last, so it too is refused.
        Net.send(p, new PlotPurchasePayload(51, String.valueOf(DailyQuests.count())));
        // Reads the newest message so the reply belongs to this last request.
        assertTrue(p.getReceivedMessages().getLast().getString().contains("That daily isn't available."));
    }

    @Test
    void dailyDealsAreFixedForTheDayAndDrawnFromTheirTiersPool() {
        for (int tier = 0; tier < DailyDeals.TIERS; tier++) {
            // Two calls for the same tier return the same item and cost.
            DailyDeals.Deal a = DailyDeals.deal(SERVER, tier);
            DailyDeals.Deal b = DailyDeals.deal(SERVER, tier);
            assertEquals(a.stack().getItem(), b.stack().getItem());
            assertEquals(a.cost(), b.cost());
            assertTrue(a.cost() > 0);
        }
        // Forty seeded rolls per tier: tier 0 may give only stone, copper or leather items or
        // unidentified_book_1. Tier 2 may give only diamond items, armour trim templates or
        // unidentified_book_3.
        for (int seed = 0; seed < 40; seed++) {
            String low = BuiltInRegistries.ITEM.getKey(DailyDeals.roll(SERVER, 0, RandomSource.create(seed)).stack().getItem()).getPath();
            assertTrue(low.matches("(stone|copper|leather)_.*|unidentified_book_1"), low);
            String high = BuiltInRegistries.ITEM.getKey(DailyDeals.roll(SERVER, 2, RandomSource.create(seed)).stack().getItem()).getPath();
            assertTrue(high.matches("diamond_.*|.*_armor_trim_smithing_template|unidentified_book_3"), high);
        }
    }

    @Test
    void catalogJoinsConfiguredRaidGearStarterKitAndShopFiles() {
        // Catalogue keyed by namespaced item id, joining config prices, starter kit and shop
        // files.
        Map<String, PlotShopCatalog.Entry> cat = PlotShopCatalog.build();
        assertEquals(ExfilCraftConfig.TRADER_RAID_MAP_COST.get(), cat.get("exfilcraft:raid_map").costLevels());
        assertEquals(ExfilCraftConfig.TRADER_RAID_COMPASS_COST.get(), cat.get("exfilcraft:raid_compass").costLevels());
        PlotShopCatalog.Entry bread = cat.get("minecraft:bread");
        // Bread comes from the starter kit: free, eight of them, and the only starter item.
        assertEquals(0, bread.costLevels(), "starter kit items are free");
        assertEquals(8, bread.qty());
        // The iron sword costs 5 levels.
        assertEquals(5, cat.get("minecraft:iron_sword").costLevels());
        assertEquals(1, cat.get("minecraft:iron_sword").qty(), "quantity defaults to one");
        assertEquals(Set.of("minecraft:bread"), PlotShopCatalog.starterItemIds());
    }

    @Test
    void biomeListHoldsTwentyVanillaAndFortyNineOwnBiomesOnce() {
        Set<String> ids = new HashSet<>();
        int vanilla = 0;
        // Each id must appear once, be namespaced and be found again through byId.
        for (HomeBiomeCatalog.Entry e : HomeBiomeCatalog.ENTRIES) {
            String id = e.key().identifier().toString();
            assertTrue(ids.add(id), "listed twice: " + id);
            if (id.startsWith("minecraft:")) vanilla++;
            assertEquals(e, HomeBiomeCatalog.byId(id));
        }
        // 20 vanilla ids plus 49 of the mod's own make 69.
        assertEquals(20, vanilla);
        assertEquals(69, ids.size());
        assertNull(HomeBiomeCatalog.byId("plains"), "ids are namespaced");
    }
}
