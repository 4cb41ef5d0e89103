package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.loot.GearRoll;
import com.renrito.exfilcraft.loot.GearTier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

/**
 * Difficulty and variety tuning for mobs spawning on a raid level: night strength, Pillager
 * weapons, speed and AI, plus the generic per-mob hooks ({@link #ensureBoatAi},
 * {@link #ensureIllagerDoorAi}, {@link #metalFor}, {@link #applyNetherPillagerGear}).
 *
 * <p>The weapon knobs on {@link #applyPillagerWeapon} share one shape: a roll against a
 * config chance, then a weighted random pick once that roll hits.
 */
public final class RaidMobTuning {

    private RaidMobTuning() {
    }

    // Attribute modifier ids in the mod namespace.
    private static final Identifier NIGHT_HEALTH_ID =
            Identifier.fromNamespaceAndPath("exfilcraft", "night_health");
    private static final Identifier NIGHT_DAMAGE_ID =
            Identifier.fromNamespaceAndPath("exfilcraft", "night_damage");
    private static final Identifier PILLAGER_MELEE_DAMAGE_ID =
            Identifier.fromNamespaceAndPath("exfilcraft", "pillager_melee_damage");
    private static final Identifier PILLAGER_SPEED_ID =
            Identifier.fromNamespaceAndPath("exfilcraft", "pillager_speed");

    /**
     * Both weights are summed as the nextInt bound in rollWeapon, so r of 0..7 gives a sword and
     * 8..14 an axe; changing either weight changes the total.
     */
    private static final int W_SWORD = 8; // out of 15

    private static final int W_AXE = 7;   // out of 15

    /** Max enchantment tier a variety weapon can roll. */
    private static final int MAX_ENCHANT_TIER = 3;
    /** Tier-N roll chance vs tier-(N-1): decays so high tiers are progressively rarer. */
    private static final float ENCHANT_TIER_DECAY = 0.4f;
    /** enchantItem power for a tier-1 roll; each higher tier adds {@link #ENCHANT_POWER_STEP}. */
    private static final int ENCHANT_BASE_POWER = 5;
    /**
     * With the jitter, tier 1 gives power 5..10, tier 2 gives 15..20 and tier 3 gives 25..30.
     */
    private static final int ENCHANT_POWER_STEP = 10;
    /**
     * Exclusive nextInt bound, so the jitter adds 0..5.
     */
    private static final int ENCHANT_POWER_JITTER = 6;
    /** Attack interval of the bow goal, in ticks. */
    private static final int BOW_DRAW_TICKS = 20;
    /** Attack range of the bow goal, in blocks. */
    private static final float BOW_RANGE = 15.0f;

    /**
     * Night strength on overworld-content levels: at night, natural hostiles get their max
     * health multiplied by the configured multiplier and, when the damage flag is on, their
     * attack damage too. Each modifier is applied at most once.
     */
    public static void applyNightStrength(Mob mob, ServerLevel raid) {
        if (!ExfilCraftConfig.OVERWORLD_NIGHT_STRENGTH_ENABLED.get()) return;
        if (!isNaturalHostile(mob)) return;
        if (!com.renrito.exfilcraft.raid.RaidManager.isOverworldContentLevel(raid)) return;
        // Ticks 12000..23999 of each day count as night; a negative clock time leaves a negative
        // remainder and counts as day.
        if (raid.getDefaultClockTime() % 24_000L < 12_000L) return; // only at night
        double mult = ExfilCraftConfig.OVERWORLD_NIGHT_STRENGTH_MULTIPLIER.get();
        // A multiplier of 1.0 or less adds nothing, so night strength never weakens a mob.
        if (mult <= 1.0) return;
        AttributeInstance health = mob.getAttribute(Attributes.MAX_HEALTH);
        if (health != null && health.getModifier(NIGHT_HEALTH_ID) == null) {
            // The amount is mult - 1 on the total, e.g. mult 1.5 adds 0.5 and 20 max health
            // becomes 30. The fixed id and the null check keep repeated calls from stacking.
            health.addPermanentModifier(new AttributeModifier(NIGHT_HEALTH_ID, mult - 1.0,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            // Without this the mob would keep its old health, below the raised max.
            mob.setHealth(mob.getMaxHealth()); // top up to the new max
        }
        // Checked apart from health, so a mob with no ATTACK_DAMAGE attribute still keeps its
        // health bonus.
        if (ExfilCraftConfig.OVERWORLD_NIGHT_STRENGTH_DAMAGE_ENABLED.get()) {
            AttributeInstance damage = mob.getAttribute(Attributes.ATTACK_DAMAGE);
            if (damage != null && damage.getModifier(NIGHT_DAMAGE_ID) == null) {
                damage.addPermanentModifier(new AttributeModifier(NIGHT_DAMAGE_ID, mult - 1.0,
                        AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
        }
    }

    /**
     * Ranged-damage half of night strength: arrows shot by an enhanced mob deal
     * {@code 1 + healthBonus} times. No-op unless the damage flag is on and {@code shooter}
     * carries the night-strength health marker.
     */
    public static float scaleNightRangedDamage(Entity shooter, Entity directEntity, float amount) {
        if (!ExfilCraftConfig.OVERWORLD_NIGHT_STRENGTH_DAMAGE_ENABLED.get()) return amount;
        // Only arrows are scaled; every other projectile keeps its damage.
        if (!(directEntity instanceof AbstractArrow)) return amount;
        // Non-mob shooters, null included, fall through and keep their damage.
        if (shooter instanceof Mob mob) {
            AttributeInstance health = mob.getAttribute(Attributes.MAX_HEALTH);
            if (health == null) return amount;
            AttributeModifier mark = health.getModifier(NIGHT_HEALTH_ID);
            if (mark == null) return amount;
            // The stored amount is mult - 1, so adding 1 restores the multiplier, e.g. 0.5 makes a
            // 4-damage arrow deal 6. It reads the value stored on the mob, not the current config.
            return (float) (amount * (mark.amount() + 1.0)); // the applied multiplier
        }
        return amount;
    }

    /**
     * A natural hostile: any {@link Enemy} except the {@link Raider} family, Mothers and the
     * Ender Dragon.
     */
    private static boolean isNaturalHostile(Mob mob) {
        return mob instanceof Enemy
                && !(mob instanceof Raider)
                && !(mob instanceof com.renrito.exfilcraft.entity.MotherEntity)
                && !(mob instanceof net.minecraft.world.entity.boss.enderdragon.EnderDragon);
    }

    /**
     * Pillagers on the nether map get a golden helmet when their head slot is empty; the
     * helmet never drops.
     */

    public static void applyNetherPillagerGear(Mob mob, ServerLevel raid) {
        if (!"nether".equals(mapIdOf(raid))) return;
        if (!(mob instanceof net.minecraft.world.entity.monster.illager.Pillager)) return;
        if (!mob.getItemBySlot(EquipmentSlot.HEAD).isEmpty()) return; // e.g. a raid-captain ominous banner
        mob.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.GOLDEN_HELMET));
        mob.setDropChance(EquipmentSlot.HEAD, 0f);
    }

    /**
     * Makes Zombified Piglins on overworld-content levels target players by adding a
     * player-targeting goal.
     */
    public static void applyZombifiedPiglinAggression(Mob mob, ServerLevel raid) {
        if (!(mob instanceof net.minecraft.world.entity.monster.zombie.ZombifiedPiglin)) return;
        if (!com.renrito.exfilcraft.raid.RaidManager.isOverworldContentLevel(raid)) return;
        // The true argument makes the goal require line of sight to its target.
        mob.targetSelector.addGoal(2, new net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal<>(
                mob, net.minecraft.world.entity.player.Player.class, true));
    }

    /**
     * Half of the skeletons spawn without a bow; {@code reassessWeaponGoal} then switches
     * them to their melee goal.
     */
    public static void applyBowlessSkeleton(Mob mob, ServerLevel raid) {
        if (!(mob instanceof net.minecraft.world.entity.monster.skeleton.Skeleton skel)) return;
        // nextFloat is in [0, 1), so half of skeletons return here and keep their bow.
        if (raid.getRandom().nextFloat() >= 0.5f) return;
        skel.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        // Needed after emptying the hand: without it the skeleton keeps the goal chosen for its
        // bow.
        skel.reassessWeaponGoal();
    }

    /**
     * Gives some Pillagers a different weapon: a melee weapon (sword or axe) on the melee
     * chance, otherwise a bow on the bow chance. Melee weapons and the untouched default
     * weapon get an enchant roll; bows come dressed from {@link #rollBow}. Chances are the
     * {@code pillager_*} config block.
     */
    public static void applyPillagerWeapon(Mob mob, ServerLevel raid) {
        if (!ExfilCraftConfig.PILLAGER_WEAPON_VARIETY_ENABLED.get()) return;
        if (!(mob instanceof net.minecraft.world.entity.monster.illager.Pillager pillager)) return;
        RandomSource rng = raid.getRandom();
        // The melee roll comes first and the bow chance is rolled only when it misses, e.g. melee
        // 0.3 and bow 0.2 give bows to 0.7 × 0.2 = 14%.
        ItemStack weapon = rollWeapon(rng, raid);
        if (weapon != null) {
            pillager.setItemSlot(EquipmentSlot.MAINHAND, weapon);
            // Melee weapons only: a bow's damage is the arrow's, never the holder's ATTACK_DAMAGE.
            applyMeleeDamageScale(pillager);
        } else if (rng.nextFloat() < ExfilCraftConfig.PILLAGER_BOW_CHANCE.get().floatValue()) {
            pillager.setItemSlot(EquipmentSlot.MAINHAND, rollBow(raid, rng));
            // Returns before maybeEnchant, since rollBow already dressed the bow.
            return;
        }
        // When neither roll hits, this enchants whatever the Pillager already holds; maybeEnchant
        // skips empty or unenchantable stacks.
        maybeEnchant(pillager.getItemBySlot(EquipmentSlot.MAINHAND), raid, rng);
    }

    /**
     * Multiplies a melee Pillager's attack damage by the configured multiplier, at most once.
     * 1.0 = no-op.
     */
    private static void applyMeleeDamageScale(net.minecraft.world.entity.monster.illager.Pillager pillager) {
        double mult = ExfilCraftConfig.PILLAGER_MELEE_DAMAGE_MULTIPLIER.get();
        // Only exactly 1.0 is skipped; a value below 1 gives a negative modifier, e.g. 0.5 halves
        // the damage.
        if (mult == 1.0) return;
        AttributeInstance attr = pillager.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attr == null) return;
        if (attr.getModifier(PILLAGER_MELEE_DAMAGE_ID) != null) return;
        attr.addPermanentModifier(new AttributeModifier(PILLAGER_MELEE_DAMAGE_ID, mult - 1.0,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    }

    /**
     * Multiplies a Pillager's movement speed by the configured multiplier, with the same
     * apply-once guard as {@link #applyMeleeDamageScale}. 1.0 = no-op.
     */
    public static void applyPillagerSpeed(net.minecraft.world.entity.monster.illager.Pillager pillager) {
        double mult = ExfilCraftConfig.PILLAGER_SPEED_MULTIPLIER.get();
        if (mult == 1.0) return;
        AttributeInstance attr = pillager.getAttribute(Attributes.MOVEMENT_SPEED);
        if (attr == null) return;
        if (attr.getModifier(PILLAGER_SPEED_ID) != null) return;
        attr.addPermanentModifier(new AttributeModifier(PILLAGER_SPEED_ID, mult - 1.0,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    }

    /**
     * A Pillager holding a melee weapon has nothing to fire, so its crossbow goal comes out
     * and a melee goal goes in, unless a melee goal is already present.
     */
    public static void ensurePillagerMeleeAi(net.minecraft.world.entity.monster.illager.Pillager pillager) {
        ItemStack main = pillager.getMainHandItem();
        // Any other non-empty item counts as a melee weapon.
        if (main.isEmpty() || main.getItem() instanceof CrossbowItem
                || main.getItem() instanceof BowItem) {
            return; // no weapon, a crossbow, or a bow (ensurePillagerBowAi owns that case)
        }
        // Checked before any removal, so an already wired Pillager keeps its goals untouched.
        for (net.minecraft.world.entity.ai.goal.WrappedGoal wrapped : pillager.goalSelector.getAvailableGoals()) {
            if (wrapped.getGoal() instanceof net.minecraft.world.entity.ai.goal.MeleeAttackGoal) {
                return; // already wired
            }
        }
        // Removed so the Pillager stops trying to fire a weapon it no longer holds.
        pillager.goalSelector.removeAllGoals(g ->
                g instanceof net.minecraft.world.entity.ai.goal.RangedCrossbowAttackGoal);
        pillager.goalSelector.addGoal(1, new net.minecraft.world.entity.ai.goal.MeleeAttackGoal(pillager, 1.0, false));
    }

    /**
     * Adds {@link PillagerBoatGoal} and {@link SeekBoatGoal} at priority 0 when they are
     * missing. Safe to call repeatedly.
     */
    public static void ensureBoatAi(Mob rider) {
        boolean hasRide = false, hasSeek = false;
        for (net.minecraft.world.entity.ai.goal.WrappedGoal wrapped : rider.goalSelector.getAvailableGoals()) {
            if (wrapped.getGoal() instanceof PillagerBoatGoal) hasRide = true;
            else if (wrapped.getGoal() instanceof SeekBoatGoal) hasSeek = true;
        }
        if (!hasRide) rider.goalSelector.addGoal(0, new PillagerBoatGoal(rider));
        if (!hasSeek) rider.goalSelector.addGoal(0, new SeekBoatGoal(rider));
    }

    /**
     * Lets the illager's navigation open doors and replaces any vanilla {@code OpenDoorGoal}
     * with a single {@link OpenUnlockedDoorGoal}.
     */
    public static void ensureIllagerDoorAi(net.minecraft.world.entity.monster.illager.AbstractIllager illager) {
        // Without this the path finder treats closed doors as blocked, so the door goal never gets
        // a path through one.
        illager.getNavigation().setCanOpenDoors(true);
        boolean alreadyWired = false;
        // Collected first and removed after the loop, so the goal set is not changed while it is
        // being iterated.
        java.util.List<net.minecraft.world.entity.ai.goal.Goal> stale = new java.util.ArrayList<>();
        for (net.minecraft.world.entity.ai.goal.WrappedGoal wrapped : illager.goalSelector.getAvailableGoals()) {
            net.minecraft.world.entity.ai.goal.Goal g = wrapped.getGoal();
            if (g instanceof OpenUnlockedDoorGoal) {
                alreadyWired = true;
            } else if (g instanceof net.minecraft.world.entity.ai.goal.OpenDoorGoal) {
                stale.add(g);
            }
        }
        // Vanilla door goals are stripped even when already wired, so a repeat call also removes
        // any added since.
        for (net.minecraft.world.entity.ai.goal.Goal g : stale) illager.goalSelector.removeGoal(g);
        if (alreadyWired) return;
        illager.goalSelector.addGoal(2, new OpenUnlockedDoorGoal(illager));
    }

    /** Gold on the nether map, iron everywhere else. */
    public static GearRoll.Material metalFor(net.minecraft.server.level.ServerLevel raid) {
        return "nether".equals(mapIdOf(raid)) ? GearRoll.Material.GOLD : GearRoll.Material.IRON;
    }

    // ---- Bows ---------------------------------------------------------------------------

    private static ItemStack rollBow(net.minecraft.server.level.ServerLevel raid,
                                     RandomSource rng) {
        // Bows are always dressed at RANK4, whatever the map.
        return GearRoll.dress(raid, rng, GearTier.RANK4, new ItemStack(Items.BOW));
    }

    /**
     * Arms {@link net.minecraft.world.entity.ai.goal.RangedBowAttackGoal} for a bow-holding
     * Pillager, unless it already has one, replacing its crossbow and melee goals.
     */
    public static void ensurePillagerBowAi(net.minecraft.world.entity.monster.illager.Pillager pillager) {
        if (!(pillager.getMainHandItem().getItem() instanceof BowItem)) return;
        for (net.minecraft.world.entity.ai.goal.WrappedGoal wrapped : pillager.goalSelector.getAvailableGoals()) {
            if (wrapped.getGoal() instanceof net.minecraft.world.entity.ai.goal.RangedBowAttackGoal) return;
        }
        // Both other attack goals go, so the bow goal is the only attack at priority 1; this also
        // undoes the goal added by ensurePillagerMeleeAi.
        pillager.goalSelector.removeAllGoals(g ->
                g instanceof net.minecraft.world.entity.ai.goal.RangedCrossbowAttackGoal);
        pillager.goalSelector.removeAllGoals(g ->
                g instanceof net.minecraft.world.entity.ai.goal.MeleeAttackGoal);
        pillager.goalSelector.addGoal(1, new net.minecraft.world.entity.ai.goal.RangedBowAttackGoal(
                pillager, 1.0, BOW_DRAW_TICKS, BOW_RANGE));
    }

    /**
     * Rolls a melee weapon on the configured chance (null otherwise): a sword or an axe by
     * weight, gold on the nether map and iron elsewhere.
     */
    private static ItemStack rollWeapon(RandomSource rng, ServerLevel raid) {
        // A chance of 0 never hits and 1.0 always hits, since nextFloat is below 1.
        if (rng.nextFloat() >= ExfilCraftConfig.PILLAGER_MELEE_WEAPON_CHANCE.get().floatValue()) return null;
        boolean gold = metalFor(raid) == GearRoll.Material.GOLD;
        int r = rng.nextInt(W_SWORD + W_AXE);
        if (r < W_SWORD) return new ItemStack(gold ? Items.GOLDEN_SWORD : Items.IRON_SWORD);
        return new ItemStack(gold ? Items.GOLDEN_AXE : Items.IRON_AXE);
    }

    /**
     * Rolls an enchantment tier whose chance decays per tier, then enchants the stack with a
     * power for that tier from the enchanting-table pool.
     */
    private static void maybeEnchant(ItemStack stack, ServerLevel raid, RandomSource rng) {
        if (stack.isEmpty() || !stack.isEnchantable()) return;
        float chance = ExfilCraftConfig.PILLAGER_WEAPON_ENCHANT_CHANCE.get().floatValue();
        int tier = 0;
        // Example with chance 0.5: tier 1 or more has 50%, tier 2 or more 0.5 × 0.2 = 10%, tier 3
        // 0.8%. The loop stops at MAX_ENCHANT_TIER.
        while (tier < MAX_ENCHANT_TIER && rng.nextFloat() < chance) {
            tier++;
            chance *= ENCHANT_TIER_DECAY;
        }
        if (tier == 0) return;
        int power = ENCHANT_BASE_POWER + (tier - 1) * ENCHANT_POWER_STEP
                + rng.nextInt(ENCHANT_POWER_JITTER);
        // The floor of 1 never takes effect with the current constants, whose minimum power is 5.
        EnchantmentHelper.enchantItem(rng, stack, Math.max(1, power),
                raid.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                        .getOrThrow(EnchantmentTags.IN_ENCHANTING_TABLE).stream());
    }

    /** The map id of a raid level — the part of its dimension path after the first slash. */
    private static String mapIdOf(ServerLevel raid) {
        String path = raid.dimension().identifier().getPath();
        int slash = path.indexOf('/');
        // Example: "raid/nether" gives "nether" and "a/b/c" gives "b/c"; a path without a slash is
        // returned whole.
        return slash >= 0 ? path.substring(slash + 1) : path;
    }

}
