// Stand-in for Minecraft's class ContextKeySet: which context keys are required or allowed.
package net.minecraft.util.context;

import java.util.LinkedHashSet;
import java.util.Set;

public class ContextKeySet {
    private final Set<ContextKey<?>> required;
    private final Set<ContextKey<?>> allowed;

    ContextKeySet(Set<ContextKey<?>> required, Set<ContextKey<?>> allowed) {
        this.required = Set.copyOf(required);
        this.allowed = Set.copyOf(allowed);
    }

    public Set<ContextKey<?>> required() {
        return required;
    }

    public Set<ContextKey<?>> allowed() {
        return allowed;
    }

    public boolean isAllowed(ContextKey<?> key) {
        return allowed.contains(key);
    }

    public static class Builder {
        private final Set<ContextKey<?>> required = new LinkedHashSet<>();
        private final Set<ContextKey<?>> allowed = new LinkedHashSet<>();

        public Builder() {
        }

        public Builder required(ContextKey<?> key) {
            required.add(key);
            allowed.add(key);
            return this;
        }

        public Builder optional(ContextKey<?> key) {
            allowed.add(key);
            return this;
        }

        public ContextKeySet build() {
            return new ContextKeySet(required, allowed);
        }
    }
}
