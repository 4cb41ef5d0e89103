package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.loot.GearRoll;
import com.renrito.exfilcraft.loot.GearTier;
import com.renrito.exfilcraft.raid.BunkerRooms;
import com.renrito.exfilcraft.raid.RaidMobTuning;
import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.illager.Pillager;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

import org.jspecify.annotations.Nullable;

/**
 * Rolls gear for hostile mobs in raid and home levels. Mobs from an ominous
 * trial spawner inside a tier 2+ bunker are re-geared at the bunker's tier.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class RaidMobGearHandler {

    /** Persistent flag so a mob is geared only once. */
    private static final String TAG = "exfilcraft:gear_rolled";
    /** Bunker tier stamped on mobs from an ominous trial spawner inside a bunker. */
    private static final String BUNKER_TIER_TAG = "exfilcraft:spawner_bunker_tier";

    /** Drop chance for rolled gear. */
    private static final float DROP_CHANCE = 0.85F;
    /** Drop chance for a main-hand item the mob already carried. */
    private static final float KIT_DROP_CHANCE = 0.12F;

    /** Roll scale for bunker-spawner gear. */
    private static final float GEAR_CHANCE_SCALE = 1.1F;
    /** Roll scale per armour slot. */
    private static final float ARMOUR_SLOT_SCALE = 0.2625F;
    /** Roll scale for an empty main hand. */
    private static final float HAND_SCALE = 0.275F;
    /** Share of unmetalled zombie hand rolls that give a tool instead of a weapon. */
    private static final float TOOL_SHARE = 0.33F;

    private RaidMobGearHandler() {}

    /** Babies never get two-handed weapons. */
    private static final java.util.function.Predicate<net.minecraft.world.item.Item>
            ONE_HANDED = item -> !(item instanceof com.renrito.exfilcraft.item.TwoHandedWeapon);

    /** A mob's hand filter — {@link #ONE_HANDED} for babies, none for
     * adults. */
    private static java.util.function.@org.jspecify.annotations.Nullable Predicate<net.minecraft.world.item.Item> handFilterFor(Mob mob) {
        // Null means no filter, so adults can roll any hand item.
        return mob.isBaby() ? ONE_HANDED : null;
    }

    /**
     * Mobs from an ominous trial spawner inside a bunker are stamped with
     * that bunker's tier, and the bunker's ominous reward is armed.
     */
    @SubscribeEvent
    public static void onSpawnerSpawn(net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent event) {
        // Only trial-spawner spawns are stamped. The tag set here is what onJoin later reads.
        if (event.getSpawnType() != net.minecraft.world.entity.EntitySpawnReason.TRIAL_SPAWNER) return;
        if (!(event.getLevel().getLevel() instanceof ServerLevel level)) return;
        if (!ModDimensions.isRaidLevel(level.dimension())) return;
        // Only a block-entity spawner has a position.
        var owner = event.getSpawner();
        net.minecraft.core.BlockPos at = owner == null ? null
                : owner.left().map(net.minecraft.world.level.block.entity.BlockEntity::getBlockPos).orElse(null);
        if (at == null) return;
        var spawner = level.getBlockState(at);
        // Only an ominous trial spawner stamps a tier, and a normal one leaves the mob untouched.
        if (spawner.is(net.minecraft.world.level.block.Blocks.TRIAL_SPAWNER)
                && spawner.getValue(net.minecraft.world.level.block.TrialSpawnerBlock.OMINOUS)) {
            // Bunkers are matched on x and z only, and the first one containing the spawner wins.
            for (var s : com.renrito.exfilcraft.raid.RaidData.get(level).bunkers()) {
                if (s.contains(at.getX(), at.getZ())) {
                    event.getEntity().getPersistentData()
                            .putInt(BUNKER_TIER_TAG, s.tier());
                    // This runs for each mob the spawner produces, not once per spawner.
                    BunkerRooms.armOminousReward(level, at);
                    return;
                }
            }
        }
    }

    /**
     * Lowest priority means equipment set by other join handlers is already in place when empty
     * slots are checked.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        if (!ExfilCraftConfig.GEAR_MOB_ENABLED.get()) return;
        if (!(event.getEntity() instanceof Mob mob)) return;
        if (!(mob instanceof Enemy)) return;
        if (!rollsGearIn(event.getLevel().dimension())) return;

        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // The flag is set before canShowGear, so every hostile is checked once. Being persistent
        // data, it stops a reloaded mob from being re-geared.
        if (mob.getPersistentData().getBooleanOr(TAG, false)) return;
        mob.getPersistentData().putBoolean(TAG, true);
        if (!canShowGear(mob)) return;

        RandomSource rng = level.getRandom();
        // Pillagers roll with the level's metal; other mobs with none.
        GearRoll.Material metal = mob instanceof Pillager ? RaidMobTuning.metalFor(level) : null;

        // Mobs from a tier 2+ bunker spawner get the bunker roll instead.
        if (rollForBunkerSpawner(level, mob, rng, metal)) return;
        GearTier tier = tierOf(mob, rng);

        // Only empty armour slots are rolled. The filter limits each roll to pieces whose
        // equippable slot matches.
        for (EquipmentSlot slot : ARMOUR_SLOTS) {
            if (mob.getItemBySlot(slot).isEmpty()) {
                equip(mob, slot, GearRoll.rollForSlot(level, rng, tier, GearRoll.Kind.ARMOUR,
                        metal, weaponPoolFor(mob), ARMOUR_SLOT_SCALE, piece -> armourSlotOf(piece) == slot));
            }
        }

        fillHand(level, mob, rng, tier, metal);
    }

    /**
     * Wears an item the mob already holds, or fills an empty main hand with a
     * rolled weapon (for unmetalled zombies, sometimes a tool) at
     * {@link #HAND_SCALE}. Pillagers are left alone and skeletons get no new
     * hand item.
     */
    private static void fillHand(ServerLevel level, Mob mob, RandomSource rng,
                                 GearTier tier, GearRoll.@Nullable Material metal) {
        // Pillagers keep whatever their hand holds, and only their armour is rolled.
        if (mob instanceof Pillager) return;

        ItemStack held = mob.getItemBySlot(EquipmentSlot.MAINHAND);
        if (!held.isEmpty()) {
            // Keep the held item, just worn.
            GearRoll.wear(rng, tier, held);
            // A carried item drops at 12% instead of the 85% used for rolled gear.
            mob.setDropChance(EquipmentSlot.MAINHAND, KIT_DROP_CHANCE);
            return;
        }
        // Skeletons with an empty hand stay empty-handed.
        if (mob instanceof net.minecraft.world.entity.monster.skeleton.AbstractSkeleton) return;

        // Unmetalled zombies get a tool in about a third of hand rolls.
        GearRoll.Kind kind = metal == null && mob instanceof Zombie && rng.nextFloat() < TOOL_SHARE
                ? GearRoll.Kind.TOOL : GearRoll.Kind.WEAPON;
        equip(mob, EquipmentSlot.MAINHAND,
                GearRoll.rollForSlot(level, rng, tier, kind, metal, weaponPoolFor(mob), HAND_SCALE,
                        handFilterFor(mob)));
    }

    /**
     * Strips and re-gears a mob from a tier 2+ bunker spawner. Returns whether
     * the mob was one.
     */
    private static boolean rollForBunkerSpawner(ServerLevel level, Mob mob, RandomSource rng,
                                                GearRoll.@Nullable Material metal) {
        // A missing tag reads as 0. Tiers 0 and 1 fall through to the normal roll, though tierOf
        // still uses tier 1 as a floor.
        int spawnerTier = mob.getPersistentData().getIntOr(BUNKER_TIER_TAG, 0);
        if (spawnerTier < 2) return false;
        GearTier tier = tierOf(mob, rng);
        // Copied before stripping so the spawned hand item can come back if the weapon roll is
        // empty.
        ItemStack born = mob.getItemBySlot(EquipmentSlot.MAINHAND).copy();
        // Every slot, offhand included, is cleared so the mob carries only bunker gear.
        for (EquipmentSlot slot : EquipmentSlot.values()) mob.setItemSlot(slot, ItemStack.EMPTY);
        for (EquipmentSlot slot : ARMOUR_SLOTS) {
            // Every armour slot is rolled at scale 1.1, against 0.2625 for ordinary mobs.
            equip(mob, slot, GearRoll.rollForSlot(level, rng, tier, GearRoll.Kind.ARMOUR,
                    metal, weaponPoolFor(mob), GEAR_CHANCE_SCALE, piece -> armourSlotOf(piece) == slot),
                    bunkerSpawnerDropChance());
        }
        // Skeletons always get a dressed bow, never a rolled weapon.
        if (mob instanceof net.minecraft.world.entity.monster.skeleton.AbstractSkeleton) {
            equip(mob, EquipmentSlot.MAINHAND,
                    GearRoll.dress(level, rng, tier, new ItemStack(net.minecraft.world.item.Items.BOW)),
                    bunkerSpawnerDropChance());
            return true;
        }
        ItemStack rolled = GearRoll.rollForSlot(level, rng, tier, GearRoll.Kind.WEAPON,
                metal, weaponPoolFor(mob), GEAR_CHANCE_SCALE,
                handFilterFor(mob));
        // An empty roll falls back to the spawned item, worn, but a pillager is left empty-handed.
        if (!rolled.isEmpty()) {
            equip(mob, EquipmentSlot.MAINHAND, rolled, bunkerSpawnerDropChance());
        } else if (!born.isEmpty() && !(mob instanceof Pillager)) {
            GearRoll.wear(rng, tier, born);
            mob.setItemSlot(EquipmentSlot.MAINHAND, born);
            mob.setDropChance(EquipmentSlot.MAINHAND, KIT_DROP_CHANCE);
        }
        return true;
    }

    /** Bunker-spawner gear drop chance, configured in percent. */
    private static float bunkerSpawnerDropChance() {
        // Converts percent to a fraction, so 25 becomes 0.25.
        return ExfilCraftConfig.BUNKER_SPAWNER_GEAR_DROP_PERCENT.get() / 100f;
    }

    private static void equip(Mob mob, EquipmentSlot slot, ItemStack gear, float dropChance) {
        // An empty roll leaves the slot and its drop chance as they were.
        if (gear.isEmpty()) return;
        mob.setItemSlot(slot, gear);
        mob.setDropChance(slot, dropChance);
    }

    private static void equip(Mob mob, EquipmentSlot slot, ItemStack gear) {
        equip(mob, slot, gear, DROP_CHANCE);
    }

    /** The four armour slots, rolled one at a time. */
    private static final EquipmentSlot[] ARMOUR_SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    /** The slot an item's equippable component names, or null. */
    private static @org.jspecify.annotations.Nullable EquipmentSlot armourSlotOf(net.minecraft.world.item.Item item) {
        var equippable = item.components().get(net.minecraft.core.component.DataComponents.EQUIPPABLE);
        // Items without an equippable component match no slot, so the armour filter rejects them.
        return equippable == null ? null : equippable.slot();
    }
    /** Chance passed to {@link GearTier#escalate} for a mob's tier. */
    private static final float VETERAN_CHANCE = 0.18F;

    /** Raid and home levels roll mob gear. */
    public static boolean rollsGearIn(ResourceKey<net.minecraft.world.level.Level> dim) {
        return ModDimensions.isRaidLevel(dim) || ModDimensions.isHomeLevel(dim);
    }

    /** Mobs that can show gear: zombies, skeletons, piglins and pillagers. */
    private static boolean canShowGear(LivingEntity e) {
        return e instanceof Zombie
                || e instanceof net.minecraft.world.entity.monster.skeleton.AbstractSkeleton
                || e instanceof net.minecraft.world.entity.monster.piglin.AbstractPiglin
                || e instanceof Pillager;
    }

    private static GearTier tierOf(LivingEntity mob, RandomSource rng) {
        // Pillagers start at RANK4 and others at RANK1. A leader zombie goes one level up.
        GearTier base = mob instanceof Pillager ? GearTier.RANK4 : GearTier.RANK1;
        if (com.renrito.exfilcraft.entity.LeaderZombie.is(mob)) {
            base = GearTier.ofLevel(base.level() + 1);
        }
        // Bunker-spawner mobs get at least the bunker's tier.
        int bunkerTier = mob.getPersistentData().getIntOr(BUNKER_TIER_TAG, 0);
        // The bunker tier acts as a floor on the base, so it can raise it but never lower it.
        if (bunkerTier > 0) {
            GearTier floor = GearTier.ofLevel(bunkerTier);
            if (floor.level() > base.level()) base = floor;
        }
        // Escalation is applied after the floor, so the floored tier is the one escalated.
        return GearTier.escalate(base, rng, VETERAN_CHANCE);
    }

    private static GearRoll.WeaponPool weaponPoolFor(Mob mob) {
        // Zombies draw weapons from the full pool, and all other mobs from the vanilla pool only.
        return mob instanceof Zombie
                ? GearRoll.WeaponPool.FULL : GearRoll.WeaponPool.VANILLA;
    }
}
