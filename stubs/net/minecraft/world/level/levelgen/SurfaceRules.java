// Stand-in for Minecraft's class SurfaceRules: surface rule builders; conditions that need real terrain data test false.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.function.Function;
import net.minecraft.core.HolderGetter;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.synth.NormalNoise;
import org.jspecify.annotations.Nullable;

public final class SurfaceRules {
    public static final ConditionSource ON_FLOOR = named("on_floor");
    public static final ConditionSource UNDER_FLOOR = named("under_floor");
    public static final ConditionSource DEEP_UNDER_FLOOR = named("deep_under_floor");
    public static final ConditionSource VERY_DEEP_UNDER_FLOOR = named("very_deep_under_floor");
    public static final ConditionSource ON_CEILING = named("on_ceiling");
    public static final ConditionSource UNDER_CEILING = named("under_ceiling");

    private SurfaceRules() {
    }

    /**
     * Every condition built through here tests false at any position; the game's conditions check
     * floor depth, height, water, steepness and so on.
     */
    private static ConditionSource named(String name) {
        return new Named(name);
    }

    public static ConditionSource not(ConditionSource target) {
        return new Not(target);
    }

    @SafeVarargs
    public static ConditionSource isBiome(HolderGetter<Biome> biomes, ResourceKey<Biome>... keys) {
        // Always false here, so biome-specific rules never apply; the game tests the biome at the
        // position.
        return new BiomeCheck(List.of(keys));
    }

    public static ConditionSource noiseCondition2d(ResourceKey<NormalNoise.NoiseParameters> noise, double min) {
        return noiseCondition2d(noise, min, Double.MAX_VALUE);
    }

    public static ConditionSource noiseCondition2d(ResourceKey<NormalNoise.NoiseParameters> noise, double min, double max) {
        // Always false here; the game samples the noise at the column and tests it against min and
        // max.
        return new NoiseThreshold(noise, min, max);
    }

    public static ConditionSource noiseCondition(ResourceKey<NormalNoise.NoiseParameters> noise, double min) {
        return noiseCondition2d(noise, min);
    }

    public static ConditionSource noiseCondition(ResourceKey<NormalNoise.NoiseParameters> noise, double min, double max) {
        return noiseCondition2d(noise, min, max);
    }

    /**
     * This builder and the ones below it ignore their arguments.
     */
    public static ConditionSource yBlockCheck(VerticalAnchor anchor, int surfaceDepthMultiplier) {
        return named("y_above");
    }

    public static ConditionSource yStartCheck(VerticalAnchor anchor, int surfaceDepthMultiplier) {
        return named("y_above");
    }

    public static ConditionSource waterBlockCheck(int offset, int surfaceDepthMultiplier) {
        return named("water");
    }

    public static ConditionSource waterStartCheck(int offset, int surfaceDepthMultiplier) {
        return named("water");
    }

    public static ConditionSource verticalGradient(String randomName, VerticalAnchor trueAtAndBelow,
            VerticalAnchor falseAtAndAbove) {
        return named("vertical_gradient");
    }

    public static ConditionSource hole() {
        return named("hole");
    }

    public static ConditionSource abovePreliminarySurface() {
        return named("above_preliminary_surface");
    }

    public static ConditionSource steep() {
        return named("steep");
    }

    public static ConditionSource temperature() {
        return named("temperature");
    }

    public static RuleSource ifTrue(ConditionSource condition, RuleSource then) {
        return new TestRule(condition, then);
    }

    public static RuleSource sequence(RuleSource... rules) {
        return new Sequence(List.of(rules));
    }

    public static RuleSource state(BlockState state) {
        return new StateRule(state);
    }

    public interface Condition {
        boolean test();
    }

    public interface SurfaceRule {
        @Nullable
        BlockState tryApply(int x, int y, int z);
    }

    public interface ConditionSource extends Function<Context, Condition> {
        /**
         * Null here; the game returns each source's codec.
         */
        default MapCodec<? extends ConditionSource> codec() {
            return null;
        }
    }

    public interface RuleSource extends Function<Context, SurfaceRule> {
        default MapCodec<? extends RuleSource> codec() {
            return null;
        }
    }

    // The column being surfaced: the chunk and the block position the rules look at.
    public static class Context {
        public final ChunkAccess chunk;
        public int blockX;
        public int blockY;
        public int blockZ;

        public Context(ChunkAccess chunk) {
            this.chunk = chunk;
        }

        public void updateXZ(int x, int z) {
            this.blockX = x;
            this.blockZ = z;
        }

        public void updateY(int y) {
            this.blockY = y;
        }
    }

    // Conditions that depend on terrain data the stand-in does not compute.
    private record Named(String name) implements ConditionSource {
        @Override
        public Condition apply(Context context) {
            return () -> false;
        }
    }

    private record BiomeCheck(List<ResourceKey<Biome>> biomes) implements ConditionSource {
        @Override
        public Condition apply(Context context) {
            return () -> false;
        }
    }

    private record NoiseThreshold(ResourceKey<NormalNoise.NoiseParameters> noise, double min, double max)
            implements ConditionSource {
        @Override
        public Condition apply(Context context) {
            return () -> false;
        }
    }

    private record Not(ConditionSource target) implements ConditionSource {
        @Override
        public Condition apply(Context context) {
            Condition inner = target.apply(context);
            return () -> !inner.test();
        }
    }

    private record TestRule(ConditionSource condition, RuleSource then) implements RuleSource {
        @Override
        public SurfaceRule apply(Context context) {
            Condition test = condition.apply(context);
            SurfaceRule rule = then.apply(context);
            return (x, y, z) -> test.test() ? rule.tryApply(x, y, z) : null;
        }
    }

    private record Sequence(List<RuleSource> rules) implements RuleSource {
        @Override
        public SurfaceRule apply(Context context) {
            List<SurfaceRule> applied = rules.stream().map(r -> r.apply(context)).toList();
            return (x, y, z) -> {
                for (SurfaceRule rule : applied) {
                    BlockState state = rule.tryApply(x, y, z);
                    if (state != null) return state;
                }
                return null;
            };
        }
    }

    private record StateRule(BlockState state) implements RuleSource {
        @Override
        public SurfaceRule apply(Context context) {
            return (x, y, z) -> state;
        }
    }
}
