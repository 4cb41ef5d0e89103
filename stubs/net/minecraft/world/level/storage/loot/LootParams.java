// Stand-in for Minecraft's class LootParams: the level and named parameters a loot roll is given.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.context.ContextKey;
import net.minecraft.util.context.ContextKeySet;
import org.jspecify.annotations.Nullable;

public class LootParams {
    private final ServerLevel level;
    private final Map<ContextKey<?>, Object> params;
    private final float luck;

    public LootParams(ServerLevel level, Map<ContextKey<?>, Object> params, float luck) {
        this.level = level;
        this.params = Map.copyOf(params);
        this.luck = luck;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public float getLuck() {
        return luck;
    }

    public boolean hasParameter(ContextKey<?> key) {
        return params.containsKey(key);
    }

    @SuppressWarnings("unchecked")
    public <T> T getParameter(ContextKey<T> key) {
        Object value = params.get(key);
        if (value == null) throw new NoSuchElementException("No parameter " + key);
        return (T) value;
    }

    @SuppressWarnings("unchecked")
    public <T> @Nullable T getOptionalParameter(ContextKey<T> key) {
        return (T) params.get(key);
    }

    public static class Builder {
        private final ServerLevel level;
        private final Map<ContextKey<?>, Object> params = new HashMap<>();
        private float luck;

        public Builder(ServerLevel level) {
            this.level = level;
        }

        public ServerLevel getLevel() {
            return level;
        }

        public <T> Builder withParameter(ContextKey<T> key, T value) {
            params.put(key, value);
            return this;
        }

        public <T> Builder withOptionalParameter(ContextKey<T> key, @Nullable T value) {
            if (value == null) params.remove(key);
            else params.put(key, value);
            return this;
        }

        public <T> T getParameter(ContextKey<T> key) {
            @SuppressWarnings("unchecked")
            T value = (T) params.get(key);
            if (value == null) throw new NoSuchElementException("No parameter " + key);
            return value;
        }

        @SuppressWarnings("unchecked")
        public <T> @Nullable T getOptionalParameter(ContextKey<T> key) {
            return (T) params.get(key);
        }

        public Builder withLuck(float luck) {
            this.luck = luck;
            return this;
        }

        /**
         * The key set is ignored in this stub, so missing required or disallowed parameters pass
         * unchecked, whereas Minecraft's builder rejects them with an IllegalArgumentException.
         */
        public LootParams create(ContextKeySet set) {
            return new LootParams(level, params, luck);
        }
    }
}
