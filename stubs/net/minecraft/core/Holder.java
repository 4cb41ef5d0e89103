// Stand-in for Minecraft's interface Holder: a (possibly registered) reference to a value.
package net.minecraft.core;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import org.jetbrains.annotations.Nullable;

public interface Holder<T> {
    T value();

    default boolean isBound() {
        return true;
    }

    default boolean is(Identifier id) {
        return unwrapKey().map(k -> k.identifier().equals(id)).orElse(false);
    }

    default boolean is(ResourceKey<T> key) {
        return unwrapKey().map(k -> k.equals(key)).orElse(false);
    }

    default boolean is(Predicate<ResourceKey<T>> predicate) {
        return unwrapKey().map(predicate::test).orElse(false);
    }

    default boolean is(TagKey<T> tag) {
        return false;
    }

    default boolean is(Holder<T> other) {
        return equals(other) || (unwrapKey().isPresent() && unwrapKey().equals(other.unwrapKey()));
    }

    default Stream<TagKey<T>> tags() {
        return Stream.empty();
    }

    default Optional<ResourceKey<T>> unwrapKey() {
        return Optional.empty();
    }

    default Kind kind() {
        return Kind.DIRECT;
    }

    default String getRegisteredName() {
        return unwrapKey().map(k -> k.identifier().toString()).orElse("[unregistered]");
    }

    default boolean canSerializeIn(Object owner) {
        return true;
    }

    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    enum Kind {
        REFERENCE,
        DIRECT
    }

    record Direct<T>(T value) implements Holder<T> {
        @Override
        public String toString() {
            return "Direct{" + value + "}";
        }
    }

    // A registered holder: a key, a value and the tags it is in (bound as the registry learns them).
    class Reference<T> implements Holder<T> {
        @Nullable
        private ResourceKey<T> key;
        @Nullable
        private T value;
        private Set<TagKey<T>> tags = Set.of();
        @Nullable
        private final Registry<T> owner;

        protected Reference(@Nullable Registry<T> owner, @Nullable ResourceKey<T> key, @Nullable T value) {
            this.owner = owner;
            this.key = key;
            this.value = value;
        }

        public static <T> Reference<T> createStandAlone(@Nullable Registry<T> owner, ResourceKey<T> key) {
            return new Reference<>(owner, key, null);
        }

        public static <T> Reference<T> createIntrusive(@Nullable Registry<T> owner, T value) {
            return new Reference<>(owner, null, value);
        }

        public ResourceKey<T> key() {
            if (key == null) throw new IllegalStateException("Trying to access unbound value '" + value + "' from registry " + owner);
            return key;
        }

        @Override
        public T value() {
            return value;
        }

        @Override
        public boolean isBound() {
            return key != null && value != null;
        }

        @Override
        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.ofNullable(key);
        }

        @Override
        public boolean is(TagKey<T> tag) {
            return tags.contains(tag);
        }

        @Override
        public Stream<TagKey<T>> tags() {
            return tags.stream();
        }

        @Override
        public Kind kind() {
            return Kind.REFERENCE;
        }

        public void bindKey(ResourceKey<T> key) {
            if (this.key != null && !this.key.equals(key)) {
                throw new IllegalStateException("Can't change holder key: existing=" + this.key + ", new=" + key);
            }
            this.key = key;
        }

        public void bindValue(T value) {
            this.value = value;
        }

        public void bindTags(Collection<TagKey<T>> tags) {
            this.tags = Set.copyOf(tags);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Any registered holder of the same key (a mod's deferred one too) is the same entry.
            return key != null && o instanceof Holder<?> h && h.kind() == Kind.REFERENCE && Optional.of(key).equals(h.unwrapKey());
        }

        @Override
        public int hashCode() {
            return key != null ? key.hashCode() : System.identityHashCode(this);
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
