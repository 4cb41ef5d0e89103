// Stand-in for Minecraft's class MappedRegistry: a map-backed registry (ids, keys, holders, tags).
package net.minecraft.core;

import com.mojang.serialization.Lifecycle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import org.jetbrains.annotations.Nullable;

public class MappedRegistry<T> implements WritableRegistry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<ResourceKey<T>, Holder.Reference<T>> byKey = new LinkedHashMap<>();
    private final Map<Identifier, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<T, Holder.Reference<T>> intrusive = new IdentityHashMap<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new LinkedHashMap<>();
    private boolean frozen;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, Lifecycle lifecycle) {
        this(key);
    }

    /**
     * Lifecycle and intrusiveHolders are ignored, so createIntrusiveHolder works on every registry
     * here; Minecraft throws unless the registry was built with intrusive holders.
     */
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, Lifecycle lifecycle, boolean intrusiveHolders) {
        this(key);
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    // Adds (or replaces) a value under the id; what DeferredRegister and the vanilla holders call.
    public Holder.Reference<T> register(Identifier id, T value) {
        return register(ResourceKey.create(key, id), value, RegistrationInfo.BUILT_IN);
    }

    @Override
    public synchronized Holder.Reference<T> register(ResourceKey<T> k, T value, RegistrationInfo info) {
        Holder.Reference<T> ref = byKey.get(k);
        if (ref == null) {
            ref = intrusive.remove(value);
            if (ref == null) ref = Holder.Reference.createStandAlone(this, k);
            ref.bindKey(k);
            byKey.put(k, ref);
            byLocation.put(k.identifier(), ref);
            byId.add(ref);
        } else if (ref.value() != null) {
            byValue.remove(ref.value());
        }
        ref.bindValue(value);
        byValue.put(value, ref);
        return ref;
    }

    public void unfreeze(boolean clearTags) {
        frozen = false;
        if (clearTags) tags.clear();
    }

    public void unfreeze() {
        frozen = false;
    }

    /**
     * Only sets the flag; Minecraft's freeze also throws if any holder is unbound or an intrusive
     * holder was never registered.
     */
    public Registry<T> freeze() {
        frozen = true;
        return this;
    }

    public boolean isFrozen() {
        return frozen;
    }

    // Binds a tag's members (tags are plain sets here).
    public void bindTag(TagKey<T> tag, Collection<? extends Holder<T>> members) {
        HolderSet.Named<T> named = tags.computeIfAbsent(tag, HolderSet.Named::new);
        named.bind(new ArrayList<>(members));
        rebuildHolderTags();
    }

    public void bindTagValues(TagKey<T> tag, Collection<T> values) {
        List<Holder<T>> members = new ArrayList<>();
        for (T v : values) members.add(wrapAsHolder(v));
        bindTag(tag, members);
    }

    public void resetTags() {
        tags.clear();
        rebuildHolderTags();
    }

    private void rebuildHolderTags() {
        Map<Holder.Reference<T>, List<TagKey<T>>> per = new IdentityHashMap<>();
        for (HolderSet.Named<T> named : tags.values()) {
            for (Holder<T> h : named) {
                if (h instanceof Holder.Reference<T> r) per.computeIfAbsent(r, x -> new ArrayList<>()).add(named.key());
            }
        }
        for (Holder.Reference<T> r : byKey.values()) r.bindTags(per.getOrDefault(r, List.of()));
    }

    @Override
    @Nullable
    public Identifier getKey(T value) {
        Holder.Reference<T> r = byValue.get(value);
        return r != null ? r.key().identifier() : null;
    }

    @Override
    public Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key);
    }

    @Override
    public int getId(@Nullable T value) {
        Holder.Reference<T> r = value == null ? null : byValue.get(value);
        return r == null ? -1 : byId.indexOf(r);
    }

    @Override
    @Nullable
    public T byId(int id) {
        return id >= 0 && id < byId.size() ? byId.get(id).value() : null;
    }

    @Override
    @Nullable
    public T getValue(@Nullable ResourceKey<T> k) {
        Holder.Reference<T> r = k == null ? null : byKey.get(k);
        return r != null ? r.value() : null;
    }

    @Override
    @Nullable
    public T getValue(@Nullable Identifier id) {
        Holder.Reference<T> r = id == null ? null : byLocation.get(id);
        return r != null ? r.value() : null;
    }

    @Override
    public Optional<Holder.Reference<T>> get(Identifier id) {
        return Optional.ofNullable(byLocation.get(id)).filter(r -> r.value() != null);
    }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> k) {
        return Optional.ofNullable(byKey.get(k)).filter(r -> r.value() != null);
    }

    // A missing key gives a key-only reference (value null) rather than failing the stand-in host.
    @Override
    public synchronized Holder.Reference<T> getOrThrow(ResourceKey<T> k) {
        Holder.Reference<T> r = byKey.get(k);
        if (r == null) {
            r = Holder.Reference.createStandAlone(this, k);
            byKey.put(k, r);
            byLocation.put(k.identifier(), r);
        }
        return r;
    }

    @Override
    public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
        return Optional.ofNullable(tags.get(tag));
    }

    @Override
    public synchronized HolderSet.Named<T> getOrThrow(TagKey<T> tag) {
        // An unknown tag is created empty here instead of failing; in Minecraft, getOrThrow throws
        // IllegalStateException for a missing tag.
        return tags.computeIfAbsent(tag, HolderSet.Named::new);
    }

    @Override
    public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) {
        HolderSet.Named<T> named = tags.get(tag);
        return named != null ? named : List.of();
    }

    @Override
    public Stream<HolderSet.Named<T>> getTags() {
        return tags.values().stream();
    }

    @Override
    public Stream<HolderSet.Named<T>> listTags() {
        return getTags();
    }

    @Override
    public Stream<Holder.Reference<T>> listElements() {
        return byKey.values().stream().filter(r -> r.value() != null);
    }

    @Override
    public Set<Identifier> keySet() {
        return listElements().map(r -> r.key().identifier()).collect(Collectors.toCollection(java.util.LinkedHashSet::new));
    }

    @Override
    public Set<ResourceKey<T>> registryKeySet() {
        return listElements().map(Holder.Reference::key).collect(Collectors.toCollection(java.util.LinkedHashSet::new));
    }

    @Override
    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Map<ResourceKey<T>, T> out = new LinkedHashMap<>();
        listElements().forEach(r -> out.put(r.key(), r.value()));
        return Collections.unmodifiableSet(out.entrySet());
    }

    @Override
    public boolean containsKey(Identifier id) {
        return get(id).isPresent();
    }

    @Override
    public boolean containsKey(ResourceKey<T> k) {
        return get(k).isPresent();
    }

    @Override
    public int size() {
        return (int) listElements().count();
    }

    @Override
    public boolean isEmpty() {
        return size() == 0;
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> r = byValue.get(value);
        return r != null ? r : Holder.direct(value);
    }

    @Override
    public synchronized Holder.Reference<T> createIntrusiveHolder(T value) {
        Holder.Reference<T> r = byValue.get(value);
        if (r != null) return r;
        return intrusive.computeIfAbsent(value, v -> Holder.Reference.createIntrusive(this, v));
    }

    @Override
    public Optional<Holder.Reference<T>> getAny() {
        return listElements().findFirst();
    }

    @Override
    public Optional<Holder.Reference<T>> getRandom(RandomSource random) {
        List<Holder.Reference<T>> all = listElements().toList();
        return all.isEmpty() ? Optional.empty() : Optional.of(all.get(random.nextInt(all.size())));
    }

    @Override
    public Iterator<T> iterator() {
        return listElements().map(Holder.Reference::value).toList().iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key.identifier() + " (" + size() + ")]";
    }

    // A registry that answers a default value (e.g. air) for unknown ids.
    public static class Defaulted<T> extends MappedRegistry<T> {
        private final Identifier defaultKey;

        public Defaulted(String defaultKey, ResourceKey<? extends Registry<T>> key) {
            super(key);
            this.defaultKey = Identifier.parse(defaultKey);
        }

        public Identifier getDefaultKey() {
            return defaultKey;
        }

        @Override
        @Nullable
        public T getValue(@Nullable Identifier id) {
            T v = super.getValue(id);
            return v != null ? v : super.getValue(defaultKey);
        }

        @Override
        @Nullable
        public T getValue(@Nullable ResourceKey<T> k) {
            T v = super.getValue(k);
            return v != null ? v : super.getValue(defaultKey);
        }

        // The optional lookups answer empty for an unknown id: only getValue falls back to the default.
        @Override
        public Optional<T> getOptional(@Nullable Identifier id) {
            return Optional.ofNullable(super.getValue(id));
        }

        @Override
        public Optional<T> getOptional(@Nullable ResourceKey<T> k) {
            return Optional.ofNullable(super.getValue(k));
        }

        @Override
        public Identifier getKey(T value) {
            Identifier id = super.getKey(value);
            return id != null ? id : defaultKey;
        }

        /**
         * getId is not overridden here, so an unregistered value gives -1; Minecraft's defaulted
         * registry answers the default entry's id instead.
         */
        @Override
        @Nullable
        public T byId(int id) {
            T v = super.byId(id);
            return v != null ? v : super.getValue(defaultKey);
        }
    }
}
