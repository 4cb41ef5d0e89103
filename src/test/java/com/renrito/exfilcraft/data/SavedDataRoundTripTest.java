/*
 * Checks that 15 SavedData stores survive their own codec on the shared server. typeOf reads each
 * store's static TYPE field. roundTrip encodes the live store with a codec built from that type
 * and a SavedData.Context, decodes the result, and compares. The test first fills several stores
 * through their methods and through friend commands, then checks that those stores encode
 * differently from a freshly made empty one, so a round trip of empty data cannot pass unnoticed.
 */
package com.renrito.exfilcraft.data;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.serialization.Codec;
import com.renrito.exfilcraft.dimension.HomeDimensionRegistry;
import com.renrito.exfilcraft.dimension.HomeOriginRegistry;
import com.renrito.exfilcraft.dimension.LobbyBuildData;
import com.renrito.exfilcraft.dimension.LobbySpawnData;
import com.renrito.exfilcraft.dimension.PlotModeRegistry;
import com.renrito.exfilcraft.dimension.RaidSeedRegistry;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModDimensions;
import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import org.junit.jupiter.api.Test;

/** The saved data of the homes, the lobby, the atlas, friends, squads and residents survives its own codec. */
class SavedDataRoundTripTest {
    private final Host host = Host.shared();
    private final MinecraftServer server = host.server();

    /**
     * getDeclaredField also finds a private TYPE field, which setAccessible opens. get(null) reads
     * it as a static field. A class without TYPE throws NoSuchFieldException.
     */
    @SuppressWarnings("unchecked")
    private static <T extends SavedData> SavedDataType<T> typeOf(Class<T> owner) throws Exception {
        Field f = owner.getDeclaredField("TYPE");
        f.setAccessible(true);
        return (SavedDataType<T>) f.get(null);
    }

    @Test
    void everySavedDataReadsBackWhatItWrote() throws Exception {
        ServerPlayer owner = host.login("savedDataOwner", false);
        ServerPlayer friend = host.login("savedDataFriend", false);
        UUID id = owner.getUUID();
        // A few entries in the stores that a login alone does not fill.
        ExplorationAtlasData.get(server).lockIn(id, new long[] {ChunkPos.asLong(1, 2)}, new int[] {0xFF336699});
        ResidentLedger.get(server).record(id, UUID.randomUUID(), 0, new BlockPos(3, 64, -7));
        PlotModeRegistry.get(server).mirror(id, com.renrito.exfilcraft.registry.ModAttachments.get(owner));
        PlotModeRegistry.get(server).setHostileHome(id, true);
        RaidSeedRegistry.get(server).bumpSalt("end");
        // Each friend command must return 1, and the pair leaves a friendship for FriendData to
        // write.
        assertEquals(1, host.run(owner, "exfilcraft friend add savedDataFriend"));
        assertEquals(1, host.run(friend, "exfilcraft friend accept savedDataOwner"));
        // LobbySpawnData is read from the lobby level. Every other store is read from the
        // overworld.
        ServerLevel lobby = server.getLevel(ModDimensions.lobbyLevelKey());
        FertilizedCropData.get(server.overworld()).add(new BlockPos(4, 65, 4));

        // RegistryOps over NBT lets codecs that refer to registry entries encode.
        var ops = RegistryOps.create(NbtOps.INSTANCE, server.registryAccess());
        List<Class<? extends SavedData>> stores = List.of(ExplorationAtlasData.class, FertilizedCropData.class, FriendData.class,
                PendingRespawns.class, RescueStatusData.class, ResidentLedger.class, ResidentObituaries.class,
                ResidentRequestLedger.class, SquadData.class, HomeDimensionRegistry.class, HomeOriginRegistry.class,
                PlotModeRegistry.class, RaidSeedRegistry.class, LobbyBuildData.class, LobbySpawnData.class);
        for (Class<? extends SavedData> store : stores) {
            roundTrip(store, store == LobbySpawnData.class ? lobby : server.overworld(), ops);
        }
        // The filled stores wrote more than an empty store does.
        for (Class<? extends SavedData> filled : List.of(ExplorationAtlasData.class, FriendData.class, ResidentLedger.class,
                PlotModeRegistry.class, RaidSeedRegistry.class, HomeOriginRegistry.class, FertilizedCropData.class)) {
            // Compares the live encoding with an empty store's encoding. Equal tags would mean the
            // entries added above were not written.
            assertNotEquals(encoded(filled, ops, false), encoded(filled, ops, true), filled.getSimpleName());
        }
    }

    /**
     * computeIfAbsent returns the level's live store and creates it if it is absent. The store is
     * encoded, parsed back, and encoded again, and the two tags are compared, so the check depends
     * only on the codec.
     */
    private <T extends SavedData> void roundTrip(Class<T> store, ServerLevel level, RegistryOps<Tag> ops) throws Exception {
        SavedDataType<T> type = typeOf(store);
        T live = level.getDataStorage().computeIfAbsent(type);
        Codec<T> codec = type.codec().apply(new SavedData.Context(level, level.getSeed()));
        Tag written = codec.encodeStart(ops, live).getOrThrow();
        T read = codec.parse(ops, written).getOrThrow();
        // A chart is a hash map whose order follows its capacity, so the atlas compares what it holds.
        if (live instanceof ExplorationAtlasData atlas) {
            assertEquals(atlas.snapshotAll(), ((ExplorationAtlasData) read).snapshotAll(), "ExplorationAtlasData reads back what it wrote");
            return;
        }
        assertEquals(written, codec.encodeStart(ops, read).getOrThrow(), store.getSimpleName() + " reads back what it wrote");
    }

    /** The live store's encoding, or that of a freshly made empty one. */
    private <T extends SavedData> Tag encoded(Class<T> store, RegistryOps<Tag> ops, boolean empty) throws Exception {
        SavedDataType<T> type = typeOf(store);
        SavedData.Context context = new SavedData.Context(server.overworld(), server.overworld().getSeed());
        // The store is always taken from the overworld, which is why the lobby's LobbySpawnData is
        // left out of the filled list.
        T data = empty ? type.constructor().apply(context) : server.overworld().getDataStorage().computeIfAbsent(type);
        return type.codec().apply(context).encodeStart(ops, data).getOrThrow();
    }
}
