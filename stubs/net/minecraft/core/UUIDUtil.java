// Stand-in for Minecraft's class UUIDUtil: codecs for UUIDs.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import io.netty.buffer.ByteBuf;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.network.codec.StreamCodec;

public final class UUIDUtil {
    public static final Codec<UUID> STRING_CODEC = Codec.STRING.comapFlatMap(s -> {
        try {
            return DataResult.success(UUID.fromString(s));
        } catch (IllegalArgumentException e) {
            return DataResult.error(() -> "Invalid UUID " + s + ": " + e.getMessage());
        }
    }, UUID::toString);
    // Vanilla stores UUIDs as four ints; the stand-in reads both that and the string form.
    public static final Codec<UUID> CODEC = Codec.withAlternative(
            Codec.INT.listOf().comapFlatMap(l -> l.size() == 4 ? DataResult.success(uuidFromIntArray(l.stream().mapToInt(Integer::intValue).toArray()))
                    : DataResult.error(() -> "Expected 4 ints for a UUID: " + l), u -> {
                        List<Integer> out = new ArrayList<>();
                        for (int v : uuidToIntArray(u)) out.add(v);
                        return out;
                    }), STRING_CODEC);
    public static final Codec<Set<UUID>> CODEC_SET = CODEC.listOf().xmap(LinkedHashSet::new, ArrayList::new);
    public static final Codec<Set<UUID>> CODEC_LINKED_SET = CODEC_SET;
    /**
     * Minecraft's AUTHLIB_CODEC also decodes the 32-digit form without dashes; here only the
     * dashed form that STRING_CODEC reads is accepted.
     */
    public static final Codec<UUID> AUTHLIB_CODEC = STRING_CODEC;
    public static final Codec<UUID> LENIENT_CODEC = CODEC;
    public static final StreamCodec<ByteBuf, UUID> STREAM_CODEC = StreamCodec.of((b, u) -> {
        b.writeLong(u.getMostSignificantBits());
        b.writeLong(u.getLeastSignificantBits());
    }, b -> new UUID(b.readLong(), b.readLong()));

    private UUIDUtil() {
    }

    public static UUID uuidFromIntArray(int[] a) {
        return new UUID((long) a[0] << 32 | (a[1] & 0xFFFFFFFFL), (long) a[2] << 32 | (a[3] & 0xFFFFFFFFL));
    }

    public static int[] uuidToIntArray(UUID u) {
        long m = u.getMostSignificantBits(), l = u.getLeastSignificantBits();
        return new int[] {(int) (m >> 32), (int) m, (int) (l >> 32), (int) l};
    }

    public static UUID createOfflinePlayerUUID(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
}
