package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.entity.mini.MiniCatalog;

import net.minecraft.client.renderer.entity.state.CreeperRenderState;
import net.minecraft.client.renderer.entity.state.HoglinRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.entity.state.PiglinRenderState;
import net.minecraft.client.renderer.entity.state.ShulkerRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * Builds the live vanilla mob that stands in for a mini on display, and
 * adjusts its extracted render state so it shows an idle form.
 */
final class MiniStandIn {

    private MiniStandIn() {}

    /** The live entity for this mini, or null if its source isn't a living entity. */
    static @Nullable LivingEntity create(MiniCatalog.Entry row, Level level) {
        // A type whose create fails returns null here, and the instanceof check below turns that
        // into a null result.
        EntityType<?> type = row.source().get();
        Entity made = type.create(level, EntitySpawnReason.LOAD);
        // Returns null both when nothing was made and when the made entity is not living.
        if (!(made instanceof LivingEntity entity)) return null;
        entity.setId(-1); // never collides with a real entity id
        // display stand-ins shouldn't convert into zombies outside the Nether
        if (entity instanceof AbstractPiglin piglin) piglin.setImmuneToZombification(true);
        if (entity instanceof Hoglin hoglin) hoglin.setImmuneToZombification(true);
        if (entity instanceof Creeper creeper) creeper.setSwellDir(-1); // stay un-ignited
        // The row's own dress hook runs last, so it can override any of the defaults set above.
        if (row.dress() != null) row.dress().accept(entity);
        return entity;
    }

    /**
     * Static props for the preview: force the relevant render state fields
     * so the preview shows the idle form. (Animated displays use
     * {@link #dressStateAnimated} instead.)
     */
    static void dressState(LivingEntityRenderState state) {
        if (state instanceof ShulkerRenderState shulker) {
            shulker.peekAmount = 0.3F; // comfortably ajar, a fixed fraction of the 0..1 range
        } else if (state instanceof PiglinRenderState piglin) {
            piglin.isConverting = false; // no zombification shaking
        } else if (state instanceof HoglinRenderState hoglin) {
            hoglin.isConverting = false;
        } else if (state instanceof CreeperRenderState creeper) {
            // not swelling and not charged
            creeper.swelling = 0.0F;
            creeper.isPowered = false;
        }
    }

    /** Shulker cycle and held-open timings, in ticks, for the peek. */
    private static final float SHULKER_CYCLE = 140F * 2F;
    /**
     * SHULKER_CYCLE is 280 ticks. Phase 140 ± 20 gives a peek of 0; beyond ± 35 it is 1; the 15
     * ticks between ease from one to the other.
     */
    private static final float SHULKER_HOLD = 20F;
    private static final float SHULKER_RAMP = 15F;

    /**
     * Like {@link #dressState}, but a shulker opens and closes over time. The
     * time is the state's ageInTicks offset by a per-instance seed (floorMod
     * keeps the offset non-negative and bounded).
     */
    static void dressStateAnimated(LivingEntityRenderState state, int seed) {
        if (state instanceof ShulkerRenderState shulker) {
            // Shulker peek: a fraction of the 0..1 open range.
            float phase = Math.floorMod(seed * 131, (int) SHULKER_CYCLE)
                + state.ageInTicks % SHULKER_CYCLE;
            // The sum can reach 559, so it is wrapped into one cycle again before measuring
            // distance from the midpoint (140).
            float distFromOpen = Math.abs(phase % SHULKER_CYCLE - SHULKER_CYCLE / 2F);
            float open = Mth.clamp((distFromOpen - SHULKER_HOLD) / SHULKER_RAMP, 0F, 1F);
            // A cosine ease from the 0..1 ramp to the peek amount: open 0 gives 0, open 0.5 gives
            // 0.5, open 1 gives 1.
            shulker.peekAmount = 0.5F - 0.5F * Mth.cos((float) Math.PI * open);
        } else {
            // Other mobs get the static props; their own ageInTicks-driven
            // animations keep running.
            dressState(state);
        }
    }
}
