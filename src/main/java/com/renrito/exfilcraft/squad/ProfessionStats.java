package com.renrito.exfilcraft.squad;

import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.registry.ModVillagerProfessions;
import com.renrito.exfilcraft.villager.PlotVillagerEquipmentMenu;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;

/**
 * Mechanical bonuses a resident's profession grants it.
 *
 * Flat bonuses are held as {@link AttributeModifier}s with fixed identifiers so
 * they swap cleanly when a resident's profession changes. They never touch base
 * values, so a bonus is live only while the trade stands.
 */
public final class ProfessionStats {

    private ProfessionStats() {
    }

    private static Identifier id(String name) {
        return Identifier.fromNamespaceAndPath("exfilcraft", name);
    }

    /**
     * Fixed ids let each apply find and replace exactly its own modifier.
     */
    private static final Identifier ID_HEALTH = id("profession_health");
    private static final Identifier ID_ARMOR = id("profession_armor");
    private static final Identifier ID_ATTACK = id("profession_attack");
    private static final Identifier ID_SPEED = id("profession_speed");

    /** Shepherd movement speed multiplier bonus. */
    private static final double SHEPHERD_SPEED = 0.20;

    /** Fisherman: flat attack bonus while holding a trident. */
    private static final Identifier ID_TRIDENT = id("profession_trident");
    public static final double FISHERMAN_TRIDENT_BONUS = 4.0;

    /** Any resident with a shield in the off hand is armoured for it. */
    private static final Identifier ID_SHIELD_GUARD = id("shield_guard");

    /** Whether the villager's profession is the given one. */
    private static boolean is(Villager v, net.minecraft.resources.ResourceKey<VillagerProfession> profession) {
        net.minecraft.core.Holder<VillagerProfession> held = v.getVillagerData().profession();
        // A villager with no profession holder matches no profession.
        return held != null && held.is(profession);
    }

    public static boolean isCleric(Villager v) {
        return is(v, VillagerProfession.CLERIC);
    }

    public static boolean isFletcher(Villager v) {
        return is(v, VillagerProfession.FLETCHER);
    }

    /** Bow draw time in ticks; fletchers draw faster. */
    public static final int BOW_DRAW_TICKS = 20;
    /**
     * 15 against 20 ticks means a fletcher's full draw is a quarter quicker.
     */
    public static final int FLETCHER_BOW_DRAW_TICKS = 15;

    /** Ticks between crossbow shots; fletchers reload faster. */
    public static final int CROSSBOW_INTERVAL = 35;
    /**
     * 20 against 35 ticks between crossbow shots.
     */
    public static final int FLETCHER_CROSSBOW_INTERVAL = 20;

    public static boolean isFisherman(Villager v) {
        return is(v, VillagerProfession.FISHERMAN);
    }

    public static boolean isFarmer(Villager v) {
        return is(v, VillagerProfession.FARMER);
    }

    public static int defenceBonus(LivingEntity e) {
        if (!(e instanceof Villager v)) {
            return 0;
        }

        int bonus = 0;
        // Mirrors the armour part of apply, without the shield point, which shieldDefenceBonus
        // reports separately.
        if (is(v, VillagerProfession.ARMORER)) {
            bonus += 3;
        }
        if (is(v, VillagerProfession.LEATHERWORKER)) {
            bonus += 1;
        }
        return bonus;
    }

    /** Armour points a shield in the off hand is worth. */
    private static final double SHIELD_DEFENCE_BONUS = 1.0;

    public static int shieldDefenceBonus(LivingEntity e) {
        if (!(e instanceof Villager)) {
            return 0;
        }
        boolean shielded = hasShield(e);
        // Rounds the 1.0 constant to 1 armour point. Non-villagers always get 0.
        return shielded ? (int) Math.round(SHIELD_DEFENCE_BONUS) : 0;
    }

    private static boolean hasShield(LivingEntity e) {
        return PlotVillagerEquipmentMenu.isShield(e.getItemBySlot(EquipmentSlot.OFFHAND));
    }

    public static int attackBonus(LivingEntity e) {
        if (e instanceof Villager v) {
            return is(v, VillagerProfession.WEAPONSMITH) ? 3 : 0;
        }
        return 0;
    }

    /** Hunger bonus from the Butcher and Leatherworker trades. */
    public static int hungerBonus(Villager v) {
        int food = 0;
        if (is(v, VillagerProfession.BUTCHER)) {
            food += 3;
        }
        if (is(v, VillagerProfession.LEATHERWORKER)) {
            food += 1;
        }
        return food;
    }

    /** Factor on hunger drain: Farmers lose hunger at half the normal rate. */
    public static float hungerDrainFactor(Villager v) {
        // Multiplies hunger drain, so a Farmer loses half as much over the same time.
        return isFarmer(v) ? 0.5f : 1.0f;
    }

    public static void apply(PlotVillagerEntity pv) {
        int health = 0;
        int armor = 0;
        int attack = 0;

        // Toolsmith and Lumberjack: +3 hp.
        if (is(pv, VillagerProfession.TOOLSMITH)) {
            health += 3;
        }
        if (is(pv, ModVillagerProfessions.LUMBERJACK)) {
            health += 3;
        }

        // Leatherworker: +1 hp and +1 armor.
        if (is(pv, VillagerProfession.LEATHERWORKER)) {
            health += 1;
            armor += 1;
        }

        // Armorer: +3 armor.
        if (is(pv, VillagerProfession.ARMORER)) {
            armor += 3;
        }

        // Weaponsmith: +3 attack.
        if (is(pv, VillagerProfession.WEAPONSMITH)) {
            attack += 3;
        }

        // Shepherd: +20% speed.
        double speed = is(pv, VillagerProfession.SHEPHERD) ? SHEPHERD_SPEED : 0.0;

        setAdd(pv, Attributes.MAX_HEALTH, ID_HEALTH, health);
        setAdd(pv, Attributes.ARMOR, ID_ARMOR, armor);
        setAdd(pv, Attributes.ATTACK_DAMAGE, ID_ATTACK, attack);
        // ADD_MULTIPLIED_TOTAL scales the final value, so 0.20 turns a speed of 0.5 into 0.6.
        setMul(pv, Attributes.MOVEMENT_SPEED, ID_SPEED, speed);

        // Fisherman: flat attack bonus while holding a trident.
        double trident = isFisherman(pv) && pv.getMainHandItem().is(net.minecraft.world.item.Items.TRIDENT)
                ? FISHERMAN_TRIDENT_BONUS : 0.0;
        // A separate id from ID_ATTACK, so both add to attack damage. A fisherman holding a
        // trident gets +4, and the bonus drops back to 0 once the trident leaves the main hand.
        setAdd(pv, Attributes.ATTACK_DAMAGE, ID_TRIDENT, trident);

        // One armour point while a shield is held in the off hand.
        double shieldGuard = hasShield(pv) ? SHIELD_DEFENCE_BONUS : 0.0;
        // Stacks with ID_ARMOR on the same attribute, so an Armorer holding a shield reaches 3 + 1
        // = 4 armour.
        setAdd(pv, Attributes.ARMOR, ID_SHIELD_GUARD, shieldGuard);
    }

    /** Flat bonus as ADD_VALUE, none as no modifier. */
    private static void setAdd(PlotVillagerEntity pv,
                               net.minecraft.core.Holder<Attribute> attr, Identifier id, double bonus) {
        set(pv, attr, id, bonus, AttributeModifier.Operation.ADD_VALUE);
    }

    /** Multiplier as ADD_MULTIPLIED_TOTAL, none as no modifier. */
    private static void setMul(PlotVillagerEntity pv,
                               net.minecraft.core.Holder<Attribute> attr, Identifier id, double bonus) {
        set(pv, attr, id, bonus, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    }

    private static void set(PlotVillagerEntity pv, net.minecraft.core.Holder<Attribute> attr,
                            Identifier id, double bonus, AttributeModifier.Operation op) {
        AttributeInstance inst = pv.getAttribute(attr);
        // An entity without this attribute gets no bonus and no error.
        if (inst == null) {
            return;
        }
        AttributeModifier existing = inst.getModifier(id);
        // A zero bonus means no modifier at all rather than one worth zero, so losing a trade or
        // unequipping strips it.
        if (bonus == 0) {
            if (existing != null) {
                inst.removeModifier(id);
            }
            return;
        }
        // Leave an unchanged modifier in place.
        if (existing != null && Math.abs(existing.amount() - bonus) < 1.0e-6) {
            return;
        }
        // Removing first lets a new amount replace the old one under the same fixed id, so a bonus
        // never stacks with its own stale copy.
        inst.removeModifier(id);
        // Transient, so the modifier is not saved with the entity and apply must keep putting it
        // back.
        inst.addTransientModifier(new AttributeModifier(id, bonus, op));
    }

    /** Cleric resistance: a magic hit lands at half. */
    private static final float CLERIC_MAGIC_RESIST = 0.5f;

    public static float magicResist(PlotVillagerEntity pv, net.minecraft.world.damagesource.DamageSource source,
                                    float amount) {
        if (!isCleric(pv)) {
            return amount;
        }
        if (!source.is(net.minecraft.world.damagesource.DamageTypes.MAGIC)
                && !source.is(net.minecraft.world.damagesource.DamageTypes.INDIRECT_MAGIC)) {
            return amount;
        }
        // Only MAGIC and INDIRECT_MAGIC are halved, e.g. 6 becomes 3. Other damage passes through
        // unchanged.
        return amount * CLERIC_MAGIC_RESIST;
    }

    /** Range within which a Cleric throws potions. */
    private static final double CLERIC_THROW_RANGE = 8.0;

    /** Ticks between potion throw checks. */
    private static final int CLERIC_THROW_INTERVAL = 60;

    /** Health fraction below which something counts as hurt. */
    private static final float CLERIC_THROW_HEALTH = 0.75f;

    /** A timed effect with at most this many ticks left may be topped up. */
    private static final int CLERIC_TOPUP_TICKS = 100;

    /**
     * A Cleric holding a splash potion in the off hand throws it at a friend that
     * wants a beneficial one, or at its target for a harmful one. Checks are
     * staggered by entity id.
     */
    public static void clericTick(PlotVillagerEntity pv, ServerLevel level) {
        // Adding the entity id spreads Clerics across phases, so each checks once every 60 ticks
        // but not all on the same tick. The cheap modulo runs before the profession lookup.
        if ((level.getGameTime() + pv.getId()) % CLERIC_THROW_INTERVAL != 0) {
            return;
        }
        if (!isCleric(pv)) {
            return;
        }

        ItemStack potion = pv.getItemBySlot(EquipmentSlot.OFFHAND);
        // Anything but a splash potion reads as EMPTY, so the hasEffects check below stops
        // drinkable bottles and other items.
        net.minecraft.world.item.alchemy.PotionContents contents =
                potion.is(net.minecraft.world.item.Items.SPLASH_POTION)
                        ? potion.getOrDefault(net.minecraft.core.component.DataComponents.POTION_CONTENTS,
                                net.minecraft.world.item.alchemy.PotionContents.EMPTY)
                        : net.minecraft.world.item.alchemy.PotionContents.EMPTY;
        if (!contents.hasEffects()) {
            return;
        }

        // A bottle with even one beneficial effect goes to a friend, even if it also holds harmful
        // ones.
        LivingEntity mark = beneficial(contents)
                ? friendWanting(pv, level, contents)
                : foeWanting(pv, contents);
        if (mark == null) {
            return;
        }

        // throwPotion throws a one-count copy, so it must run before shrink empties the stack.
        throwPotion(pv, level, potion, mark);
        potion.shrink(1);
        // An emptied stack is replaced with ItemStack.EMPTY in the slot.
        pv.setItemSlot(EquipmentSlot.OFFHAND, potion.isEmpty() ? ItemStack.EMPTY : potion);
    }

    private static boolean beneficial(net.minecraft.world.item.alchemy.PotionContents contents) {
        for (net.minecraft.world.effect.MobEffectInstance effect : contents.getAllEffects()) {
            if (effect.getEffect().value().isBeneficial()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The nearest player or resident within range that wants this bottle. Away from
     * home, players must be friendly to the Cleric.
     */
    private static LivingEntity friendWanting(PlotVillagerEntity pv, ServerLevel level,
                                              net.minecraft.world.item.alchemy.PotionContents contents) {
        // Inflating the bounding box gives a cube of about 8 blocks around the Cleric, not a
        // sphere. foeWanting measures true distance instead.
        net.minecraft.world.phys.AABB box = pv.getBoundingBox().inflate(CLERIC_THROW_RANGE);
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        boolean atHome = com.renrito.exfilcraft.registry.ModDimensions.isHomeLevel(level.dimension());

        for (net.minecraft.server.level.ServerPlayer player : level.getEntitiesOfClass(
                net.minecraft.server.level.ServerPlayer.class, box)) {
            if (!atHome && !com.renrito.exfilcraft.entity.ResidentRaidGoals.isFriendly(pv, player)) {
                continue;
            }
            // Squared distances are only compared, never used as lengths, so no square root is
            // needed.
            double dist = pv.distanceToSqr(player);
            if (dist < bestDist && wants(player, contents)) {
                best = player;
                bestDist = dist;
            }
        }
        // Residents are not filtered by friendliness the way players are away from home.
        for (PlotVillagerEntity other : level.getEntitiesOfClass(PlotVillagerEntity.class, box)) {
            double d = pv.distanceToSqr(other);
            // Residents must be strictly closer than the best player, so a tie goes to the player.
            // The distance test comes before the costlier wants check.
            if (other == pv || d >= bestDist) {
                continue;
            }
            if (wants(other, contents)) {
                best = other;
                bestDist = d;
            }
        }
        // Otherwise the Cleric itself, if it wants the bottle.
        return best != null ? best : (wants(pv, contents) ? pv : null);
    }

    /**
     * Would this body gain from this bottle: instant effects only when hurt, timed
     * effects when they improve on what it has, regeneration only when hurt.
     */
    private static boolean wants(LivingEntity who, net.minecraft.world.item.alchemy.PotionContents contents) {
        if (!who.isAlive()) {
            return false;
        }
        // Hurt means below three quarters of max health, e.g. under 15 of 20.
        boolean hurt = who.getHealth() < who.getMaxHealth() * CLERIC_THROW_HEALTH;
        for (net.minecraft.world.effect.MobEffectInstance effect : contents.getAllEffects()) {
            if (!effect.getEffect().value().isBeneficial()) {
                continue;
            }
            if (effect.getEffect().value().isInstantaneous()) {
                if (hurt) {
                    return true;
                }
                continue;
            }
            // Regeneration must also pass this check, so a hurt body already on strong, long
            // regeneration is passed over.
            if (!improves(who, effect)) {
                continue;
            }
            if (effect.getEffect().value() == net.minecraft.world.effect.MobEffects.REGENERATION.value()
                    && !hurt) {
                continue;
            }
            return true;
        }
        return false;
    }

    private static boolean improves(LivingEntity who, net.minecraft.world.effect.MobEffectInstance dose) {
        net.minecraft.world.effect.MobEffectInstance held = who.getEffect(dose.getEffect());
        // Taken when the effect is absent, the dose is stronger, or at most 100 ticks remain. A
        // weaker or equal dose never replaces a long-running effect.
        return held == null
                || dose.getAmplifier() > held.getAmplifier()
                || held.getDuration() <= CLERIC_TOPUP_TICKS;
    }

    /**
     * The Cleric's current target, if it is in range and a harmful effect in the
     * bottle would land on it.
     */
    private static LivingEntity foeWanting(PlotVillagerEntity pv,
                                           net.minecraft.world.item.alchemy.PotionContents contents) {
        LivingEntity target = pv.getTarget();
        // Range here is a true distance compared squared: 8 × 8 = 64.
        if (target == null || !target.isAlive() || pv.distanceToSqr(target) > CLERIC_THROW_RANGE * CLERIC_THROW_RANGE) {
            return null;
        }
        for (net.minecraft.world.effect.MobEffectInstance effect : contents.getAllEffects()) {
            if (effect.getEffect().value().isBeneficial()) {
                continue;
            }
            // Harmful instant effects always land. Timed ones only when they would improve on what
            // the target already has.
            if (effect.getEffect().value().isInstantaneous()
                    || improves(target, effect)) {
                return target;
            }
        }
        return null;
    }

    private static void throwPotion(PlotVillagerEntity pv, ServerLevel level, ItemStack potion, LivingEntity mark) {
        double dx = mark.getX() - pv.getX();
        double dz = mark.getZ() - pv.getZ();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        double gravity = 0.2;
        // Aim higher with distance; throw softer at close range.
        double dy = mark.getEyeY() - 1.1 - pv.getY() + horizontal * gravity;

        // Velocity is 0.75 beyond 2 blocks and 0.45 closer, with a spread of 8.
        net.minecraft.world.entity.projectile.Projectile.spawnProjectileUsingShoot(
                net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownSplashPotion::new,
                level, potion.copyWithCount(1), pv, dx, dy, dz,
                horizontal > 2.0 ? 0.75f : 0.45f, 8.0f);
        // The off hand swings because that is where the bottle was held.
        pv.swing(net.minecraft.world.InteractionHand.OFF_HAND);
    }
}
