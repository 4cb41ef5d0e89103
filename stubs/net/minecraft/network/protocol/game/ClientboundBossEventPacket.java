// Stand-in for Minecraft's class ClientboundBossEventPacket: a boss bar shown, changed or hidden on a player's screen.
package net.minecraft.network.protocol.game;

import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.BossEvent;
import org.jspecify.annotations.Nullable;

public final class ClientboundBossEventPacket implements Packet<ClientGamePacketListener> {
    private final UUID id;
    // The bar as it stands when sent; null when it is hidden.
    private final @Nullable Component name;
    private final float progress;
    private final BossEvent.@Nullable BossBarColor color;
    private final BossEvent.@Nullable BossBarOverlay overlay;

    private ClientboundBossEventPacket(UUID id, @Nullable BossEvent event) {
        this.id = id;
        this.name = event == null ? null : event.getName();
        this.progress = event == null ? 0.0F : event.getProgress();
        this.color = event == null ? null : event.getColor();
        this.overlay = event == null ? null : event.getOverlay();
    }

    public static ClientboundBossEventPacket createAddPacket(BossEvent event) {
        return new ClientboundBossEventPacket(event.getId(), event);
    }

    public static ClientboundBossEventPacket createRemovePacket(UUID id) {
        return new ClientboundBossEventPacket(id, null);
    }

    public static ClientboundBossEventPacket createUpdateProgressPacket(BossEvent event) {
        return new ClientboundBossEventPacket(event.getId(), event);
    }

    public static ClientboundBossEventPacket createUpdateNamePacket(BossEvent event) {
        return new ClientboundBossEventPacket(event.getId(), event);
    }

    public UUID getId() {
        return id;
    }

    public boolean isRemove() {
        return name == null;
    }

    public @Nullable Component getName() {
        return name;
    }

    public float getProgress() {
        return progress;
    }

    public BossEvent.@Nullable BossBarColor getColor() {
        return color;
    }

    public BossEvent.@Nullable BossBarOverlay getOverlay() {
        return overlay;
    }

    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleBossUpdate(this);
    }
}
