/*
 * Declares every server-side setting of the mod as a typed ModConfigSpec value on one shared
 * builder, grouped into named sections. Java runs static field initialisers and static blocks
 * strictly in source order, so BUILDER is created first, each push opens a section, every field up
 * to the matching pop is defined inside that section, and SPEC is built last from everything
 * defined above it. Each field fixes its key, default, allowed range and the description written
 * into the file. Moving a field to another push/pop block changes its path in the config file, and
 * a push left without its pop would nest every later section inside it.
 */
package com.renrito.exfilcraft.config;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The mod's COMMON config: every server-side setting, each read with {@code get()} where it is
 * used. Values hold their defaults until the config file is loaded.
 */
public final class ExfilCraftConfig {

    /**
     * Every member is static, so the private constructor keeps the class from being instantiated.
     */
    private ExfilCraftConfig() {}

    /**
     * Shared by every static initialiser below and built into SPEC at the end. It must be declared
     * before the first static block, because a static block that used it above this line would be
     * an illegal forward reference and would not compile.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    // ---- AFK ----
    static { BUILDER.push("afk"); }
    /**
     * Its full path is afk.afkAutoAwayEnabled, since the key sits between the afk push and its
     * pop. define with a boolean default yields a BooleanValue, and the comment text is written
     * above the key in the generated file.
     */
    public static final ModConfigSpec.BooleanValue AFK_AUTO_AWAY_ENABLED = BUILDER
            .comment("Marks idle players as away automatically.")
            .define("afkAutoAwayEnabled", true);
    /**
     * Bounded from 1 to 1440 minutes, the upper end being 24 × 60, one full day; the lower bound
     * of 1 keeps zero minutes out of the range, and the default is 5.
     */
    public static final ModConfigSpec.IntValue AFK_AUTO_AWAY_MINUTES = BUILDER
            .comment("Minutes without input before a player is marked away.")
            .defineInRange("afkAutoAwayMinutes", 5, 1, 1440);
    static { BUILDER.pop(); }

    // ---- Air drops ----
    static { BUILDER.push("airDrops"); }
    /**
     * Path airDrops.airDropBeaconBeam. Only the beam is switched here; the drops themselves are
     * switched by airDropEnabled below, so the two can be set independently.
     */
    public static final ModConfigSpec.BooleanValue AIR_DROP_BEACON_BEAM = BUILDER
            .comment("Air drop crates show a beacon beam.")
            .define("airDropBeaconBeam", true);
    /**
     * Limited to 0 to 64 per window, default 3. Zero is inside the range, so an operator can set
     * the count to nothing while leaving airDropEnabled true.
     */
    public static final ModConfigSpec.IntValue AIR_DROP_COUNT = BUILDER
            .comment("Air drops per overworld raid window.")
            .defineInRange("airDropCount", 3, 0, 64);
    /**
     * Described as experience per crate tier, so by that description the default of 5 comes to 15
     * for a tier 3 crate. The range runs from 0 to 1000.
     */
    public static final ModConfigSpec.IntValue AIR_DROP_CRATE_BREAK_XP = BUILDER
            .comment("Experience per crate tier when an air drop crate is broken open.")
            .defineInRange("airDropCrateBreakXp", 5, 0, 1000);
    /**
     * Kept as its own boolean rather than folded into the count, so the count, ring radius and
     * tier chances keep their values while drops are switched off.
     */
    public static final ModConfigSpec.BooleanValue AIR_DROP_ENABLED = BUILDER
            .comment("Air drops fall during overworld raids.")
            .define("airDropEnabled", true);
    /**
     * Default 160, allowed 0 to 4096. The bound is fixed here and is not tied to the overworld map
     * size in the raid section, so the spec accepts a ring radius larger than the map.
     */
    public static final ModConfigSpec.IntValue AIR_DROP_RING_RADIUS = BUILDER
            .comment("Distance from the raid centre at which air drops land.")
            .defineInRange("airDropRingRadius", 160, 0, 4096);
    /**
     * The three tier chances are separate values, each held to 0.0 to 1.0 on its own. Their
     * defaults 0.6 + 0.3 + 0.1 add up to exactly 1.0, but the spec keeps no link between them, so
     * editing one leaves the other two as they are.
     */
    public static final ModConfigSpec.DoubleValue AIR_DROP_SCATTER_T1_CHANCE = BUILDER
            .comment("Chance a scattered crate is tier 1.")
            .defineInRange("airDropScatterT1Chance", 0.6, 0.0, 1.0);
    /**
     * The middle tier; with the defaults it is chosen three times in ten, half as often as tier 1
     * and three times as often as tier 3.
     */
    public static final ModConfigSpec.DoubleValue AIR_DROP_SCATTER_T2_CHANCE = BUILDER
            .comment("Chance a scattered crate is tier 2.")
            .defineInRange("airDropScatterT2Chance", 0.3, 0.0, 1.0);
    /**
     * Default 0.1, one crate in ten by the defaults, which is the share of 1.0 left after the tier
     * 1 and tier 2 defaults.
     */
    public static final ModConfigSpec.DoubleValue AIR_DROP_SCATTER_T3_CHANCE = BUILDER
            .comment("Chance a scattered crate is tier 3.")
            .defineInRange("airDropScatterT3Chance", 0.1, 0.0, 1.0);
    /**
     * Counted back from the end of the window: with the default 2, no drop falls during the last
     * two minutes. The range allows 0 to 120 minutes, and 0 means no buffer.
     */
    public static final ModConfigSpec.IntValue AIR_DROP_TAIL_BUFFER_MINUTES = BUILDER
            .comment("Minutes before the window closes after which no air drop falls.")
            .defineInRange("airDropTailBufferMinutes", 2, 0, 120);
    static { BUILDER.pop(); }

    // ---- Auction house ----
    static { BUILDER.push("auction"); }
    /**
     * Path auction.auctionBuyFee, counted in levels. By its description it is added on top of the
     * price, so a 10-level listing costs the buyer 11 levels at the default fee of 1; 0 is inside
     * the range.
     */
    public static final ModConfigSpec.IntValue AUCTION_BUY_FEE = BUILDER
            .comment("Levels a buyer pays on top of the price.")
            .defineInRange("auctionBuyFee", 1, 0, 1000);
    /**
     * Master switch of the auction section; the fees, listing time and limits below keep their
     * values while it is off.
     */
    public static final ModConfigSpec.BooleanValue AUCTION_ENABLED = BUILDER
            .comment("The auction house is open.")
            .define("auctionEnabled", true);
    /**
     * Hours, from 1 to 720; 720 is 30 days of 24 hours, and the default 24 is a single day.
     */
    public static final ModConfigSpec.IntValue AUCTION_LISTING_HOURS = BUILDER
            .comment("Hours a listing stays up.")
            .defineInRange("auctionListingHours", 24, 1, 720);
    /**
     * At least 1, so the spec never allows a player zero listings; up to 1000, default 10.
     */
    public static final ModConfigSpec.IntValue AUCTION_MAX_LISTINGS = BUILDER
            .comment("Listings one player may have at once.")
            .defineInRange("auctionMaxListings", 10, 1, 1000);
    /**
     * Counted separately from listings, with the same 1 to 1000 range; the default of 5 is half
     * the listing default.
     */
    public static final ModConfigSpec.IntValue AUCTION_MAX_OFFERS = BUILDER
            .comment("Offers one player may have open at once.")
            .defineInRange("auctionMaxOffers", 5, 1, 1000);
    /**
     * Charged for posting, in levels, separate from the buyer's fee above; both default to 1 and
     * both may be set to 0.
     */
    public static final ModConfigSpec.IntValue AUCTION_POST_FEE = BUILDER
            .comment("Levels it costs to post a listing.")
            .defineInRange("auctionPostFee", 1, 0, 1000);
    static { BUILDER.pop(); }

    // ---- Bunkers ----
    static { BUILDER.push("bunkers"); }
    /**
     * Path bunkers.bossVaultDoorEnabled. The whole bunker section lives under the bunkers table in
     * the config file.
     */
    public static final ModConfigSpec.BooleanValue BOSS_VAULT_DOOR_ENABLED = BUILDER
            .comment("Boss vaults are sealed by a vault door until the boss dies.")
            .define("bossVaultDoorEnabled", true);
    /**
     * Tier counts are three independent values, each 0 to 64; with the defaults 4 + 3 + 2 an
     * overworld raid gets 9 bunkers in total.
     */
    public static final ModConfigSpec.IntValue BUNKER_COUNT_TIER1 = BUILDER
            .comment("Tier 1 bunkers per overworld raid.")
            .defineInRange("bunkerCountTier1", 4, 0, 64);
    /**
     * Default 3, one fewer than tier 1; the spec does not require the tiers to shrink as they
     * rise.
     */
    public static final ModConfigSpec.IntValue BUNKER_COUNT_TIER2 = BUILDER
            .comment("Tier 2 bunkers per overworld raid.")
            .defineInRange("bunkerCountTier2", 3, 0, 64);
    /**
     * Default 2, the fewest of the three tiers; 0 leaves tier 3 bunkers out while tiers 1 and 2
     * remain.
     */
    public static final ModConfigSpec.IntValue BUNKER_COUNT_TIER3 = BUILDER
            .comment("Tier 3 bunkers per overworld raid.")
            .defineInRange("bunkerCountTier3", 2, 0, 64);
    /**
     * Crates per bunker, 0 to 64. With the default 3 and the default 9 bunkers above, a raid would
     * hold 27 bunker crates.
     */
    public static final ModConfigSpec.IntValue BUNKER_CRATE_COUNT = BUILDER
            .comment("Loot crates placed in each bunker.")
            .defineInRange("bunkerCrateCount", 3, 0, 64);
    /**
     * An EnumValue: the file stores the constant's name, and defineEnum accepts only names of
     * BunkerEntranceDoor constants, with RUSTY as the default.
     */
    public static final ModConfigSpec.EnumValue<BunkerEntranceDoor> BUNKER_ENTRANCE_DOOR = BUILDER
            .comment("Door placed at bunker entrances.")
            .defineEnum("bunkerEntranceDoor", BunkerEntranceDoor.RUSTY);
    /**
     * Least gap between bunkers, 0 to 4096, default 96. The range is not checked against the map
     * size, so a gap too large for the map to fit all bunkers is still accepted here.
     */
    public static final ModConfigSpec.IntValue BUNKER_MIN_GAP = BUILDER
            .comment("Least distance between two bunkers.")
            .defineInRange("bunkerMinGap", 96, 0, 4096);
    /**
     * The default 39 follows from the half-width given in the description: the corner of a
     * 27-block half-width square lies 27 × √2 ≈ 38.2 blocks from the centre, which rounds up to
     * 39. The range is 1 to 256.
     */
    public static final ModConfigSpec.IntValue BUNKER_RADIUS = BUILDER
            .comment("Radius around a bunker's centre that counts as the bunker; reaches the corners of its 27-block half-width grid.")
            .defineInRange("bunkerRadius", 39, 1, 256);
    /**
     * Starting chance for the first room chest; the diminish value below lowers it for later
     * chests. Limited to 0.0 to 1.0, default 0.8.
     */
    public static final ModConfigSpec.DoubleValue BUNKER_ROOM_CHEST_BASE_CHANCE = BUILDER
            .comment("Chance the first room chest of a bunker is placed.")
            .defineInRange("bunkerRoomChestBaseChance", 0.8, 0.0, 1.0);
    /**
     * Chests tried, not placed: each try is subject to the chance above, so fewer than this many
     * may appear; 0 to 64, default 4.
     */
    public static final ModConfigSpec.IntValue BUNKER_ROOM_CHEST_COUNT = BUILDER
            .comment("Room chests tried in each bunker.")
            .defineInRange("bunkerRoomChestCount", 4, 0, 64);
    /**
     * By the two descriptions, the chance falls by 0.15 with each chest placed, so from 0.8 the
     * following chests would be tried at 0.65, 0.5 and 0.35 with the defaults. Limited to 0.0 to
     * 1.0.
     */
    public static final ModConfigSpec.DoubleValue BUNKER_ROOM_CHEST_DIMINISH = BUILDER
            .comment("How much the chance falls with each chest placed.")
            .defineInRange("bunkerRoomChestDiminish", 0.15, 0.0, 1.0);
    /**
     * A whole-number percent from 0 to 100, unlike the fractional chances elsewhere in the file;
     * default 25 is one mob in four.
     */
    public static final ModConfigSpec.IntValue BUNKER_SPAWNER_GEAR_DROP_PERCENT = BUILDER
            .comment("Percent chance a bunker spawner mob drops its gear.")
            .defineInRange("bunkerSpawnerGearDropPercent", 25, 0, 100);
    static { BUILDER.pop(); }

    // ---- Raid centre and the Mother ----
    static { BUILDER.push("centre"); }
    /**
     * Path centre.centerMotherAmbushRadius. A double from 1.0 to 256.0, so the radius can never be
     * zero; default 16.0.
     */
    public static final ModConfigSpec.DoubleValue CENTER_MOTHER_AMBUSH_RADIUS = BUILDER
            .comment("Radius around the centre reward in which the Mother ambushes.")
            .defineInRange("centerMotherAmbushRadius", 16.0, 1.0, 256.0);
    /**
     * Attack damage as a double, 0.0 to 1000.0, default 12.0; 0.0 is inside the range.
     */
    public static final ModConfigSpec.DoubleValue CENTER_MOTHER_ATTACK_DAMAGE = BUILDER
            .comment("Attack damage of the Mother.")
            .defineInRange("centerMotherAttackDamage", 12.0, 0.0, 1000.0);
    /**
     * Base health for one player; at least 1.0 so the spec never gives a zero-health value, up to
     * 10000.0.
     */
    public static final ModConfigSpec.DoubleValue CENTER_MOTHER_HEALTH = BUILDER
            .comment("Base health of the Mother.")
            .defineInRange("centerMotherHealth", 120.0, 1.0, 10000.0);
    /**
     * Added for each player beyond the first, by its description: with the defaults, four players
     * would face 120 + 3 × 40 = 240 health.
     */
    public static final ModConfigSpec.DoubleValue CENTER_MOTHER_HEALTH_PER_PLAYER = BUILDER
            .comment("Extra health of the Mother for each player beyond the first.")
            .defineInRange("centerMotherHealthPerPlayer", 40.0, 0.0, 1000.0);
    /**
     * A share from 0.0 to 1.0, so 0.25 leaves three quarters of projectile damage by its
     * description and 1.0 would ignore all of it.
     */
    public static final ModConfigSpec.DoubleValue CENTER_MOTHER_PROJECTILE_RESIST = BUILDER
            .comment("Share of projectile damage the Mother ignores.")
            .defineInRange("centerMotherProjectileResist", 0.25, 0.0, 1.0);
    /**
     * An int radius from 0 to 512, default 32; 0 is inside the range and keeps no area clear.
     */
    public static final ModConfigSpec.IntValue CENTER_RESERVE_RADIUS = BUILDER
            .comment("Radius kept clear around the raid centre.")
            .defineInRange("centerReserveRadius", 32, 0, 512);
    /**
     * Switches the centre reward alone; the Mother settings above keep their values when it is
     * off.
     */
    public static final ModConfigSpec.BooleanValue CENTER_REWARD_ENABLED = BUILDER
            .comment("The raid centre holds a reward.")
            .define("centerRewardEnabled", true);
    static { BUILDER.pop(); }

    // ---- Daily quests ----
    static { BUILDER.push("dailies"); }
    /**
     * Path dailies.dailiesBonusCount, 0 to 64, matching one full stack of most items.
     */
    public static final ModConfigSpec.IntValue DAILIES_BONUS_COUNT = BUILDER
            .comment("Bonus items given for a hard daily quest.")
            .defineInRange("dailiesBonusCount", 1, 0, 64);
    /**
     * Toggle for the bonus; the item, count and threshold stay set while it is off.
     */
    public static final ModConfigSpec.BooleanValue DAILIES_BONUS_ENABLED = BUILDER
            .comment("Hard daily quests give a bonus item.")
            .define("dailiesBonusEnabled", true);
    /**
     * A free string, not checked here: the spec accepts any text, so an id that does not name an
     * item is only caught wherever the value is read. Default is the diamond id.
     */
    public static final ModConfigSpec.ConfigValue<String> DAILIES_BONUS_ITEM = BUILDER
            .comment("Bonus item of hard daily quests.")
            .define("dailiesBonusItem", "minecraft:diamond");
    /**
     * A double score threshold from 0.0 to 1000.0, default 14.0; quests scoring below it give no
     * bonus, by its description.
     */
    public static final ModConfigSpec.DoubleValue DAILIES_BONUS_THRESHOLD = BUILDER
            .comment("Score from which a daily quest gives the bonus.")
            .defineInRange("dailiesBonusThreshold", 14.0, 0.0, 1000.0);
    /**
     * Quests offered per day, 0 to 16, default 3; 0 is in range.
     */
    public static final ModConfigSpec.IntValue DAILIES_COUNT = BUILDER
            .comment("Daily quests offered each day.")
            .defineInRange("dailiesCount", 3, 0, 16);
    /**
     * Master switch of the daily quests; counts and rewards below are kept when it is off.
     */
    public static final ModConfigSpec.BooleanValue DAILIES_ENABLED = BUILDER
            .comment("Daily quests are offered at the plot trader.")
            .define("dailiesEnabled", true);
    /**
     * Described as a base before scaling, so it is a double, 0.0 to 1000.0, default 4.0.
     */
    public static final ModConfigSpec.DoubleValue DAILIES_FACTION_POINTS = BUILDER
            .comment("Faction points for a daily quest, before scaling.")
            .defineInRange("dailiesFactionPoints", 4.0, 0.0, 1000.0);
    /**
     * Upper limit on bottles per quest, 0 to 64, default 16. It is separate from the minimum
     * below, and the spec does not keep max at or above min.
     */
    public static final ModConfigSpec.IntValue DAILIES_MAX_BOTTLES = BUILDER
            .comment("Most experience bottles for a daily quest.")
            .defineInRange("dailiesMaxBottles", 16, 0, 64);
    /**
     * Lower limit, 0 to 64, default 2; with the defaults a quest pays between 2 and 16 bottles, by
     * the two descriptions.
     */
    public static final ModConfigSpec.IntValue DAILIES_MIN_BOTTLES = BUILDER
            .comment("Fewest experience bottles for a daily quest.")
            .defineInRange("dailiesMinBottles", 2, 0, 64);
    /**
     * The unscaled bottle reward, default 10.0, which lies between the default minimum 2 and
     * maximum 16; as a double it can hold fractions before scaling.
     */
    public static final ModConfigSpec.DoubleValue DAILIES_REWARD_BOTTLES = BUILDER
            .comment("Experience bottles for a daily quest, before scaling.")
            .defineInRange("dailiesRewardBottles", 10.0, 0.0, 64.0);
    /**
     * Unscaled emerald reward, a double from 0.0 to 1000.0, default 4.0.
     */
    public static final ModConfigSpec.DoubleValue DAILIES_REWARD_EMERALDS = BUILDER
            .comment("Emeralds for a daily quest, before scaling.")
            .defineInRange("dailiesRewardEmeralds", 4.0, 0.0, 1000.0);
    static { BUILDER.pop(); }

    // ---- Deep dark raids ----
    static { BUILDER.push("deepDark"); }
    /**
     * Path deepDark.deepDarkBigCenterCity, separate from deepDarkCenterCity below, so either city
     * can be switched on its own.
     */
    public static final ModConfigSpec.BooleanValue DEEP_DARK_BIG_CENTER_CITY = BUILDER
            .comment("A big ancient city stands near the deep dark centre.")
            .define("deepDarkBigCenterCity", true);
    /**
     * Farthest distance from the centre, 0 to 4096, default 256; 0 is inside the range.
     */
    public static final ModConfigSpec.IntValue DEEP_DARK_BIG_CITY_MAX_DISTANCE = BUILDER
            .comment("Farthest the big city may stand from the centre.")
            .defineInRange("deepDarkBigCityMaxDistance", 256, 0, 4096);
    /**
     * Pieces from 1 to 32, so the big city always has at least one piece; default 7.
     */
    public static final ModConfigSpec.IntValue DEEP_DARK_BIG_CITY_SIZE = BUILDER
            .comment("Size of the big ancient city, in pieces.")
            .defineInRange("deepDarkBigCitySize", 7, 1, 32);
    /**
     * Switch for the city at the centre itself, apart from the big city above.
     */
    public static final ModConfigSpec.BooleanValue DEEP_DARK_CENTER_CITY = BUILDER
            .comment("An ancient city stands at the deep dark centre.")
            .define("deepDarkCenterCity", true);
    /**
     * Boolean switch for extra loot in deep dark ancient city chests.
     */
    public static final ModConfigSpec.BooleanValue DEEP_DARK_CITY_LOOT_BOOST = BUILDER
            .comment("Ancient city chests in the deep dark get extra loot.")
            .define("deepDarkCityLootBoost", true);
    /**
     * A Y level limited to −64 to 320; default −40 lies 24 blocks above the lowest allowed value.
     */
    public static final ModConfigSpec.IntValue DEEP_DARK_DEPLOY_MIN_Y = BUILDER
            .comment("Lowest Y players deploy at in the deep dark.")
            .defineInRange("deepDarkDeployMinY", -40, -64, 320);
    /**
     * Window length as a double in minutes, 1.0 to 1440.0, so the longest window is a full day;
     * default 30.0.
     */
    public static final ModConfigSpec.DoubleValue DEEP_DARK_DURATION_MINUTES = BUILDER
            .comment("Length of a deep dark raid window, in minutes.")
            .defineInRange("deepDarkDurationMinutes", 30.0, 1.0, 1440.0);
    /**
     * Cap near one player, 0 to 64, default 4, while deepDarkEchosTarget below sets the total
     * kept; with the defaults three players' local caps (12) equal the total.
     */
    public static final ModConfigSpec.IntValue DEEP_DARK_ECHOS_LOCAL_MAX = BUILDER
            .comment("Most Echos near one player.")
            .defineInRange("deepDarkEchosLocalMax", 4, 0, 64);
    /**
     * A chance per check from 0.0 to 1.0; at the default 0.1 about one check in ten spawns an
     * Echos.
     */
    public static final ModConfigSpec.DoubleValue DEEP_DARK_ECHOS_SPAWN_CHANCE = BUILDER
            .comment("Chance per check that an Echos spawns.")
            .defineInRange("deepDarkEchosSpawnChance", 0.1, 0.0, 1.0);
    /**
     * Total Echos kept, 0 to 256, default 12.
     */
    public static final ModConfigSpec.IntValue DEEP_DARK_ECHOS_TARGET = BUILDER
            .comment("Echos kept in the deep dark.")
            .defineInRange("deepDarkEchosTarget", 12, 0, 256);
    /**
     * Cell size, 1 to 4096, default 300.
     */
    public static final ModConfigSpec.IntValue DEEP_DARK_MAP_SIZE = BUILDER
            .comment("Size of a deep dark cell.")
            .defineInRange("deepDarkMapSize", 300, 1, 4096);
    /**
     * Orblings kept, 0 to 256, default 16; counted apart from the Echos target.
     */
    public static final ModConfigSpec.IntValue DEEP_DARK_ORBLING_TARGET = BUILDER
            .comment("Orblings kept in the deep dark.")
            .defineInRange("deepDarkOrblingTarget", 16, 0, 256);
    /**
     * Outer box size, 1 to 16384, default 1000; the spec does not require it to exceed the cell
     * size above, though the defaults do.
     */
    public static final ModConfigSpec.IntValue DEEP_DARK_OUTER_BOX_SIZE = BUILDER
            .comment("Size of the deep dark's outer box.")
            .defineInRange("deepDarkOuterBoxSize", 1000, 1, 16384);
    /**
     * A multiplier of the world scatter counts: with the world section's defaults of 20 chests and
     * 20 barrels, the default 2 gives 40 of each. Limited to 1 to 16, so it never removes them.
     */
    public static final ModConfigSpec.IntValue DEEP_DARK_SCATTER_MULTIPLIER = BUILDER
            .comment("Scatter chests and barrels in the deep dark, times the world count.")
            .defineInRange("deepDarkScatterMultiplier", 2, 1, 16);
    /**
     * A chance from 0.0 to 1.0 that a sensor stays; the default 0.5 keeps about half.
     */
    public static final ModConfigSpec.DoubleValue DEEP_DARK_SENSOR_CHANCE = BUILDER
            .comment("Chance a sculk sensor is kept as sculk spreads.")
            .defineInRange("deepDarkSensorChance", 0.5, 0.0, 1.0);
    static { BUILDER.pop(); }

    // ---- End raids ----
    static { BUILDER.push("end"); }
    /**
     * Path end.endCampCount, 0 to 64, default 3; separate from the overworld's worldCampCount.
     */
    public static final ModConfigSpec.IntValue END_CAMP_COUNT = BUILDER
            .comment("Camps per End raid.")
            .defineInRange("endCampCount", 3, 0, 64);
    /**
     * Guards per End city, 0 to 64, default 4.
     */
    public static final ModConfigSpec.IntValue END_CITY_GARRISON = BUILDER
            .comment("Guards placed in each End city.")
            .defineInRange("endCityGarrison", 4, 0, 64);
    /**
     * Same 1.0 to 1440.0 minute range as the other window lengths, default 30.0.
     */
    public static final ModConfigSpec.DoubleValue END_DURATION_MINUTES = BUILDER
            .comment("Length of an End raid window, in minutes.")
            .defineInRange("endDurationMinutes", 30.0, 1.0, 1440.0);
    /**
     * Hostiles kept, 0 to 1000, default 40.
     */
    public static final ModConfigSpec.IntValue END_HOSTILE_TARGET = BUILDER
            .comment("Hostile mobs kept in an End raid.")
            .defineInRange("endHostileTarget", 40, 0, 1000);
    /**
     * Map size from 256 to 30000, the same bounds as the Nether and overworld map sizes; default
     * 4000.
     */
    public static final ModConfigSpec.IntValue END_MAP_SIZE = BUILDER
            .comment("Size of the End raid map.")
            .defineInRange("endMapSize", 4000, 256, 30000);
    /**
     * House count maximum; the min/max pairs in this section are independent values, and their
     * defaults 1 and 4 keep min below max.
     */
    public static final ModConfigSpec.IntValue END_RUIN_HOUSE_COUNT_MAX = BUILDER
            .comment("Most ruined houses in an End raid.")
            .defineInRange("endRuinHouseCountMax", 4, 0, 64);
    /**
     * Lowest house count, 0 to 64, default 1.
     */
    public static final ModConfigSpec.IntValue END_RUIN_HOUSE_COUNT_MIN = BUILDER
            .comment("Fewest ruined houses in an End raid.")
            .defineInRange("endRuinHouseCountMin", 1, 0, 64);
    /**
     * Tower count maximum, 0 to 64, default 3.
     */
    public static final ModConfigSpec.IntValue END_RUIN_TOWER_COUNT_MAX = BUILDER
            .comment("Most ruined towers in an End raid.")
            .defineInRange("endRuinTowerCountMax", 3, 0, 64);
    /**
     * Tower count minimum, default 1, so the defaults give one to three towers.
     */
    public static final ModConfigSpec.IntValue END_RUIN_TOWER_COUNT_MIN = BUILDER
            .comment("Fewest ruined towers in an End raid.")
            .defineInRange("endRuinTowerCountMin", 1, 0, 64);
    /**
     * Decorations in an End raid, 0 to 256, default 8.
     */
    public static final ModConfigSpec.IntValue END_WORLD_DECORATION_COUNT = BUILDER
            .comment("Decorations in an End raid.")
            .defineInRange("endWorldDecorationCount", 8, 0, 256);
    /**
     * Pillars, 0 to 64, default 6.
     */
    public static final ModConfigSpec.IntValue END_WORLD_PILLAR_COUNT = BUILDER
            .comment("Pillars in an End raid.")
            .defineInRange("endWorldPillarCount", 6, 0, 64);
    /**
     * Scatter structures, 0 to 256, default 6; the overworld counterpart is worldStructureCount.
     */
    public static final ModConfigSpec.IntValue END_WORLD_STRUCTURE_COUNT = BUILDER
            .comment("Scatter structures in an End raid.")
            .defineInRange("endWorldStructureCount", 6, 0, 256);
    static { BUILDER.pop(); }

    // ---- Extraction zones and tunnels ----
    static { BUILDER.push("extraction"); }
    /**
     * Path extraction.extractionActiveTimeoutSeconds, in seconds from 1 to 3600, default 60, while
     * the arming times below are in ticks.
     */
    public static final ModConfigSpec.IntValue EXTRACTION_ACTIVE_TIMEOUT_SECONDS = BUILDER
            .comment("Seconds an armed extraction stays open.")
            .defineInRange("extractionActiveTimeoutSeconds", 60, 1, 3600);
    /**
     * In ticks: the default 40 is two seconds at 20 ticks per second. By its description it comes
     * on top of the arming time, so with the default 100-tick arming no extraction can start in
     * the last 140 ticks, seven seconds.
     */
    public static final ModConfigSpec.IntValue EXTRACTION_CLOSE_BUFFER_TICKS = BUILDER
            .comment("Ticks before the window closes from which no extraction can be armed, on top of the arming time.")
            .defineInRange("extractionCloseBufferTicks", 40, 0, 6000);
    /**
     * Switch for the lure; its radius below keeps its value when off.
     */
    public static final ModConfigSpec.BooleanValue EXTRACTION_LURE_ENABLED = BUILDER
            .comment("Open extractions draw nearby mobs.")
            .define("extractionLureEnabled", true);
    /**
     * Radius 0 to 256, default 32.
     */
    public static final ModConfigSpec.IntValue EXTRACTION_LURE_RADIUS = BUILDER
            .comment("Radius from which extractions draw mobs.")
            .defineInRange("extractionLureRadius", 32, 0, 256);
    /**
     * Least gap between zones, 0 to 4096, default 128; not checked against the map size.
     */
    public static final ModConfigSpec.IntValue EXTRACTION_PORTAL_MIN_GAP = BUILDER
            .comment("Least distance between two extraction zones.")
            .defineInRange("extractionPortalMinGap", 128, 0, 4096);
    /**
     * Zones per map, 0 to 64, default 4.
     */
    public static final ModConfigSpec.IntValue EXTRACTION_ZONE_COUNT = BUILDER
            .comment("Extraction zones per raid map.")
            .defineInRange("extractionZoneCount", 4, 0, 64);
    /**
     * Ticks to arm, 1 to 6000; 100 ticks is five seconds and 6000 is five minutes at 20 ticks per
     * second.
     */
    public static final ModConfigSpec.IntValue PORTAL_ACTIVATION_TICKS = BUILDER
            .comment("Ticks an extraction takes to arm.")
            .defineInRange("portalActivationTicks", 100, 1, 6000);
    /**
     * Same range and default as portal arming, kept as a separate value so tunnels can be tuned
     * apart.
     */
    public static final ModConfigSpec.IntValue TUNNEL_ACTIVATION_TICKS = BUILDER
            .comment("Ticks a tunnel takes to arm.")
            .defineInRange("tunnelActivationTicks", 100, 1, 6000);
    /**
     * Tunnels per map, 0 to 16, default 2.
     */
    public static final ModConfigSpec.IntValue TUNNEL_COUNT = BUILDER
            .comment("Tunnels per raid map.")
            .defineInRange("tunnelCount", 2, 0, 16);
    static { BUILDER.pop(); }

    // ---- Factions ----
    static { BUILDER.push("factions"); }
    /**
     * Path factions.factionBountyBottlePerItems; at least 1, so the divisor never reaches zero.
     * With the default 4, 12 items pay 3 bottles by its description.
     */
    public static final ModConfigSpec.IntValue FACTION_BOUNTY_BOTTLE_PER_ITEMS = BUILDER
            .comment("Bounty items per experience bottle paid out.")
            .defineInRange("factionBountyBottlePerItems", 4, 1, 64);
    /**
     * Chance per window, 0.0 to 1.0; default 0.5 is one window in two.
     */
    public static final ModConfigSpec.DoubleValue FACTION_BOUNTY_CHANCE = BUILDER
            .comment("Chance a faction bounty is posted each window.")
            .defineInRange("factionBountyChance", 0.5, 0.0, 1.0);
    /**
     * Per dropped item, 0.0 to 1.0; default 0.1.
     */
    public static final ModConfigSpec.DoubleValue FACTION_BOUNTY_DROP_CHANCE = BUILDER
            .comment("Chance a dropped item becomes a bounty collectible.")
            .defineInRange("factionBountyDropChance", 0.1, 0.0, 1.0);
    /**
     * Master switch of bounties; the point and chance values stay set while it is off.
     */
    public static final ModConfigSpec.BooleanValue FACTION_BOUNTY_ENABLED = BUILDER
            .comment("Faction bounties run.")
            .define("factionBountyEnabled", true);
    /**
     * Seconds from 0 to 3600, default 30; 0 gives no grace.
     */
    public static final ModConfigSpec.IntValue FACTION_BOUNTY_GRACE_SECONDS = BUILDER
            .comment("Seconds a collectible stays safe after it drops.")
            .defineInRange("factionBountyGraceSeconds", 30, 0, 3600);
    /**
     * Points for a plain collectible, default 1, against 5 for a bounty one below.
     */
    public static final ModConfigSpec.IntValue FACTION_BOUNTY_PLAIN_POINTS = BUILDER
            .comment("Faction points for a plain collectible.")
            .defineInRange("factionBountyPlainPoints", 1, 0, 1000);
    /**
     * Points for a bounty collectible, 0 to 1000, default 5.
     */
    public static final ModConfigSpec.IntValue FACTION_BOUNTY_POINTS = BUILDER
            .comment("Faction points for a bounty collectible.")
            .defineInRange("factionBountyPoints", 5, 0, 1000);
    /**
     * Points per opened raid chest, default 1.
     */
    public static final ModConfigSpec.IntValue FACTION_CHEST_POINTS = BUILDER
            .comment("Faction points for opening a raid chest.")
            .defineInRange("factionChestPoints", 1, 0, 1000);
    /**
     * Per tier, by its description: a tier 3 crate would give 6 points at the default 2.
     */
    public static final ModConfigSpec.IntValue FACTION_CRATE_POINTS_BASE = BUILDER
            .comment("Faction points for an air drop crate, per tier.")
            .defineInRange("factionCratePointsBase", 2, 0, 1000);
    /**
     * Points for freeing a golem, 0 to 1000, default 10.
     */
    public static final ModConfigSpec.IntValue FACTION_GOLEM_RESCUE_POINTS = BUILDER
            .comment("Faction points for rescuing an iron golem.")
            .defineInRange("factionGolemRescuePoints", 10, 0, 1000);
    /**
     * A floor per completed quest, by its description, default 10.
     */
    public static final ModConfigSpec.IntValue FACTION_QUEST_POINTS = BUILDER
            .comment("Faction points a completed quest gives at least.")
            .defineInRange("factionQuestPoints", 10, 0, 1000);
    /**
     * Season switch; the objective targets and rewards below keep their values when off.
     */
    public static final ModConfigSpec.BooleanValue FACTION_SEASON_ENABLED = BUILDER
            .comment("Faction seasons run.")
            .define("factionSeasonEnabled", true);
    /**
     * Target values start at 1, so an objective can never be set to zero; default 20 flag stands.
     */
    public static final ModConfigSpec.IntValue FACTION_SEASON_FLAG_TARGET = BUILDER
            .comment("Flag stands to hold for the season objective.")
            .defineInRange("factionSeasonFlagTarget", 20, 1, 100000);
    /**
     * Generic objective target, 1 to 100000, default 100.
     */
    public static final ModConfigSpec.IntValue FACTION_SEASON_OBJECTIVE_TARGET = BUILDER
            .comment("Target of the season objective.")
            .defineInRange("factionSeasonObjectiveTarget", 100, 1, 100000);
    /**
     * Illager-kill target, same 1 to 100000 range, default 200.
     */
    public static final ModConfigSpec.IntValue FACTION_SEASON_PILLAGER_TARGET = BUILDER
            .comment("Illager kills for the season objective.")
            .defineInRange("factionSeasonPillagerTarget", 200, 1, 100000);
    /**
     * Bottles for the winners, 0 to 1000, default 16.
     */
    public static final ModConfigSpec.IntValue FACTION_SEASON_REWARD_BOTTLES = BUILDER
            .comment("Experience bottles for the season winners.")
            .defineInRange("factionSeasonRewardBottles", 16, 0, 1000);
    /**
     * Emeralds for the winners, 0 to 1000, default 32.
     */
    public static final ModConfigSpec.IntValue FACTION_SEASON_REWARD_EMERALDS = BUILDER
            .comment("Emeralds for the season winners.")
            .defineInRange("factionSeasonRewardEmeralds", 32, 0, 1000);
    /**
     * Capped at 0.9, so the spec never lets the discount reach the full price; the default 0.1
     * would take a 20-emerald trade to 18.
     */
    public static final ModConfigSpec.DoubleValue FACTION_WINNER_DISCOUNT = BUILDER
            .comment("Trade discount for members of the leading faction.")
            .defineInRange("factionWinnerDiscount", 0.1, 0.0, 0.9);
    /**
     * Switch for the garrison; its size and radii below stay set.
     */
    public static final ModConfigSpec.BooleanValue FLAG_GARRISON_ENABLED = BUILDER
            .comment("Flag stands are guarded.")
            .define("flagGarrisonEnabled", true);
    /**
     * Guards per stand, 0 to 32, default 4.
     */
    public static final ModConfigSpec.IntValue FLAG_GARRISON_SIZE = BUILDER
            .comment("Guards at each flag stand.")
            .defineInRange("flagGarrisonSize", 4, 0, 32);
    /**
     * Measured in chunks, 0 to 16, default 3, one chunk less than the trigger distance below.
     */
    public static final ModConfigSpec.IntValue FLAG_GARRISON_SPAWN_RADIUS = BUILDER
            .comment("Chunks from a flag stand within which its guards spawn.")
            .defineInRange("flagGarrisonSpawnRadius", 3, 0, 16);
    /**
     * Chunks from the stand at which guards appear, 0 to 16, default 4; not tied to the spawn
     * radius by the spec.
     */
    public static final ModConfigSpec.IntValue FLAG_GARRISON_TRIGGER_CHUNKS = BUILDER
            .comment("Chunks from a flag stand at which its guards appear.")
            .defineInRange("flagGarrisonTriggerChunks", 4, 0, 16);
    /**
     * Switch for the reward paid for held stands.
     */
    public static final ModConfigSpec.BooleanValue FLAG_REWARD_ENABLED = BUILDER
            .comment("Held flag stands pay a reward.")
            .define("flagRewardEnabled", true);
    static { BUILDER.pop(); }

    // ---- Friends ----
    static { BUILDER.push("friends"); }
    /**
     * Path friends.friendDefaultSurvival, false by default, so building needs an explicit yes.
     */
    public static final ModConfigSpec.BooleanValue FRIEND_DEFAULT_SURVIVAL = BUILDER
            .comment("Friends may build at your home unless you say otherwise.")
            .define("friendDefaultSurvival", false);
    /**
     * Master switch of the friend list.
     */
    public static final ModConfigSpec.BooleanValue FRIEND_ENABLED = BUILDER
            .comment("The friend list is on.")
            .define("friendEnabled", true);
    /**
     * Seconds from 5 to 3600; the floor of 5 keeps a request open at least that long. Default 60.
     */
    public static final ModConfigSpec.IntValue FRIEND_REQUEST_TIMEOUT_SECONDS = BUILDER
            .comment("Seconds a friend request stays open.")
            .defineInRange("friendRequestTimeoutSeconds", 60, 5, 3600);
    static { BUILDER.pop(); }

    // ---- Squads ----
    static { BUILDER.push("squads"); }
    /**
     * Path squads.squadmateNametagRevealDistance; a double from 0.0 to 512.0, default 64.0, twice
     * the default wanted name tag range.
     */
    public static final ModConfigSpec.DoubleValue SQUADMATE_NAMETAG_REVEAL_DISTANCE = BUILDER
            .comment("Distance up to which squadmates' name tags show.")
            .defineInRange("squadmateNametagRevealDistance", 64.0, 0.0, 512.0);
    /**
     * Master switch of squads.
     */
    public static final ModConfigSpec.BooleanValue SQUAD_ENABLED = BUILDER
            .comment("Squads are on.")
            .define("squadEnabled", true);
    /**
     * true by default, so squadmates cannot hurt each other unless set to false.
     */
    public static final ModConfigSpec.BooleanValue SQUAD_FRIENDLY_FIRE_DISABLED = BUILDER
            .comment("Squadmates cannot hurt each other.")
            .define("squadFriendlyFireDisabled", true);
    /**
     * false by default; guests are not put in adventure mode unless set.
     */
    public static final ModConfigSpec.BooleanValue SQUAD_GUEST_ADVENTURE_DEFAULT = BUILDER
            .comment("Squad guests are in adventure mode at your home by default.")
            .define("squadGuestAdventureDefault", false);
    /**
     * From 1 to 32, so a squad can always hold at least its leader; default 4.
     */
    public static final ModConfigSpec.IntValue SQUAD_MAX_SIZE = BUILDER
            .comment("Most players in a squad.")
            .defineInRange("squadMaxSize", 4, 1, 32);
    /**
     * Ready check, 5 to 600 seconds, default 30.
     */
    public static final ModConfigSpec.IntValue SQUAD_READY_TIMEOUT_SECONDS = BUILDER
            .comment("Seconds a squad ready check stays open.")
            .defineInRange("squadReadyTimeoutSeconds", 30, 5, 600);
    /**
     * Squad request, 5 to 3600 seconds, default 60, the same as the friend request.
     */
    public static final ModConfigSpec.IntValue SQUAD_REQUEST_TIMEOUT_SECONDS = BUILDER
            .comment("Seconds a squad request stays open.")
            .defineInRange("squadRequestTimeoutSeconds", 60, 5, 3600);
    static { BUILDER.pop(); }

    // ---- Wanted list ----
    static { BUILDER.push("wanted"); }
    /**
     * Path wanted.wantedContractCost, in levels, 0 to 10000, default 10.
     */
    public static final ModConfigSpec.IntValue WANTED_CONTRACT_COST = BUILDER
            .comment("Levels a wanted contract costs.")
            .defineInRange("wantedContractCost", 10, 0, 10000);
    /**
     * Minutes per level of decay, 1 to 10080, which is 7 × 24 × 60, one week. With the default 30,
     * the top level 6 would take 180 minutes to fall to zero by its description.
     */
    public static final ModConfigSpec.IntValue WANTED_DECAY_MINUTES = BUILDER
            .comment("Minutes for a wanted level to fall by one.")
            .defineInRange("wantedDecayMinutes", 30, 1, 10080);
    /**
     * Hours, 1 to 720 (30 days), default 24.
     */
    public static final ModConfigSpec.IntValue WANTED_DELIST_HOURS = BUILDER
            .comment("Hours before an idle wanted player is delisted.")
            .defineInRange("wantedDelistHours", 24, 1, 720);
    /**
     * Master switch of the wanted list.
     */
    public static final ModConfigSpec.BooleanValue WANTED_ENABLED = BUILDER
            .comment("The wanted list is on.")
            .define("wantedEnabled", true);
    /**
     * Highest level, 1 to 10, default 6. The tracking values below are only given for levels 3 to
     * 6.
     */
    public static final ModConfigSpec.IntValue WANTED_MAX_LEVEL = BUILDER
            .comment("Highest wanted level.")
            .defineInRange("wantedMaxLevel", 6, 1, 10);
    /**
     * Name tag range, 0.0 to 512.0, default 32.0.
     */
    public static final ModConfigSpec.DoubleValue WANTED_NAMETAG_RANGE = BUILDER
            .comment("Distance up to which a wanted player's name tag shows.")
            .defineInRange("wantedNametagRange", 32.0, 0.0, 512.0);
    /**
     * Per level, so at the default 50 a level 6 player is worth 300 by its description.
     */
    public static final ModConfigSpec.IntValue WANTED_REWARD_PER_LEVEL = BUILDER
            .comment("Reward per wanted level.")
            .defineInRange("wantedRewardPerLevel", 50, 0, 10000);
    /**
     * Tracking radius at level 3. The defaults halve at each level, 256, 128, 64, but each radius
     * is its own value and the spec keeps no ordering between them.
     */
    public static final ModConfigSpec.IntValue WANTED_TRACK_RADIUS_3 = BUILDER
            .comment("Tracking radius at wanted level 3.")
            .defineInRange("wantedTrackRadius3", 256, 0, 4096);
    /**
     * Level 4 radius, default 128.
     */
    public static final ModConfigSpec.IntValue WANTED_TRACK_RADIUS_4 = BUILDER
            .comment("Tracking radius at wanted level 4.")
            .defineInRange("wantedTrackRadius4", 128, 0, 4096);
    /**
     * Level 5 radius, default 64.
     */
    public static final ModConfigSpec.IntValue WANTED_TRACK_RADIUS_5 = BUILDER
            .comment("Tracking radius at wanted level 5.")
            .defineInRange("wantedTrackRadius5", 64, 0, 4096);
    /**
     * Refresh intervals at levels 3 to 5 are in minutes, 0 to 60, while level 6 below is in
     * seconds; defaults 5, 3, 1.
     */
    public static final ModConfigSpec.IntValue WANTED_TRACK_REFRESH_3 = BUILDER
            .comment("Minutes between tracking updates at wanted level 3.")
            .defineInRange("wantedTrackRefresh3", 5, 0, 60);
    /**
     * Level 4 refresh, default 3 minutes.
     */
    public static final ModConfigSpec.IntValue WANTED_TRACK_REFRESH_4 = BUILDER
            .comment("Minutes between tracking updates at wanted level 4.")
            .defineInRange("wantedTrackRefresh4", 3, 0, 60);
    /**
     * Level 5 refresh, default 1 minute.
     */
    public static final ModConfigSpec.IntValue WANTED_TRACK_REFRESH_5 = BUILDER
            .comment("Minutes between tracking updates at wanted level 5.")
            .defineInRange("wantedTrackRefresh5", 1, 0, 60);
    /**
     * In seconds, not minutes, and at least 1; the default 3 updates twenty times a minute against
     * once a minute at level 5.
     */
    public static final ModConfigSpec.IntValue WANTED_TRACK_REFRESH_SECONDS_6 = BUILDER
            .comment("Seconds between exact tracking updates at wanted level 6.")
            .defineInRange("wantedTrackRefreshSeconds6", 3, 1, 3600);
    static { BUILDER.pop(); }

    // ---- Rebirth ----
    static { BUILDER.push("rebirth"); }
    /**
     * Sits in the rebirth section, so its path is rebirth.armorSkinSigilCost despite the armour
     * skin name. Per base material, so by its description two materials cost 4 sigils at the
     * default 2.
     */
    public static final ModConfigSpec.IntValue ARMOR_SKIN_SIGIL_COST = BUILDER
            .comment("Rebirth sigils per base material of an armour skin.")
            .defineInRange("armorSkinSigilCost", 2, 0, 64);
    /**
     * Switch for the Phoenix map.
     */
    public static final ModConfigSpec.BooleanValue PHOENIX_ENABLED = BUILDER
            .comment("The Phoenix raid map is on.")
            .define("phoenixEnabled", true);
    /**
     * Loot multiplier, 1 to 16, so it never shrinks loot; default 2.
     */
    public static final ModConfigSpec.IntValue PHOENIX_MULTIPLIER = BUILDER
            .comment("Loot multiplier of the Phoenix map.")
            .defineInRange("phoenixMultiplier", 2, 1, 16);
    /**
     * Entry cost in sigils, 0 to 64, default 1.
     */
    public static final ModConfigSpec.IntValue PHOENIX_SIGIL_COST = BUILDER
            .comment("Rebirth sigils it costs to enter the Phoenix map.")
            .defineInRange("phoenixSigilCost", 1, 0, 64);
    /**
     * Tier values all range 1 to 3, matching the three boss score levels rebirthBossT1 to
     * rebirthBossT3 below.
     */
    public static final ModConfigSpec.IntValue REBIRTH_ARCHEVOKER_TIER = BUILDER
            .comment("Rebirth tier of the archevoker.")
            .defineInRange("rebirthArchevokerTier", 2, 1, 3);
    /**
     * Score per atlas chunk, 0.0 to 100.0; at the default 0.01, 100 chunks make one point.
     */
    public static final ModConfigSpec.DoubleValue REBIRTH_ATLAS_CHUNK = BUILDER
            .comment("Rebirth score per atlas chunk.")
            .defineInRange("rebirthAtlasChunk", 0.01, 0.0, 100.0);
    /**
     * Bonecaller tier, default 2.
     */
    public static final ModConfigSpec.IntValue REBIRTH_BONECALLER_TIER = BUILDER
            .comment("Rebirth tier of the bonecaller.")
            .defineInRange("rebirthBonecallerTier", 2, 1, 3);
    /**
     * Tier 1 boss score, default 5.0; the defaults double at each tier, 5, 10, 20.
     */
    public static final ModConfigSpec.DoubleValue REBIRTH_BOSS_T1 = BUILDER
            .comment("Rebirth score of a tier 1 boss.")
            .defineInRange("rebirthBossT1", 5.0, 0.0, 1000.0);
    /**
     * Tier 2 boss score, default 10.0.
     */
    public static final ModConfigSpec.DoubleValue REBIRTH_BOSS_T2 = BUILDER
            .comment("Rebirth score of a tier 2 boss.")
            .defineInRange("rebirthBossT2", 10.0, 0.0, 1000.0);
    /**
     * Tier 3 boss score, default 20.0.
     */
    public static final ModConfigSpec.DoubleValue REBIRTH_BOSS_T3 = BUILDER
            .comment("Rebirth score of a tier 3 boss.")
            .defineInRange("rebirthBossT3", 20.0, 0.0, 1000.0);
    /**
     * Bunker scores, defaults 1, 2 and 4, doubling by tier.
     */
    public static final ModConfigSpec.DoubleValue REBIRTH_BUNKER_T1 = BUILDER
            .comment("Rebirth score of a tier 1 bunker.")
            .defineInRange("rebirthBunkerT1", 1.0, 0.0, 1000.0);
    /**
     * Tier 2 bunker, default 2.0.
     */
    public static final ModConfigSpec.DoubleValue REBIRTH_BUNKER_T2 = BUILDER
            .comment("Rebirth score of a tier 2 bunker.")
            .defineInRange("rebirthBunkerT2", 2.0, 0.0, 1000.0);
    /**
     * Tier 3 bunker, default 4.0.
     */
    public static final ModConfigSpec.DoubleValue REBIRTH_BUNKER_T3 = BUILDER
            .comment("Rebirth score of a tier 3 bunker.")
            .defineInRange("rebirthBunkerT3", 4.0, 0.0, 1000.0);
    /**
     * Crate scores, defaults 0.5, 1 and 2, half the bunker score at each tier.
     */
    public static final ModConfigSpec.DoubleValue REBIRTH_CRATE_T1 = BUILDER
            .comment("Rebirth score of a tier 1 crate.")
            .defineInRange("rebirthCrateT1", 0.5, 0.0, 1000.0);
    /**
     * Tier 2 crate, default 1.0.
     */
    public static final ModConfigSpec.DoubleValue REBIRTH_CRATE_T2 = BUILDER
            .comment("Rebirth score of a tier 2 crate.")
            .defineInRange("rebirthCrateT2", 1.0, 0.0, 1000.0);
    /**
     * Tier 3 crate, default 2.0.
     */
    public static final ModConfigSpec.DoubleValue REBIRTH_CRATE_T3 = BUILDER
            .comment("Rebirth score of a tier 3 crate.")
            .defineInRange("rebirthCrateT3", 2.0, 0.0, 1000.0);
    /**
     * An exponent bounded below by 0.01, so it stays positive. By the descriptions, a score of 40
     * divided by the default divisor 10 gives 4, and raising that to the default 0.5 gives 2
     * sigils.
     */
    public static final ModConfigSpec.DoubleValue REBIRTH_CURVE = BUILDER
            .comment("Exponent that turns the score into sigils.")
            .defineInRange("rebirthCurve", 0.5, 0.01, 10.0);
    /**
     * The lower bound 0.01 keeps zero out of the range, so this divisor is never zero; default
     * 10.0.
     */
    public static final ModConfigSpec.DoubleValue REBIRTH_DIVISOR = BUILDER
            .comment("Score divided by this before the curve.")
            .defineInRange("rebirthDivisor", 10.0, 0.01, 10000.0);
    /**
     * Island radius, 0 to 1024, default 100.
     */
    public static final ModConfigSpec.IntValue REBIRTH_DRAGON_ISLAND_RADIUS = BUILDER
            .comment("Radius of the dragon's island in the rebirth fight.")
            .defineInRange("rebirthDragonIslandRadius", 100, 0, 1024);
    /**
     * Ender dragon tier, default 3, the highest allowed.
     */
    public static final ModConfigSpec.IntValue REBIRTH_DRAGON_TIER = BUILDER
            .comment("Rebirth tier of the ender dragon.")
            .defineInRange("rebirthDragonTier", 3, 1, 3);
    /**
     * Master switch of rebirth.
     */
    public static final ModConfigSpec.BooleanValue REBIRTH_ENABLED = BUILDER
            .comment("Rebirth is on.")
            .define("rebirthEnabled", true);
    /**
     * Score for an enraged golem, default 2.0, twice a freed golem's.
     */
    public static final ModConfigSpec.DoubleValue REBIRTH_ENRAGED_GOLEM = BUILDER
            .comment("Rebirth score of an enraged golem.")
            .defineInRange("rebirthEnragedGolem", 2.0, 0.0, 1000.0);
    /**
     * Evoker tier, default 1, the lowest allowed.
     */
    public static final ModConfigSpec.IntValue REBIRTH_EVOKER_TIER = BUILDER
            .comment("Rebirth tier of the evoker.")
            .defineInRange("rebirthEvokerTier", 1, 1, 3);
    /**
     * Faction points are divided by this: at the default 100.0, 500 faction points give 5 rebirth
     * points by its description. Range 0.0 to 100000.0.
     */
    public static final ModConfigSpec.DoubleValue REBIRTH_FACTION_PER = BUILDER
            .comment("Faction points per rebirth point (the contribution is divided by this).")
            .defineInRange("rebirthFactionPer", 100.0, 0.0, 100000.0);
    /**
     * Illusioner tier, default 2.
     */
    public static final ModConfigSpec.IntValue REBIRTH_ILLUSIONER_TIER = BUILDER
            .comment("Rebirth tier of the illusioner.")
            .defineInRange("rebirthIllusionerTier", 2, 1, 3);
    /**
     * Score for a freed golem, default 1.0.
     */
    public static final ModConfigSpec.DoubleValue REBIRTH_IRON_GOLEM_FREED = BUILDER
            .comment("Rebirth score of a freed iron golem.")
            .defineInRange("rebirthIronGolemFreed", 1.0, 0.0, 1000.0);
    /**
     * Least score for a sigil, 0.0 to 100000.0; default 10.0, equal to the default divisor.
     */
    public static final ModConfigSpec.DoubleValue REBIRTH_MIN_SCORE = BUILDER
            .comment("Least score that gives a sigil.")
            .defineInRange("rebirthMinScore", 10.0, 0.0, 100000.0);
    /**
     * Per mob kill, default 0.01, so 100 kills make one point.
     */
    public static final ModConfigSpec.DoubleValue REBIRTH_MOB_KILL = BUILDER
            .comment("Rebirth score per mob kill.")
            .defineInRange("rebirthMobKill", 0.01, 0.0, 100.0);
    /**
     * Mother tier, default 2.
     */
    public static final ModConfigSpec.IntValue REBIRTH_MOTHER_TIER = BUILDER
            .comment("Rebirth tier of the Mother.")
            .defineInRange("rebirthMotherTier", 2, 1, 3);
    /**
     * Per player kill, default 1.0, a hundred times a mob kill.
     */
    public static final ModConfigSpec.DoubleValue REBIRTH_PLAYER_KILL = BUILDER
            .comment("Rebirth score per player kill.")
            .defineInRange("rebirthPlayerKill", 1.0, 0.0, 1000.0);
    /**
     * Per completed quest, default 1.0.
     */
    public static final ModConfigSpec.DoubleValue REBIRTH_QUEST_WEIGHT = BUILDER
            .comment("Rebirth score per completed quest.")
            .defineInRange("rebirthQuestWeight", 1.0, 0.0, 1000.0);
    /**
     * Sky wither tier, default 3.
     */
    public static final ModConfigSpec.IntValue REBIRTH_SKY_WITHER_TIER = BUILDER
            .comment("Rebirth tier of the sky wither.")
            .defineInRange("rebirthSkyWitherTier", 3, 1, 3);
    /**
     * Per defended village, default 1.0.
     */
    public static final ModConfigSpec.DoubleValue REBIRTH_VILLAGE = BUILDER
            .comment("Rebirth score per defended village.")
            .defineInRange("rebirthVillage", 1.0, 0.0, 1000.0);
    /**
     * Warden tier, default 3.
     */
    public static final ModConfigSpec.IntValue REBIRTH_WARDEN_TIER = BUILDER
            .comment("Rebirth tier of the warden.")
            .defineInRange("rebirthWardenTier", 3, 1, 3);
    /**
     * Experience is divided by this: at the default 1000.0, 5000 experience points give 5 rebirth
     * points by its description.
     */
    public static final ModConfigSpec.DoubleValue REBIRTH_XP_PER = BUILDER
            .comment("Experience points per rebirth point (the XP earned is divided by this).")
            .defineInRange("rebirthXpPer", 1000.0, 0.0, 100000.0);
    static { BUILDER.pop(); }

    // ---- Plot residents ----
    static { BUILDER.push("residents"); }
    /**
     * Path residents.maxDeployMobs, 0 to 64, default 3, the same default as residentsPerPlayer
     * below; the spec does not tie the two.
     */
    public static final ModConfigSpec.IntValue MAX_DEPLOY_MOBS = BUILDER
            .comment("Companions a player may take into a raid.")
            .defineInRange("maxDeployMobs", 3, 0, 64);
    /**
     * Residents per plot, 0 to 256, default 8.
     */
    public static final ModConfigSpec.IntValue MAX_PLOT_RESIDENTS = BUILDER
            .comment("Most residents one plot holds.")
            .defineInRange("maxPlotResidents", 8, 0, 256);
    /**
     * Sits under residents, so its path is residents.npcSwimSpeed; a double, 0.0 to 10.0, default
     * 1.5.
     */
    public static final ModConfigSpec.DoubleValue NPC_SWIM_SPEED = BUILDER
            .comment("Swimming speed of quest characters.")
            .defineInRange("npcSwimSpeed", 1.5, 0.0, 10.0);
    /**
     * Plot blocks per resident, at least 1 so it never divides by zero; default 64.
     */
    public static final ModConfigSpec.IntValue PLOT_RESIDENT_BLOCKS = BUILDER
            .comment("Plot blocks per resident.")
            .defineInRange("plotResidentBlocks", 64, 1, 4096);
    /**
     * Residents taken into a raid, 0 to 32, default 3.
     */
    public static final ModConfigSpec.IntValue RESIDENTS_PER_PLAYER = BUILDER
            .comment("Residents one player may take into a raid.")
            .defineInRange("residentsPerPlayer", 3, 0, 32);
    /**
     * Damage per point of armour wear, a double, 0.0 to 100.0, default 2.5; the pet counterpart in
     * the gear section defaults to 2.0.
     */
    public static final ModConfigSpec.DoubleValue RESIDENT_ARMOR_WEAR_PER_POINT = BUILDER
            .comment("Damage a resident takes per point of armour wear.")
            .defineInRange("residentArmorWearPerPoint", 2.5, 0.0, 100.0);
    /**
     * Switch for death notices to owners.
     */
    public static final ModConfigSpec.BooleanValue RESIDENT_DEATH_NOTICES = BUILDER
            .comment("Owners are told when a resident dies.")
            .define("residentDeathNotices", true);
    /**
     * Gathering trips per day, 0 to 256, default 8.
     */
    public static final ModConfigSpec.IntValue RESIDENT_GATHERS_PER_DAY = BUILDER
            .comment("Gathering trips a resident makes each day.")
            .defineInRange("residentGathersPerDay", 8, 0, 256);
    /**
     * Switch for opening inventories from the plot shop.
     */
    public static final ModConfigSpec.BooleanValue RESIDENT_INVENTORY_FROM_SHOP = BUILDER
            .comment("Residents' inventories open from the plot shop.")
            .define("residentInventoryFromShop", true);
    /**
     * Work wander radius, 0 to 256, default 16, equal to the raid villager wander default.
     */
    public static final ModConfigSpec.IntValue RESIDENT_JOB_WANDER_RADIUS = BUILDER
            .comment("Radius residents wander at work.")
            .defineInRange("residentJobWanderRadius", 16, 0, 256);
    /**
     * Job experience multiplier, 0.0 to 100.0; 1.0 leaves it unchanged.
     */
    public static final ModConfigSpec.DoubleValue RESIDENT_JOB_XP_MULTIPLIER = BUILDER
            .comment("Job experience multiplier of residents.")
            .defineInRange("residentJobXpMultiplier", 1.0, 0.0, 100.0);
    /**
     * A double from 1.0 to 256.0, so the distance is never zero; default 24.0.
     */
    public static final ModConfigSpec.DoubleValue RESIDENT_LEASH_DISTANCE = BUILDER
            .comment("Distance a resident keeps to its owner in a raid.")
            .defineInRange("residentLeashDistance", 24.0, 1.0, 256.0);
    /**
     * Switch for resident levels.
     */
    public static final ModConfigSpec.BooleanValue RESIDENT_LEVELING_ENABLED = BUILDER
            .comment("Residents level up.")
            .define("residentLevelingEnabled", true);
    /**
     * Switch for requests; the chance, reward and expiry below stay set.
     */
    public static final ModConfigSpec.BooleanValue RESIDENT_REQUESTS_ENABLED = BUILDER
            .comment("Residents make requests.")
            .define("residentRequestsEnabled", true);
    /**
     * A daily chance, 0.0 to 1.0; the default 0.2 is about one day in five per resident.
     */
    public static final ModConfigSpec.DoubleValue RESIDENT_REQUEST_CHANCE = BUILDER
            .comment("Daily chance a resident makes a request.")
            .defineInRange("residentRequestChance", 0.2, 0.0, 1.0);
    /**
     * Unscaled emerald reward, a double, default 8.0.
     */
    public static final ModConfigSpec.DoubleValue RESIDENT_REQUEST_EMERALDS = BUILDER
            .comment("Emeralds for a resident request, before scaling.")
            .defineInRange("residentRequestEmeralds", 8.0, 0.0, 1000.0);
    /**
     * Days open, 1 to 100, default 3.
     */
    public static final ModConfigSpec.IntValue RESIDENT_REQUEST_EXPIRY_DAYS = BUILDER
            .comment("Days a resident request stays open.")
            .defineInRange("residentRequestExpiryDays", 3, 1, 100);
    /**
     * Starting trait points, 0 to 32, default 3.
     */
    public static final ModConfigSpec.IntValue RESIDENT_TRAIT_POINTS = BUILDER
            .comment("Trait points a resident starts with.")
            .defineInRange("residentTraitPoints", 3, 0, 32);
    static { BUILDER.pop(); }

    // ---- Homes and plots ----
    static { BUILDER.push("home"); }
    /**
     * Path home.allowHomeBonemeal; the whole home section sits under the home table.
     */
    public static final ModConfigSpec.BooleanValue ALLOW_HOME_BONEMEAL = BUILDER
            .comment("Bone meal works on home plots.")
            .define("allowHomeBonemeal", true);
    /**
     * false by default, so players stay on their plot unless set.
     */
    public static final ModConfigSpec.BooleanValue ALLOW_LEAVING_PLOT = BUILDER
            .comment("Players may walk off their plot at home.")
            .define("allowLeavingPlot", false);
    /**
     * Though in the home section, its description concerns the raid border; false by default.
     */
    public static final ModConfigSpec.BooleanValue ALLOW_LEAVING_RAID_BOUNDS = BUILDER
            .comment("The raid border can be crossed (no damage).")
            .define("allowLeavingRaidBounds", false);
    /**
     * Switch for converting ores; the blocks used come from homeStoneConvertBlocks.
     */
    public static final ModConfigSpec.BooleanValue CONVERT_ORES_ON_EXPANSION = BUILDER
            .comment("Ores in newly added plot ground are converted to stone.")
            .define("convertOresOnExpansion", true);
    /**
     * Switch for seed drops at home.
     */
    public static final ModConfigSpec.BooleanValue CROPS_DROP_SEEDS = BUILDER
            .comment("Crops drop seeds at home.")
            .define("cropsDropSeeds", true);
    /**
     * Expansion costs rise 10, 20, 30, 50 across tiers 1 to 4; each is its own value, 0 to 10000.
     */
    public static final ModConfigSpec.IntValue EXPANSION_TIER1_COST = BUILDER
            .comment("Levels for plot expansion tier 1.")
            .defineInRange("expansionTier1Cost", 10, 0, 10000);
    /**
     * Plot sizes after each tier default to 64, 96, 128 and 192, all above the initial 32 and
     * below the 256 maximum; the spec checks each only against 1 to 1024.
     */
    public static final ModConfigSpec.IntValue EXPANSION_TIER1_SIZE = BUILDER
            .comment("Plot size after expansion tier 1.")
            .defineInRange("expansionTier1Size", 64, 1, 1024);
    /**
     * Tier 2 cost, default 20 levels.
     */
    public static final ModConfigSpec.IntValue EXPANSION_TIER2_COST = BUILDER
            .comment("Levels for plot expansion tier 2.")
            .defineInRange("expansionTier2Cost", 20, 0, 10000);
    /**
     * Tier 2 size, default 96.
     */
    public static final ModConfigSpec.IntValue EXPANSION_TIER2_SIZE = BUILDER
            .comment("Plot size after expansion tier 2.")
            .defineInRange("expansionTier2Size", 96, 1, 1024);
    /**
     * Tier 3 cost, default 30 levels.
     */
    public static final ModConfigSpec.IntValue EXPANSION_TIER3_COST = BUILDER
            .comment("Levels for plot expansion tier 3.")
            .defineInRange("expansionTier3Cost", 30, 0, 10000);
    /**
     * Tier 3 size, default 128, twice the tier 1 size.
     */
    public static final ModConfigSpec.IntValue EXPANSION_TIER3_SIZE = BUILDER
            .comment("Plot size after expansion tier 3.")
            .defineInRange("expansionTier3Size", 128, 1, 1024);
    /**
     * Tier 4 cost, default 50 levels; all four tiers together cost 110 levels by default.
     */
    public static final ModConfigSpec.IntValue EXPANSION_TIER4_COST = BUILDER
            .comment("Levels for plot expansion tier 4.")
            .defineInRange("expansionTier4Cost", 50, 0, 10000);
    /**
     * Tier 4 size, default 192.
     */
    public static final ModConfigSpec.IntValue EXPANSION_TIER4_SIZE = BUILDER
            .comment("Plot size after expansion tier 4.")
            .defineInRange("expansionTier4Size", 192, 1, 1024);
    /**
     * Works with homeWaterMaxFraction below as the limit.
     */
    public static final ModConfigSpec.BooleanValue HOME_AVOID_WATER = BUILDER
            .comment("New homes avoid watery ground.")
            .define("homeAvoidWater", true);
    /**
     * Switch for flint from gravel at home.
     */
    public static final ModConfigSpec.BooleanValue HOME_GRAVEL_DROPS_FLINT = BUILDER
            .comment("Gravel drops flint at home.")
            .define("homeGravelDropsFlint", true);
    /**
     * Only for a home that has been built on, by its description; default 30 levels.
     */
    public static final ModConfigSpec.IntValue HOME_REROLL_BUILT_COST = BUILDER
            .comment("Levels it costs to re-roll a home that has been built on.")
            .defineInRange("homeRerollBuiltCost", 30, 0, 10000);
    /**
     * Master switch for home re-rolls.
     */
    public static final ModConfigSpec.BooleanValue HOME_REROLL_ENABLED = BUILDER
            .comment("Homes can be re-rolled.")
            .define("homeRerollEnabled", true);
    /**
     * defineListAllowEmpty accepts an empty list, and its check only requires each entry to be a
     * String, so ids are not verified here. The default holds the single stone id.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> HOME_STONE_CONVERT_BLOCKS = BUILDER
            .comment("Blocks that plot ground converts ores into.")
            .defineListAllowEmpty("homeStoneConvertBlocks", List.of("minecraft:stone"), o -> o instanceof String);
    /**
     * Largest water share, 0.0 to 1.0; the default 0.3 admits a site that is at most 30% water.
     */
    public static final ModConfigSpec.DoubleValue HOME_WATER_MAX_FRACTION = BUILDER
            .comment("Largest share of water a new home site may have.")
            .defineInRange("homeWaterMaxFraction", 0.3, 0.0, 1.0);
    /**
     * Seconds from 1 to 3600, default 30.
     */
    public static final ModConfigSpec.IntValue HOSTILE_RESPAWN_SECONDS = BUILDER
            .comment("Seconds before a home's hostiles respawn.")
            .defineInRange("hostileRespawnSeconds", 30, 1, 3600);
    /**
     * At least 8, matching the floor of maxIslandSize; default 32.
     */
    public static final ModConfigSpec.IntValue INITIAL_PLOT_SIZE = BUILDER
            .comment("Size of a new plot.")
            .defineInRange("initialPlotSize", 32, 8, 1024);
    /**
     * Bounded 8 to 4096, default 256, twice the tier 3 size.
     */
    public static final ModConfigSpec.IntValue MAX_ISLAND_SIZE = BUILDER
            .comment("Largest a plot may grow.")
            .defineInRange("maxIslandSize", 256, 8, 4096);
    /**
     * Switch for buying extra plots; the purchase costs below apply when it is on.
     */
    public static final ModConfigSpec.BooleanValue MULTI_PLOT_ENABLED = BUILDER
            .comment("Players may buy extra plots.")
            .define("multiPlotEnabled", true);
    /**
     * Switch for breeding at home.
     */
    public static final ModConfigSpec.BooleanValue PASSIVE_MOB_BREEDING = BUILDER
            .comment("Passive mobs breed at home.")
            .define("passiveMobBreeding", true);
    /**
     * false by default, so home passive mobs can be hurt.
     */
    public static final ModConfigSpec.BooleanValue PASSIVE_MOB_INVULNERABLE = BUILDER
            .comment("Passive mobs at home cannot be hurt.")
            .define("passiveMobInvulnerable", false);
    /**
     * Switch for passive spawning at home.
     */
    public static final ModConfigSpec.BooleanValue PASSIVE_MOB_SPAWNING = BUILDER
            .comment("Passive mobs spawn at home.")
            .define("passiveMobSpawning", true);
    /**
     * A free string block id, not checked by the spec; default stone bricks. Used when
     * usePlotEdgeBlock is true, by its description.
     */
    public static final ModConfigSpec.ConfigValue<String> PLOT_EDGE_BLOCK = BUILDER
            .comment("Block that marks plot edges.")
            .define("plotEdgeBlock", "minecraft:stone_bricks");
    /**
     * Levels to set a home, 0 to 10000, default 5.
     */
    public static final ModConfigSpec.IntValue PLOT_HOME_ASSIGN_COST = BUILDER
            .comment("Levels it costs to set a plot as home.")
            .defineInRange("plotHomeAssignCost", 5, 0, 10000);
    /**
     * Levels to name a plot, default 1.
     */
    public static final ModConfigSpec.IntValue PLOT_NAME_COST = BUILDER
            .comment("Levels it costs to name a plot.")
            .defineInRange("plotNameCost", 1, 0, 10000);
    /**
     * Base price of the first extra plot, default 30 levels.
     */
    public static final ModConfigSpec.IntValue PLOT_PURCHASE_BASE_COST = BUILDER
            .comment("Levels the first extra plot costs.")
            .defineInRange("plotPurchaseBaseCost", 30, 0, 10000);
    /**
     * Added per plot already bought, by its description: with two bought, the next costs 30 + 2 ×
     * 10 = 50 levels.
     */
    public static final ModConfigSpec.IntValue PLOT_PURCHASE_COST_STEP = BUILDER
            .comment("Extra levels for each plot already bought.")
            .defineInRange("plotPurchaseCostStep", 10, 0, 10000);
    /**
     * Switch for replacing blocks when a home is built.
     */
    public static final ModConfigSpec.BooleanValue REPLACE_HOME_BLOCKS = BUILDER
            .comment("Unwanted blocks are replaced when a home is built.")
            .define("replaceHomeBlocks", true);
    /**
     * Switch for the safe pocket; the two unlock costs below apply when it is on.
     */
    public static final ModConfigSpec.BooleanValue SAFE_POCKET_ENABLED = BUILDER
            .comment("The safe pocket can be bought.")
            .define("safePocketEnabled", true);
    /**
     * Second slot, default 60 levels, twice the first.
     */
    public static final ModConfigSpec.IntValue SAFE_POCKET_SECOND_UNLOCK_COST = BUILDER
            .comment("Levels the second safe pocket slot costs.")
            .defineInRange("safePocketSecondUnlockCost", 60, 0, 10000);
    /**
     * First slot, default 30 levels.
     */
    public static final ModConfigSpec.IntValue SAFE_POCKET_UNLOCK_COST = BUILDER
            .comment("Levels the first safe pocket slot costs.")
            .defineInRange("safePocketUnlockCost", 30, 0, 10000);
    /**
     * Switch for trader biome re-rolls, apart from homeRerollEnabled.
     */
    public static final ModConfigSpec.BooleanValue TRADER_BIOME_REROLL_ENABLED = BUILDER
            .comment("The plot trader can re-roll a home to a chosen biome.")
            .define("traderBiomeRerollEnabled", true);
    /**
     * Compass price, default 10 levels, twice the map price.
     */
    public static final ModConfigSpec.IntValue TRADER_RAID_COMPASS_COST = BUILDER
            .comment("Levels a raid compass costs at the trader.")
            .defineInRange("traderRaidCompassCost", 10, 0, 10000);
    /**
     * Map price, default 5 levels.
     */
    public static final ModConfigSpec.IntValue TRADER_RAID_MAP_COST = BUILDER
            .comment("Levels a raid map costs at the trader.")
            .defineInRange("traderRaidMapCost", 5, 0, 10000);
    /**
     * Biome re-roll price, default 20 levels.
     */
    public static final ModConfigSpec.IntValue TRADER_REROLL_COST = BUILDER
            .comment("Levels a trader biome re-roll costs.")
            .defineInRange("traderRerollCost", 20, 0, 10000);
    /**
     * Switch for guidebook sales.
     */
    public static final ModConfigSpec.BooleanValue TRADER_SELLS_GUIDEBOOK = BUILDER
            .comment("The plot trader sells the guidebook.")
            .define("traderSellsGuidebook", true);
    /**
     * Switch for compass sales.
     */
    public static final ModConfigSpec.BooleanValue TRADER_SELLS_RAID_COMPASS = BUILDER
            .comment("The plot trader sells raid compasses.")
            .define("traderSellsRaidCompass", true);
    /**
     * Switch for map sales.
     */
    public static final ModConfigSpec.BooleanValue TRADER_SELLS_RAID_MAP = BUILDER
            .comment("The plot trader sells raid maps.")
            .define("traderSellsRaidMap", true);
    /**
     * Switch for the edge block; the block itself is plotEdgeBlock.
     */
    public static final ModConfigSpec.BooleanValue USE_PLOT_EDGE_BLOCK = BUILDER
            .comment("Plot edges are marked with the edge block.")
            .define("usePlotEdgeBlock", true);
    static { BUILDER.pop(); }

    // ---- Lobby ----
    static { BUILDER.push("lobby"); }
    /**
     * Path lobby.lobbyMapSize, 1 to 4096, default 128.
     */
    public static final ModConfigSpec.IntValue LOBBY_MAP_SIZE = BUILDER
            .comment("Size of the lobby map.")
            .defineInRange("lobbyMapSize", 128, 1, 4096);
    /**
     * A Y level limited to −64 to 320, default 100.
     */
    public static final ModConfigSpec.IntValue LOBBY_PLATFORM_Y = BUILDER
            .comment("Floor height of the lobby.")
            .defineInRange("lobbyPlatformY", 100, -64, 320);
    /**
     * Kept as a string so it can hold a word or a number; the spec accepts any text, and the three
     * forms the description names are sorted out wherever it is read.
     */
    public static final ModConfigSpec.ConfigValue<String> LOBBY_SEED = BUILDER
            .comment("Lobby seed: \"world\" follows the overworld, \"random\" rolls a new one, a number is used as is.")
            .define("lobbySeed", "world");
    /**
     * false by default, unlike showRaidWorldBorder which defaults to true.
     */
    public static final ModConfigSpec.BooleanValue SHOW_LOBBY_WORLD_BORDER = BUILDER
            .comment("The lobby's world border is drawn.")
            .define("showLobbyWorldBorder", false);
    static { BUILDER.pop(); }

    // ---- Gear, enchanting and loot ----
    static { BUILDER.push("gear"); }
    /**
     * Path gear.benchCostPerLevel; per enchantment level, so a level 3 enchantment would cost 12
     * levels at the default 4.
     */
    public static final ModConfigSpec.IntValue BENCH_COST_PER_LEVEL = BUILDER
            .comment("Levels per enchantment level at the enchanting bench.")
            .defineInRange("benchCostPerLevel", 4, 0, 1000);
    /**
     * Switch for books in raid loot.
     */
    public static final ModConfigSpec.BooleanValue BOOK_LOOT_ENABLED = BUILDER
            .comment("Enchanted books can roll in raid loot.")
            .define("bookLootEnabled", true);
    /**
     * Per book level when merging, default 5.
     */
    public static final ModConfigSpec.IntValue BOOK_MERGE_COST_PER_LEVEL = BUILDER
            .comment("Levels per book level when merging books.")
            .defineInRange("bookMergeCostPerLevel", 5, 0, 1000);
    /**
     * Ticks, 0 to 200; the default 20 is one second and 200 is ten seconds.
     */
    public static final ModConfigSpec.IntValue CAST_TIME_TICKS = BUILDER
            .comment("Ticks a cast takes.")
            .defineInRange("castTimeTicks", 20, 0, 200);
    /**
     * At least 1, so a tier 1 decipher never costs nothing; default 10.
     */
    public static final ModConfigSpec.IntValue DECIPHER_COST_BASE = BUILDER
            .comment("Levels it costs to decipher a tier 1 schematic.")
            .defineInRange("decipherCostBase", 10, 1, 1000);
    /**
     * At least 1.0, so a higher tier never costs less. By the two descriptions, tier 3 at the
     * defaults is two steps of 1.5 over 10, which would give 22.5 levels before rounding.
     */
    public static final ModConfigSpec.DoubleValue DECIPHER_COST_TIER_MULTIPLIER = BUILDER
            .comment("Cost multiplier for each tier above 1.")
            .defineInRange("decipherCostTierMultiplier", 1.5, 1.0, 10.0);
    /**
     * Tick rate from 1 to 20, default 4, against the iron brush's 7.
     */
    public static final ModConfigSpec.IntValue DIAMOND_BRUSH_TICK_RATE = BUILDER
            .comment("Brushing tick rate of the diamond brush.")
            .defineInRange("diamondBrushTickRate", 4, 1, 20);
    /**
     * A percent capped at 90, so durability is never taken away entirely; default 25.
     */
    public static final ModConfigSpec.IntValue DURABILITY_REDUCTION_PERCENT = BUILDER
            .comment("Percent of durability taken off tools and armour.")
            .defineInRange("durabilityReductionPercent", 25, 0, 90);
    /**
     * Percent damage reduction, 0.0 to 100.0; chest defaults to 12.0, the largest of the three
     * echo armour values.
     */
    public static final ModConfigSpec.DoubleValue ECHO_ARMOUR_PERCENT_CHEST = BUILDER
            .comment("Damage reduction of an echo chestplate, in percent.")
            .defineInRange("echoArmourPercentChest", 12.0, 0.0, 100.0);
    /**
     * Legs default to 10.0.
     */
    public static final ModConfigSpec.DoubleValue ECHO_ARMOUR_PERCENT_LEGS = BUILDER
            .comment("Damage reduction of echo leggings, in percent.")
            .defineInRange("echoArmourPercentLegs", 10.0, 0.0, 100.0);
    /**
     * Helmet and boots share one value, default 6.0. With one of each piece the defaults add to 6
     * + 12 + 10 + 6 = 34 percent, if summed.
     */
    public static final ModConfigSpec.DoubleValue ECHO_ARMOUR_PERCENT_LIGHT = BUILDER
            .comment("Damage reduction of an echo helmet or boots, in percent.")
            .defineInRange("echoArmourPercentLight", 6.0, 0.0, 100.0);
    /**
     * Reflected percent, 0.0 to 100.0, default 50.0.
     */
    public static final ModConfigSpec.DoubleValue ECHO_SHIELD_PERCENT = BUILDER
            .comment("Damage an echo shield reflects, in percent.")
            .defineInRange("echoShieldPercent", 50.0, 0.0, 100.0);
    /**
     * Extra damage percent, default 10.0.
     */
    public static final ModConfigSpec.DoubleValue ECHO_WEAPON_PERCENT = BUILDER
            .comment("Extra damage of echo weapons, in percent.")
            .defineInRange("echoWeaponPercent", 10.0, 0.0, 100.0);
    /**
     * Pull range in blocks, 0.0 to 32.0; chest 3.0, legs 2.0, helmet and boots 1.0.
     */
    public static final ModConfigSpec.DoubleValue ENDERITE_PULL_CHEST = BUILDER
            .comment("Blocks an enderite chestplate pulls drops from.")
            .defineInRange("enderitePullChest", 3.0, 0.0, 32.0);
    /**
     * Legs pull range, default 2.0.
     */
    public static final ModConfigSpec.DoubleValue ENDERITE_PULL_LEGS = BUILDER
            .comment("Blocks enderite leggings pull drops from.")
            .defineInRange("enderitePullLegs", 2.0, 0.0, 32.0);
    /**
     * Helmet and boots share one range, default 1.0.
     */
    public static final ModConfigSpec.DoubleValue ENDERITE_PULL_LIGHT = BUILDER
            .comment("Blocks an enderite helmet or boots pull drops from.")
            .defineInRange("enderitePullLight", 1.0, 0.0, 32.0);
    /**
     * Backward push, 0.0 to 10.0, default 1.0.
     */
    public static final ModConfigSpec.DoubleValue ENDERITE_SHOVE_BACK = BUILDER
            .comment("Backward push of the enderite shove.")
            .defineInRange("enderiteShoveBack", 1.0, 0.0, 10.0);
    /**
     * Shove radius, 0.0 to 32.0, default 4.0.
     */
    public static final ModConfigSpec.DoubleValue ENDERITE_SHOVE_RADIUS = BUILDER
            .comment("Radius of the enderite shove.")
            .defineInRange("enderiteShoveRadius", 4.0, 0.0, 32.0);
    /**
     * Upward push, default 0.4, smaller than the backward 1.0.
     */
    public static final ModConfigSpec.DoubleValue ENDERITE_SHOVE_UP = BUILDER
            .comment("Upward push of the enderite shove.")
            .defineInRange("enderiteShoveUp", 0.4, 0.0, 10.0);
    /**
     * Yank strength, 0.0 to 10.0, default 1.0.
     */
    public static final ModConfigSpec.DoubleValue ENDERITE_YANK_STRENGTH = BUILDER
            .comment("Strength of the enderite yank.")
            .defineInRange("enderiteYankStrength", 1.0, 0.0, 10.0);
    /**
     * Switch for gear in raid loot.
     */
    public static final ModConfigSpec.BooleanValue GEAR_LOOT_ENABLED = BUILDER
            .comment("Raid loot rolls gear.")
            .define("gearLootEnabled", true);
    /**
     * Switch for rolled gear on raid mobs.
     */
    public static final ModConfigSpec.BooleanValue GEAR_MOB_ENABLED = BUILDER
            .comment("Raid mobs wear rolled gear.")
            .define("gearMobEnabled", true);
    /**
     * Switch for the raid loot modifier.
     */
    public static final ModConfigSpec.BooleanValue GLOBAL_LOOT_ENABLED = BUILDER
            .comment("The raid loot modifier runs.")
            .define("globalLootEnabled", true);
    /**
     * Iron brush tick rate, 1 to 20, default 7.
     */
    public static final ModConfigSpec.IntValue IRON_BRUSH_TICK_RATE = BUILDER
            .comment("Brushing tick rate of the iron brush.")
            .defineInRange("ironBrushTickRate", 7, 1, 20);
    /**
     * Chance per bolt, default 0.25, one in four.
     */
    public static final ModConfigSpec.DoubleValue MOB_BOLT_DROP_CHANCE = BUILDER
            .comment("Chance a mob drops a bolt it fired.")
            .defineInRange("mobBoltDropChance", 0.25, 0.0, 1.0);
    /**
     * Switch for mob gear traits.
     */
    public static final ModConfigSpec.BooleanValue MOB_GEAR_EFFECTS = BUILDER
            .comment("Mob gear traits take effect.")
            .define("mobGearEffects", true);
    /**
     * Bounty mob chance, default 0.5, five times the ordinary mob chance below.
     */
    public static final ModConfigSpec.DoubleValue MOB_REINFORCED_BOUNTY_DROP_CHANCE = BUILDER
            .comment("Chance a bounty mob drops reinforced ammunition.")
            .defineInRange("mobReinforcedBountyDropChance", 0.5, 0.0, 1.0);
    /**
     * Ordinary mob chance, default 0.1.
     */
    public static final ModConfigSpec.DoubleValue MOB_REINFORCED_DROP_CHANCE = BUILDER
            .comment("Chance a mob drops reinforced ammunition.")
            .defineInRange("mobReinforcedDropChance", 0.1, 0.0, 1.0);
    /**
     * false by default.
     */
    public static final ModConfigSpec.BooleanValue MOB_WEAPON_SWING_SPEED = BUILDER
            .comment("Mobs with fast weapons also swing faster.")
            .define("mobWeaponSwingSpeed", false);
    /**
     * A percent, 0.0 to 100.0; the default 100.0 is the whole range.
     */
    public static final ModConfigSpec.DoubleValue NETHERITE_BARDING_FIRE_RESIST = BUILDER
            .comment("Fire resistance of netherite barding, in percent.")
            .defineInRange("netheriteBardingFireResist", 100.0, 0.0, 100.0);
    /**
     * Per piece, so four netherite pieces at the default 25.0 reach 100 percent by its
     * description.
     */
    public static final ModConfigSpec.DoubleValue NETHERITE_FIRE_RESIST_PER_PIECE = BUILDER
            .comment("Fire resistance per netherite armour piece, in percent.")
            .defineInRange("netheriteFireResistPerPiece", 25.0, 0.0, 100.0);
    /**
     * Pet counterpart of residentArmorWearPerPoint, default 2.0.
     */
    public static final ModConfigSpec.DoubleValue PET_ARMOR_WEAR_PER_POINT = BUILDER
            .comment("Damage a pet takes per point of armour wear.")
            .defineInRange("petArmorWearPerPoint", 2.0, 0.0, 100.0);
    /**
     * true by default.
     */
    public static final ModConfigSpec.BooleanValue REMOVE_RIPTIDE = BUILDER
            .comment("Riptide is taken off tridents.")
            .define("removeRiptide", true);
    /**
     * Chance per ruined portal chest, default 0.25.
     */
    public static final ModConfigSpec.DoubleValue RUINED_PORTAL_KEY_CHANCE = BUILDER
            .comment("Chance a ruined portal chest holds a Nether key.")
            .defineInRange("ruinedPortalKeyChance", 0.25, 0.0, 1.0);
    /**
     * Keys in such a chest, 0 to 64, default 1.
     */
    public static final ModConfigSpec.IntValue RUINED_PORTAL_KEY_COUNT = BUILDER
            .comment("Nether keys in such a chest.")
            .defineInRange("ruinedPortalKeyCount", 1, 0, 64);
    /**
     * Switch for durability in tooltips.
     */
    public static final ModConfigSpec.BooleanValue SHOW_DURABILITY_TOOLTIP = BUILDER
            .comment("Tooltips show durability.")
            .define("showDurabilityTooltip", true);
    /**
     * Every slot count is limited to 0 to 4; chainmail defaults to 2.
     */
    public static final ModConfigSpec.IntValue SLOTS_CHAINMAIL = BUILDER
            .comment("Enchantment slots of chainmail gear.")
            .defineInRange("slotsChainmail", 2, 0, 4);
    /**
     * Copper, default 1.
     */
    public static final ModConfigSpec.IntValue SLOTS_COPPER = BUILDER
            .comment("Enchantment slots of copper gear.")
            .defineInRange("slotsCopper", 1, 0, 4);
    /**
     * Diamond, default 3.
     */
    public static final ModConfigSpec.IntValue SLOTS_DIAMOND = BUILDER
            .comment("Enchantment slots of diamond gear.")
            .defineInRange("slotsDiamond", 3, 0, 4);
    /**
     * Gear outside the named materials, default 2.
     */
    public static final ModConfigSpec.IntValue SLOTS_GEAR = BUILDER
            .comment("Enchantment slots of other gear.")
            .defineInRange("slotsGear", 2, 0, 4);
    /**
     * Gold, default 4, the top of the range.
     */
    public static final ModConfigSpec.IntValue SLOTS_GOLD = BUILDER
            .comment("Enchantment slots of gold gear.")
            .defineInRange("slotsGold", 4, 0, 4);
    /**
     * Iron, default 2.
     */
    public static final ModConfigSpec.IntValue SLOTS_IRON = BUILDER
            .comment("Enchantment slots of iron gear.")
            .defineInRange("slotsIron", 2, 0, 4);
    /**
     * Leather, default 1.
     */
    public static final ModConfigSpec.IntValue SLOTS_LEATHER = BUILDER
            .comment("Enchantment slots of leather gear.")
            .defineInRange("slotsLeather", 1, 0, 4);
    /**
     * Netherite, default 4, equal to gold.
     */
    public static final ModConfigSpec.IntValue SLOTS_NETHERITE = BUILDER
            .comment("Enchantment slots of netherite gear.")
            .defineInRange("slotsNetherite", 4, 0, 4);
    /**
     * Oddments, default 1.
     */
    public static final ModConfigSpec.IntValue SLOTS_ODDMENT = BUILDER
            .comment("Enchantment slots of oddments.")
            .defineInRange("slotsOddment", 1, 0, 4);
    /**
     * Stone, default 1.
     */
    public static final ModConfigSpec.IntValue SLOTS_STONE = BUILDER
            .comment("Enchantment slots of stone gear.")
            .defineInRange("slotsStone", 1, 0, 4);
    /**
     * Wood, default 0, the only material with no slots by default.
     */
    public static final ModConfigSpec.IntValue SLOTS_WOOD = BUILDER
            .comment("Enchantment slots of wooden gear.")
            .defineInRange("slotsWood", 0, 0, 4);
    /**
     * Switch for splash; potency and radius below stay set.
     */
    public static final ModConfigSpec.BooleanValue TIPPED_ARROW_SPLASH = BUILDER
            .comment("Tipped arrows splash their effect.")
            .define("tippedArrowSplash", true);
    /**
     * Share of the effect, 0.0 to 1.0; default 0.5 is half.
     */
    public static final ModConfigSpec.DoubleValue TIPPED_ARROW_SPLASH_POTENCY = BUILDER
            .comment("Share of the effect a splash gives.")
            .defineInRange("tippedArrowSplashPotency", 0.5, 0.0, 1.0);
    /**
     * Radius, 0.0 to 16.0, default 2.0.
     */
    public static final ModConfigSpec.DoubleValue TIPPED_ARROW_SPLASH_RADIUS = BUILDER
            .comment("Radius of the splash.")
            .defineInRange("tippedArrowSplashRadius", 2.0, 0.0, 16.0);
    /**
     * Switch for treasure maps.
     */
    public static final ModConfigSpec.BooleanValue TREASURE_MAP_ENABLED = BUILDER
            .comment("Treasure maps work.")
            .define("treasureMapEnabled", true);
    /**
     * Percent per level, so three levels at the default 10.0 give 30 percent by its description.
     */
    public static final ModConfigSpec.DoubleValue UNBURDENED_PERCENT_PER_LEVEL = BUILDER
            .comment("Speed gained per level of Unburdened, in percent.")
            .defineInRange("unburdenedPercentPerLevel", 10.0, 0.0, 100.0);
    /**
     * Discount percent, 0.0 to 100.0, default 25.0.
     */
    public static final ModConfigSpec.DoubleValue UNIDENTIFIED_BOOK_DISCOUNT_PERCENT = BUILDER
            .comment("Discount on unidentified books, in percent.")
            .defineInRange("unidentifiedBookDiscountPercent", 25.0, 0.0, 100.0);
    static { BUILDER.pop(); }

    // ---- Raid mobs and patrols ----
    static { BUILDER.push("mobs"); }
    /**
     * Path mobs.angryGolemDamage, 0.0 to 1000.0, default 15.0.
     */
    public static final ModConfigSpec.DoubleValue ANGRY_GOLEM_DAMAGE = BUILDER
            .comment("Attack damage of an angry golem.")
            .defineInRange("angryGolemDamage", 15.0, 0.0, 1000.0);
    /**
     * Switch for angry golems; the stats and cap below stay set.
     */
    public static final ModConfigSpec.BooleanValue ANGRY_GOLEM_ENABLED = BUILDER
            .comment("Angry iron golems guard raid maps.")
            .define("angryGolemEnabled", true);
    /**
     * Health from 1.0 to 10000.0, default 150.0.
     */
    public static final ModConfigSpec.DoubleValue ANGRY_GOLEM_HEALTH = BUILDER
            .comment("Health of an angry golem.")
            .defineInRange("angryGolemHealth", 150.0, 1.0, 10000.0);
    /**
     * Golems per map, 0 to 64, default 3.
     */
    public static final ModConfigSpec.IntValue ANGRY_GOLEM_MAX = BUILDER
            .comment("Angry golems per raid map.")
            .defineInRange("angryGolemMax", 3, 0, 64);
    /**
     * Least experience dropped, default 50.
     */
    public static final ModConfigSpec.IntValue ANGRY_GOLEM_XP = BUILDER
            .comment("Experience an angry golem drops at least.")
            .defineInRange("angryGolemXp", 50, 0, 10000);
    /**
     * Guards per camp, 0 to 32, default 3.
     */
    public static final ModConfigSpec.IntValue CAMP_GUARD_COUNT = BUILDER
            .comment("Guards at each camp.")
            .defineInRange("campGuardCount", 3, 0, 32);
    /**
     * Share of towers, 0.0 to 1.0; with the default 0.5 and the default 3 towers, about one and a
     * half towers' worth would hold a golem.
     */
    public static final ModConfigSpec.DoubleValue GOLEM_TOWER_FRACTION = BUILDER
            .comment("Share of pillager towers that hold an iron golem.")
            .defineInRange("golemTowerFraction", 0.5, 0.0, 1.0);
    /**
     * Mimics per map, 0 to 64, default 4.
     */
    public static final ModConfigSpec.IntValue MIMIC_COUNT = BUILDER
            .comment("Mimics hidden on each raid map.")
            .defineInRange("mimicCount", 4, 0, 64);
    /**
     * Nether hostiles kept, 0 to 1000, default 50.
     */
    public static final ModConfigSpec.IntValue NETHER_HOSTILE_TARGET = BUILDER
            .comment("Hostile mobs kept in a Nether raid.")
            .defineInRange("netherHostileTarget", 50, 0, 1000);
    /**
     * Switch for the faster nights; the multiplier below applies when on.
     */
    public static final ModConfigSpec.BooleanValue NIGHT_SPEED_ENABLED = BUILDER
            .comment("Time runs faster at night in raids.")
            .define("nightSpeedEnabled", true);
    /**
     * At least 1.0, so nights never run slower; default 2.0 halves their length.
     */
    public static final ModConfigSpec.DoubleValue NIGHT_SPEED_MULTIPLIER = BUILDER
            .comment("How much faster raid nights pass.")
            .defineInRange("nightSpeedMultiplier", 2.0, 1.0, 20.0);
    /**
     * Day target 40, half the night target of 80 below.
     */
    public static final ModConfigSpec.IntValue OVERWORLD_DAY_HOSTILE_TARGET = BUILDER
            .comment("Hostile mobs kept in an overworld raid by day.")
            .defineInRange("overworldDayHostileTarget", 40, 0, 1000);
    /**
     * Night target, default 80.
     */
    public static final ModConfigSpec.IntValue OVERWORLD_NIGHT_HOSTILE_TARGET = BUILDER
            .comment("Hostile mobs kept in an overworld raid by night.")
            .defineInRange("overworldNightHostileTarget", 80, 0, 1000);
    /**
     * Adds damage to the night strength; only meaningful with overworldNightStrengthEnabled, by
     * their descriptions.
     */
    public static final ModConfigSpec.BooleanValue OVERWORLD_NIGHT_STRENGTH_DAMAGE_ENABLED = BUILDER
            .comment("Night strength also raises mob damage.")
            .define("overworldNightStrengthDamageEnabled", true);
    /**
     * Switch for night strength.
     */
    public static final ModConfigSpec.BooleanValue OVERWORLD_NIGHT_STRENGTH_ENABLED = BUILDER
            .comment("Mobs grow stronger at night in overworld raids.")
            .define("overworldNightStrengthEnabled", true);
    /**
     * At least 1.0; at the default 1.5 a 20-health mob would have 30 at night.
     */
    public static final ModConfigSpec.DoubleValue OVERWORLD_NIGHT_STRENGTH_MULTIPLIER = BUILDER
            .comment("Health multiplier of mobs at night.")
            .defineInRange("overworldNightStrengthMultiplier", 1.5, 1.0, 10.0);
    /**
     * Switch for night experience.
     */
    public static final ModConfigSpec.BooleanValue OVERWORLD_NIGHT_XP_ENABLED = BUILDER
            .comment("Mobs give more experience at night.")
            .define("overworldNightXpEnabled", true);
    /**
     * At least 1.0; the default 1.5 turns 10 experience into 15.
     */
    public static final ModConfigSpec.DoubleValue OVERWORLD_NIGHT_XP_MULTIPLIER = BUILDER
            .comment("Experience multiplier at night.")
            .defineInRange("overworldNightXpMultiplier", 1.5, 1.0, 10.0);
    /**
     * Chance of a captain, default 0.5.
     */
    public static final ModConfigSpec.DoubleValue OVERWORLD_PATROL_CAPTAIN_CHANCE = BUILDER
            .comment("Chance a patrol has a captain.")
            .defineInRange("overworldPatrolCaptainChance", 0.5, 0.0, 1.0);
    /**
     * Applies to captains only, by its description, so by the defaults 0.5 × 0.2 = 0.1 of patrols
     * would have an enforcer.
     */
    public static final ModConfigSpec.DoubleValue OVERWORLD_PATROL_ENFORCER_CHANCE = BUILDER
            .comment("Chance a patrol captain is an enforcer.")
            .defineInRange("overworldPatrolEnforcerChance", 0.2, 0.0, 1.0);
    /**
     * Chance of a guardian, default 0.1.
     */
    public static final ModConfigSpec.DoubleValue OVERWORLD_PATROL_GUARDIAN_CHANCE = BUILDER
            .comment("Chance a patrol brings a guardian.")
            .defineInRange("overworldPatrolGuardianChance", 0.1, 0.0, 1.0);
    /**
     * Largest overworld patrol, 1 to 32, default 5.
     */
    public static final ModConfigSpec.IntValue OVERWORLD_PATROL_SIZE = BUILDER
            .comment("Most illagers in an overworld patrol.")
            .defineInRange("overworldPatrolSize", 5, 1, 32);
    /**
     * Chunks ahead, 0 to 16, default 3.
     */
    public static final ModConfigSpec.IntValue OVERWORLD_PATROL_SPAWN_AHEAD_CHUNKS = BUILDER
            .comment("Chunks ahead of a player at which patrols spawn.")
            .defineInRange("overworldPatrolSpawnAheadChunks", 3, 0, 16);
    /**
     * Chunks armed, 0 to 256, default 12.
     */
    public static final ModConfigSpec.IntValue OVERWORLD_PATROL_TRIGGER_CHUNKS = BUILDER
            .comment("Chunks armed to trigger a patrol.")
            .defineInRange("overworldPatrolTriggerChunks", 12, 0, 256);
    /**
     * Chance per phantom, default 0.1.
     */
    public static final ModConfigSpec.DoubleValue PHANTOM_GHAST_RIDER_CHANCE = BUILDER
            .comment("Chance a night phantom carries a rider.")
            .defineInRange("phantomGhastRiderChance", 0.1, 0.0, 1.0);
    /**
     * Chance per raid night, default 0.3.
     */
    public static final ModConfigSpec.DoubleValue PHANTOM_NIGHT_CHANCE = BUILDER
            .comment("Chance phantoms come on a raid night.")
            .defineInRange("phantomNightChance", 0.3, 0.0, 1.0);
    /**
     * At least 1, up to 32, default 4.
     */
    public static final ModConfigSpec.IntValue PHANTOM_NIGHT_MAX = BUILDER
            .comment("Most phantoms on a raid night.")
            .defineInRange("phantomNightMax", 4, 1, 32);
    /**
     * Switch for night phantoms.
     */
    public static final ModConfigSpec.BooleanValue PHANTOM_NIGHT_SPAWN_ENABLED = BUILDER
            .comment("Phantoms come on raid nights.")
            .define("phantomNightSpawnEnabled", true);
    /**
     * Switch for boats; the values below apply when on.
     */
    public static final ModConfigSpec.BooleanValue PILLAGER_BOATS_ENABLED = BUILDER
            .comment("Pillagers use boats on water.")
            .define("pillagerBoatsEnabled", true);
    /**
     * Shore distance from 1 to 16, default 3.
     */
    public static final ModConfigSpec.IntValue PILLAGER_BOAT_DISEMBARK_REACH = BUILDER
            .comment("Distance from shore at which pillagers leave their boat.")
            .defineInRange("pillagerBoatDisembarkReach", 3, 1, 16);
    /**
     * Switch for re-boarding; uses the radius below.
     */
    public static final ModConfigSpec.BooleanValue PILLAGER_BOAT_REBOARD_ENABLED = BUILDER
            .comment("Pillagers get back into their boats.")
            .define("pillagerBoatReboardEnabled", true);
    /**
     * Search radius, 0.0 to 64.0, default 16.0.
     */
    public static final ModConfigSpec.DoubleValue PILLAGER_BOAT_REBOARD_RADIUS = BUILDER
            .comment("Radius within which pillagers look for a boat.")
            .defineInRange("pillagerBoatReboardRadius", 16.0, 0.0, 64.0);
    /**
     * Boat speed, 0.0 to 2.0, default 0.1.
     */
    public static final ModConfigSpec.DoubleValue PILLAGER_BOAT_SPEED = BUILDER
            .comment("Speed of pillager boats.")
            .defineInRange("pillagerBoatSpeed", 0.1, 0.0, 2.0);
    /**
     * Bow chance, default 0.2.
     */
    public static final ModConfigSpec.DoubleValue PILLAGER_BOW_CHANCE = BUILDER
            .comment("Chance a pillager carries a bow.")
            .defineInRange("pillagerBowChance", 0.2, 0.0, 1.0);
    /**
     * A multiplier, 0.0 to 10.0; 1.0 leaves melee damage unchanged.
     */
    public static final ModConfigSpec.DoubleValue PILLAGER_MELEE_DAMAGE_MULTIPLIER = BUILDER
            .comment("Melee damage multiplier of pillagers.")
            .defineInRange("pillagerMeleeDamageMultiplier", 1.0, 0.0, 10.0);
    /**
     * Melee weapon chance, default 0.3.
     */
    public static final ModConfigSpec.DoubleValue PILLAGER_MELEE_WEAPON_CHANCE = BUILDER
            .comment("Chance a pillager carries a melee weapon.")
            .defineInRange("pillagerMeleeWeaponChance", 0.3, 0.0, 1.0);
    /**
     * Tier 1 patrol size, 1 to 32, default 4.
     */
    public static final ModConfigSpec.IntValue PILLAGER_PATROL_SIZE = BUILDER
            .comment("Size of pillager patrols at tier 1.")
            .defineInRange("pillagerPatrolSize", 4, 1, 32);
    /**
     * A multiplier; 1.0 leaves speed unchanged.
     */
    public static final ModConfigSpec.DoubleValue PILLAGER_SPEED_MULTIPLIER = BUILDER
            .comment("Speed multiplier of pillagers.")
            .defineInRange("pillagerSpeedMultiplier", 1.0, 0.0, 10.0);
    /**
     * Enchant chance, default 0.15.
     */
    public static final ModConfigSpec.DoubleValue PILLAGER_WEAPON_ENCHANT_CHANCE = BUILDER
            .comment("Chance a pillager's weapon is enchanted.")
            .defineInRange("pillagerWeaponEnchantChance", 0.15, 0.0, 1.0);
    /**
     * Switch for weapon variety.
     */
    public static final ModConfigSpec.BooleanValue PILLAGER_WEAPON_VARIETY_ENABLED = BUILDER
            .comment("Pillagers carry varied weapons.")
            .define("pillagerWeaponVarietyEnabled", true);
    /**
     * Switch for sneak detection; the fraction below applies when on.
     */
    public static final ModConfigSpec.BooleanValue SNEAK_DETECTION_ENABLED = BUILDER
            .comment("Sneaking makes players harder to detect.")
            .define("sneakDetectionEnabled", true);
    /**
     * Share left, 0.0 to 1.0; at 0.5 a 16-block range would shrink to 8.
     */
    public static final ModConfigSpec.DoubleValue SNEAK_DETECTION_FRACTION = BUILDER
            .comment("Share of the detection range left while sneaking.")
            .defineInRange("sneakDetectionFraction", 0.5, 0.0, 1.0);
    /**
     * Leash radius, 1 to 256, default 24.
     */
    public static final ModConfigSpec.IntValue STRUCTURE_GUARD_LEASH_RADIUS = BUILDER
            .comment("Radius structure guards stay within.")
            .defineInRange("structureGuardLeashRadius", 24, 1, 256);
    /**
     * Switch for trapped villagers; the fraction below applies when on.
     */
    public static final ModConfigSpec.BooleanValue TRAPPED_VILLAGER_ENABLED = BUILDER
            .comment("Pillager towers can hold a trapped villager.")
            .define("trappedVillagerEnabled", true);
    /**
     * Share of towers, default 0.3.
     */
    public static final ModConfigSpec.DoubleValue TRAPPED_VILLAGER_TOWER_FRACTION = BUILDER
            .comment("Share of pillager towers that hold a trapped villager.")
            .defineInRange("trappedVillagerTowerFraction", 0.3, 0.0, 1.0);
    /**
     * Chance per window, default 0.3; only relevant when villageDefenseEnabled is true.
     */
    public static final ModConfigSpec.DoubleValue VILLAGE_DEFENSE_CHANCE = BUILDER
            .comment("Chance a raid window arms a village defense.")
            .defineInRange("villageDefenseChance", 0.3, 0.0, 1.0);
    /**
     * Switch for village defense.
     */
    public static final ModConfigSpec.BooleanValue VILLAGE_DEFENSE_ENABLED = BUILDER
            .comment("Villages on raid maps can be attacked.")
            .define("villageDefenseEnabled", true);
    static { BUILDER.pop(); }

    // ---- Raids ----
    static { BUILDER.push("raid"); }
    /**
     * Path raid.archeologistEnabled; the raid section holds the widest mix of settings in the
     * file.
     */
    public static final ModConfigSpec.BooleanValue ARCHEOLOGIST_ENABLED = BUILDER
            .comment("A travelling archeologist visits raids.")
            .define("archeologistEnabled", true);
    /**
     * Switch for the chest collector.
     */
    public static final ModConfigSpec.BooleanValue CHEST_COLLECTOR_ENABLED = BUILDER
            .comment("A chest collector visits raids.")
            .define("chestCollectorEnabled", true);
    /**
     * Seconds from 10 to 600, default 60.
     */
    public static final ModConfigSpec.IntValue CLIENT_TIMEOUT_SECONDS = BUILDER
            .comment("Keep-alive window for clients, in seconds.")
            .defineInRange("clientTimeoutSeconds", 60, 10, 600);
    /**
     * Switch for the creator chat tag; formats and colour follow.
     */
    public static final ModConfigSpec.BooleanValue CREATOR_CHAT_TAG_ENABLED = BUILDER
            .comment("Creators get a chat tag.")
            .define("creatorChatTagEnabled", true);
    /**
     * Each entry is expected as name=tag, but the list check only requires a String, so an entry
     * without an equals sign passes the spec. Empty by default.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> CREATOR_FORMATS = BUILDER
            .comment("Creator chat tags as name=tag entries.")
            .defineListAllowEmpty("creatorFormats", List.of(), o -> o instanceof String);
    /**
     * A free string, not checked by the spec.
     */
    public static final ModConfigSpec.ConfigValue<String> CREATOR_TAG_COLOR = BUILDER
            .comment("Colour of the creator chat tag.")
            .define("creatorTagColor", "AA00AA");
    /**
     * Switch for the roaming defector.
     */
    public static final ModConfigSpec.BooleanValue DEFECTOR_ROAMING_ENABLED = BUILDER
            .comment("A defector roams raid maps.")
            .define("defectorRoamingEnabled", true);
    /**
     * Milliseconds per tick, 1 to 1000; the default 5 is a tenth of one 50 ms tick.
     */
    public static final ModConfigSpec.IntValue DEFERRED_PLACEMENT_BUDGET_MILLIS = BUILDER
            .comment("Milliseconds per tick given to deferred structure placement.")
            .defineInRange("deferredPlacementBudgetMillis", 5, 1, 1000);
    /**
     * Ticks from 0 to 6000; the default 100 is five seconds.
     */
    public static final ModConfigSpec.IntValue DEPLOY_LOCKOUT_TICKS = BUILDER
            .comment("Ticks after deploying before a player may act.")
            .defineInRange("deployLockoutTicks", 100, 0, 6000);
    /**
     * Height tolerance, 0 to 64, default 6.
     */
    public static final ModConfigSpec.IntValue FOOTPRINT_FLATNESS_TOLERANCE = BUILDER
            .comment("Height difference a structure footprint may have.")
            .defineInRange("footprintFlatnessTolerance", 6, 0, 64);
    /**
     * true by default, so outside names are hidden.
     */
    public static final ModConfigSpec.BooleanValue HIDE_NON_SQUAD_NAMETAGS = BUILDER
            .comment("Name tags of players outside your squad are hidden in raids.")
            .define("hideNonSquadNametags", true);
    /**
     * Seconds of protection, 0 to 60, default 5.
     */
    public static final ModConfigSpec.IntValue LAG_SPIKE_GRACE_SECONDS = BUILDER
            .comment("Seconds players are protected after a lag spike.")
            .defineInRange("lagSpikeGraceSeconds", 5, 0, 60);
    /**
     * Switch for lag spike protection; the threshold and grace apply when on.
     */
    public static final ModConfigSpec.BooleanValue LAG_SPIKE_PROTECTION_ENABLED = BUILDER
            .comment("Players are protected after a lag spike.")
            .define("lagSpikeProtectionEnabled", true);
    /**
     * The only long setting: the long literals pick the defineInRange overload that yields a
     * LongValue. The floor of 50 ms is one tick at 20 ticks per second, and the default 2000 ms is
     * forty ticks' worth.
     */
    public static final ModConfigSpec.LongValue LAG_SPIKE_THRESHOLD_MS = BUILDER
            .comment("Tick length, in milliseconds, that counts as a lag spike.")
            .defineInRange("lagSpikeThresholdMs", 2000L, 50L, 600000L);
    /**
     * true by default.
     */
    public static final ModConfigSpec.BooleanValue LENIENT_CLIENT_TIMEOUTS = BUILDER
            .comment("Clients get the longer keep-alive window.")
            .define("lenientClientTimeouts", true);
    /**
     * Marker size, 1 to 64, default 8.
     */
    public static final ModConfigSpec.IntValue MAP_MARKER_SIZE = BUILDER
            .comment("Size of raid map markers.")
            .defineInRange("mapMarkerSize", 8, 1, 64);
    /**
     * Switch for ocean monuments.
     */
    public static final ModConfigSpec.BooleanValue MONUMENT_ENABLED = BUILDER
            .comment("Ocean monuments are placed on raid maps.")
            .define("monumentEnabled", true);
    /**
     * Switch for multi-level bunkers.
     */
    public static final ModConfigSpec.BooleanValue MULTI_LEVEL_BUNKERS_ENABLED = BUILDER
            .comment("Bunkers can have several levels.")
            .define("multiLevelBunkersEnabled", true);
    /**
     * Distance from the edge, 0 to 1024, default 50.
     */
    public static final ModConfigSpec.IntValue NATURAL_ENTRANCE_MARGIN = BUILDER
            .comment("Distance from the raid edge kept free of natural entrances.")
            .defineInRange("naturalEntranceMargin", 50, 0, 1024);
    /**
     * Window length, 1.0 to 1440.0 minutes, default 30.0, the same as the End and deep dark.
     */
    public static final ModConfigSpec.DoubleValue NETHER_DURATION_MINUTES = BUILDER
            .comment("Length of a Nether raid window, in minutes.")
            .defineInRange("netherDurationMinutes", 30.0, 1.0, 1440.0);
    /**
     * Nether map size, 256 to 30000, default 1000.
     */
    public static final ModConfigSpec.IntValue NETHER_MAP_SIZE = BUILDER
            .comment("Size of the Nether raid map.")
            .defineInRange("netherMapSize", 1000, 256, 30000);
    /**
     * Switch for a new seed per reset.
     */
    public static final ModConfigSpec.BooleanValue NEW_SEED_PER_RESET = BUILDER
            .comment("Raid maps get a new seed at each reset.")
            .define("newSeedPerReset", true);
    /**
     * Overworld window, default 40.0 minutes, ten longer than the other dimensions.
     */
    public static final ModConfigSpec.DoubleValue OVERWORLD_DURATION_MINUTES = BUILDER
            .comment("Length of an overworld raid window, in minutes.")
            .defineInRange("overworldDurationMinutes", 40.0, 1.0, 1440.0);
    /**
     * Overworld map size, 256 to 30000, default 2000, twice the Nether default.
     */
    public static final ModConfigSpec.IntValue OVERWORLD_MAP_SIZE = BUILDER
            .comment("Size of the overworld raid map.")
            .defineInRange("overworldMapSize", 2000, 256, 30000);
    /**
     * Chunks per tick, 1 to 64; the default 4 is 80 per second at 20 ticks per second.
     */
    public static final ModConfigSpec.IntValue PREGEN_CHUNKS_PER_TICK = BUILDER
            .comment("Chunks generated ahead per tick.")
            .defineInRange("pregenChunksPerTick", 4, 1, 64);
    /**
     * Switch for the tracker; opacity, placement and side below stay set.
     */
    public static final ModConfigSpec.BooleanValue QUEST_HUD_ENABLED = BUILDER
            .comment("The quest tracker is shown.")
            .define("questHudEnabled", true);
    /**
     * Percent from 10 to 100, so the tracker is never fully transparent; default 80.
     */
    public static final ModConfigSpec.IntValue QUEST_HUD_OPACITY = BUILDER
            .comment("Opacity of the quest tracker, in percent.")
            .defineInRange("questHudOpacity", 80, 10, 100);
    /**
     * Stored by constant name; only HudPlacement names are accepted, default TOP.
     */
    public static final ModConfigSpec.EnumValue<HudPlacement> QUEST_HUD_PLACEMENT = BUILDER
            .comment("Where the quest tracker sits.")
            .defineEnum("questHudPlacement", HudPlacement.TOP);
    /**
     * Stored by constant name; only HudSide names are accepted, default RIGHT.
     */
    public static final ModConfigSpec.EnumValue<HudSide> QUEST_HUD_SIDE = BUILDER
            .comment("Which side the quest tracker sits on.")
            .defineEnum("questHudSide", HudSide.RIGHT);
    /**
     * Works with raidMaxOceanFraction below as the limit.
     */
    public static final ModConfigSpec.BooleanValue RAID_AVOID_OCEAN = BUILDER
            .comment("Raid maps avoid ocean.")
            .define("raidAvoidOcean", true);
    /**
     * An empty list is allowed and stands for all maps, by its description; entries are only
     * checked to be Strings.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> RAID_BOOT_MAPS = BUILDER
            .comment("Raid maps built at boot; empty means all.")
            .defineListAllowEmpty("raidBootMaps", List.of(), o -> o instanceof String);
    /**
     * Switch for the boot warm-up.
     */
    public static final ModConfigSpec.BooleanValue RAID_BOOT_WARMUP = BUILDER
            .comment("Raid maps warm up at boot.")
            .define("raidBootWarmup", true);
    /**
     * Reveal distance, 0 to 256, default 16.
     */
    public static final ModConfigSpec.IntValue RAID_BORDER_REVEAL_DISTANCE = BUILDER
            .comment("Distance at which the raid border shows.")
            .defineInRange("raidBorderRevealDistance", 16, 0, 256);
    /**
     * true by default.
     */
    public static final ModConfigSpec.BooleanValue RAID_COMBAT_LOG_PENALTY = BUILDER
            .comment("Leaving a raid in combat costs your gear.")
            .define("raidCombatLogPenalty", true);
    /**
     * false by default.
     */
    public static final ModConfigSpec.BooleanValue RAID_COMPASS_REQUIRED = BUILDER
            .comment("A raid compass is needed to see extractions.")
            .define("raidCompassRequired", false);
    /**
     * Unscaled emerald reward, a double, default 4.0.
     */
    public static final ModConfigSpec.DoubleValue RAID_CONTRACT_EMERALDS = BUILDER
            .comment("Emeralds for a raid contract, before scaling.")
            .defineInRange("raidContractEmeralds", 4.0, 0.0, 1000.0);
    /**
     * false by default.
     */
    public static final ModConfigSpec.BooleanValue RAID_DAYLIGHT_BURNING = BUILDER
            .comment("Undead burn in raid daylight.")
            .define("raidDaylightBurning", false);
    /**
     * true by default.
     */
    public static final ModConfigSpec.BooleanValue RAID_DAYTIME_HOSTILES = BUILDER
            .comment("Hostile mobs spawn in raid daylight.")
            .define("raidDaytimeHostiles", true);
    /**
     * Share kept, 0.0 to 1.0; the default 0.5 keeps half.
     */
    public static final ModConfigSpec.DoubleValue RAID_DAY_LOOT_MULTIPLIER = BUILDER
            .comment("Share of loot kept from daytime mob drops.")
            .defineInRange("raidDayLootMultiplier", 0.5, 0.0, 1.0);
    /**
     * Seconds, 0 to 3600; the default 300 is five minutes.
     */
    public static final ModConfigSpec.IntValue RAID_DEATH_LOOT_DESPAWN_SECONDS = BUILDER
            .comment("Seconds a dead player's loot stays.")
            .defineInRange("raidDeathLootDespawnSeconds", 300, 0, 3600);
    /**
     * Dimension cap, 0 to 10000, default 200; removal above it follows raidTrimOverCap.
     */
    public static final ModConfigSpec.IntValue RAID_DIMENSION_HOSTILE_MAX = BUILDER
            .comment("Most hostile mobs in a raid dimension.")
            .defineInRange("raidDimensionHostileMax", 200, 0, 10000);
    /**
     * Switch for creating raid dimensions at boot.
     */
    public static final ModConfigSpec.BooleanValue RAID_DIMS_AT_BOOT = BUILDER
            .comment("Raid dimensions are created at boot.")
            .define("raidDimsAtBoot", true);
    /**
     * Seconds, 0 to 60, default 5; 0 means no countdown.
     */
    public static final ModConfigSpec.IntValue RAID_JOIN_COUNTDOWN_SECONDS = BUILDER
            .comment("Countdown before a deploy, in seconds.")
            .defineInRange("raidJoinCountdownSeconds", 5, 0, 60);
    /**
     * Switch for managed spawns; the spawn values below apply when on.
     */
    public static final ModConfigSpec.BooleanValue RAID_MANAGED_SPAWNS_ENABLED = BUILDER
            .comment("The mod manages mob spawns in raids.")
            .define("raidManagedSpawnsEnabled", true);
    /**
     * true by default, unlike raidCompassRequired.
     */
    public static final ModConfigSpec.BooleanValue RAID_MAP_REQUIRED = BUILDER
            .comment("A raid map is needed to deploy.")
            .define("raidMapRequired", true);
    /**
     * Largest ocean share, default 0.3, the same as the home water limit.
     */
    public static final ModConfigSpec.DoubleValue RAID_MAX_OCEAN_FRACTION = BUILDER
            .comment("Largest share of ocean a raid map may have.")
            .defineInRange("raidMaxOceanFraction", 0.3, 0.0, 1.0);
    /**
     * At least 1.0; default 2.0 doubles drops by its description.
     */
    public static final ModConfigSpec.DoubleValue RAID_NIGHT_DROP_MULTIPLIER = BUILDER
            .comment("Drop multiplier on raid nights.")
            .defineInRange("raidNightDropMultiplier", 2.0, 1.0, 10.0);
    /**
     * Wander radius, 0 to 256, default 16.
     */
    public static final ModConfigSpec.IntValue RAID_NPC_WANDER_RADIUS = BUILDER
            .comment("Radius raid villagers wander within.")
            .defineInRange("raidNpcWanderRadius", 16, 0, 256);
    /**
     * Outer box, 256 to 30000, default 4096; not tied to the map sizes by the spec.
     */
    public static final ModConfigSpec.IntValue RAID_OUTER_BOX_SIZE = BUILDER
            .comment("Size of the raid's outer box.")
            .defineInRange("raidOuterBoxSize", 4096, 256, 30000);
    /**
     * Seconds, 0 to 3600, default 60.
     */
    public static final ModConfigSpec.IntValue RAID_REENTRY_COOLDOWN_SECONDS = BUILDER
            .comment("Seconds before a player may re-enter the same raid.")
            .defineInRange("raidReentryCooldownSeconds", 60, 0, 3600);
    /**
     * Local radius, 0 to 512, default 64, wider than the spawn radius below.
     */
    public static final ModConfigSpec.IntValue RAID_SPAWN_LOCAL_RADIUS = BUILDER
            .comment("Radius around a player counted for local spawns.")
            .defineInRange("raidSpawnLocalRadius", 64, 0, 512);
    /**
     * Spawn radius, 0 to 512, default 48.
     */
    public static final ModConfigSpec.IntValue RAID_SPAWN_RADIUS = BUILDER
            .comment("Radius around a player at which mobs spawn.")
            .defineInRange("raidSpawnRadius", 48, 0, 512);
    /**
     * Per player per pass, 0 to 64, default 4.
     */
    public static final ModConfigSpec.IntValue RAID_SPAWN_REFILL_PER_PLAYER = BUILDER
            .comment("Mobs refilled per player at each pass.")
            .defineInRange("raidSpawnRefillPerPlayer", 4, 0, 64);
    /**
     * false by default.
     */
    public static final ModConfigSpec.BooleanValue RAID_TELEMETRY_ENABLED = BUILDER
            .comment("Raid telemetry is written to a file.")
            .define("raidTelemetryEnabled", false);
    /**
     * Switch for the raid trader.
     */
    public static final ModConfigSpec.BooleanValue RAID_TRADER_ENABLED = BUILDER
            .comment("A raid trader visits raids.")
            .define("raidTraderEnabled", true);
    /**
     * Switch for trimming over the cap; true by default.
     */
    public static final ModConfigSpec.BooleanValue RAID_TRIM_OVER_CAP = BUILDER
            .comment("Mobs over the dimension cap are removed.")
            .define("raidTrimOverCap", true);
    /**
     * Villagers per map, 0 to 64, default 6.
     */
    public static final ModConfigSpec.IntValue RAID_VILLAGER_COUNT = BUILDER
            .comment("Villagers placed on each raid map.")
            .defineInRange("raidVillagerCount", 6, 0, 64);
    /**
     * Switch for sandstorms; the three values below apply when on.
     */
    public static final ModConfigSpec.BooleanValue SANDSTORMS_ENABLED = BUILDER
            .comment("Sandstorms blow in sandy biomes.")
            .define("sandstormsEnabled", true);
    /**
     * Darkness, 0.0 to 1.0, default 0.5.
     */
    public static final ModConfigSpec.DoubleValue SANDSTORM_DARKNESS = BUILDER
            .comment("How dark a sandstorm makes the sky.")
            .defineInRange("sandstormDarkness", 0.5, 0.0, 1.0);
    /**
     * Density, 0.0 to 10.0; 1.0 is the base density.
     */
    public static final ModConfigSpec.DoubleValue SANDSTORM_PARTICLE_DENSITY = BUILDER
            .comment("Density of sandstorm particles.")
            .defineInRange("sandstormParticleDensity", 1.0, 0.0, 10.0);
    /**
     * Wind speed, 0.0 to 5.0, default 0.3.
     */
    public static final ModConfigSpec.DoubleValue SANDSTORM_WIND_SPEED = BUILDER
            .comment("Speed of sandstorm wind.")
            .defineInRange("sandstormWindSpeed", 0.3, 0.0, 5.0);
    /**
     * true by default.
     */
    public static final ModConfigSpec.BooleanValue SEED_DEFAULT_STRUCTURES = BUILDER
            .comment("The default structures are copied to the config folder.")
            .define("seedDefaultStructures", true);
    /**
     * true by default, unlike the lobby border.
     */
    public static final ModConfigSpec.BooleanValue SHOW_RAID_WORLD_BORDER = BUILDER
            .comment("The raid's world border is drawn.")
            .define("showRaidWorldBorder", true);
    /**
     * Switch for trial chambers on the map.
     */
    public static final ModConfigSpec.BooleanValue SHOW_TRIALS_ON_MAP = BUILDER
            .comment("Trial chambers show on the raid map.")
            .define("showTrialsOnMap", true);
    /**
     * Switch for the stronghold; keys, missing eyes and map display follow.
     */
    public static final ModConfigSpec.BooleanValue STRONGHOLD_ENABLED = BUILDER
            .comment("A stronghold is placed on overworld raid maps.")
            .define("strongholdEnabled", true);
    /**
     * Keys in the reward chest, 0 to 64, default 1.
     */
    public static final ModConfigSpec.IntValue STRONGHOLD_END_KEY_COUNT = BUILDER
            .comment("End keys in the stronghold reward chest.")
            .defineInRange("strongholdEndKeyCount", 1, 0, 64);
    /**
     * Missing eyes, 0 to 12, the most a full end portal frame ring holds; default 4.
     */
    public static final ModConfigSpec.IntValue STRONGHOLD_PORTAL_MISSING_EYES = BUILDER
            .comment("Eyes missing from the stronghold portal.")
            .defineInRange("strongholdPortalMissingEyes", 4, 0, 12);
    /**
     * Switch for showing the stronghold on the map.
     */
    public static final ModConfigSpec.BooleanValue STRONGHOLD_SHOW_ON_MAP = BUILDER
            .comment("The stronghold shows on the raid map.")
            .define("strongholdShowOnMap", true);
    /**
     * Switch for suffocation outside the bounds; the duration below applies when on.
     */
    public static final ModConfigSpec.BooleanValue SUFFOCATE_OUTSIDE_BOUNDS = BUILDER
            .comment("Players outside the raid bounds suffocate.")
            .define("suffocateOutsideBounds", true);
    /**
     * Ticks from 1 to 72000; 200 is ten seconds and 72000 is one hour.
     */
    public static final ModConfigSpec.IntValue SUFFOCATION_DURATION_TICKS = BUILDER
            .comment("Ticks a full-health player lasts outside the bounds.")
            .defineInRange("suffocationDurationTicks", 200, 1, 72000);
    /**
     * Switch for terrain on raid maps.
     */
    public static final ModConfigSpec.BooleanValue TERRAIN_MAP_ENABLED = BUILDER
            .comment("Raid maps show terrain.")
            .define("terrainMapEnabled", true);
    /**
     * Resolution from 16 to 1024, default 128.
     */
    public static final ModConfigSpec.IntValue TERRAIN_MAP_RESOLUTION = BUILDER
            .comment("Resolution of the terrain map.")
            .defineInRange("terrainMapResolution", 128, 16, 1024);
    /**
     * Switch for the trial chamber.
     */
    public static final ModConfigSpec.BooleanValue TRIAL_CHAMBER_ENABLED = BUILDER
            .comment("A trial chamber is placed on overworld raid maps.")
            .define("trialChamberEnabled", true);
    static { BUILDER.pop(); }

    // ---- Raid world structures and loot ----
    static { BUILDER.push("world"); }
    /**
     * Path world.buriedChestCount, 0 to 256, default 6.
     */
    public static final ModConfigSpec.IntValue BURIED_CHEST_COUNT = BUILDER
            .comment("Buried treasure chests per raid map.")
            .defineInRange("buriedChestCount", 6, 0, 256);
    /**
     * Loot table ids in this section are free strings; the spec does not check that a table
     * exists.
     */
    public static final ModConfigSpec.ConfigValue<String> BURIED_CHEST_LOOT_TABLE = BUILDER
            .comment("Loot table of buried chests.")
            .define("buriedChestLootTable", "minecraft:chests/buried_treasure");
    /**
     * Camp loot table, default the pillager outpost table.
     */
    public static final ModConfigSpec.ConfigValue<String> CAMP_LOOT_TABLE = BUILDER
            .comment("Loot table of camp chests.")
            .define("campLootTable", "minecraft:chests/pillager_outpost");
    /**
     * Ruined portals per map, 0 to 64, default 3.
     */
    public static final ModConfigSpec.IntValue RUINED_PORTAL_COUNT = BUILDER
            .comment("Ruined portals per raid map.")
            .defineInRange("ruinedPortalCount", 3, 0, 64);
    /**
     * House count maximum, default 6; the overworld min/max pairs, like the End ones, are
     * independent values.
     */
    public static final ModConfigSpec.IntValue RUIN_HOUSE_COUNT_MAX = BUILDER
            .comment("Most ruined houses on an overworld raid map.")
            .defineInRange("ruinHouseCountMax", 6, 0, 64);
    /**
     * House count minimum, default 2.
     */
    public static final ModConfigSpec.IntValue RUIN_HOUSE_COUNT_MIN = BUILDER
            .comment("Fewest ruined houses on an overworld raid map.")
            .defineInRange("ruinHouseCountMin", 2, 0, 64);
    /**
     * Depth bounds start at 3, so a house is at least three blocks deep; max default 9.
     */
    public static final ModConfigSpec.IntValue RUIN_HOUSE_DEPTH_MAX = BUILDER
            .comment("Largest depth of a ruined house.")
            .defineInRange("ruinHouseDepthMax", 9, 3, 64);
    /**
     * Depth minimum, default 5.
     */
    public static final ModConfigSpec.IntValue RUIN_HOUSE_DEPTH_MIN = BUILDER
            .comment("Smallest depth of a ruined house.")
            .defineInRange("ruinHouseDepthMin", 5, 3, 64);
    /**
     * Ruined house loot table, default the simple dungeon table.
     */
    public static final ModConfigSpec.ConfigValue<String> RUIN_HOUSE_LOOT_TABLE = BUILDER
            .comment("Loot table of ruined house chests.")
            .define("ruinHouseLootTable", "minecraft:chests/simple_dungeon");
    /**
     * Wall height maximum, 1 to 32, default 5.
     */
    public static final ModConfigSpec.IntValue RUIN_HOUSE_WALL_HEIGHT_MAX = BUILDER
            .comment("Tallest wall of a ruined house.")
            .defineInRange("ruinHouseWallHeightMax", 5, 1, 32);
    /**
     * Wall height minimum, default 2.
     */
    public static final ModConfigSpec.IntValue RUIN_HOUSE_WALL_HEIGHT_MIN = BUILDER
            .comment("Lowest wall of a ruined house.")
            .defineInRange("ruinHouseWallHeightMin", 2, 1, 32);
    /**
     * Width maximum, 3 to 64, default 9, the same as the depth maximum.
     */
    public static final ModConfigSpec.IntValue RUIN_HOUSE_WIDTH_MAX = BUILDER
            .comment("Largest width of a ruined house.")
            .defineInRange("ruinHouseWidthMax", 9, 3, 64);
    /**
     * Width minimum, default 5.
     */
    public static final ModConfigSpec.IntValue RUIN_HOUSE_WIDTH_MIN = BUILDER
            .comment("Smallest width of a ruined house.")
            .defineInRange("ruinHouseWidthMin", 5, 3, 64);
    /**
     * Chance per ruin chest, default 0.3.
     */
    public static final ModConfigSpec.DoubleValue RUIN_RUSTY_CHEST_CHANCE = BUILDER
            .comment("Chance a ruin chest is rusty-locked.")
            .defineInRange("ruinRustyChestChance", 0.3, 0.0, 1.0);
    /**
     * Tower count maximum, default 4.
     */
    public static final ModConfigSpec.IntValue RUIN_TOWER_COUNT_MAX = BUILDER
            .comment("Most ruined towers on an overworld raid map.")
            .defineInRange("ruinTowerCountMax", 4, 0, 64);
    /**
     * Tower count minimum, default 1.
     */
    public static final ModConfigSpec.IntValue RUIN_TOWER_COUNT_MIN = BUILDER
            .comment("Fewest ruined towers on an overworld raid map.")
            .defineInRange("ruinTowerCountMin", 1, 0, 64);
    /**
     * Tower height maximum, 2 to 64, default 16, twice the minimum.
     */
    public static final ModConfigSpec.IntValue RUIN_TOWER_HEIGHT_MAX = BUILDER
            .comment("Tallest ruined tower.")
            .defineInRange("ruinTowerHeightMax", 16, 2, 64);
    /**
     * Tower height minimum, default 8.
     */
    public static final ModConfigSpec.IntValue RUIN_TOWER_HEIGHT_MIN = BUILDER
            .comment("Lowest ruined tower.")
            .defineInRange("ruinTowerHeightMin", 8, 2, 64);
    /**
     * A table id in the mod's own namespace.
     */
    public static final ModConfigSpec.ConfigValue<String> RUIN_TOWER_LOOT_TABLE = BUILDER
            .comment("Loot table of ruined tower chests.")
            .define("ruinTowerLootTable", "exfilcraft:chests/tower_easy");
    /**
     * Tower width maximum, 2 to 32, default 7.
     */
    public static final ModConfigSpec.IntValue RUIN_TOWER_WIDTH_MAX = BUILDER
            .comment("Widest ruined tower.")
            .defineInRange("ruinTowerWidthMax", 7, 2, 32);
    /**
     * Tower width minimum, default 5.
     */
    public static final ModConfigSpec.IntValue RUIN_TOWER_WIDTH_MIN = BUILDER
            .comment("Narrowest ruined tower.")
            .defineInRange("ruinTowerWidthMin", 5, 2, 32);
    /**
     * Islets per raid, 0 to 64, default 4.
     */
    public static final ModConfigSpec.IntValue SKY_FLOATER_COUNT = BUILDER
            .comment("Floating loot islets per overworld raid.")
            .defineInRange("skyFloaterCount", 4, 0, 64);
    /**
     * Islet loot table, default the simple dungeon table.
     */
    public static final ModConfigSpec.ConfigValue<String> SKY_FLOATER_LOOT_TABLE = BUILDER
            .comment("Loot table of floating islets.")
            .define("skyFloaterLootTable", "minecraft:chests/simple_dungeon");
    /**
     * Sky isle maximum, default 3.
     */
    public static final ModConfigSpec.IntValue SKY_ISLES_COUNT_MAX = BUILDER
            .comment("Most sky isles per overworld raid.")
            .defineInRange("skyIslesCountMax", 3, 0, 64);
    /**
     * Sky isle minimum, default 1.
     */
    public static final ModConfigSpec.IntValue SKY_ISLES_COUNT_MIN = BUILDER
            .comment("Fewest sky isles per overworld raid.")
            .defineInRange("skyIslesCountMin", 1, 0, 64);
    /**
     * A table id in the mod's own namespace.
     */
    public static final ModConfigSpec.ConfigValue<String> SKY_ISLES_LOOT_TABLE = BUILDER
            .comment("Loot table of sky isle chests.")
            .define("skyIslesLootTable", "exfilcraft:chests/tower_hard");
    /**
     * Switch for vanilla structures; the set below lists which are looked for.
     */
    public static final ModConfigSpec.BooleanValue VANILLA_STRUCTURES_ENABLED = BUILDER
            .comment("Vanilla structures generate on raid maps.")
            .define("vanillaStructuresEnabled", true);
    /**
     * An empty list is allowed; entries are only checked to be Strings. The default names three
     * structure ids.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> VANILLA_STRUCTURE_SET = BUILDER
            .comment("Vanilla structures looked for on raid maps.")
            .defineListAllowEmpty("vanillaStructureSet", List.of("minecraft:village_plains", "minecraft:pillager_outpost", "minecraft:ruined_portal"), o -> o instanceof String);
    /**
     * Camps per overworld raid, default 4, one more than the End's.
     */
    public static final ModConfigSpec.IntValue WORLD_CAMP_COUNT = BUILDER
            .comment("Camps per overworld raid.")
            .defineInRange("worldCampCount", 4, 0, 64);
    /**
     * Contested barrel loot table.
     */
    public static final ModConfigSpec.ConfigValue<String> WORLD_CONTESTED_BARREL_LOOT_TABLE = BUILDER
            .comment("Loot table of contested barrels.")
            .define("worldContestedBarrelLootTable", "exfilcraft:barrels/scatter_contested");
    /**
     * Contested chest loot table.
     */
    public static final ModConfigSpec.ConfigValue<String> WORLD_CONTESTED_CHEST_LOOT_TABLE = BUILDER
            .comment("Loot table of contested chests.")
            .define("worldContestedChestLootTable", "exfilcraft:chests/scatter_contested");
    /**
     * Decorations per overworld raid, default 12.
     */
    public static final ModConfigSpec.IntValue WORLD_DECORATION_COUNT = BUILDER
            .comment("Decorations per overworld raid.")
            .defineInRange("worldDecorationCount", 12, 0, 256);
    /**
     * Friendly barrel loot table.
     */
    public static final ModConfigSpec.ConfigValue<String> WORLD_FRIENDLY_BARREL_LOOT_TABLE = BUILDER
            .comment("Loot table of friendly barrels.")
            .define("worldFriendlyBarrelLootTable", "exfilcraft:barrels/scatter_friendly");
    /**
     * Friendly chest loot table.
     */
    public static final ModConfigSpec.ConfigValue<String> WORLD_FRIENDLY_CHEST_LOOT_TABLE = BUILDER
            .comment("Loot table of friendly chests.")
            .define("worldFriendlyChestLootTable", "exfilcraft:chests/scatter_friendly");
    /**
     * Scattered barrels, 0 to 1024, default 20; deepDarkScatterMultiplier scales this count.
     */
    public static final ModConfigSpec.IntValue WORLD_SCATTER_BARREL_COUNT = BUILDER
            .comment("Scattered barrels per raid map.")
            .defineInRange("worldScatterBarrelCount", 20, 0, 1024);
    /**
     * Scattered barrel loot table.
     */
    public static final ModConfigSpec.ConfigValue<String> WORLD_SCATTER_BARREL_LOOT_TABLE = BUILDER
            .comment("Loot table of scattered barrels.")
            .define("worldScatterBarrelLootTable", "exfilcraft:barrels/scatter");
    /**
     * Scattered chests, 0 to 1024, default 20.
     */
    public static final ModConfigSpec.IntValue WORLD_SCATTER_CHEST_COUNT = BUILDER
            .comment("Scattered chests per raid map.")
            .defineInRange("worldScatterChestCount", 20, 0, 1024);
    /**
     * Scattered chest loot table.
     */
    public static final ModConfigSpec.ConfigValue<String> WORLD_SCATTER_CHEST_LOOT_TABLE = BUILDER
            .comment("Loot table of scattered chests.")
            .define("worldScatterChestLootTable", "exfilcraft:chests/scatter");
    /**
     * Scatter structures per overworld raid, default 10.
     */
    public static final ModConfigSpec.IntValue WORLD_STRUCTURE_COUNT = BUILDER
            .comment("Scatter structures per overworld raid.")
            .defineInRange("worldStructureCount", 10, 0, 256);
    /**
     * true by default.
     */
    public static final ModConfigSpec.BooleanValue WORLD_STRUCTURE_RESTAMP_LOOT = BUILDER
            .comment("World structure chests get the mod's loot.")
            .define("worldStructureRestampLoot", true);
    /**
     * Towers per overworld raid, 0 to 64, default 3; golemTowerFraction and
     * trappedVillagerTowerFraction are shares of this count.
     */
    public static final ModConfigSpec.IntValue WORLD_TOWER_COUNT = BUILDER
            .comment("Pillager towers per overworld raid.")
            .defineInRange("worldTowerCount", 3, 0, 64);
    /**
     * Switch for zone schematics; the offset and loot restamp below apply when on.
     */
    public static final ModConfigSpec.BooleanValue ZONE_SCHEMATICS_ENABLED = BUILDER
            .comment("Extraction zones use schematics.")
            .define("zoneSchematicsEnabled", true);
    /**
     * true by default.
     */
    public static final ModConfigSpec.BooleanValue ZONE_SCHEMATIC_RESTAMP_LOOT = BUILDER
            .comment("Zone schematic chests get the mod's loot.")
            .define("zoneSchematicRestampLoot", true);
    /**
     * The only value in the file with a symmetric range, −32 to 32, so schematics can be shifted
     * down as well as up; default 0.
     */
    public static final ModConfigSpec.IntValue ZONE_SCHEMATIC_Y_OFFSET = BUILDER
            .comment("Height offset of zone schematics.")
            .defineInRange("zoneSchematicYOffset", 0, -32, 32);
    /**
     * The last field defined before the final pop, so it is the last key in the world section;
     * SPEC is built right after that pop.
     */
    public static final ModConfigSpec.BooleanValue ZONE_STRUCTURES_ENABLED = BUILDER
            .comment("Extraction zones have structures.")
            .define("zoneStructuresEnabled", true);
    static { BUILDER.pop(); }

    /** The built spec, registered as the COMMON config by ExfilCraft. */
    public static final ModConfigSpec SPEC = BUILDER.build();
}
