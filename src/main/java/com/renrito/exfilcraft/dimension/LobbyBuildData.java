package com.renrito.exfilcraft.dimension;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * The built-once record of the lobby settlement.
 *
 * <p>{@link #LAYOUT_VERSION} names what the current generator writes; a saved record with another
 * version, footing or seed is stale.</p>
 *
 * <p>A record with <b>layout = 0</b> has never been built by versioned code and is never stale.</p>
 */
public final class LobbyBuildData extends SavedData {

    private static final String ID = "exfilcraft_lobby_build";

    /** What the current generator writes. */
    public static final int LAYOUT_VERSION = 5;

    /**
     * Missing fields read as the defaults, so a record without "layout" loads as 0 and is never
     * stale.
     */
    private static final Codec<LobbyBuildData> CODEC = RecordCodecBuilder.create(inst -> inst.group(
        Codec.INT .optionalFieldOf("layout" , 0 ).forGetter(d -> d.layout),
        Codec.LONG.optionalFieldOf("seed"   , 0L).forGetter(d -> d.seed),
        Codec.INT .optionalFieldOf("platformY", 64).forGetter(d -> d.platformY),
        Codec.INT .optionalFieldOf("siteX"  , 0 ).forGetter(d -> d.siteX),
        Codec.INT .optionalFieldOf("siteZ"  , 0 ).forGetter(d -> d.siteZ)
    ).apply(inst, LobbyBuildData::new));

    private static final SavedDataType<LobbyBuildData> TYPE = new SavedDataType<>(
        Identifier.withDefaultNamespace(ID), LobbyBuildData::new, CODEC,
        DataFixTypes.LEVEL);

    private int layout;   // 0 = never built by versioned code
    private long seed;
    /** The floor the city stands on. */
    private int platformY;
    /** Where the city stands. */
    private int siteX;
    private int siteZ;

    public LobbyBuildData() {
        // These defaults match the codec defaults, so a fresh record and a decoded empty one are
        // equal.
        this(0, 0L, 64, 0, 0);
    }

    private LobbyBuildData(int layout, long seed, int platformY, int siteX, int siteZ) {
        this.layout    = layout;
        this.seed      = seed;
        this.platformY = platformY;
        this.siteX     = siteX;
        this.siteZ     = siteZ;
    }

    public static LobbyBuildData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    /** True once any layout has been built. */
    public boolean built() {
        // Any layout of 0 or less counts as never built.
        return layout > 0;
    }

    public long seed() {
        return seed;
    }

    public int platformY() {
        return platformY;
    }

    public int siteX() {
        return siteX;
    }

    public int siteZ() {
        return siteZ;
    }

    /** Stale = a city is built, but at another layout version, platform height or seed than now. */
    public boolean stale(long currentSeed, int currentPlatformY) {
        // A record that was never built is never stale, whatever its seed or height.
        if (!built()) return false;
        if (layout != LAYOUT_VERSION) return true;
        if (platformY != currentPlatformY) return true;
        return seed != currentSeed;
    }

    public void clear() {
        this.layout    = 0;
        this.seed      = 0L;
        // Reset to the same defaults as a fresh record.
        this.platformY = 64;
        this.siteX     = 0;
        this.siteZ     = 0;
        // Marked dirty so the reset is written on the next save.
        setDirty();
    }

    /** Records a completed build at the current version, under the given seed and footing. */
    public void store(long seed, int platformY, int siteX, int siteZ) {
        this.layout    = LAYOUT_VERSION;
        this.seed      = seed;
        this.platformY = platformY;
        this.siteX     = siteX;
        this.siteZ     = siteZ;
        setDirty();
    }
}
