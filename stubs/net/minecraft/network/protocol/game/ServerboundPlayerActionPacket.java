// Stand-in for Minecraft's class ServerboundPlayerActionPacket: what the player does to a block or the held item.
package net.minecraft.network.protocol.game;

public class ServerboundPlayerActionPacket {
    private ServerboundPlayerActionPacket() {
    }

    public enum Action {
        START_DESTROY_BLOCK,
        ABORT_DESTROY_BLOCK,
        STOP_DESTROY_BLOCK
    }
}
