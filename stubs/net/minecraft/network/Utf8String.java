// Stand-in for Minecraft's class Utf8String: length-prefixed UTF-8 strings.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;

public final class Utf8String {
    private Utf8String() {
    }

    /**
     * Unlike Minecraft, this stub never checks the decoded string against maxLength, and it throws
     * IllegalArgumentException rather than DecoderException.
     */
    public static String read(ByteBuf buf, int maxLength) {
        int len = VarInt.read(buf);
        if (len < 0 || len > maxLength * 3) throw new IllegalArgumentException("String too long: " + len);
        byte[] bytes = new byte[len];
        buf.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static void write(ByteBuf buf, CharSequence s, int maxLength) {
        if (s.length() > maxLength) throw new IllegalArgumentException("String too long: " + s.length() + " > " + maxLength);
        byte[] bytes = s.toString().getBytes(StandardCharsets.UTF_8);
        VarInt.write(buf, bytes.length);
        buf.writeBytes(bytes);
    }
}
