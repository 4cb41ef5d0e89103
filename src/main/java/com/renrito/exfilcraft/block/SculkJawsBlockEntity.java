package com.renrito.exfilcraft.block;

import com.renrito.exfilcraft.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The state of a bite in progress: how many struggles are left and when the last one counted, so
 * that struggles are only counted at a limited rate.
 */
public class SculkJawsBlockEntity extends BlockEntity {
    /** Struggles left until the victim gets free. */
    private int struggles;
    /**
     * The game time of the last counted struggle, or of the snap if none has counted yet.
     */
    private long lastStruggle;
    /** Game time from which the jaws may snap again. */
    private long rearmAt;
    /** When the jaws shut. */
    private long snappedAt;
    /** When something was last in the mouth. */
    private long heldAt;

    public SculkJawsBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SCULK_JAWS.get(), pos, state);
    }

    public boolean mayArm(long gameTime) {
        // rearmAt starts at 0, so a new trap may snap at once.
        return gameTime >= this.rearmAt;
    }

    /** The jaws have shut around something. */
    public void onSnap(long gameTime, int strugglesToEscape) {
        this.struggles = strugglesToEscape;
        this.lastStruggle = gameTime;
        this.snappedAt = gameTime;
        this.heldAt = gameTime;
        this.setChanged();
    }

    public void hold(long gameTime) {
        this.heldAt = gameTime;
    }

    public long emptyFor(long gameTime) {
        // This is 0 while something stands in the mouth every tick.
        return gameTime - this.heldAt;
    }

    /** How long the jaws have been shut. */
    public long shutFor(long gameTime) {
        return gameTime - this.snappedAt;
    }

    /**
     * Try a struggle.
     *
     * @return {@code true} if this one counted, {@code false} if it came too soon after the last
     */
    public boolean struggle(long gameTime, int interval) {
        // With interval 10 and a last struggle at 100, tick 109 is refused and tick 110 counts.
        if (gameTime - this.lastStruggle < interval) {
            return false;
        }
        this.lastStruggle = gameTime;
        // The count never goes below zero, so spent() stays true through extra struggles.
        if (this.struggles > 0) {
            this.struggles--;
        }
        this.setChanged();
        return true;
    }

    public boolean spent() {
        return this.struggles <= 0;
    }

    public void onRelease(long rearmAt) {
        // Zeroing the count keeps spent() true until the next snap refills it.
        this.struggles = 0;
        this.rearmAt = rearmAt;
        this.setChanged();
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        out.putInt("struggles", this.struggles);
        out.putLong("last_struggle", this.lastStruggle);
        out.putLong("rearm_at", this.rearmAt);
        out.putLong("snapped_at", this.snappedAt);
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // A missing key reads as 0, so a trap loaded without data may snap at once.
        this.struggles = in.getIntOr("struggles", 0);
        this.lastStruggle = in.getLongOr("last_struggle", 0L);
        this.rearmAt = in.getLongOr("rearm_at", 0L);
        this.snappedAt = in.getLongOr("snapped_at", 0L);
    }
}
