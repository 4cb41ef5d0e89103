package com.renrito.exfilcraft.entity;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.dimension.PlotModeRegistry;
import com.renrito.exfilcraft.dimension.PlotResidents;
import com.renrito.exfilcraft.dimension.TraderController;
import com.renrito.exfilcraft.events.HomeHostileHandler;
import com.renrito.exfilcraft.item.WeaponSwing;
import com.renrito.exfilcraft.pet.Companions;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.squad.ProfessionStats;
import com.renrito.exfilcraft.squad.ResidentDeploy;
import com.renrito.exfilcraft.squad.ResidentSquad;
import com.renrito.exfilcraft.squad.SquadManager;
import com.renrito.exfilcraft.util.NpcWater;
import com.renrito.exfilcraft.villager.ResidentTraits;
import com.renrito.exfilcraft.villager.WorkSite;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Combat and follow goals for a {@link PlotVillagerEntity}, plus {@link ResidentRetreat}:
 *
 * <ul>
 *   <li><b>follow</b> - trail the owner while deployed and idle;</li>
 *   <li><b>attack</b> - melee, or stand off and shoot when holding a loaded projectile weapon;</li>
 *   <li><b>defend</b> - target whoever attacks the owner on a raid, or hostiles threatening the plot at home.</li>
 * </ul>
 *
 * <p>Every goal yields while a player is talking to the villager.</p>
 */
public final class ResidentRaidGoals {

    /** Distance to the owner at which following stops. */
    public static final double FOLLOW_STOP = 4.0;
    /** Walking speed used for following, melee approach and backing away. */
    public static final double FOLLOW_SPEED = 0.75;

    /** Target search range of the raid defend-owner goal. */
    private static final double DEFEND_RANGE = 32.0;

    /** Target search range of the home defend-plot goal. */
    private static final double PLOT_DEFEND_RANGE = 16.0;

    /** Hostiles within this distance of the resident or its bed count as a threat. */
    public static final double NIGHT_THREAT = 6.0;

    /** How far past the plot border we chase a target before dropping it. */
    private static final int PLOT_CHASE_MARGIN = 4;

    /** Max distance at which a ranged resident stops and shoots. */
    private static final double BOW_RANGE = 15.0;
    /** Distance a melee resident steps back when the target is inside the weapon's minimum range. */
    private static final double BACK_AWAY_STEP = 2.0;

    /** Charge power passed when creating the arrow. */
    private static final float FULL_DRAW = 1.0f;
    /** Durability the launcher loses per shot. */
    private static final int BOW_DURABILITY_COST = 1;

    /**
     * This holder class exposes only static helpers and nested goals.
     */
    private ResidentRaidGoals() {
    }

    /**
     * Configured leash distance for residents.
     *
     * @return the leash distance
     */
    public static double teleportDist() {
        // The value is read on every call, so config changes apply without re-registering goals.
        return ExfilCraftConfig.RESIDENT_LEASH_DISTANCE.get();
    }

    /**
     * Adds the follow, attack, shield and targeting goals, then the retreat goals.
     *
     * @param mob the resident
     */
    public static void register(PlotVillagerEntity mob) {
        // FollowOwnerGoal takes priority 1 but gives way to a living target on its own. MeleeGoal
        // and BowGoal exclude each other through shootsNow().
        mob.goalSelector.addGoal(1, new ResidentRaidGoals.FollowOwnerGoal(mob));
        // Melee and bow share a priority; which one runs depends on whether the resident can shoot now.
        mob.goalSelector.addGoal(2, new ResidentRaidGoals.MeleeGoal(mob));
        mob.goalSelector.addGoal(2, new ResidentRaidGoals.BowGoal(mob));
        mob.goalSelector.addGoal(1, new ResidentShieldGoal(mob));

        // Retaliating against whoever hurt the resident outranks both defend goals.
        mob.targetSelector.addGoal(1, new HurtByTargetGoal(mob));
        mob.targetSelector.addGoal(2, new ResidentRaidGoals.DefendOwnerGoal(mob));
        mob.targetSelector.addGoal(2, new ResidentRaidGoals.DefendPlotGoal(mob));

        ResidentRetreat.register(mob);
    }

    /**
     * Is the resident enlisted and out on a raid, and not talking to a player?
     *
     * @param mob the resident
     * @return {@code true} if the resident is deployed; {@code false} otherwise
     */
    static boolean deployed(PlotVillagerEntity mob) {
        if (!ResidentDeploy.inRaid(mob) || !mob.isEnlisted()) {
            return false;
        }
        if (mob.level() instanceof ServerLevel raid) {
            MinecraftServer server = raid.getServer();
            // With no server available, the resident is treated as not talking to anyone.
            return server == null || TraderController.talkingPlayer(server, raid, mob) == null;
        }
        return false;
    }

    /**
     * Does the resident guard its home plot: awake, a resident, in the home level with hostiles enabled,
     * and not talking to a player?
     *
     * @param mob the resident
     * @return {@code true} if the resident guards the plot; {@code false} otherwise
     */
    static boolean guardsHome(PlotVillagerEntity mob) {
        if (!(mob.level() instanceof ServerLevel level)) {
            return false;
        }
        if (!ModDimensions.isHomeLevel(level.dimension())) {
            return false;
        }
        // A sleeping resident never guards. tickHomeTarget also drops its target.
        if (mob.isSleeping() || !PlotResidents.isResident(mob)) {
            return false;
        }

        if (!PlotModeRegistry.hostileIn(level)) {
            return false;
        }

        MinecraftServer server = level.getServer();
        return server == null || TraderController.talkingPlayer(server, level, mob) == null;
    }

    /**
     * The combat gate: deployed on a raid or guarding home.
     *
     * @param mob the resident
     */
    static boolean mayFight(PlotVillagerEntity mob) {
        return deployed(mob) || guardsHome(mob);
    }

    /**
     * In the home level, drops the target when it is dead, the resident sleeps, or the target has left
     * the plot bounds plus {@link #PLOT_CHASE_MARGIN}.
     *
     * @param mob the resident
     */
    static void tickHomeTarget(PlotVillagerEntity mob) {
        LivingEntity t = mob.getTarget();
        if (t == null) {
            return;
        }
        // Raid targets are never dropped here; only the home level applies plot limits.
        if (!(mob.level() instanceof ServerLevel level) || !ModDimensions.isHomeLevel(level.dimension())) {
            return;
        }
        if (!t.isAlive() || mob.isSleeping()) {
            mob.setTarget(null);
            return;
        }

        // b holds {minX, maxX, minZ, maxZ}. With x bounds 0..31, a target at x = 35 is kept and
        // one at x = 36 is dropped.
        int[] b = TraderController.plotBounds(mob);
        // If the plot bounds are unknown, the current target is kept.
        if (b == null) {
            return;
        }

        int x = t.getBlockX(), z = t.getBlockZ();
        if (x < b[0] - PLOT_CHASE_MARGIN || x > b[1] + PLOT_CHASE_MARGIN
                || z < b[2] - PLOT_CHASE_MARGIN || z > b[3] + PLOT_CHASE_MARGIN) {
            mob.setTarget(null);
        }
    }

    /**
     * A hostile on the plot that is within {@link #NIGHT_THREAT} of the resident or its bed;
     * any such hostile if the resident has no bed.
     *
     * @param mob    the resident asking
     * @param target the candidate
     */
    private static boolean threatensPlot(PlotVillagerEntity mob, LivingEntity target) {
        if (!fightsOnPlot(mob, target)) {
            return false;
        }
        BlockPos bed = mob.nightBed();

        // A resident without a bed treats any hostile on the plot as a threat.
        if (bed == null) {
            return true;
        }
        // Distances are compared squared: 6 blocks becomes 36.
        double near = NIGHT_THREAT * NIGHT_THREAT;
        return mob.distanceToSqr(target) <= near
                || target.distanceToSqr(Vec3.atCenterOf(bed)) <= near;
    }

    /**
     * A living hostile inside the plot bounds that the resident will fight.
     *
     * @param mob    the resident asking
     * @param target the candidate
     * @return {@code true} if the resident fights it, {@code false} otherwise
     */
    private static boolean fightsOnPlot(PlotVillagerEntity mob, LivingEntity target) {
        if (!(target instanceof Enemy) || !target.isAlive()) {
            return false;
        }

        int[] b = TraderController.plotBounds(mob);
        if (b == null || !WorkSite.inside(b, target.getBlockX(), target.getBlockZ())) {
            return false;
        }

        // Creepers are only engaged from range.
        return !(target instanceof Creeper) || shootsNow(mob);
    }

    /**
     * Whether the resident would fight {@code monster} near {@code bed}: close to the bed, on the plot,
     * and in sight.
     *
     * @param mob     the resident
     * @param monster the candidate
     * @param bed     the bed position
     */
    public static boolean wouldFightAtBed(PlotVillagerEntity mob, LivingEntity monster, BlockPos bed) {
        // The cheap distance test runs before the plot lookup and the sight ray.
        if (monster.distanceToSqr(Vec3.atCenterOf(bed)) > NIGHT_THREAT * NIGHT_THREAT) {
            return false;
        }

        if (!fightsOnPlot(mob, monster)) {
            return false;
        }

        return mob.hasLineOfSight(monster);
    }

    /**
     * The resident's owner, if online and in the same level.
     *
     * @param mob the resident
     * @return the owner player entity, or {@code null} if not found
     */
    static ServerPlayer owner(PlotVillagerEntity mob) {
        if (!(mob.level() instanceof ServerLevel raid)) {
            return null;
        }

        UUID id = ResidentSquad.ownerOf(mob);
        if (id == null) {
            return null;
        }

        ServerPlayer p = raid.getServer().getPlayerList().getPlayer(id);
        // Being online in another dimension does not count.
        return p != null && p.level() == raid ? p : null;
    }

    /**
     * The owner or a player in the owner's squad.
     *
     * @param mob    the resident
     * @param target the candidate
     * @return {@code true} if friendly, {@code false} otherwise
     */
    public static boolean isFriendly(PlotVillagerEntity mob, Entity target) {
        if (!(target instanceof Player p)) {
            return false;
        }

        UUID owner = ResidentSquad.ownerOf(mob);
        if (owner == null) {
            return false;
        }

        UUID id = p.getUUID();
        // The owner counts as friendly even when the owner is in no squad.
        return owner.equals(id) || SquadManager.sameSquad(owner, id);
    }

    /**
     * Friendly players, or entities on the owner's side according to {@link Companions#sameSide}.
     *
     * @param mob    the resident
     * @param target the candidate (possibly {@code null})
     * @return {@code true} if on our side, {@code false} otherwise
     */
    public static boolean isOwnSide(PlotVillagerEntity mob, @Nullable Entity target) {
        // ownerOf may return null here, and that null is passed to sameSide as is.
        return isFriendly(mob, target)
                || Companions.sameSide(ResidentSquad.ownerOf(mob), target);
    }

    /**
     * Is the main hand item a projectile weapon?
     */
    private static boolean holdsProjectileWeapon(PlotVillagerEntity mob) {
        return mob.getMainHandItem().getItem() instanceof ProjectileWeaponItem;
    }

    /**
     * Holds a projectile weapon and has ammunition for it.
     *
     * @param mob the resident
     */
    static boolean shootsNow(PlotVillagerEntity mob) {
        return holdsProjectileWeapon(mob) && !mob.getProjectile(mob.getMainHandItem()).isEmpty();
    }

    /**
     * Swing time for the held weapon, scaled to the resident's pace.
     *
     * @param mob the resident
     */
    static int swingTicks(PlotVillagerEntity mob) {
        return paced(mob, WeaponSwing.ticksFor(mob));
    }

    /**
     * Scales a duration by the resident's attack speed factor, floored at 1.
     *
     * @param mob   the resident
     * @param ticks the base duration
     * @return {@code ticks} scaled to pace, at least 1
     */
    static int paced(PlotVillagerEntity mob, int ticks) {
        // For example, 20 ticks with a factor of 0.8 gives 16. The floor keeps a very fast pace
        // from reaching 0.
        return Math.max(1, Math.round(ticks * ResidentTraits.attackSpeedFactor(mob)));
    }

    /**
     * Fires one arrow from the held launcher at {@code target}, consuming ammo and wearing the weapon.
     */
    static void shoot(PlotVillagerEntity mob, LivingEntity target) {
        if (!(mob.level() instanceof ServerLevel level)) {
            return;
        }

        ItemStack bow = mob.getMainHandItem();
        ItemStack projectile = mob.getProjectile(bow);

        if (projectile.isEmpty()) {
            return;
        }

        AbstractArrow arrow = ProjectileUtil.getMobArrow(mob, projectile, FULL_DRAW, bow);

        if (bow.getItem() instanceof BowItem bowItem) {
            // A BowItem subclass may substitute its own arrow here.
            arrow = bowItem.customArrow(arrow, projectile, bow);
        }

        // If ammo is actually spent, the arrow can be picked up again.
        int spent = EnchantmentHelper.processAmmoUse(level, bow, projectile, 1);

        if (spent > 0 && arrow.pickup == AbstractArrow.Pickup.DISALLOWED) {
            arrow.pickup = AbstractArrow.Pickup.ALLOWED;
        }

        double dx = target.getX() - mob.getX();
        // dy is measured from the arrow's spawn height, while dx and dz are measured from the
        // mob's position.
        double dy = ShotArc.aimPoint(target) - arrow.getY();
        double dz = target.getZ() - mob.getZ();
        double flat = Math.sqrt(dx * dx + dz * dz);
        // Velocity is 1.6. Spread is 14 - 4 * difficulty id, so it is 14 on peaceful, 10 on easy,
        // 6 on normal and 2 on hard.
        Projectile.spawnProjectileUsingShoot(arrow, level, projectile, dx, ShotArc.aimY(flat, dy, 1.6F), dz,
                1.6F, 14 - level.getDifficulty().getId() * 4);
        // The pitch is randomised to between 1/1.2 and 1/0.8.
        mob.playSound(SoundEvents.SKELETON_SHOOT, 1.0f, 1.0f / (mob.getRandom().nextFloat() * 0.4f + 0.8f));
        if (!HomeHostileHandler.combatWearSpared(mob)) {
            bow.hurtAndBreak(BOW_DURABILITY_COST, mob, EquipmentSlot.MAINHAND);
        }

        // Ammo is removed last, after the arrow has been created and launched from this stack.
        if (spent > 0) {
            projectile.shrink(spent);
        }
    }

    /**
     * Walks after the owner while deployed and without a living target, stopping within
     * {@link #FOLLOW_STOP}.
     */
    private static final class FollowOwnerGoal extends Goal {

        private final PlotVillagerEntity mob;

        private ServerPlayer owner;

        FollowOwnerGoal(PlotVillagerEntity mob) {
            this.mob = mob;
            // Only MOVE is claimed, so look and other non-move goals can run alongside.
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            if (!deployed(mob)) {
                return false;
            }

            if (mob.getTarget() != null && mob.getTarget().isAlive()) {
                return false;
            }

            owner = owner(mob);
            // Following starts only beyond 4 blocks, which is 16 when squared, so a resident at
            // the owner's side stays put.
            return owner != null && mob.distanceToSqr(owner) > FOLLOW_STOP * FOLLOW_STOP;
        }

        @Override
        public boolean canContinueToUse() {
            // This drops when the owner dies, changes level, or a living target appears.
            return deployed(mob)
                    && owner != null && owner.isAlive() && owner.level() == mob.level()
                    && (mob.getTarget() == null || !mob.getTarget().isAlive());
        }

        @Override
        public void stop() {
            mob.getNavigation().stop();
        }

        @Override
        public void tick() {
            if (owner == null) {
                return;
            }

            mob.getLookControl().setLookAt(owner, 10.0f, mob.getMaxHeadXRot());

            // While the water helper is steering, normal pathing is skipped this tick.
            if (NpcWater.handle(mob, owner.getX(), owner.getZ())) {
                return;
            }

            double d2 = mob.distanceToSqr(owner);
            if (d2 > FOLLOW_STOP * FOLLOW_STOP) {
                mob.getNavigation().moveTo(owner.getX(), owner.getY(), owner.getZ(), FOLLOW_SPEED);
            } else {
                mob.getNavigation().stop();
            }
        }
    }

    /**
     * Melee for a resident that cannot shoot right now, with its own swing cooldown paced to the weapon.
     */
    private static final class MeleeGoal extends MeleeAttackGoal {

        private final PlotVillagerEntity mob;

        private int cooldown;

        MeleeGoal(PlotVillagerEntity mob) {
            // Passing true keeps chasing the target even after sight of it is lost.
            super(mob, FOLLOW_SPEED, true);
            this.mob = mob;
        }

        @Override
        public boolean canUse() {
            // Holding a loaded launcher hands the target to BowGoal instead.
            return mob.getTarget() != null && mayFight(mob)
                    && ResidentRetreat.mayEngage(mob)
                    && !shootsNow(mob)
                    && super.canUse();
        }

        @Override
        public boolean canContinueToUse() {
            return mayFight(mob)
                    && ResidentRetreat.mayEngage(mob)
                    && !shootsNow(mob)
                    && super.canContinueToUse();
        }

        @Override
        public void start() {
            super.start();
            // Resetting to 0 allows the first swing as soon as the target is in reach.
            cooldown = 0;
        }

        /**
         * Backs away when the target is inside the held weapon's minimum range (measured from the eyes
         * to the target's hitbox); otherwise runs the normal melee tick.
         */
        @Override
        public void tick() {
            mob.noteCombat();
            LivingEntity target = mob.getTarget();

            if (target != null) {
                double min = mob.getAttackRangeWith(mob.getMainHandItem()).effectiveMinRange(mob);

                // The comparison is squared, so a minimum range of 2 means the hitbox is within 2
                // blocks of the eyes.
                if (min > 0 && target.getHitbox().distanceToSqr(mob.getEyePosition()) < min * min) {
                    mob.getLookControl().setLookAt(target, 30.0f, 30.0f);
                    backAway(target);
                    if (cooldown > 0) {
                        cooldown--; // the swing cooldown keeps running while backing off
                    }
                    return;
                }
            }
            super.tick();
        }

        private void backAway(LivingEntity target) {
            Vec3 away = mob.position().subtract(target.position());

            // Standing on top of the target: pick a random direction.
            if (away.horizontalDistanceSqr() < 1.0e-4) {
                // The y component is 0, so the retreat step stays horizontal.
                away = new Vec3(mob.getRandom().nextDouble() - 0.5, 0, mob.getRandom().nextDouble() - 0.5);
            }

            Vec3 to = mob.position().add(away.normalize().scale(BACK_AWAY_STEP));
            mob.getNavigation().moveTo(to.x, to.y, to.z, FOLLOW_SPEED);
        }

        @Override
        protected void checkAndPerformAttack(LivingEntity target) {
            // This replaces the parent's attack timing with a swing time paced to the held weapon.
            if (cooldown > 0) {
                cooldown--;
                return;
            }
            if (mob.isWithinMeleeAttackRange(target) && mob.getSensing().hasLineOfSight(target)) {
                // adjustedTickDelay keeps the cooldown in game ticks whatever this goal's update
                // rate.
                cooldown = adjustedTickDelay(swingTicks(mob));
                mob.swing(InteractionHand.MAIN_HAND);
                mob.doHurtTarget(getServerLevel(mob), target);
            }
        }
    }

    /**
     * Ranged attack for a resident holding a loaded projectile weapon: approach until within
     * {@link #BOW_RANGE} with line of sight, then stop and shoot. Bows are drawn, crossbows fire on a cooldown.
     */
    private static final class BowGoal extends Goal {

        private final PlotVillagerEntity mob;

        private int cooldown;

        BowGoal(PlotVillagerEntity mob) {
            this.mob = mob;
            // Claiming LOOK as well stops other look goals from turning the archer away mid-draw.
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Every-tick updates make the draw time and crossbow cooldown count in game ticks.
            return true;
        }

        @Override
        public boolean canUse() {
            LivingEntity t = mob.getTarget();

            return t != null && t.isAlive() && mayFight(mob)
                    && ResidentRetreat.mayEngage(mob)
                    && shootsNow(mob);
        }

        @Override
        public boolean canContinueToUse() {
            // This rechecks every start condition, so running out of ammo hands the target back to
            // MeleeGoal.
            return canUse();
        }

        @Override
        public void stop() {
            mob.getNavigation().stop();
            // Any bow draw in progress is cancelled so the resident does not keep holding it after
            // the goal ends.
            mob.stopUsingItem();
            cooldown = 0;
        }

        @Override
        public void tick() {
            LivingEntity t = mob.getTarget();
            if (t == null) {
                return;
            }

            mob.noteCombat();
            mob.getLookControl().setLookAt(t, 30.0f, 30.0f);

            double d2 = mob.distanceToSqr(t);
            boolean seen = mob.getSensing().hasLineOfSight(t);
            // The resident stops to shoot only within 15 blocks (225 squared) and with line of
            // sight.
            boolean ready = d2 <= BOW_RANGE * BOW_RANGE && seen;

            if (ready) {
                mob.getNavigation().stop();
            } else {
                mob.getNavigation().moveTo(t, FOLLOW_SPEED);
            }

            // Every launcher that is not a BowItem takes the cooldown path, with no draw.
            if (mob.getMainHandItem().getItem() instanceof BowItem) {
                tickBow(t, ready);

            } else {
                tickCrossbow(t, ready);
            }
        }

        private void tickBow(LivingEntity t, boolean ready) {
            if (!mob.isUsingItem()) {
                if (ready) {
                    mob.startUsingItem(InteractionHand.MAIN_HAND);
                }
                return;
            }

            // Lost range or sight mid-draw: cancel the draw.
            if (!ready) {
                mob.stopUsingItem();
                return;
            }

            // A fletcher draws in 15 ticks and others in 20, both scaled by pace.
            int drawTicks = paced(mob, ProfessionStats.isFletcher(mob) ? 15 : 20);

            if (mob.getTicksUsingItem() < drawTicks) {
                return; // still drawing
            }

            mob.stopUsingItem();
            shoot(mob, t);
        }

        private void tickCrossbow(LivingEntity t, boolean ready) {
            if (cooldown > 0) {
                cooldown--;
                return;
            }

            if (!ready) {
                return; // hold fire until in range with line of sight
            }

            shoot(mob, t);
            // The crossbow fires immediately and then waits 20 ticks for a fletcher or 35 for
            // others, scaled by pace.
            cooldown = paced(mob, ProfessionStats.isFletcher(mob) ? 20 : 35);
        }
    }

    /**
     * On a raid, targets whoever attacks the owner (see {@link ResidentRaidGoals#attacksOwnerOf}).
     */
    private static final class DefendOwnerGoal extends NearestAttackableTargetGoal<LivingEntity> {
        private final PlotVillagerEntity mob;

        DefendOwnerGoal(PlotVillagerEntity mob) {
            // This searches every 10 ticks or so, without requiring sight or a reachable path. The
            // predicate decides who counts.
            super(mob, LivingEntity.class, 10, false, false,
                    (target, lvl) -> attacksOwnerOf(mob, target));
            this.mob = mob;
        }

        @Override
        public boolean canUse() {
            return deployed(mob) && !mob.isRetreating() && super.canUse();
        }

        @Override
        protected double getFollowDistance() {
            return DEFEND_RANGE;
        }
    }

    /**
     * At home, targets visible hostiles that threaten the plot (see {@link ResidentRaidGoals#threatensPlot}).
     */
    private static final class DefendPlotGoal extends NearestAttackableTargetGoal<LivingEntity> {
        private final PlotVillagerEntity mob;

        DefendPlotGoal(PlotVillagerEntity mob) {
            // Unlike the raid goal, this one requires sight of the target.
            super(mob, LivingEntity.class, 10, true, false,
                    (target, lvl) -> threatensPlot(mob, target));
            this.mob = mob;
        }

        @Override
        public boolean canUse() {
            return guardsHome(mob) && !mob.isRetreating() && super.canUse();
        }

        @Override
        protected double getFollowDistance() {
            return PLOT_DEFEND_RANGE;
        }
    }

    /**
     * A non-friendly player who last hurt the owner, or a hostile mob that targets the owner or last hurt them.
     */
    private static boolean attacksOwnerOf(PlotVillagerEntity mob, LivingEntity target) {
        ServerPlayer owner = owner(mob);
        // The owner is never a target.
        if (owner == null || target == owner) {
            return false;
        }

        if (target instanceof Player) {
            // A player counts only if that player hurt the owner last and is not in the owner's
            // squad.
            return !isFriendly(mob, target) && owner.getLastHurtByMob() == target;
        }

        // A hostile mob counts if it targets the owner, even before landing a hit.
        if (target instanceof Mob m && target instanceof Enemy) {
            return m.getTarget() == owner || owner.getLastHurtByMob() == m;
        }

        return false;
    }
}
