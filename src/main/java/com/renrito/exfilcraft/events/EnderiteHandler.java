package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.config.ServerRules;
import com.renrito.exfilcraft.pet.Companions;
import com.renrito.exfilcraft.rebirth.BossKills;
import com.renrito.exfilcraft.registry.ModItemTags;
import com.renrito.exfilcraft.squad.SquadManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;

import org.jspecify.annotations.Nullable;

/** Enderite gear effects: worn pieces throw the attacker and nearby hostiles away from the
    wearer, enderite tools send a broken block's drops to the inventory, and enderite weapons
    send a kill's drops and experience to the killer. */
@EventBusSubscriber(modid = "exfilcraft")
public final class EnderiteHandler {
    private EnderiteHandler() {
    }

    /** Radius around the wearer searched for targets to throw. */
    private static double shoveRadius() {
        // Read on every call, so the current config value is used.
        return ExfilCraftConfig.ENDERITE_SHOVE_RADIUS.get();
    }

    /** Throw strengths, tried strongest first, each scaling both distances, when the full throw
        has no room. */
    private static final double[] SHOVE_FALLBACKS = {1.0, 0.75, 0.5, 0.25};

    /**
     * Runs for every hit on any living entity; the one hurt is the wearer, player or companion.
     * The hit is not cancelled, only answered with throws.
     */
    @SubscribeEvent
    public static void onDamageTaken(LivingIncomingDamageEvent event) {
        LivingEntity wearer = event.getEntity();
        if (!(wearer.level() instanceof ServerLevel level)) return;
        // Only hits from a living attacker trigger a throw.
        if (!(event.getSource().getEntity() instanceof LivingEntity attacker)) return;
        if (attacker == wearer) return;
        // One throw per enderite piece worn.
        int throwing = piecesWorn(wearer);
        // Each piece allows one target: four pieces throw up to four.
        if (throwing <= 0) return;

        double up = ServerRules.d(ServerRules.Rule.ENDERITE_SHOVE_UP);
        double back = ServerRules.d(ServerRules.Rule.ENDERITE_SHOVE_BACK);
        // Both distances at zero or below turn the effect off. If only one is, the throw still
        // runs, e.g. back 2 with up 0 is a flat push.
        if (up <= 0 && back <= 0) return;

        // Null for a non-player wearer with no owner; then nobody is spared.
        UUID side = sideOf(wearer);
        boolean threwAny = false;
        for (LivingEntity target : targets(level, wearer, attacker, side)) {
            // Post-decrement: with two pieces, the first two targets pass and the third breaks. A
            // throw that finds no room still uses up a piece.
            if (throwing-- <= 0) break;
            threwAny |= shove(level, wearer, target, up, back);
        }
        // One sound per hit, however many targets moved.
        if (threwAny) {
            level.playSound(null, wearer.blockPosition(), SoundEvents.ENDERMAN_TELEPORT,
                    SoundSource.PLAYERS, 0.6f, 1.0f);
        }
    }

    /** How many enderite pieces the wearer has in the armour and body slots. */
    private static int piecesWorn(LivingEntity wearer) {
        int worn = 0;
        for (EquipmentSlot slot : new EquipmentSlot[]{
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET,
                // Barding sits in the body slot.
                EquipmentSlot.BODY}) {
            // Each slot counts once, so five pieces is the most, barding included.
            if (wearer.getItemBySlot(slot).is(ModItemTags.ENDERITE_GEAR)) worn++;
        }
        return worn;
    }

    /** Hostile mobs and players around the wearer that may be thrown, nearest first, with the
        attacker put in front when it may be thrown. Targets on the wearer's side are left out
        ({@link #spares}). */
    private static List<LivingEntity> targets(ServerLevel level, LivingEntity wearer,
                                              LivingEntity attacker, @Nullable UUID side) {
        // inflate grows every side, so the search is a box: radius 4 reaches 4 blocks past the
        // hitbox on every axis, corners included.
        AABB box = wearer.getBoundingBox().inflate(shoveRadius());
        List<LivingEntity> found = new ArrayList<>();
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box)) {
            // Only hostile mobs and players are thrown.
            if (e == wearer || e == attacker || !throwable(e, side)) continue;
            // Passive mobs and other non-hostile entities are skipped here. The attacker bypasses
            // this filter, so a non-hostile attacker can still be thrown.
            if (e instanceof Enemy || e instanceof Player) found.add(e);
        }
        // Nearest first, so limited throws go to the closest targets.
        found.sort(Comparator.comparingDouble(e -> e.distanceToSqr(wearer)));
        // The attacker goes first, even if it is outside the radius.
        if (throwable(attacker, side)) found.add(0, attacker);
        return found;
    }

    /** Whether a target may be thrown: it is not immovable and not on the wearer's side. */
    private static boolean throwable(LivingEntity e, @Nullable UUID side) {
        return !(immovable(e) || spares(side, e));
    }

    /** Whether the target is on the wearer's side: that player, a squad mate, or a companion of
        the same side, checked through {@link SquadManager} and {@link Companions}. */
    private static boolean spares(@Nullable UUID side, LivingEntity target) {
        if (side == null) return false;
        if (target instanceof Player p) {
            UUID id = p.getUUID();
            // The wearer player counts as its own side.
            return side.equals(id) || SquadManager.sameSquad(side, id);
        }
        return Companions.sameSide(side, target);
    }

    /** Bosses, the Ender Dragon and the Wither are never thrown. */
    private static boolean immovable(LivingEntity e) {
        return BossKills.isBoss(e)
                || e instanceof EnderDragon
                || e instanceof WitherBoss;
    }

    /** Teleports the mob horizontally away from the wearer and up, trying weaker throws when the
        full one would collide. Returns whether it was thrown at all. */
    private static boolean shove(ServerLevel level, LivingEntity wearer, LivingEntity mob, double up, double back) {
        // The vertical difference is dropped; the lift is applied separately as up.
        Vec3 away = mob.position().subtract(wearer.position());
        away = new Vec3(away.x, 0, away.z);
        // Same spot as the wearer: use the mob's facing instead.
        if (away.lengthSqr() < 1.0E-4) away = Vec3.directionFromRotation(0, mob.getYRot());
        Vec3 dir = away.normalize();

        for (double scale : SHOVE_FALLBACKS) {
            // With back 3, up 1 and scale 0.5 the target lands 1.5 blocks out and 0.5 up.
            Vec3 dest = mob.position().add(dir.scale(back * scale)).add(0, up * scale, 0);
            // The moved hitbox must be free. If all four strengths collide, the mob stays put and
            // false is returned.
            if (!level.noCollision(mob, mob.getBoundingBox().move(dest.subtract(mob.position())))) continue;
            mob.teleportTo(dest.x, dest.y, dest.z);
            // Velocity is cleared so earlier knockback does not carry it further.
            mob.setDeltaMovement(Vec3.ZERO);
            // Stop any path the mob was following.
            if (mob instanceof Mob m) m.getNavigation().stop();
            // Fall distance from before the throw is dropped; only the fall from the lift counts.
            mob.resetFallDistance();
            return true;
        }
        return false;
    }

    /** The side the wearer belongs to: the player itself, or a companion's owner. */
    private static @Nullable UUID sideOf(LivingEntity wearer) {
        if (wearer instanceof Player p) return p.getUUID();
        // Null when the wearer is not a player and has no owner.
        return Companions.ownerOf(wearer);
    }

    // The last victim hit with an enderite weapon, the game tick of that hit and the player who
    // struck it, so the experience drop that follows can be paid to that player.
    private static LivingEntity lootVictim = null;
    /**
     * Never equals a real game time, so no experience is redirected before the first recorded hit.
     */
    private static long lootTick = Long.MIN_VALUE;

    private static @Nullable ServerPlayer lootTaker = null;

    /**
     * Each enderite hit overwrites the record, from any player in any level, so only the latest
     * hit is remembered.
     */
    @SubscribeEvent
    public static void onDamageDealt(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        if (!(victim.level() instanceof ServerLevel level)) return;
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
        if (victim == player) return;

        // Only hits with an enderite weapon are recorded.
        if (!isEnderiteWeapon(weaponOf(event.getSource(), player))) return;

        lootVictim = victim;
        lootTick = level.getGameTime();
        lootTaker = player;
    }

    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        // Only kills credited to a player.
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
        // Creative players keep the normal ground drops.
        if (player.isCreative()) return;

        // The weapon comes from the killing blow, by the same rule as the damage hook above.
        if (!isEnderiteWeapon(weaponOf(event.getSource(), player))) return;

        // Drops that fit go into the inventory; what is left stays on the ground.
        event.getDrops().removeIf(drop -> {
            ItemStack stack = drop.getItem();
            if (stack.isEmpty()) return true;
            boolean added = player.getInventory().add(stack);
            if (stack.isEmpty()) return true;
            drop.setItem(stack);
            return added && stack.isEmpty();
        });
    }

    /** Gives the victim's experience to the player who hit it with an enderite weapon in the
        same game tick. */
    @SubscribeEvent
    public static void onExperienceDrop(LivingExperienceDropEvent event) {
        LivingEntity victim = event.getEntity();
        // Only the remembered victim qualifies; every other death drops experience as usual.
        if (victim != lootVictim || lootTaker == null) return;
        // The hit and the experience drop must fall in the same game tick, so only a kill by that
        // hit pays.
        if (victim.level().getGameTime() != lootTick) {
            // The record is from an earlier tick: clear it and pay nothing.
            lootVictim = null;
            lootTaker = null;
            return;
        }

        int xp = event.getDroppedExperience();
        // Zero or less leaves the event untouched.
        if (xp <= 0) return;
        lootTaker.giveExperiencePoints(xp);
        // Zeroed after the grant so no orbs spawn as well.
        event.setDroppedExperience(0);
    }

    /** An enderite item that counts as a weapon. */
    private static boolean isEnderiteWeapon(ItemStack stack) {
        return stack.is(ModItemTags.ENDERITE_GEAR) && isWeapon(stack);
    }

    /** Whether the stack is a weapon; barding never counts. */
    public static boolean isWeapon(ItemStack stack) {
        // Checked first, so barding still fails even if it also carries a weapon tag.
        if (stack.is(ModItemTags.ENDERITE_BARDING)) return false;
        // Axes count as both weapon and tool.
        return stack.is(ModItemTags.WEAPONS) || stack.is(ItemTags.SWORDS) || stack.is(ItemTags.SPEARS)
                || stack.is(ItemTags.AXES);
    }

    /** Whether the stack is a tool, by the mod's tag or a vanilla tool tag. */
    public static boolean isTool(ItemStack stack) {
        return stack.is(ModItemTags.TOOLS) || stack.is(ItemTags.PICKAXES) || stack.is(ItemTags.AXES)
                || stack.is(ItemTags.SHOVELS) || stack.is(ItemTags.HOES);
    }

    private static ItemStack weaponOf(DamageSource source, LivingEntity attacker) {
        // A projectile uses the item it was fired from, not what is held now. A melee hit, where
        // the direct entity is the attacker, uses the main hand.
        return source.getDirectEntity() instanceof Projectile projectile && source.getDirectEntity() != attacker
                // A projectile may carry no weapon item, in which case an empty stack is used
                ? (projectile.getWeaponItem() == null ? ItemStack.EMPTY : projectile.getWeaponItem()) : attacker.getMainHandItem();
    }

    /**
     * An enderite tool in the main hand sends the drops of a broken block to the breaker's inventory.
     */
    @SubscribeEvent
    public static void onBlockDrops(BlockDropsEvent event) {
        if (!(event.getBreaker() instanceof ServerPlayer player)) return;
        if (player.isCreative()) return;

        ItemStack held = player.getMainHandItem();
        // Only the main hand counts; an enderite tool in the off hand does nothing.
        if (!held.is(ModItemTags.ENDERITE_GEAR) || !isTool(held)) return;

        // Anything that fits goes to the player's inventory; overflow stays as a ground item.
        event.getDrops().removeIf(drop -> {
            ItemStack stack = drop.getItem();
            if (stack.isEmpty()) return true; // nothing to leave behind
            boolean added = player.getInventory().add(stack);
            if (stack.isEmpty()) return true; // inventory took it whole, no ground item
            drop.setItem(stack);
            return added && stack.isEmpty();
        });
    }
}
