// Stand-in for Minecraft's class Monster: a hostile pathfinding mob that goes for the nearest player.
package net.minecraft.world.entity.monster;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.RangedBowAttackGoal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.CommonHooks;

public class Monster extends PathfinderMob implements Enemy {
    // Ticks until the next hit or shot.
    private int attackCooldown;

    // Whether its own registerGoals gave it target goals: then they alone pick its targets.
    private final boolean ownTargetGoals;

    public Monster(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 5; // the game's reward for a monster killed by a player
        this.ownTargetGoals = !targetSelector.getAvailableGoals().isEmpty();
    }

    public static AttributeSupplier.Builder createMonsterAttributes() {
        return Mob.createMobAttributes().add(Attributes.ATTACK_DAMAGE);
    }

    public boolean isPreventingPlayerRest(ServerLevel level, Player player) {
        return true;
    }

    // A projectile weapon's ammunition, as LivingGetProjectileEvent answers (a plain arrow unless a handler says).
    public ItemStack getProjectile(ItemStack weapon) {
        if (!(weapon.getItem() instanceof ProjectileWeaponItem)) return ItemStack.EMPTY;
        return CommonHooks.getProjectile(this, weapon, new ItemStack(Items.ARROW));
    }

    // The stand-in's fight, plainly, for what the game's own goals of a vanilla monster would do, before its AI step.
    @Override
    public void tick() {
        if (level() instanceof ServerLevel level && !isNoAi() && isAlive()) fight(level);
        super.tick();
    }

    // A target gone, in another level or beyond the follow range is let go; with none, the nearest player it may
    // target within that range (scaled by how much of the player it sees) becomes its target (a neutral monster
    // waits to be angered, one with target goals of its own leaves it to them). It walks straight at the target,
    // and in melee reach hits it once a second (doHurtTarget); one holding a bow or crossbow (a skeleton, a
    // pillager) shoots it from the weapon's range every two seconds instead; a spellcaster, one with an attack goal
    // or one moved by a running goal leaves that to its goals. A creeper's own fight, its fuse, is not rebuilt.
    private void fight(ServerLevel level) {
        double range = getAttributeValue(Attributes.FOLLOW_RANGE);
        LivingEntity target = getTarget();
        if (target != null && !(target.isAlive() && target.level() == level && huntable(target)
                && distanceToSqr(target) <= range * range)) {
            setTarget(null);
            target = getTarget();
        }
        if (target == null && !(this instanceof NeutralMob) && !ownTargetGoals && (tickCount + getId()) % 10 == 0) {
            Player nearest = level.getNearestPlayer(TargetingConditions.forCombat().range(range), this);
            if (nearest != null) setTarget(nearest);
            target = getTarget();
        }
        if (attackCooldown > 0) attackCooldown--;
        if (target == null || this instanceof Creeper || fightsByGoals()) return;
        ItemStack weapon = getItemInHand(ProjectileUtil.getWeaponHoldingHand(this, i -> i instanceof ProjectileWeaponItem));
        boolean shoots = this instanceof RangedAttackMob && weapon.getItem() instanceof ProjectileWeaponItem;
        double reach = shoots ? ((ProjectileWeaponItem) weapon.getItem()).getDefaultProjectileRange() : 0.0;
        if (shoots ? distanceToSqr(target) > reach * reach : !isWithinMeleeAttackRange(target)) {
            if (!isPassenger()) getNavigation().moveTo(target, 1.0);
            return;
        }
        getNavigation().stop();
        if (attackCooldown > 0) return;
        if (shoots) {
            ((RangedAttackMob) this).performRangedAttack(target, 1.0F);
            attackCooldown = 40;
        } else {
            swing(InteractionHand.MAIN_HAND);
            doHurtTarget(level, target);
            attackCooldown = 20;
        }
    }

    // A spellcaster fights by its spells, as the game's do.
    private boolean fightsByGoals() {
        if (this instanceof net.minecraft.world.entity.monster.illager.SpellcasterIllager) return true;
        for (WrappedGoal w : goalSelector.getAvailableGoals()) {
            Goal goal = w.getGoal();
            if (goal instanceof MeleeAttackGoal || goal instanceof RangedAttackGoal || goal instanceof RangedBowAttackGoal
                    || w.isRunning() && w.getFlags().contains(Goal.Flag.MOVE)) {
                return true;
            }
        }
        return false;
    }

    // Creative and spectating players are left alone.
    private static boolean huntable(LivingEntity target) {
        return !(target instanceof Player p) || !p.isCreative() && !p.isSpectator();
    }
}
