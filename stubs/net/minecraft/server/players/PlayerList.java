// Stand-in for Minecraft's class PlayerList: the server's online players, and each player's saved data on disk.
package net.minecraft.server.players;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import org.jetbrains.annotations.Nullable;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private final Map<UUID, ServerPlayer> playersByUUID = new ConcurrentHashMap<>();
    private final Set<UUID> ops = new LinkedHashSet<>();
    private final Map<UUID, ServerStatsCounter> stats = new ConcurrentHashMap<>();
    private final Map<UUID, PlayerAdvancements> advancements = new ConcurrentHashMap<>();
    private int viewDistance = 10;
    private int simulationDistance = 10;
    private int maxPlayers = 20;

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    // Adds a logged-in player: its saved data read back (position, dimension, inventory, attachments ...), then
    // to this list, to its level and to the name cache.
    public void placeNewPlayer(ServerPlayer player) {
        // This stub sends no login packets or join message and posts no PlayerLoggedInEvent,
        // unlike NeoForge's PlayerList.
        CompoundTag saved = readPlayer(player.getUUID());
        if (saved != null) player.load(TagValueInput.create(ProblemReporter.DISCARDING, server.registryAccess(), saved));
        players.add(player);
        playersByUUID.put(player.getUUID(), player);
        server.services().nameToIdCache().add(new NameAndId(player.getGameProfile()));
        if (player.level() instanceof ServerLevel level) level.addNewPlayer(player);
    }

    // A leaving player: the open menu closes (what it holds goes back), then the player's data is saved.
    public void remove(ServerPlayer player) {
        // The entity stays in its level, and its cached stats and advancements stay too;
        // Minecraft's remove clears all three.
        if (player.containerMenu != player.inventoryMenu) player.closeContainer();
        save(player);
        players.remove(player);
        playersByUUID.remove(player.getUUID(), player);
    }

    /**
     * The respawn button's server side: a new player entity at the respawn point (the world spawn without one) takes
     * over from the dead one, PlayerEvent.Clone (a death) carrying it over, then PlayerRespawnEvent once it is in
     * its level.
     */
    public ServerPlayer respawn(ServerPlayer dead, boolean keepInventory, Entity.RemovalReason reason) {
        ServerPlayer.RespawnConfig config = dead.getRespawnConfig();
        LevelData.RespawnData at = config != null ? config.respawnData() : server.getRespawnData();
        ServerLevel level = server.getLevel(at.dimension());
        if (level == null) {
            at = server.getRespawnData();
            level = server.overworld();
        }
        // No respawn packet goes to the client here, unlike Minecraft's respawn.
        dead.level().removePlayerImmediately(dead, reason);
        ServerPlayer fresh = new ServerPlayer(server, level, dead.getGameProfile());
        fresh.connection = dead.connection;
        if (fresh.connection != null) fresh.connection.player = fresh;
        fresh.setId(dead.getId());
        fresh.restoreFrom(dead, keepInventory);
        fresh.snapTo(at.pos().getX() + 0.5, at.pos().getY(), at.pos().getZ() + 0.5, at.yaw(), at.pitch());
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, dead, !keepInventory));
        players.set(players.indexOf(dead), fresh);
        playersByUUID.put(fresh.getUUID(), fresh);
        level.addNewPlayer(fresh);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, false));
        return fresh;
    }

    public void removeAll() {
        // Players are dropped from the lists without being disconnected, unlike Minecraft, which
        // kicks each with a shutdown message.
        players.clear();
        playersByUUID.clear();
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    @Nullable
    public ServerPlayer getPlayer(UUID id) {
        return id == null ? null : playersByUUID.get(id);
    }

    @Nullable
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) {
            if (p.getGameProfile().name().equalsIgnoreCase(name)) return p;
        }
        return null;
    }

    public List<ServerPlayer> getPlayersWithAddress(String address) {
        // Always empty here; Minecraft returns the players connected from that IP address.
        return List.of();
    }

    public int getPlayerCount() {
        return players.size();
    }

    public int getMaxPlayers() {
        return maxPlayers;
    }

    public void setMaxPlayers(int maxPlayers) {
        this.maxPlayers = maxPlayers;
    }

    public String[] getPlayerNamesArray() {
        return players.stream().map(p -> p.getGameProfile().name()).toArray(String[]::new);
    }

    public void broadcastSystemMessage(Component message, boolean overlay) {
        for (ServerPlayer p : players) p.sendSystemMessage(message, overlay);
    }

    public void broadcastSystemMessage(Component message, Function<ServerPlayer, Component> perPlayer, boolean overlay) {
        for (ServerPlayer p : players) {
            Component c = perPlayer.apply(p);
            if (c != null) p.sendSystemMessage(c, overlay);
        }
    }

    // A player's chat line, as its chat type shows it ("<Name> text"), to every player.
    public void broadcastChatMessage(PlayerChatMessage message, ServerPlayer sender, ChatType.Bound type) {
        // The chat type's decoration and the sender are ignored, and every line uses
        // chat.type.text; Minecraft formats by the bound type.
        Component shown = Component.translatableWithFallback("chat.type.text", "<%s> %s", type.name(),
                message.decoratedContent());
        for (ServerPlayer p : players) p.displayClientMessage(shown, false);
    }

    public void broadcastAll(Packet<?> packet) {
        for (ServerPlayer p : players) {
            if (p.connection != null) p.connection.send(packet);
        }
    }

    public void broadcastAll(Packet<?> packet, ResourceKey<Level> dimension) {
        for (ServerPlayer p : players) {
            if (p.connection != null && p.level().dimension().equals(dimension)) p.connection.send(packet);
        }
    }

    public int getViewDistance() {
        return viewDistance;
    }

    public void setViewDistance(int viewDistance) {
        this.viewDistance = viewDistance;
    }

    public int getSimulationDistance() {
        return simulationDistance;
    }

    public void setSimulationDistance(int simulationDistance) {
        this.simulationDistance = simulationDistance;
    }

    /**
     * Empty here; Minecraft registers a listener that sends border changes to that level's
     * players.
     */
    public void addWorldborderListener(ServerLevel level) {
    }

    public boolean isOp(NameAndId who) {
        return ops.contains(who.id());
    }

    public void op(NameAndId who) {
        // Ops live in memory only, not in ops.json, and get level 4 rather than the server's
        // configured op level.
        ops.add(who.id());
        ServerPlayer p = getPlayer(who.id());
        if (p != null) p.setPermissionLevel(4);
    }

    public void deop(NameAndId who) {
        ops.remove(who.id());
        ServerPlayer p = getPlayer(who.id());
        if (p != null) p.setPermissionLevel(0);
    }

    public void saveAll() {
        for (ServerPlayer p : players) save(p);
    }

    // The player's data in the world's playerdata/<uuid>.dat: written at logout and when the server saves, read at login.
    protected void save(ServerPlayer player) {
        // Only the player entity's data is written; Minecraft's save also saves the player's stats
        // and advancements.
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, server.registryAccess());
        player.saveWithoutId(output);
        try {
            NbtIo.writeCompressed(output.buildResult(), playerFile(player.getUUID()));
        } catch (IOException e) {
            throw new UncheckedIOException("Could not save player " + player.getUUID(), e);
        }
    }

    private Path playerFile(UUID id) {
        return server.getWorldPath(LevelResource.PLAYER_DATA_DIR).resolve(id + ".dat");
    }

    @Nullable
    private CompoundTag readPlayer(UUID id) {
        Path file = playerFile(id);
        if (!Files.isRegularFile(file)) return null;
        try {
            return NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read player " + id, e);
        }
    }

    public ServerStatsCounter getPlayerStats(Player player) {
        return stats.computeIfAbsent(player.getUUID(), id -> new ServerStatsCounter());
    }

    public PlayerAdvancements getPlayerAdvancements(ServerPlayer player) {
        return advancements.computeIfAbsent(player.getUUID(), id -> new PlayerAdvancements(server.getAdvancements()));
    }
}
