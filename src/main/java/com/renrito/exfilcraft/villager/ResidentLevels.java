package com.renrito.exfilcraft.villager;

import com.renrito.exfilcraft.advancement.Achievements;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.dimension.PlotResidents;
import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.mixin.ExperienceOrbAccessor;
import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Resident levelling: work and nearby experience orbs give plot residents XP, and every
 * {@link #LEVELS_PER_GRANT} levels grants a beneficial step on a random stat, up to
 * {@link #MAX_LEVEL}. Only residents level.
 */
public final class ResidentLevels {

    public static final int LEVELS_PER_GRANT = 10; // one random stat step each
    public static final int GRANTS = 6;
    /**
     * Grants fall on levels 10, 20, 30, 40, 50 and 60, the last one at the cap.
     */
    public static final int MAX_LEVEL = LEVELS_PER_GRANT * GRANTS; // 60
    private static final double APPETITE_AT_MAX = 0.5;

    /** Experience needed to advance out of {@code level}. */
    public static int xpForNextLevel(int level) {
        // Same three-band curve as vanilla player experience: level 0 needs 7, level 15 needs 37,
        // level 30 needs 112, level 59 needs 112 + 29 * 9 = 373.
        if (level >= 30) return 112 + (level - 30) * 9;
        if (level >= 15) return 37 + (level - 15) * 5;
        return 7 + level * 2;
    }

    /** Appetite multiplier: 1.0 at level 0, rising linearly to
     *  {@code 1 + APPETITE_AT_MAX} at {@link #MAX_LEVEL}. */
    public static float appetiteFactor(int level) {
        // The clamp keeps the factor within 1.0-1.5. For example, level 30 gives 1.25.
        return (float) (1.0 + APPETITE_AT_MAX * Mth.clamp(level, 0, MAX_LEVEL) / MAX_LEVEL);
    }

    /** Kinds of resident work and their base XP before the config multiplier. */
    public enum Work {
        HARVEST(1),
        CULL(3),
        BREED(2), SHEAR(2),
        FISH(3),
        TEND(1),
        GATHER(5),
        CHART(40),
        ;

        private final int xp;
        Work(int xp) { this.xp = xp; }
        public int xp() { return xp; }
    }

    /** Awards XP for work, scaled by the config multiplier with the fractional part
     *  rounded up at random, and grants the matching job advancement criterion. */
    public static void awardWork(PlotVillagerEntity pv, Work work) {
        if (!(pv.level() instanceof ServerLevel level)) return;
        double scaled = work.xp()
                * ExfilCraftConfig.RESIDENT_JOB_XP_MULTIPLIER.get();
        int floor = Mth.floor(scaled);
        // With CULL (3) and a multiplier of 1.5, scaled is 4.5, so the award is 4 or 5 with even
        // odds. On average it equals scaled.
        int amount = floor + (level.getRandom().nextFloat() < (float) (scaled - floor) ? 1 : 0);
        award(pv, amount);
        // The criterion is granted even when award adds nothing, such as for a non-resident, with
        // levelling off, or at the level cap.
        grantJobAchievement(pv, level, work);
    }

    /** Grants the plot owner the "gainful employment" criterion for this kind of work. */
    private static void grantJobAchievement(PlotVillagerEntity pv, ServerLevel level, Work work) {
        String topic = switch (work) {
            case HARVEST -> "farm";
            case CULL -> "butcher";
            case BREED, SHEAR -> "shepherd";
            case FISH, TEND -> "fish";
            case GATHER -> {
                // Gathering by any other profession earns no criterion.
                Holder<VillagerProfession> prof = pv.getVillagerData().profession();
                yield prof.is(VillagerProfession.TOOLSMITH) ? "smith"
                        : prof.is(VillagerProfession.MASON) ? "mason" : null;
            }
            case CHART -> null; // charting has no job criterion
        };
        if (topic == null) return;
        ServerPlayer owner = plotOwner(level);
        if (owner != null) Achievements.grant(owner, "homestead/gainful_employment", topic);
    }

    private static ServerPlayer plotOwner(ServerLevel level) {
        UUID owner = ModDimensions.homeOwner(level.dimension());
        // The owner must be online; otherwise no advancement is granted.
        return owner != null && level.getServer() != null
                ? level.getServer().getPlayerList().getPlayer(owner) : null;
    }

    /** Add experience, levelling through as many steps as it covers; any level-up gets a
     *  celebration. */
    public static void award(PlotVillagerEntity pv, int amount) {
        if (amount <= 0 || !(pv.level() instanceof ServerLevel level)) return;
        if (!PlotResidents.isResident(pv)) return;
        // Levelling switched off: no XP is taken.
        if (!ExfilCraftConfig.RESIDENT_LEVELING_ENABLED.get())
            return;
        int current = pv.residentLevel();
        // At the cap XP is not stored at all.
        if (current >= MAX_LEVEL) return;
        int experience = pv.residentXp() + amount;
        boolean leveled = false;
        // One award may cross several levels. From level 0 with 0 XP, an award of 20 goes 20-7=13
        // to level 1, then 13-9=4 to level 2, and stops since 4 is below 11.
        while (current < MAX_LEVEL && experience >= xpForNextLevel(current)) {
            experience -= xpForNextLevel(current);
            current++;
            leveled = true;
            // Checked inside the loop, so a large award can trigger several grants.
            if (current % LEVELS_PER_GRANT == 0) grant(pv, level.getRandom());
        }
        if (current >= MAX_LEVEL) experience = 0; // capped: no leftover XP
        pv.setResidentLevel(current);
        pv.setResidentXp(experience);
        if (leveled) celebrate(level, pv);
        // Reached only on the award that crosses the cap, since awards at the cap return early.
        if (leveled && current >= MAX_LEVEL) {
            // Max level reached.
            ServerPlayer owner = plotOwner(level);
            if (owner != null)
                Achievements.grant(owner, "homestead/star_pupil");
        }
    }

    /** Grants one beneficial step on a random stat, stacking onto an existing level trait for it. */
    private static void grant(PlotVillagerEntity pv, RandomSource random) {
        ResidentTraits.Stat[] stats = ResidentTraits.Stat.values();
        // Stats are picked uniformly, so repeated grants may land on the same stat and stack.
        ResidentTraits.Stat stat = stats[random.nextInt(stats.length)];

        List<ResidentTraits.Trait> traits = new ArrayList<>();
        boolean existing = false;
        for (ResidentTraits.Trait t : pv.levelTraits()) {
            if (t.stat() == stat) {
                // one more beneficial step on this stat
                traits.add(new ResidentTraits.Trait(stat, t.steps() + stat.beneficialStep()));
                existing = true;
            } else {
                traits.add(t);
            }
        }
        if (!existing) traits.add(new ResidentTraits.Trait(stat, stat.beneficialStep()));
        // The stored list is an unmodifiable copy.
        pv.setLevelTraits(List.copyOf(traits));
        ResidentTraits.apply(pv);  // reapply traits right away
    }

    private static void celebrate(ServerLevel level, PlotVillagerEntity pv) {
        level.playSound(null, pv.getX(), pv.getY(), pv.getZ(),
                SoundEvents.VILLAGER_CELEBRATE, SoundSource.NEUTRAL, 0.8F, 1.0F);
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                pv.getX(), pv.getY() + 1.2, pv.getZ(), 12, 0.4, 0.5, 0.4, 0.0);
    }

    private static final double ORB_PULL_RANGE = 8.0;
    private static final double ORB_ABSORB_RANGE = 1.4;
    private static final double ORB_PULL_ACCEL = 0.10; // pull strength scale
    private static final int ORB_PULL_WINDOW = 40;     // ticks of per-tick pulling after a sighting

    /** Pulls nearby experience orbs toward the resident and absorbs those within reach as
     *  level experience. Scans on {@code scanTick}; after a sighting it keeps pulling every
     *  tick for {@link #ORB_PULL_WINDOW} ticks. */
    public static void gatherOrbs(ServerLevel level, PlotVillagerEntity pv, boolean scanTick) {
        if (!ExfilCraftConfig.RESIDENT_LEVELING_ENABLED.get()
                || pv.residentLevel() >= MAX_LEVEL) return;
        // Off scan ticks this runs only while the pull window is open, counting it down one per
        // tick.
        if (!scanTick && (pv.orbPullTicks() <= 0)) return;
        if (!scanTick) pv.setOrbPullTicks(pv.orbPullTicks() - 1);
        AABB area = pv.getBoundingBox().inflate(ORB_PULL_RANGE);
        List<ExperienceOrb> orbs = level.getEntitiesOfClass(ExperienceOrb.class, area, Entity::isAlive);
        if (orbs.isEmpty()) {
            // An empty scan closes the window. An empty non-scan tick leaves the countdown
            // running.
            if (scanTick) pv.setOrbPullTicks(0); // nothing around: stop pulling every tick
            return;
        }
        // Any sighting reopens the full window.
        pv.setOrbPullTicks(ORB_PULL_WINDOW);
        // Pull point slightly above the feet.
        Vec3 hands = pv.position().add(0, 0.35, 0);
        int stolen = 0;
        for (ExperienceOrb orb : orbs) {
            Vec3 toHands = hands.subtract(orb.position());
            double reach = toHands.length();
            // Orbs within 1.4 blocks of the pull point are absorbed whole, every merged orb's
            // value with them.
            if (reach * reach <= ORB_ABSORB_RANGE * ORB_ABSORB_RANGE) {
                stolen += orb.getValue() * ((ExperienceOrbAccessor) orb).exfilcraft$getCount();
                orb.discard();
            } else if (reach > 1e-4) {
                // The push has length ORB_PULL_ACCEL * close^2, since toHands / reach is a unit
                // vector. An orb 4 blocks away gets 0.1 * 0.5^2 = 0.025.
                double close = 1.0 - reach / ORB_PULL_RANGE; // 1 at the hands → 0 at the edge
                orb.push(toHands.scale(ORB_PULL_ACCEL * close * close / reach));
            }
        }
        if (stolen > 0) {
            level.playSound(null, pv.getX(), pv.getY(), pv.getZ(), SoundEvents.EXPERIENCE_ORB_PICKUP,
                    SoundSource.NEUTRAL, 0.3F, 0.9F + level.getRandom().nextFloat() * 0.2F);
            award(pv, stolen);
        }
    }

    private ResidentLevels() {}
}
