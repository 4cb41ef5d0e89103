package com.renrito.exfilcraft.rebirth;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.data.PlayerMetricsData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Scores a player's activity since their last Rebirth into points, then converts points into
 * Rebirth Sigils via {@code floor((score/divisor) ^ curve)}. Pure function of the metrics + config,
 * with no world state.
 */
public final class RebirthScoring {
    /** Stable boss identifiers. */
    public static final String BOSS_MOTHER = "mother";
    public static final String BOSS_ENDER_DRAGON = "ender_dragon";
    public static final String BOSS_BONECALLER = "bonecaller";
    public static final String BOSS_SKY_WITHER = "sky_wither";
    public static final String BOSS_WARDEN = "warden";
    public static final String BOSS_ILLUSIONER = "illusioner";
    public static final String BOSS_EVOKER = "evoker";
    public static final String BOSS_ARCHEVOKER = "archevoker";

    private RebirthScoring() {}

    /**
     * One tally line. A {@code points} value of 0 means "nothing to score this cycle" — those lines are
     * omitted from {@link Result#categories} so the GUI only lists categories worth showing. The top-level
     * {@link Result#categories} are ranked most-points-first; {@link #children} break an aggregate line
     * (e.g. "Bosses defeated") into its parts (per boss / per crate tier) and are ranked the same way.
     */
    public record Node(String label, double points, double count, List<Node> children) {}

    /**
     * rank is derived from sigils alone. minScore is echoed so the caller can show how far the
     * score is from eligibility.
     */
    public record Result(
            double score,
            int sigils,
            double minScore,
            boolean eligible,
            boolean enabled,
            String rank,
            List<Node> categories
    ) {}

    /**
     * The breakdown and score are computed even when rebirth is disabled, but sigils stay 0 unless
     * the player is eligible.
     */
    public static Result evaluate(PlayerMetricsData m) {
        boolean enabled = ExfilCraftConfig.REBIRTH_ENABLED.get();

        double xpPer = ExfilCraftConfig.REBIRTH_XP_PER.get();
        double factionPer = ExfilCraftConfig.REBIRTH_FACTION_PER.get();
        double questW = ExfilCraftConfig.REBIRTH_QUEST_WEIGHT.get();
        double atlasW = ExfilCraftConfig.REBIRTH_ATLAS_CHUNK.get();
        double[] crateW = {
                ExfilCraftConfig.REBIRTH_CRATE_T1.get(),
                ExfilCraftConfig.REBIRTH_CRATE_T2.get(),
                ExfilCraftConfig.REBIRTH_CRATE_T3.get()
        };
        double[] bunkerW = {
                ExfilCraftConfig.REBIRTH_BUNKER_T1.get(),
                ExfilCraftConfig.REBIRTH_BUNKER_T2.get(),
                ExfilCraftConfig.REBIRTH_BUNKER_T3.get()
        };
        double enragedW = ExfilCraftConfig.REBIRTH_ENRAGED_GOLEM.get();
        double ironFreedW = ExfilCraftConfig.REBIRTH_IRON_GOLEM_FREED.get();
        double villageW = ExfilCraftConfig.REBIRTH_VILLAGE.get();
        double playerKillW = ExfilCraftConfig.REBIRTH_PLAYER_KILL.get();
        double mobKillW = ExfilCraftConfig.REBIRTH_MOB_KILL.get();

        List<Node> cats = new ArrayList<>();
        // XP and faction contribution are divided by their config value rather than multiplied.
        // Example: 2500 XP with xpPer 100 gives 25 points.
        leaf(cats, "XP earned",             m.postResetXp / xpPer,                            m.postResetXp);
        leaf(cats, "Faction contributed",   m.postResetFactionContrib / factionPer,           m.postResetFactionContrib);
        leaf(cats, "Quests completed",      m.postResetQuestsCompleted * questW,              m.postResetQuestsCompleted);
        leaf(cats, "Chunks explored",       m.postResetAtlasChunks * atlasW,                  m.postResetAtlasChunks);
        parent(cats, "Bosses defeated",     bossChildren(m.postResetBossKills));
        parent(cats, "Crates opened",       tierChildren(m.postResetCratesOpened, crateW));
        parent(cats, "Bunkers defeated",    tierChildren(m.postResetBunkers,      bunkerW));
        leaf(cats, "Enraged golems defeated", m.postResetEnragedGolemsKilled * enragedW,      m.postResetEnragedGolemsKilled);
        leaf(cats, "Iron golems freed",     m.postResetIronGolemsFreed    * ironFreedW,       m.postResetIronGolemsFreed);
        leaf(cats, "Villages defended",     m.postResetVillagesDefended   * villageW,         m.postResetVillagesDefended);
        leaf(cats, "Players defeated",      m.postResetPlayersKilled      * playerKillW,      m.postResetPlayersKilled);
        parent(cats, "Mobs defeated",       mobChildren(m.postResetMobKills, mobKillW));
        // Ranked most-points-first for display. Parents were already built from ranked children.
        cats.sort(Comparator.comparingDouble(Node::points).reversed());

        double score = 0;
        // Only top-level lines are summed. Child points are already rolled into their parent, so
        // adding them again would double-count.
        for (Node n : cats) score += n.points();

        double divisor = ExfilCraftConfig.REBIRTH_DIVISOR.get();
        double curve = ExfilCraftConfig.REBIRTH_CURVE.get();
        double minScore = ExfilCraftConfig.REBIRTH_MIN_SCORE.get();

        // Eligibility needs both the enabled flag and a score of at least minScore. With minScore
        // 0, any score qualifies.
        boolean eligible = enabled && score >= minScore;
        int sigils = eligible ? sigilsFor(score, divisor, curve) : 0;

        return new Result(score, sigils, minScore, eligible, enabled, rankFor(sigils), cats);
    }

    /** {@code floor((score/divisor)^curve)}, clamped to ≥ 0, computed in double. */
    private static int sigilsFor(double score, double divisor, double curve) {
        // A non-positive score or divisor yields no Sigils rather than a power of a negative or
        // undefined ratio.
        if (score <= 0 || divisor <= 0) return 0;
        double raw = Math.pow(score / divisor, curve);
        // A fractional curve on very small ratios, or an overflowing pow, can give NaN or
        // infinity; both map to 0. Example: score 900, divisor 100, curve 0.5 gives 9^0.5 = 3
        // Sigils.
        if (!Double.isFinite(raw) || raw <= 0) return 0;
        // A finite result above Integer.MAX_VALUE saturates to Integer.MAX_VALUE in the cast.
        return (int) Math.floor(raw);
    }

    /** Add a leaf category line, skipping it when it scored nothing. */
    private static void leaf(List<Node> out, String label, double points, double count) {
        // points > 0 also drops NaN lines, because NaN compares false.
        if (points > 0) out.add(new Node(label, points, count, List.of()));
    }

    /** Add an aggregate parent line whose points/count roll up from its (already ranked) children. */
    private static void parent(List<Node> out, String label, List<Node> children) {
        if (children.isEmpty()) return;
        double sum = 0, countSum = 0;
        for (Node c : children) { sum += c.points(); countSum += c.count(); }
        // A parent with a non-positive total is omitted along with its children.
        if (sum > 0) out.add(new Node(label, sum, countSum, children));
    }

    /** Per-tier children for crates / bunkers, skipping tiers with nothing scored, ranked by points. */
    private static List<Node> tierChildren(long[] counts, double[] weights) {
        List<Node> out = new ArrayList<>();
        // Bounded by the shorter array, so tiers beyond three weights are ignored.
        for (int i = 0; i < counts.length && i < weights.length; i++) {
            if (counts[i] > 0 && weights[i] > 0) {
                out.add(new Node("Tier " + (i + 1), counts[i] * weights[i], counts[i], List.of()));
            }
        }
        out.sort(Comparator.comparingDouble(Node::points).reversed());
        return out;
    }

    /** Per-boss children, each scaled by its difficulty-tier weight, ranked by points. */
    private static List<Node> bossChildren(Map<String, Long> bossKills) {
        List<Node> out = new ArrayList<>();
        for (Map.Entry<String, Long> e : bossKills.entrySet()) {
            // Ids with no tier mapping score at the tier-1 weight.
            double pts = e.getValue() * bossWeight(e.getKey());
            if (pts > 0) out.add(new Node(bossName(e.getKey()), pts, e.getValue(), List.of()));
        }
        out.sort(Comparator.comparingDouble(Node::points).reversed());
        return out;
    }

    /** Per-mob children for the non-boss hostile kills (only when mob scoring is enabled). */
    private static List<Node> mobChildren(Map<String, Long> mobKills, double weight) {
        List<Node> out = new ArrayList<>();
        // A non-positive weight disables the whole "Mobs defeated" category.
        if (weight <= 0) return out;
        for (Map.Entry<String, Long> e : mobKills.entrySet()) {
            double pts = e.getValue() * weight;
            if (pts > 0) out.add(new Node(prettify(e.getKey()), pts, e.getValue(), List.of()));
        }
        out.sort(Comparator.comparingDouble(Node::points).reversed());
        return out;
    }

    /** Difficulty tier for a boss id; unknown ids default to tier 1. */
    private static int bossTier(String bossId) {
        // Matched against the BOSS_ constants, which must equal the ids passed to
        // BossKills.markBoss. A differently spelled id falls through to tier 1.
        return switch (bossId) {
            case BOSS_MOTHER -> ExfilCraftConfig.REBIRTH_MOTHER_TIER.get();
            case BOSS_ENDER_DRAGON -> ExfilCraftConfig.REBIRTH_DRAGON_TIER.get();
            case BOSS_BONECALLER -> ExfilCraftConfig.REBIRTH_BONECALLER_TIER.get();
            case BOSS_SKY_WITHER -> ExfilCraftConfig.REBIRTH_SKY_WITHER_TIER.get();
            case BOSS_WARDEN -> ExfilCraftConfig.REBIRTH_WARDEN_TIER.get();
            case BOSS_ILLUSIONER -> ExfilCraftConfig.REBIRTH_ILLUSIONER_TIER.get();
            case BOSS_EVOKER -> ExfilCraftConfig.REBIRTH_EVOKER_TIER.get();
            case BOSS_ARCHEVOKER -> ExfilCraftConfig.REBIRTH_ARCHEVOKER_TIER.get();
            default -> 1;
        };
    }

    /** Points per defeat for a boss, by its tier (tiers outside 1-3 clamp to the nearest). */
    private static double bossWeight(String bossId) {
        // Example: a configured tier of 5 scores as tier 3, and a tier of 0 scores as tier 1.
        int t = Math.max(1, Math.min(3, bossTier(bossId)));
        return switch (t) {
            case 2 -> ExfilCraftConfig.REBIRTH_BOSS_T2.get();
            case 3 -> ExfilCraftConfig.REBIRTH_BOSS_T3.get();
            default -> ExfilCraftConfig.REBIRTH_BOSS_T1.get();
        };
    }

    /** Friendly label for the canonical boss ids. */
    private static String bossName(String bossId) {
        return switch (bossId) {
            case BOSS_MOTHER -> "Mother";
            case BOSS_ENDER_DRAGON -> "Ender Dragon";
            case BOSS_BONECALLER -> "Bonecaller";
            // sky_wither is listed as "Wither".
            case BOSS_SKY_WITHER -> "Wither";
            default -> prettify(bossId);
        };
    }

    /** {@code minecraft:zombie_brute} → {@code Zombie Brute}. */
    private static String prettify(String id) {
        // Only the part after the first colon is kept.
        String s = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
        s = s.replace('_', ' ');
        StringBuilder sb = new StringBuilder(s.length());
        boolean cap = true;
        for (char c : s.toCharArray()) {
            // Only the first letter of each word is uppercased; the rest keep their case, so
            // "ZOMBIE" stays "ZOMBIE".
            if (c == ' ') { cap = true; sb.append(c); }
            else if (cap) { sb.append(Character.toUpperCase(c)); cap = false; }
            else sb.append(c);
        }
        return sb.toString();
    }

    /** Rank label at a glance — thresholds in Sigils. */
    private static String rankFor(int sigils) {
        // The checks must run highest first. Example: 14 Sigils is Iron, 15 is Gold, and 0 is "—".
        if (sigils >= 50) return "Netherite";
        if (sigils >= 30) return "Diamond";
        if (sigils >= 15) return "Gold";
        if (sigils >= 6)  return "Iron";
        if (sigils >= 1)  return "Copper";
        return "—";
    }
}
