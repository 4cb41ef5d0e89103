/*
 * Keeps one shared record of both rescue events in the overworld's saved-data storage, fetched
 * through get, so every caller works on the same instance. The Repairsmith runs from available
 * (empty holder) to at base via setRepairsmithAtBase, then counts down two Overworld windows
 * through onOverworldWindowEnd before setRepairsmithAvailable resets it. The merchant runs from
 * idle (empty job) to captured (job set, no rescuer) to rescued (rescuer set), and
 * clearMerchantEvent returns it to idle. Every setter calls setDirty so the storage writes the
 * change. UUIDs are stored as strings and read back through parse.
 */
package com.renrito.exfilcraft.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Server-persistent state for the two rescue events, the Repairsmith and the
 * captured merchant. Each event is global; an empty UUID string means nobody
 * holds it.
 */
public final class RescueStatusData extends SavedData {

    /**
     * Used as the saved-data identifier in the default namespace, so it names the stored file and
     * must stay the same for old saves to load.
     */
    private static final String ID = "exfilcraft_rescue_status";

    /**
     * Every field is optional and its default matches the no-arg constructor, so a save missing
     * any key still loads, in the idle or available state for that event. The order of these
     * twelve fields must match the private constructor's parameters; repairsmithWindowsLeft is
     * last in both.
     */
    private static final Codec<RescueStatusData> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.STRING.optionalFieldOf("repairsmithHolder", "").forGetter(d -> d.repairsmithHolder),
            Codec.LONG.optionalFieldOf("repairsmithArrival", 0L).forGetter(d -> d.repairsmithArrival),
            Codec.BOOL.optionalFieldOf("repairsmithRewardClaimed", false).forGetter(d -> d.repairsmithRewardClaimed),
            Codec.STRING.optionalFieldOf("merchantJob", "").forGetter(d -> d.merchantJob),
            Codec.INT.optionalFieldOf("merchantX", 0).forGetter(d -> d.merchantX),
            Codec.INT.optionalFieldOf("merchantY", 0).forGetter(d -> d.merchantY),
            Codec.INT.optionalFieldOf("merchantZ", 0).forGetter(d -> d.merchantZ),
            Codec.FLOAT.optionalFieldOf("merchantYaw", 0.0F).forGetter(d -> d.merchantYaw),
            Codec.STRING.optionalFieldOf("merchantRescuer", "").forGetter(d -> d.merchantRescuer),
            Codec.BOOL.optionalFieldOf("merchantRewardClaimed", false).forGetter(d -> d.merchantRewardClaimed),
            Codec.LONG.optionalFieldOf("merchantDiscountArrival", 0L).forGetter(d -> d.merchantDiscountArrival),
            Codec.INT.optionalFieldOf("repairsmithWindowsLeft", 0).forGetter(d -> d.repairsmithWindowsLeft)
            ).apply(inst, RescueStatusData::new));

    /**
     * When nothing is stored yet, the no-arg constructor supplies the fresh state; CODEC handles
     * reading and writing.
     */
    private static final SavedDataType<RescueStatusData> TYPE = new SavedDataType<>(
            Identifier.withDefaultNamespace(ID), RescueStatusData::new, CODEC, DataFixTypes.LEVEL);

    /**
     * The holder's UUID as a string; the empty string means the Repairsmith is available.
     */
    private String repairsmithHolder;
    /** Game time the holder arrived at base; 0 while available. */
    private long repairsmithArrival;
    /** True once the Repairsmith reward has been claimed. */
    private boolean repairsmithRewardClaimed;
    /** 2 on arrival; each ended Overworld window decrements it. */
    private int repairsmithWindowsLeft;

    /**
     * The empty string means no merchant event; the three state checks below depend only on this
     * and merchantRescuer.
     */
    private String merchantJob;
    /**
     * Position and yaw given at capture; all zero when no event is in play.
     */
    private int merchantX, merchantY, merchantZ;
    private float merchantYaw;
    /**
     * The rescuer's UUID as a string; empty while the merchant is still captured.
     */
    private String merchantRescuer;
    private boolean merchantRewardClaimed;
    /** Game time the merchant was rescued; 0 while captured. */
    private long merchantDiscountArrival;

    /**
     * Same values as the codec defaults, so a fresh instance equals one loaded from an empty save.
     */
    public RescueStatusData() {
        this("", 0L, false, "", 0, 0, 0, 0.0F, "", false, 0L, 0);
    }

    /**
     * The parameter order follows the codec's field order, not the field declarations.
     */
    private RescueStatusData(String rsHolder, long rsArrival, boolean rsReward,
                             String mJob, int mx, int my, int mz, float myaw,
                             String mRescuer, boolean mReward, long mDisc,
                             int rsWindows) {
        this.repairsmithHolder = rsHolder;
        this.repairsmithArrival = rsArrival;
        this.repairsmithRewardClaimed = rsReward;
        this.merchantJob = mJob;
        this.merchantX = mx;
        this.merchantY = my;
        this.merchantZ = mz;
        this.merchantYaw = myaw;
        this.merchantRescuer = mRescuer;
        this.merchantRewardClaimed = mReward;
        this.merchantDiscountArrival = mDisc;
        this.repairsmithWindowsLeft = rsWindows;
    }

    /**
     * Always uses the overworld's storage, so callers in any dimension share one instance; the
     * first call creates it.
     */
    public static RescueStatusData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    // ---- Repairsmith ----------------------------------------------------

    public boolean isRepairsmithAvailable() {
        // Depends only on the holder string; arrival time and window count are not checked.
        return repairsmithHolder.isEmpty();
    }

    public UUID repairsmithHolder() {
        // Null when available or when the stored string is not a valid UUID.
        return parse(repairsmithHolder);
    }

    public long repairsmithArrival() {
        return repairsmithArrival;
    }

    public boolean repairsmithRewardClaimed() {
        return repairsmithRewardClaimed;
    }

    public int repairsmithWindowsLeft() {
        return repairsmithWindowsLeft;
    }

    /**
     * Claiming resets the reward flag and restarts the window count, so an earlier holder's
     * progress never carries over.
     */
    public void setRepairsmithAtBase(UUID holder, long gameTime) {
        this.repairsmithHolder = holder.toString();
        this.repairsmithArrival = gameTime;
        this.repairsmithRewardClaimed = false;
        this.repairsmithWindowsLeft = 2;
        setDirty();
    }

    /**
     * Clears every Repairsmith field back to its codec default.
     */
    public void setRepairsmithAvailable() {
        this.repairsmithHolder = "";
        this.repairsmithArrival = 0L;
        this.repairsmithRewardClaimed = false;
        this.repairsmithWindowsLeft = 0;
        setDirty();
    }

    /** An Overworld check-in window came due. Returns true when this call used up the last one. */
    public boolean onOverworldWindowEnd() {
        // With no holder, nothing is counted and the state is not marked dirty.
        if (repairsmithHolder.isEmpty()) return false;
        // Example: after arrival the count is 2; the first call makes it 1 and returns false, the
        // second makes it 0 and returns true, and any later call skips this branch and returns
        // false. So true comes back once per arrival.
        if (repairsmithWindowsLeft > 0) {
            repairsmithWindowsLeft--;
            setDirty();
            return repairsmithWindowsLeft <= 0;
        }
        return false;
    }

    public void setRepairsmithRewardClaimed(boolean claimed) {
        this.repairsmithRewardClaimed = claimed;
        setDirty();
    }

    // ---- merchant -------------------------------------------------------

    /** No merchant event in play. */
    public boolean merchantEventIdle() {
        return merchantJob.isEmpty();
    }

    /** An event has been pulled but the merchant isn't rescued yet. */
    public boolean merchantCaptured() {
        // Both strings must be checked: a rescuer with no job still counts as idle, not rescued.
        return !merchantJob.isEmpty() && merchantRescuer.isEmpty();
    }

    /** An event is in play and the merchant has been rescued. */
    public boolean merchantRescued() {
        return !merchantJob.isEmpty() && !merchantRescuer.isEmpty();
    }

    public String merchantJob() {
        return merchantJob;
    }

    public int merchantX() {
        return merchantX;
    }

    public int merchantY() {
        return merchantY;
    }

    public int merchantZ() {
        return merchantZ;
    }

    public float merchantYaw() {
        return merchantYaw;
    }

    public UUID merchantRescuer() {
        return parse(merchantRescuer);
    }

    public boolean merchantRewardClaimed() {
        return merchantRewardClaimed;
    }

    public long merchantDiscountArrival() {
        return merchantDiscountArrival;
    }

    /**
     * Clearing the rescuer makes merchantCaptured true, as long as job is non-empty; an empty job
     * leaves the event idle.
     */
    public void setMerchantCaptured(String job, int x, int y, int z, float yaw) {
        this.merchantJob = job;
        this.merchantX = x;
        this.merchantY = y;
        this.merchantZ = z;
        this.merchantYaw = yaw;
        this.merchantRescuer = "";
        this.merchantRewardClaimed = false;
        this.merchantDiscountArrival = 0L;
        setDirty();
    }

    /**
     * The job is not checked, so merchantRescued is true only if a capture set a non-empty job
     * first.
     */
    public void setMerchantRescued(UUID rescuer, long gameTime) {
        this.merchantRescuer = rescuer.toString();
        this.merchantRewardClaimed = false;
        this.merchantDiscountArrival = gameTime;
        setDirty();
    }

    public void setMerchantRewardClaimed(boolean claimed) {
        this.merchantRewardClaimed = claimed;
        setDirty();
    }

    /**
     * Restores the defaults, so merchantEventIdle becomes true.
     */
    public void clearMerchantEvent() {
        this.merchantJob = "";
        this.merchantX = 0;
        this.merchantY = 0;
        this.merchantZ = 0;
        this.merchantYaw = 0.0F;
        this.merchantRescuer = "";
        this.merchantRewardClaimed = false;
        this.merchantDiscountArrival = 0L;
        setDirty();
    }

    private static UUID parse(String s) {
        // Covers the empty string that marks "nobody".
        if (s == null || s.isEmpty()) return null;
        try {
            return UUID.fromString(s);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
