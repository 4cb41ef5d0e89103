package com.renrito.exfilcraft.entity;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

/**
 * Resolves which player a kill is credited to: the player itself, or the
 * owner of an enlisted resident.
 */
public final class KillCredit {
    private KillCredit() {}

    /** The player a blow was dealt by, or — for a resident — its owner. */
    public static @Nullable ServerPlayer playerFor(final @Nullable DamageSource source) {
        // A null source credits no one.
        return source == null ? null : playerFor(source.getEntity());
    }

    /**
     * The player behind an attacker entity: the player itself, or the online
     * owner of an enlisted resident.
     */
    public static @Nullable ServerPlayer playerFor(final @Nullable Entity cause) {
        if (cause instanceof ServerPlayer player) {
            return player;
        }
        return ownerOf(cause);
    }

    /** Whether the entity is an enlisted resident owned by the given player. */
    public static boolean isResidentOf(final @Nullable Entity cause, final ServerPlayer player) {
        // Compares player instances. A non-resident, an unenlisted resident or an offline owner
        // yields null, so the result is false.
        return ownerOf(cause) == player;
    }

    /**
     * The online squad owner of an enlisted resident, or {@code null} for
     * anything else.
     */
    public static @Nullable ServerPlayer ownerOf(final @Nullable Entity cause) {
        // Residents that are not enlisted credit no one, even if they have an owner.
        if (cause instanceof PlotVillagerEntity resident && resident.isEnlisted()) {
            UUID owner = resident.squadOwner();
            if (owner == null) {
                return null;
            }
            MinecraftServer server = resident.level().getServer();
            // getPlayer only finds online players; a level without a server yields null.
            return server == null ? null : server.getPlayerList().getPlayer(owner);
        }
        return null;
    }
}
