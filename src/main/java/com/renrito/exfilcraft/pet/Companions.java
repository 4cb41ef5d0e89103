package com.renrito.exfilcraft.pet;

import com.renrito.exfilcraft.raid.GolemEscort;
import com.renrito.exfilcraft.squad.ResidentSquad;
import com.renrito.exfilcraft.squad.SquadManager;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.golem.IronGolem;

import org.jspecify.annotations.Nullable;

/**
 * Who a creature belongs to, across the ways a player can own one: an escorting iron golem
 * ({@link GolemEscort}), a pet or Mini ({@link PetTravel}) or a squad resident
 * ({@link ResidentSquad}).
 */
public final class Companions {

    private Companions() {}

    /** The player who owns this creature, or null if nobody does. */
    public static @Nullable UUID ownerOf(@Nullable Entity e) {
        if (e == null) return null;
        // An escort golem answers to the player it is allied with.
        if (e instanceof IronGolem golem) {
            UUID ally = GolemEscort.allyOwner(golem);
            if (ally != null) return ally;
        }
        // Pets and Minis are owned through PetTravel.
        if (e instanceof Mob mob) {
            UUID pet = PetTravel.ownerOf(mob);
            if (pet != null) return pet;
        }
        return ResidentSquad.ownerOf(e);
    }

    /**
     * True if this creature is on {@code player}'s side: it answers to them, or to someone in
     * the same squad.
     */
    public static boolean sameSide(@Nullable UUID player, @Nullable Entity e) {
        if (player == null) return false;
        UUID owner = ownerOf(e);
        // A null owner is never on anyone's side. The player's own creature counts even with no
        // squad.
        return owner != null && (owner.equals(player) || SquadManager.sameSquad(owner, player));
    }
}
