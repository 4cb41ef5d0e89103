// Stand-in for Minecraft's class ServerBossEvent: a boss bar shown to a set of players (each sent it, and its changes).
package net.minecraft.server.level;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBossEventPacket;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private boolean visible = true;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(Mth.createInsecureUUID(), name, color, overlay);
    }

    public ServerBossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        super(id, name, color, overlay);
    }

    @Override
    public void setProgress(float progress) {
        float clamped = Mth.clamp(progress, 0.0F, 1.0F);
        if (clamped == this.progress) return;
        super.setProgress(clamped);
        broadcast(ClientboundBossEventPacket.createUpdateProgressPacket(this));
    }

    @Override
    public void setName(Component name) {
        super.setName(name);
        broadcast(ClientboundBossEventPacket.createUpdateNamePacket(this));
    }

    // A player who joins the bar's players is sent it, one who leaves them has it taken off (while it is shown).
    public void addPlayer(ServerPlayer player) {
        if (players.add(player) && visible) send(player, ClientboundBossEventPacket.createAddPacket(this));
    }

    public void removePlayer(ServerPlayer player) {
        if (players.remove(player) && visible) send(player, ClientboundBossEventPacket.createRemovePacket(getId()));
    }

    public void removeAllPlayers() {
        for (ServerPlayer player : Set.copyOf(players)) removePlayer(player);
    }

    private void broadcast(ClientboundBossEventPacket packet) {
        if (visible) players.forEach(player -> send(player, packet));
    }

    private static void send(ServerPlayer player, ClientboundBossEventPacket packet) {
        if (player.connection != null) player.connection.send(packet);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        if (visible == this.visible) return;
        this.visible = visible;
        for (ServerPlayer player : players) {
            send(player, visible ? ClientboundBossEventPacket.createAddPacket(this)
                    : ClientboundBossEventPacket.createRemovePacket(getId()));
        }
    }

    public Collection<ServerPlayer> getPlayers() {
        return Collections.unmodifiableSet(players);
    }
}
