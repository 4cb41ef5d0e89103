// Stand-in for Minecraft's class ClientLevel: the level as the client sees it, with its players.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level implements BlockAndTintGetter {
    private final List<AbstractClientPlayer> players = new ArrayList<>();

    public ClientLevel(ResourceKey<Level> dimension, RandomSource random) {
        super(dimension, true, random);
    }

    public void addPlayer(AbstractClientPlayer player) {
        players.add(player);
        addFreshEntity(player);
    }

    @Override
    public List<AbstractClientPlayer> players() {
        // A player the connection took out (out of range, logged out) is no longer among them.
        players.removeIf(AbstractClientPlayer::isRemoved);
        return players;
    }

    // The registries the client holds are the ones the running server synced to it.
    @Override
    public net.minecraft.core.RegistryAccess registryAccess() {
        net.minecraft.server.MinecraftServer server = net.neoforged.neoforge.server.ServerLifecycleHooks.getCurrentServer();
        return server == null ? null : server.registryAccess();
    }

    // Where the client set nothing itself it holds the blocks of the server's level of its dimension, as the chunks
    // and block updates the connection sends would give it.
    @Override
    protected net.minecraft.world.level.block.state.BlockState unsetState(net.minecraft.core.BlockPos pos) {
        net.minecraft.server.MinecraftServer server =
                net.neoforged.neoforge.server.ServerLifecycleHooks.getCurrentServer();
        net.minecraft.server.level.ServerLevel level = server == null ? null : server.getLevel(dimension());
        return level == null ? super.unsetState(pos) : level.getBlockState(pos);
    }

    private final java.util.Map<net.minecraft.core.BlockPos, net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome>> biomes =
            new java.util.HashMap<>();

    /** Sets the biome the client holds at a position (as a received chunk would). */
    public void setBiome(net.minecraft.core.BlockPos pos, net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> biome) {
        biomes.put(pos.immutable(), biome);
    }

    // The biome received for the position, else the one the server level of this dimension reports, else plains.
    @Override
    public net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> getBiome(net.minecraft.core.BlockPos pos) {
        net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> held = biomes.get(pos);
        if (held != null) return held;
        net.minecraft.server.MinecraftServer server = net.neoforged.neoforge.server.ServerLifecycleHooks.getCurrentServer();
        net.minecraft.server.level.ServerLevel level = server == null ? null : server.getLevel(dimension());
        net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> biome = level == null ? null : level.getBiome(pos);
        if (biome == null && registryAccess() != null) {
            biome = registryAccess().lookupOrThrow(net.minecraft.core.registries.Registries.BIOME)
                    .getOrThrow(net.minecraft.world.level.biome.Biomes.PLAINS);
        }
        return biome;
    }
}
