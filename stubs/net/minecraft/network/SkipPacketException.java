// Stand-in for Minecraft's class SkipPacketException: a packet that failed to encode and is skipped.
package net.minecraft.network;


public class SkipPacketException extends RuntimeException {
    public SkipPacketException(Throwable cause) {
        super(cause);
    }
}
