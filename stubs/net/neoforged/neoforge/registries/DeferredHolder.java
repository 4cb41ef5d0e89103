// Stand-in for NeoForge's class DeferredHolder: a named registry entry, bound to its value when RegisterEvent fires.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;
    private T value;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, Identifier id) {
        return create(ResourceKey.create(registryKey, id));
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<R> key) {
        return new DeferredHolder<>(key);
    }

    // Called by DeferredRegister when the entry is built.
    void bind(T newValue) {
        this.value = newValue;
    }

    @Override
    public T get() {
        if (value == null) {
            throw new IllegalStateException("Registry entry not present yet: " + key
                    + " (the host has not posted its RegisterEvent)");
        }
        return value;
    }

    @Override
    public R value() {
        return get();
    }

    public boolean isBound() {
        return value != null;
    }

    public Optional<T> asOptional() {
        return Optional.ofNullable(value);
    }

    public Identifier getId() {
        return key.identifier();
    }

    public ResourceKey<R> getKey() {
        return key;
    }

    public Optional<ResourceKey<R>> unwrapKey() {
        return Optional.of(key);
    }

    public boolean is(ResourceKey<R> other) {
        return key.equals(other);
    }

    public boolean is(Identifier id) {
        return key.identifier().equals(id);
    }

    // Tags are not tracked for deferred entries in the stand-in.
    public boolean is(TagKey<R> tag) {
        return false;
    }

    public String getRegisteredName() {
        return key.identifier().toString();
    }

    @Override
    public Kind kind() {
        return Kind.REFERENCE;
    }

    // The registry's own holder of the same key is the same entry (a saved effect reads back as that one).
    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof Holder<?> other && other.kind() == Kind.REFERENCE
                && Optional.of(key).equals(other.unwrapKey()));
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + key + "}";
    }
}
