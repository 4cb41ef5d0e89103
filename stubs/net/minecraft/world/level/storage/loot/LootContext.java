// Stand-in for Minecraft's class LootContext: one loot roll's parameters, level and random source.
package net.minecraft.world.level.storage.loot;

import java.util.Optional;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.util.context.ContextKey;
import org.jspecify.annotations.Nullable;

public class LootContext {
    private final LootParams params;
    private final RandomSource random;
    private @Nullable Identifier queriedLootTableId;

    public LootContext(LootParams params, RandomSource random) {
        this.params = params;
        this.random = random;
    }

    public ServerLevel getLevel() {
        return params.getLevel();
    }

    public RandomSource getRandom() {
        return random;
    }

    public float getLuck() {
        return params.getLuck();
    }

    public boolean hasParameter(ContextKey<?> key) {
        return params.hasParameter(key);
    }

    public <T> T getParameter(ContextKey<T> key) {
        return params.getParameter(key);
    }

    public <T> @Nullable T getOptionalParameter(ContextKey<T> key) {
        return params.getOptionalParameter(key);
    }

    public void setQueriedLootTableId(@Nullable Identifier id) {
        this.queriedLootTableId = id;
    }

    public @Nullable Identifier getQueriedLootTableId() {
        return queriedLootTableId;
    }

    public static class Builder {
        private final LootParams params;
        private @Nullable RandomSource random;
        private @Nullable Identifier queriedLootTableId;

        public Builder(LootParams params) {
            this.params = params;
        }

        public Builder withOptionalRandomSeed(long seed) {
            if (seed != 0L) this.random = RandomSource.create(seed);
            return this;
        }

        public Builder withOptionalRandomSource(RandomSource random) {
            this.random = random;
            return this;
        }

        public Builder withQueriedLootTableId(Identifier id) {
            this.queriedLootTableId = id;
            return this;
        }

        public ServerLevel getLevel() {
            return params.getLevel();
        }

        /**
         * The random sequence argument is ignored in this stub, so with no random set it always
         * falls back to the level's random source, while Minecraft first tries the level's named
         * random sequence when one is given.
         */
        public LootContext create(Optional<Identifier> randomSequence) {
            RandomSource source = random != null ? random : params.getLevel().getRandom();
            LootContext context = new LootContext(params, source);
            context.setQueriedLootTableId(queriedLootTableId);
            return context;
        }
    }
}
