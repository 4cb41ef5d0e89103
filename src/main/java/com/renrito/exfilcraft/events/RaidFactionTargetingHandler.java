package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.entity.ApothecaryEntity;
import com.renrito.exfilcraft.entity.BonecallerEntity;
import com.renrito.exfilcraft.entity.FirecallerEntity;
import com.renrito.exfilcraft.raid.RaidMobTuning;
import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.monster.illager.Evoker;
import net.minecraft.world.entity.monster.illager.Illusioner;
import net.minecraft.world.entity.monster.illager.Pillager;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.monster.zombie.ZombifiedPiglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;

/**
 * Faction war in raid levels: raiders (other than witches) and the other
 * hostile mobs target each other. Piglin kin and gold-helmet pillagers spare
 * each other, endermen and raiders leave each other alone, war-exempt mobs
 * take no side, and mobs of the same faction never target each other.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class RaidFactionTargetingHandler {

    /**
     * Every faction goal shares this target-selector priority, and lower numbers take precedence.
     */
    private static final int FACTION_TARGET_PRIORITY = 3;

    private RaidFactionTargetingHandler() {}

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!ModDimensions.isRaidLevel(level.dimension())) return;
        if (!(event.getEntity() instanceof Mob mob)) return;
        if (!(mob instanceof Enemy)) return;

        // Raid-specific tuning for nether pillagers and zombified piglins.
        RaidMobTuning.applyNetherPillagerGear(mob, level);
        // This tuning runs before the garrison and war-exempt checks, so those mobs still get it.
        RaidMobTuning.applyZombifiedPiglinAggression(mob, level);

        // Flag garrison mobs get no faction goals.
        if (mob.entityTags().contains("exfilcraft_flag_garrison")) return;

        // War-exempt mobs take no side.
        if (isWarExempt(mob)) return;

        // Zombified piglins and endermen get no faction goal at all. Every other non-exempt
        // hostile hunts raiders.
        if (isRaiderFaction(mob)) {
            // Raiders hunt every non-raider monster except piglin kin and endermen, and that
            // includes witches. The ghast goal needs no line of sight. It picks only the ghast
            // that last hurt this mob.
            mob.targetSelector.addGoal(FACTION_TARGET_PRIORITY,
                    new NearestAttackableTargetGoal<>(mob, Monster.class, true,
                            (target, lvl) -> !isRaiderFaction(target)
                                    && !isPiglinKin(target)
                                    && !(target instanceof EnderMan)));
            // Raiders strike back at a ghast that hurt them.
            mob.targetSelector.addGoal(FACTION_TARGET_PRIORITY,
                    new NearestAttackableTargetGoal<>(mob, Ghast.class, 10, false, false,
                            (target, lvl) -> mob.getLastHurtByMob() == target));
        } else if (!(mob instanceof ZombifiedPiglin) && !(mob instanceof EnderMan)) {
            // The other hostiles hunt raiders; piglin kin spare gold-helmet pillagers.
            mob.targetSelector.addGoal(FACTION_TARGET_PRIORITY,
                    new NearestAttackableTargetGoal<Raider>(mob, Raider.class, true,
                            (target, lvl) -> isRaiderFaction(target)
                                    && !(isPiglinKin(mob) && isGoldHelmetPillager(target))));
        }
    }

    /** The raider faction: raiders other than witches. */
    private static boolean isRaiderFaction(LivingEntity e) {
        // Witches are raiders but count with the other hostiles, so raiders and witches may fight.
        return e instanceof Raider && !(e instanceof Witch);
    }

    /** Bonecallers, firecallers, apothecaries, illusioners and evokers stay
     * out of the faction war. */
    private static boolean isWarExempt(LivingEntity e) {
        return e instanceof BonecallerEntity
                || e instanceof FirecallerEntity
                || e instanceof ApothecaryEntity
                || e instanceof Illusioner
                || e instanceof Evoker;
    }

    private static boolean isGoldHelmetPillager(LivingEntity e) {
        return e instanceof Pillager
                && e.getItemBySlot(EquipmentSlot.HEAD).is(Items.GOLDEN_HELMET);
    }

    /** Piglins, zombified piglins and hoglins. */
    private static boolean isPiglinKin(LivingEntity e) {
        return e instanceof AbstractPiglin
                || e instanceof ZombifiedPiglin
                || e instanceof Hoglin;
    }

    /** Cancels hostile-on-hostile targeting the faction war doesn't allow:
     * piglin kin versus gold-helmet pillagers, anything involving a war-exempt
     * mob, endermen versus raiders, and mobs of the same faction. */
    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        // Only hostile mobs are filtered, and other mobs' targeting is never touched.
        if (!(event.getEntity() instanceof Enemy)) return;

        LivingEntity target = event.getNewAboutToBeSetTarget();
        // A player target, a non-hostile target and a null target (clearing) are never cancelled.
        if (!(target instanceof Player)
                && target instanceof Enemy) {
            if (!(event.getEntity().level() instanceof ServerLevel level)) return;
            if (!ModDimensions.isRaidLevel(level.dimension())) return;

            // The gold-helmet truce holds both ways, whichever goal chose the target.
            if ((isPiglinKin(event.getEntity())
                            && isGoldHelmetPillager(target))
                    || (isGoldHelmetPillager(event.getEntity())
                            && isPiglinKin(target))) {
                event.setCanceled(true);
                return;
            }

            // A war-exempt mob on either side cancels the change.
            if (isWarExempt(event.getEntity())
                    || isWarExempt(target)) {
                event.setCanceled(true);
                return;
            }

            // Endermen and raiders leave each other alone.
            if ((event.getEntity() instanceof EnderMan && isRaiderFaction(target))
                    || (isRaiderFaction(event.getEntity())
                            && (target instanceof EnderMan))) {
                event.setCanceled(true);
                return;
            }

            // Targeting is kept only across the raider line. Two non-raiders, such as a zombie and
            // a skeleton or a zombie and a witch, are cancelled just like two raiders.
            boolean mobRaider = isRaiderFaction(event.getEntity());
            boolean targetRaider = isRaiderFaction(target);
            if (mobRaider == targetRaider) {
                event.setCanceled(true);
            }
        }
    }
}
