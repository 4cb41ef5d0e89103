package com.renrito.exfilcraft.schematic.roll;

import java.util.HashMap;
import java.util.Map;
import java.util.function.ToDoubleBiFunction;

import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.MoonPhase;
import net.minecraft.world.level.dimension.DimensionType;

/**
 * Registry of trait scales: each scale id names a function of the level and
 * the holder that yields a 0..1 factor.
 */
public final class TraitScales {

    private TraitScales() {}

    /** scale id → factor function over the level and the holder. */
    private static final Map<String, ToDoubleBiFunction<Level, LivingEntity>> BY_ID = new HashMap<>();

    /** Blocks below y=0 per depth step. */
    private static final int DEPTH_STEP = 8;
    /** Depth step at which the depth factor reaches 1.0. */
    private static final int DEPTH_STEPS = 6;
    /** Depth factor at or above y=0. */
    private static final double DEPTH_FLOOR = 0.25;

    /** Registers a scale; {@code fn} should return a value in 0..1. */
    public static void register(String id, ToDoubleBiFunction<Level, LivingEntity> fn) {
        // Registering an id again replaces the earlier function.
        BY_ID.put(id, fn);
    }

    /** Factor of scale {@code id}, clamped to 0..1; 1.0 when {@code id} is
     *  null, empty or unknown. */
    public static double factor(String id, Level level, LivingEntity holder) {
        if (id == null || id.isEmpty()) return 1.0;
        ToDoubleBiFunction<Level, LivingEntity> fn = BY_ID.get(id);
        // The result is clamped here, so a function that returns out of range still yields 0..1.
        return fn == null ? 1.0 : Math.clamp(fn.applyAsDouble(level, holder), 0.0, 1.0);
    }

    /** Registers the built-in scales: moon brightness at the holder's
     *  position, and depth below y=0 in steps from the floor up to 1.0. */
    public static void bootstrap() {
        register("moon_phase", (level, holder) -> {
            MoonPhase phase = level.environmentAttributes()
                    .getValue(EnvironmentAttributes.MOON_PHASE, holder.position(), null);
            // The phase is read at the holder's position through the level's environment
            // attributes.
            return DimensionType.MOON_BRIGHTNESS_PER_PHASE[phase.index()];
        });
        register("depth", (level, holder) -> {
            // Example: y = -20.5 gives a depth of 20. At or above y=0 the depth is 0 or negative,
            // and the clamp below turns that into step 0.
            int depth = (int) Math.floor(-holder.getY());
            int step = Math.clamp(depth / DEPTH_STEP, 0, DEPTH_STEPS);
            // Example: depth 20 → step 2 → 0.25 + 0.75·2/6 = 0.5. Depth 48 and beyond reaches step
            // 6, which gives 1.0.
            return DEPTH_FLOOR + (1.0 - DEPTH_FLOOR) * step / DEPTH_STEPS;
        });
    }
}
