/*
 * Keeps one optional block position and a yaw angle per server level in the game's saved-data
 * storage. get loads or creates the instance; store replaces both values and marks them for
 * saving. Until store runs, captured is false and yaw is 0.
 */
package com.renrito.exfilcraft.dimension;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * The lobby's return point and facing, stored in the given level's saved-data.
 */
public final class LobbySpawnData extends SavedData {

    /**
     * Becomes the saved-data identifier in the default namespace, so changing it leaves earlier
     * saved values unread.
     */
    private static final String ID = "exfilcraft_lobby_spawn";

    // The spawn is nullable, so it is written as an optional field.
    private static final Codec<LobbySpawnData> CODEC = RecordCodecBuilder.create(inst -> inst.group(
        BlockPos.CODEC.optionalFieldOf("spawn").forGetter(d -> Optional.ofNullable(d.spawn)),
        Codec.FLOAT   .optionalFieldOf("yaw"  , 0f).forGetter(d -> d.yaw)
    ).apply(inst, (sp, y) -> new LobbySpawnData(sp.orElse(null), y)));

    private static final SavedDataType<LobbySpawnData> TYPE = new SavedDataType<>(
        Identifier.withDefaultNamespace(ID), LobbySpawnData::new, CODEC,
        DataFixTypes.LEVEL);

    private BlockPos spawn;
    private float yaw;

    /**
     * TYPE uses this as the factory when the level has no stored data yet.
     */
    public LobbySpawnData() {
        this(null, 0f);
    }

    private LobbySpawnData(BlockPos spawn, float yaw) {
        this.spawn = spawn;
        this.yaw = yaw;
    }

    public static LobbySpawnData get(ServerLevel lobby) {
        return lobby.getDataStorage().computeIfAbsent(TYPE);
    }

    public boolean captured() {
        return spawn != null;
    }

    /**
     * Null while captured() is false.
     */
    public BlockPos spawn() {
        return spawn;
    }

    public float yaw() {
        return yaw;
    }

    public void store(BlockPos spawn, float yaw) {
        this.spawn = spawn;
        this.yaw   = yaw;
        // Without this, the new values stay in memory and are not written on the next save.
        this.setDirty();
    }
}
