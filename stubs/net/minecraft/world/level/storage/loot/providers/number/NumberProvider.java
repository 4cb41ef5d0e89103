// Stand-in for Minecraft's interface NumberProvider: a number a loot roll draws (a pool's rolls, a stack's count).
package net.minecraft.world.level.storage.loot.providers.number;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.util.Mth;
import net.minecraft.world.level.storage.loot.LootContext;

public interface NumberProvider {
    // A plain number is that number; {"min", "max"} (a "minecraft:uniform" provider) draws evenly between them.
    Codec<NumberProvider> CODEC = Codec.either(Codec.FLOAT, RecordCodecBuilder.<UniformGenerator>create(i -> i.group(
                    Codec.FLOAT.fieldOf("min").forGetter(UniformGenerator::min),
                    Codec.FLOAT.fieldOf("max").forGetter(UniformGenerator::max))
            .apply(i, UniformGenerator::new)))
            .xmap(e -> e.map(ConstantValue::new, u -> u),
                    p -> p instanceof UniformGenerator u ? Either.right(u) : Either.left(((ConstantValue) p).value()));

    float getFloat(LootContext context);

    default int getInt(LootContext context) {
        return Math.round(getFloat(context));
    }

    /** Always the same number. */
    record ConstantValue(float value) implements NumberProvider {
        @Override
        public float getFloat(LootContext context) {
            return value;
        }
    }

    /** Evenly between min and max, both included for whole numbers. */
    record UniformGenerator(float min, float max) implements NumberProvider {
        @Override
        public float getFloat(LootContext context) {
            return Mth.nextFloat(context.getRandom(), min, max);
        }

        @Override
        public int getInt(LootContext context) {
            return Mth.nextInt(context.getRandom(), Math.round(min), Math.round(max));
        }
    }
}
