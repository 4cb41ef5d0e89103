/*
 * Stores three boolean flags as saved data on the overworld, so they persist across server
 * restarts. get returns the stored instance, creating a fresh all-false one when none exists. Each
 * setter marks the data dirty only when the value actually changes, so writing the current value
 * does not queue a save.
 */
package com.renrito.exfilcraft.raid;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class DeepDarkState extends SavedData {

    private static final String ID = "exfilcraft_deepdark_state";

    /**
     * Each key is optional with a default of false, so a save missing any flag still loads, with
     * that flag cleared.
     */
    private static final Codec<DeepDarkState> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.BOOL.optionalFieldOf("earnedOpen", false).forGetter(s -> s.earnedOpen),
            Codec.BOOL.optionalFieldOf("restartQueued", false).forGetter(s -> s.restartQueued),
            Codec.BOOL.optionalFieldOf("pendingOpen", false).forGetter(s -> s.pendingOpen)
    ).apply(i, DeepDarkState::new));

    private static final SavedDataType<DeepDarkState> TYPE = new SavedDataType<>(
            Identifier.withDefaultNamespace(ID),
            DeepDarkState::new,
            CODEC,
            DataFixTypes.LEVEL
    );

    public static DeepDarkState get(MinecraftServer server) {
        // Always reads the overworld's storage, so every dimension shares this one instance.
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    private boolean earnedOpen;
    private boolean restartQueued;
    private boolean pendingOpen;

    public DeepDarkState() { this.earnedOpen = false; this.restartQueued = false; this.pendingOpen = false; }

    private DeepDarkState(boolean earnedOpen, boolean restartQueued, boolean pendingOpen) {
        this.earnedOpen = earnedOpen;
        this.restartQueued = restartQueued;
        this.pendingOpen = pendingOpen;
    }

    public boolean earnedOpen() { return earnedOpen; }

    public boolean restartQueued() { return restartQueued; }

    public boolean pendingOpen() { return pendingOpen; }

    public void setEarnedOpen(boolean v) {
        // setDirty is called only when the value changes, which is what gets the new value written
        // to disk.
        if (earnedOpen != v) { earnedOpen = v; setDirty(); }
    }

    public void setRestartQueued(boolean v) {
        if (restartQueued != v) { restartQueued = v; setDirty(); }
    }

    public void setPendingOpen(boolean v) {
        if (pendingOpen != v) { pendingOpen = v; setDirty(); }
    }

}
