/*
 * Calls each global loot modifier's doApply directly with a LootContext built by hand, and checks
 * the list it returns. Raid levels are fresh ServerLevels under exfilcraft:raid/<name>, while the
 * overworld comes from the shared server. Seeded RandomSource instances make the chance-based
 * modifiers repeatable. Config values a test changes are restored in finally blocks. The last two
 * tests decode each type from JSON through the serializer registry, and call apply so that
 * conditions are evaluated.
 */
package com.renrito.exfilcraft.loot;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModItems;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The global loot modifiers' doApply rules, run on stand-in raid and overworld levels. */
class LootModifiersTest {
    /**
     * Empty condition array reused by every modifier built in this class.
     */
    private static final LootItemCondition[] NONE = new LootItemCondition[0];

    /**
     * Each name gives its own level; for example, raid("deepdark") yields the dimension
     * exfilcraft:raid/deepdark.
     */
    private static ServerLevel raid(String name) {
        Host host = Host.shared();
        return new ServerLevel(host.server(), ResourceKey.create(Registries.DIMENSION,
                Identifier.fromNamespaceAndPath("exfilcraft", "raid/" + name)));
    }

    private static LootContext container(ServerLevel level, long seed) {
        return container(level, RandomSource.create(seed));
    }

    /**
     * Only the origin parameter is set, at 0,0,0, with luck 0. The random source is passed through
     * so that a loop can draw one ongoing sequence.
     */
    private static LootContext container(ServerLevel level, RandomSource rng) {
        Map<ContextKey<?>, Object> params = new HashMap<>();
        params.put(LootContextParams.ORIGIN, Vec3.ZERO);
        return new LootContext(new LootParams(level, params, 0f), rng);
    }

    /**
     * Wraps the stacks in a mutable list, because modifiers add, remove and replace entries in
     * place.
     */
    private static ObjectArrayList<ItemStack> loot(ItemStack... stacks) {
        return new ObjectArrayList<>(stacks);
    }

    /**
     * Resolves an enchantment key to its holder through the server's registry; an unknown key
     * throws.
     */
    private static Holder<Enchantment> ench(ResourceKey<Enchantment> key) {
        return Host.shared().server().registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(key);
    }

    @Test
    void raidOnlyModifiersLeaveOtherLevelsAlone() {
        ServerLevel overworld = Host.shared().server().overworld();
        // In the overworld, each raid-only modifier returns its input unchanged: one bread stays
        // one stack, bread is not replaced, and ten bread are not thinned.
        var keys = new RuinedPortalKeyModifier(NONE, 0).doApply(loot(new ItemStack(Items.BREAD)), container(overworld, 1));
        assertEquals(1, keys.size());
        var shard = new ArcheologyShardModifier(NONE, 0).doApply(loot(new ItemStack(Items.BREAD)), container(overworld, 1));
        assertTrue(shard.get(0).is(Items.BREAD));
        var day = new RaidDayLootModifier(NONE, 0).doApply(loot(new ItemStack(Items.BREAD, 10)), container(overworld, 1));
        assertEquals(10, day.get(0).getCount());
    }

    @Test
    void ruinedPortalKeyAddsConfiguredCountInRaids() {
        ServerLevel level = raid("ruined_key");
        // A chance of 1.0 makes the key roll certain; both values are set back to 0.25 and 1 in
        // finally.
        ExfilCraftConfig.RUINED_PORTAL_KEY_CHANCE.set(1.0);
        ExfilCraftConfig.RUINED_PORTAL_KEY_COUNT.set(3);
        try {
            var out = new RuinedPortalKeyModifier(NONE, 0).doApply(loot(new ItemStack(Items.BREAD)), container(level, 2));
            // The keys are appended after the existing bread as a second stack of the configured
            // size, 3.
            assertEquals(2, out.size());
            assertTrue(out.get(1).is(ModItems.NETHER_KEY.get()));
            assertEquals(3, out.get(1).getCount());
            // A count of 0 adds nothing, even at full chance.
            ExfilCraftConfig.RUINED_PORTAL_KEY_COUNT.set(0);
            assertEquals(1, new RuinedPortalKeyModifier(NONE, 0)
                    .doApply(loot(new ItemStack(Items.BREAD)), container(level, 2)).size());
        } finally {
            ExfilCraftConfig.RUINED_PORTAL_KEY_CHANCE.set(0.25);
            ExfilCraftConfig.RUINED_PORTAL_KEY_COUNT.set(1);
        }
    }

    @Test
    void raidDayLootThinsContainersByDayOnly() {
        ServerLevel level = raid("day_loot");
        level.setDayTime(30_000); // 6000 into the day
        // A multiplier of 0.5 halves each stack: 10 bread become 5 and 4 arrows become 2.
        ExfilCraftConfig.RAID_DAY_LOOT_MULTIPLIER.set(0.5);
        var out = new RaidDayLootModifier(NONE, 0).doApply(
                loot(new ItemStack(Items.BREAD, 10), new ItemStack(Items.ARROW, 4)), container(level, 3));
        assertEquals(5, out.get(0).getCount());
        assertEquals(2, out.get(1).getCount());
        // 13000 lies in the night half of the 24000-tick day, so the stack is left at 10.
        level.setDayTime(13_000);
        var night = new RaidDayLootModifier(NONE, 0).doApply(loot(new ItemStack(Items.BREAD, 10)), container(level, 3));
        assertEquals(10, night.get(0).getCount());
    }

    @Test
    void archeologyShardReplacesTheWholeRoll() {
        ServerLevel level = raid("shards");
        boolean replaced = false;
        RandomSource rng = RandomSource.create(11);
        // Stops at the first replacement or after 40 rolls, sharing one random source so each roll
        // draws new values. At 1/6 per roll, 40 straight misses would have odds of about (5/6)^40,
        // roughly 0.0007.
        for (int roll = 0; roll < 40 && !replaced; roll++) {
            var out = new ArcheologyShardModifier(NONE, 0).doApply(
                    loot(new ItemStack(Items.BREAD), new ItemStack(Items.COAL)), container(level, rng));
            // A replaced roll is a single artifact shards stack; otherwise both input stacks must
            // remain.
            if (out.size() == 1) {
                assertTrue(out.get(0).is(com.renrito.exfilcraft.registry.ModArcheologyItems.ARTIFACT_SHARDS.get()));
                replaced = true;
            } else {
                assertEquals(2, out.size());
            }
        }
        assertTrue(replaced, "a 1/6 chance never hit in 40 rolls");
    }

    @Test
    void itemReplacementsKeepOtherStacks() {
        // These replacers are run in the overworld, showing they are not limited to raid levels.
        LootContext ctx = container(Host.shared().server().overworld(), 4);
        // The two filled maps become treasure maps with the count 2 kept, and the bread stays
        // second.
        var maps = new ReplaceTreasureMapModifier(NONE, 0).doApply(
                loot(new ItemStack(Items.FILLED_MAP, 2), new ItemStack(Items.BREAD)), ctx);
        assertTrue(maps.get(0).is(ModItems.TREASURE_MAP.get()));
        assertEquals(2, maps.get(0).getCount());
        assertTrue(maps.get(1).is(Items.BREAD));
        // The lodestone is dropped from the list entirely, so only the bread remains.
        var lodestone = new RemoveLodestoneModifier(NONE, 0).doApply(
                loot(new ItemStack(Items.LODESTONE), new ItemStack(Items.BREAD)), ctx);
        assertEquals(1, lodestone.size());
        assertTrue(lodestone.get(0).is(Items.BREAD));
        var shield = new ReplaceVanillaShieldModifier(NONE, 0).doApply(loot(new ItemStack(Items.SHIELD)), ctx);
        assertTrue(shield.get(0).is(ModItems.IRON_SHIELD.get()));
    }

    @Test
    void enchantmentStrippersRemoveOnlyTheirEnchantment() {
        LootContext ctx = container(Host.shared().server().overworld(), 5);
        ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
        sword.enchant(ench(Enchantments.MENDING), 1);
        sword.enchant(ench(Enchantments.SHARPNESS), 2);
        // The returned list is ignored and the same stack objects are read afterwards, so the
        // strippers must edit enchantments in place. Mending goes and Sharpness 2 stays.
        new RemoveMendingModifier(NONE, 0).doApply(loot(sword), ctx);
        assertEquals(0, sword.getEnchantments().getLevel(ench(Enchantments.MENDING)));
        assertEquals(2, sword.getEnchantments().getLevel(ench(Enchantments.SHARPNESS)));
        ItemStack bow = new ItemStack(Items.BOW);
        bow.enchant(ench(Enchantments.INFINITY), 1);
        new RemoveInfinityModifier(NONE, 0).doApply(loot(bow), ctx);
        // Infinity was the bow's only enchantment, so nothing is left.
        assertTrue(bow.getEnchantments().isEmpty());
    }

    @Test
    void deepDarkCityChestsGetTheirBoostOnlyThere() {
        ServerLevel deepdark = raid("deepdark");
        RandomSource rng = RandomSource.create(6);
        for (int i = 0; i < 10; i++) {
            // Starts from empty loot, so everything counted comes from the boost: 2..7 experience
            // bottles and 1..4 diamonds per roll.
            var out = new AncientCityLootModifier(NONE, 0).doApply(loot(), container(deepdark, rng));
            int bottles = out.stream().filter(st -> st.is(Items.EXPERIENCE_BOTTLE)).mapToInt(ItemStack::getCount).sum();
            int diamonds = out.stream().filter(st -> st.is(Items.DIAMOND)).mapToInt(ItemStack::getCount).sum();
            assertTrue(bottles >= 2 && bottles <= 7, "bottles " + bottles);
            assertTrue(diamonds >= 1 && diamonds <= 4, "diamonds " + diamonds);
        }
        // A raid level that is not deepdark gets nothing. Turning the config flag off stops the
        // boost even in deepdark, and the flag is restored in finally.
        assertTrue(new AncientCityLootModifier(NONE, 0).doApply(loot(), container(raid("overworld"), rng)).isEmpty());
        ExfilCraftConfig.DEEP_DARK_CITY_LOOT_BOOST.set(false);
        try {
            assertTrue(new AncientCityLootModifier(NONE, 0).doApply(loot(), container(deepdark, rng)).isEmpty());
        } finally {
            ExfilCraftConfig.DEEP_DARK_CITY_LOOT_BOOST.set(true);
        }
    }

    @Test
    void endCityTemplateRollsInTheEndRaidOnly() {
        RandomSource rng = RandomSource.create(12);
        int templates = 0;
        for (int i = 0; i < 40; i++) {
            // A new exfilcraft:raid/end level is built each pass, and the list size counts the
            // stacks added. 13..39 out of 40 brackets the expected rate of about 24, while the
            // nether raid must never get one.
            templates += new EndCityLootModifier(NONE, 0).doApply(loot(), container(raid("end"), rng)).size();
            assertTrue(new EndCityLootModifier(NONE, 0).doApply(loot(), container(raid("nether"), rng)).isEmpty());
        }
        assertTrue(templates > 12 && templates < 40, "about 60% of End city chests, got " + templates + "/40");
    }

    @Test
    void everyModifierTypeDecodesConditionsAndPriority() {
        Host.shared();
        var registry = net.neoforged.neoforge.registries.NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS;
        // Every listed type must be registered under the exfilcraft namespace and decode from
        // minimal JSON with no conditions and priority 7.
        for (String type : java.util.List.of("raid_day_loot", "ruined_portal_key", "raid_global_loot", "faction_bounty_loot",
                "remove_lodestone", "replace_treasure_map", "replace_vanilla_shield", "remove_mending", "remove_riptide",
                "remove_infinity", "ancient_city_loot", "archeology_shard", "mineshaft_disc")) {
            var codec = registry.getValue(Identifier.fromNamespaceAndPath("exfilcraft", type));
            assertNotNull(codec, type + " is registered");
            var modifier = codec.codec().parse(com.mojang.serialization.JsonOps.INSTANCE,
                    com.google.gson.JsonParser.parseString("{\"conditions\":[],\"priority\":7}")).getOrThrow();
            // The decoded priority must read back as 7, and the modifier must report the same
            // codec it was decoded with.
            assertEquals(7, ((net.neoforged.neoforge.common.loot.LootModifier) modifier).priority(), type);
            assertSame(codec, modifier.codec(), type);
        }
    }

    @Test
    void conditionsGateTheModifier() {
        ServerLevel empty = raid("gated");
        // The level is new and holds no players, so a players-nearby condition with argument 8
        // fails.
        LootItemCondition[] nobodyNear = {new com.renrito.exfilcraft.schematic.trait.condition.PlayersNearbyCondition(8)};
        // apply, unlike doApply, checks the conditions first, so the lodestone survives.
        var out = new RemoveLodestoneModifier(nobodyNear, 0).apply(loot(new ItemStack(Items.LODESTONE)), container(empty, 1));
        assertEquals(1, out.size(), "a failing condition leaves the loot alone");
    }
}
