// Stand-in for Minecraft's record ServerboundChatPacket: a chat line the client sends (its signing is not kept).
package net.minecraft.network.protocol.game;

public record ServerboundChatPacket(String message) {
}
