package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.dimension.PlotResidents;
import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.entity.ResidentRaidGoals;

import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

/**
 * Shared rules for a wielder's swing: who it is credited to, whether it counts
 * as a full swing, what damage and sound source it uses, and whom it spares.
 */
final class WeaponWielder {

    /**
     * Attack charge a player's swing must exceed to count as full. Swings by
     * anything other than a player always count as full.
     */
    private static final float FULL_STRENGTH = 0.9F;

    private WeaponWielder() {}

    /** The trait holder for {@code source} — see {@link #traitHolder} — or,
     *  failing that, any living source when mob gear effects are enabled. */
    static @Nullable LivingEntity of(@Nullable Entity source) {
        LivingEntity ours = traitHolder(source);
        // Trait holders are returned regardless of the mob gear config.
        if (ours != null) return ours;
        // Other mobs count only when mob gear effects are enabled.
        return source instanceof LivingEntity mob
                && ExfilCraftConfig.MOB_GEAR_EFFECTS.get()
                ? mob : null;
    }

    /**
     * Who carries trait stats, independent of the mob gear config: players,
     * plot residents, and other mobs while
     * {@link TraitAttributeHandler#tracksMobs()} is true.
     */
    static @Nullable LivingEntity traitHolder(@Nullable Entity source) {
        if (source instanceof Player player) return player;
        // A PlotVillagerEntity that is not a confirmed resident falls through to the generic mob
        // rule.
        if (source instanceof PlotVillagerEntity resident
                && PlotResidents.isResident(resident)) return resident;
        return source instanceof LivingEntity mob
                && TraitAttributeHandler.tracksMobs() ? mob : null;
    }

    /**
     * The last melee swing's player and its charge, noted (by AreaBlowHandler) before the game
     * resets it for the hit.
     */
    private static @Nullable Player swinger = null;
    private static float swingCharge;

    static void noteSwing(Player player) {
        swinger = player;
        swingCharge = player.getAttackStrengthScale(0.5F);
    }

    /**
     * A player's charge must be strictly above 0.9: 0.9 itself fails and 0.95 passes.
     */
    static boolean fullSwing(LivingEntity attacker) {
        return !(attacker instanceof Player player)
                || (player == swinger ? swingCharge : player.getAttackStrengthScale(0.5F)) > FULL_STRENGTH;
    }

    /** The damage source for a swing the handler itself deals. */
    static DamageSource attack(LivingEntity attacker) {
        // A player gets a player-attack source, which keeps player credit on the damage.
        return attacker instanceof Player player
                ? player.damageSources().playerAttack(player)
                : attacker.damageSources().mobAttack(attacker);
    }

    /** Who the swing should sound like it came from. */
    static SoundSource soundSource(LivingEntity attacker) {
        return attacker instanceof Player
                ? SoundSource.PLAYERS
                : SoundSource.NEUTRAL;
    }

    /**
     * Whether the attacker's swing leaves {@code other} alone: players spare
     * no one, plot villagers spare other plot villagers and their own side,
     * and any other attacker spares enemies.
     */
    static boolean spares(LivingEntity attacker, LivingEntity other) {
        // Players are checked first, so they never spare anyone, even a plot villager.
        if (attacker instanceof Player) return false;
        if (attacker instanceof PlotVillagerEntity resident) {
            return other instanceof PlotVillagerEntity
                    || ResidentRaidGoals.isOwnSide(resident, other);
        }
        // Non-player, non-villager attackers spare anything marked Enemy, including other hostile
        // mobs.
        return other instanceof net.minecraft.world.entity.monster.Enemy;
    }
}
