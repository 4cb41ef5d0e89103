/*
 * Checks the JSON overlay loaders and their codecs. Host.shared() boots the server, which feeds
 * the shipped data/exfilcraft files to each loader. The test then requires every loader to hold at
 * least one entry, and checks a few known entries. The codec tests parse JSON strings through
 * JsonOps. error asserts that decoding fails and returns the message, so callers can check that it
 * names the field at fault.
 */
package com.renrito.exfilcraft.data.json;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.loot.GearRankDef;
import com.renrito.exfilcraft.quest.ActorDef;
import com.renrito.exfilcraft.quest.NpcSpawnDef;
import com.renrito.exfilcraft.quest.QuestDefinitions;
import com.renrito.exfilcraft.schematic.roll.TraitCondition;
import com.renrito.exfilcraft.schematic.roll.TraitStat;
import java.util.List;
import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.Test;

/** The JSON overlay loaders wired by ModDataReload, fed the shipped data/exfilcraft files at boot. */
class DataLoadersTest {

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("exfilcraft", path);
    }

    /**
     * Fails the test when the JSON decodes. Otherwise it returns the decode error message.
     */
    private static <T> String error(Codec<T> codec, String json) {
        var result = codec.parse(JsonOps.INSTANCE, JsonParser.parseString(json));
        assertTrue(result.error().isPresent(), "expected a decode error for " + json);
        return result.error().get().message();
    }

    @Test
    void everyLoaderDecodesTheShippedFiles() {
        // Only called for its side effect: the first call boots the shared server, which loads the
        // shipped files.
        Host.shared();
        List<JsonOverlayLoader<?>> all = List.of(ShopItem.LOADER, BunkerBossTier.LOADER, ZoneLootTier.LOADER,
                StarterItem.LOADER, EndReward.LOADER, AirDropTier.LOADER, LobbyTradeSet.LOADER,
                QuestDefinitions.LOADER, ActorDef.LOADER, NpcSpawnDef.LOADER, TraitCondition.LOADER,
                TraitStat.LOADER, GearRankDef.LOADER);
        for (JsonOverlayLoader<?> loader : all) {
            assertFalse(loader.isEmpty(), "no shipped entry decoded from " + loader.folder());
        }
        ShopItem sword = ShopItem.LOADER.values().get(id("iron_sword"));
        // ShopItem compares as a value, so all four fields of the iron_sword entry must match.
        assertEquals(new ShopItem("minecraft:iron_sword", 5, 1, "raid_gear"), sword);
        assertEquals(8, StarterItem.LOADER.values().get(id("bread")).count());
        assertEquals(new EndReward(1, 1, true, 0, 4), EndReward.effective());
        assertNotNull(LobbyTradeSet.get("weaponsmith"));
        assertNotNull(GearRankDef.forLevel(1), "exfilcraft:rank1 from exfilcraft/gear_ranks");
        // forLevel returns null for a level that has no shipped rank.
        assertNull(GearRankDef.forLevel(7));
    }

    @Test
    void badFileReportsItsField() {
        // Each JSON leaves out one required field, and the error must name it. For example, a shop
        // item with only an item is missing cost_levels.
        assertTrue(error(ShopItem.CODEC, "{\"item\":\"minecraft:stone\"}").contains("cost_levels"));
        assertTrue(error(EndReward.CODEC, "{\"end_keys\":1,\"nether_keys\":1}").contains("dragon_egg"));
        assertTrue(error(LobbyTradeSet.CODEC, "{\"trades\":[{\"buy\":[]}]}").contains("sell"));
        assertTrue(error(StarterItem.CODEC, "{\"count\":2}").contains("item"));
        assertTrue(error(ZoneLootTier.CODEC, "{\"tier\":1}").contains("loot_table"));
        assertTrue(error(AirDropTier.CODEC, "{\"loot_table\":\"x:y\"}").contains("tier"));
        assertTrue(error(BunkerBossTier.CODEC, "{\"tier\":1}").contains("entities"));
    }

    @Test
    void optionalFieldsTakeTheirDefaults() {
        LobbyTradeSet set = LobbyTradeSet.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(
                "{\"trades\":[{\"buy\":[{\"item\":\"minecraft:emerald\"}],\"sell\":{\"item\":\"minecraft:bread\"}}]}"))
                .getOrThrow();
        // With only the required buy and sell given, the defaults are profession "minecraft:none",
        // level 5, max uses 16, and a sell count of 1.
        assertEquals("minecraft:none", set.profession());
        assertEquals(5, set.level());
        assertEquals(16, set.trades().get(0).maxUses());
        assertEquals(1, set.trades().get(0).sell().count());
        EndReward reward = EndReward.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(
                "{\"end_keys\":2,\"nether_keys\":3,\"dragon_egg\":false}")).getOrThrow();
        // The JSON sets the first three fields, and the two left out take 1 and 1.
        assertEquals(new EndReward(2, 3, false, 1, 1), reward);
    }

    @Test
    void gearRankRejectsOutOfRangeOddsAndEmptyLadders() {
        Host.shared();
        // These two must fail to decode. Their messages are not checked, unlike the two ladder
        // cases below.
        error(GearRankDef.CODEC, "{\"odds\":{\"enchant_level\":101}}");
        error(GearRankDef.CODEC, "{\"odds\":{\"gear\":1.5}}");
        String zero = error(GearRankDef.CODEC, "{\"ladders\":{\"melee\":[{\"weight\":0,\"items\":[\"minecraft:stone_sword\"]}]}}");
        assertTrue(zero.contains("weight"), zero);
        // A ladder step with an empty item list is refused with a message saying it needs at least
        // one item.
        String e = error(GearRankDef.CODEC, "{\"ladders\":{\"tools\":[{\"weight\":1,\"items\":[]}]}}");
        assertTrue(e.contains("at least one item"), e);
    }
}
