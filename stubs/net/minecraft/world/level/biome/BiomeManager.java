// Stand-in for Minecraft's class BiomeManager: biome lookup helpers, here only the seed scrambling.
package net.minecraft.world.level.biome;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BiomeManager {
    private BiomeManager() {
    }

    // First eight bytes of the SHA-256 of the seed.
    public static long obfuscateSeed(long seed) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(ByteBuffer.allocate(8).putLong(seed).array());
            return ByteBuffer.wrap(hash).getLong();
        } catch (NoSuchAlgorithmException e) {
            return seed;
        }
    }
}
