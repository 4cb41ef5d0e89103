package com.renrito.exfilcraft.squad;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.data.PlayerHomeData;
import com.renrito.exfilcraft.dimension.HomeDimensionManager;
import com.renrito.exfilcraft.friend.FriendManager;
import com.renrito.exfilcraft.pet.PetTravel;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.storage.LevelData;

/**
 * The squad's shared home — squadmates share their leader's home dimension
 * instead of their own while the leader is online.
 */
public final class SquadHome {

    private SquadHome() {}

    /**
     * The home dimension this player should currently use: their squad
     * leader's home while they're a non-leader squad member and the leader is
     * online, otherwise their own.
     */
    public static UUID effectiveHomeUuid(ServerPlayer player) {
        // A player with no squad, or who leads their own squad, always uses their own home.
        UUID self = player.getUUID();
        UUID leader = SquadManager.leaderOf(self);
        if (leader == null || leader.equals(self)) return self;
        var server = player.level().getServer();
        // Without a server the leader's online state can't be checked, so fall back to the
        // player's own home.
        if (server == null) return self;
        // Only share the leader's home while the leader is online.
        return server.getPlayerList().getPlayer(leader) != null ? leader : self;
    }

    /** Point {@code player}'s respawn at their effective home (see
     *  {@link #effectiveHomeUuid}). Does not teleport. */
    public static void setRespawn(ServerPlayer player) {
        setRespawnTo(player, effectiveHomeUuid(player));
    }

    /** Point {@code player}'s respawn at the home dimension of {@code homeUuid}
     *  (see {@link HomeDimensionManager#homeSpawnPoint} for the spawn-spot math).
     *  Does not teleport. */
    public static void setRespawnTo(ServerPlayer player, UUID homeUuid) {
        MinecraftServer server = player.level().getServer();
        if (server == null) return;
        ServerLevel home = HomeDimensionManager.getOrCreateLevel(server, homeUuid);
        // ownerData is null when the home belongs to someone else who is offline; homeSpawnPoint
        // receives that null.
        var sp = HomeDimensionManager.homeSpawnPoint(home, homeUuid, ownerData(server, player, homeUuid));
        player.setRespawnPosition(new ServerPlayer.RespawnConfig(
                LevelData.RespawnData.of(ModDimensions.homeLevelKey(homeUuid), sp.pos(), sp.yaw(), 0f),
                true), false);
    }

    /** Snap {@code player} to their effective home (see {@link #effectiveHomeUuid}). */
    public static void teleport(ServerPlayer player) {
        teleportToHome(player, effectiveHomeUuid(player));
    }

    /**
     * Snap {@code player} to the home spawn point of {@code homeUuid}'s home
     * dimension, bringing their pets and residents along.
     */
    public static void teleportToHome(ServerPlayer player, UUID homeUuid) {
        MinecraftServer server = player.level().getServer();
        if (server == null) return;
        ServerLevel home = HomeDimensionManager.getOrCreateLevel(server, homeUuid);
        var sp = HomeDimensionManager.homeSpawnPoint(home, homeUuid, ownerData(server, player, homeUuid));
        // Gather pets before the teleport and deliver them afterwards.
        List<PetTravel.Companion> pets = PetTravel.gatherInOwnHome(player);
        // The +0.5 centres the player on the block in X and Z; Y stays on the block's base. The
        // empty set means no axis is relative, so the coordinates are absolute.
        player.teleportTo(home, sp.pos().getX() + 0.5, sp.pos().getY(), sp.pos().getZ() + 0.5,
                Set.of(), sp.yaw(), 0f, false);
        PetTravel.deliverInOwnHome(player, pets);
        PetTravel.reuniteMini(player);
        ResidentDeploy.reuniteInOwnHome(player);
    }

    /**
     * Re-aim the player's home — relocate the home spawn point and, if they're
     * already in a home dimension, snap them there too.
     */
    public static void relocate(ServerPlayer player) {
        setRespawn(player);
        // The player is moved only if they are already inside some home dimension. Anywhere else,
        // such as a raid, only the respawn point changes.
        if (ModDimensions.isHomeLevel(player.level().dimension())) teleport(player);
    }

    /**
     * A null owner or the owner themself is always allowed. Otherwise a guest needs friendship or
     * the same squad.
     */
    public static boolean mayVisitPlot(UUID owner, UUID guest) {
        if (owner == null || owner.equals(guest)) return true;
        if (FriendManager.areFriends(owner, guest)) return true;
        return SquadManager.sameSquad(owner, guest);
    }

    public static void refreshGameMode(ServerPlayer player) {
        // Creative, spectator and gamemaster-level players are never switched.
        if (player.isCreative() || player.isSpectator()
                || player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)) {
            return;
        }
        // Survival is the default. A friend inside another owner's home, with the friend feature
        // enabled, is put into adventure when canBuild refuses; a squadmate when the owner asks.
        GameType desired = GameType.SURVIVAL;
        if (ModDimensions.isHomeLevel(player.level().dimension())) {
            UUID owner = ModDimensions.homeOwner(player.level().dimension());
            if (owner != null && !owner.equals(player.getUUID())) {
                MinecraftServer server = player.level().getServer();
                ServerPlayer ownerPlayer = server == null ? null : server.getPlayerList().getPlayer(owner);
                boolean ownerOnline = ownerPlayer != null;
                if (ExfilCraftConfig.FRIEND_ENABLED.get() && FriendManager.areFriends(owner, player.getUUID())) {
                    desired = FriendManager.canBuild(owner, player.getUUID(), ownerOnline)
                            ? GameType.SURVIVAL
                            : GameType.ADVENTURE;
                } else if (SquadManager.sameSquad(owner, player.getUUID())) {
                    // A squadmate who is no friend follows the owner's "squad adventure" setting.
                    boolean adventure = ownerOnline
                            ? ModAttachments.getSquadSettings(ownerPlayer).guestsAdventureMode
                            : ExfilCraftConfig.SQUAD_GUEST_ADVENTURE_DEFAULT.get();
                    if (adventure) desired = GameType.ADVENTURE;
                }
            }
        }
        // Switch only on a real change, so a player already in the desired mode is left alone.
        if (player.gameMode.getGameModeForPlayer() != desired) player.setGameMode(desired);
    }

    /** The home owner's {@link PlayerHomeData}: this player's attachment when they
     *  ARE the owner, else the online owner's, else {@code null}. */
    private static PlayerHomeData ownerData(MinecraftServer server, ServerPlayer player, UUID homeUuid) {
        // The owner's data can only be read from an online player. An offline owner yields null.
        if (homeUuid.equals(player.getUUID())) return ModAttachments.get(player);
        ServerPlayer owner = server.getPlayerList().getPlayer(homeUuid);
        return owner == null ? null : ModAttachments.get(owner);
    }
}
