// Stand-in for Minecraft's interface HolderSet: a list of holders, either direct or a named tag.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Stream;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    List<Holder<T>> contents();

    default Stream<Holder<T>> stream() {
        return contents().stream();
    }

    default int size() {
        return contents().size();
    }

    default boolean isBound() {
        return true;
    }

    default Holder<T> get(int i) {
        return contents().get(i);
    }

    /**
     * Matching here is by list membership or an equal value; in Minecraft, a named set asks the
     * holder itself (holder.is(key)), which goes by the holder's bound tags.
     */
    default boolean contains(Holder<T> holder) {
        return contents().contains(holder) || contents().stream().anyMatch(h -> h.value() != null && h.value().equals(holder.value()));
    }

    default Optional<Holder<T>> getRandomElement(RandomSource random) {
        List<Holder<T>> c = contents();
        return c.isEmpty() ? Optional.empty() : Optional.of(c.get(random.nextInt(c.size())));
    }

    default Optional<TagKey<T>> unwrapKey() {
        return Optional.empty();
    }

    @Override
    default Iterator<Holder<T>> iterator() {
        return contents().iterator();
    }

    static <T> HolderSet<T> empty() {
        return new Direct<>(List.of());
    }

    @SafeVarargs
    static <T> Direct<T> direct(Holder<T>... holders) {
        return new Direct<>(List.of(holders));
    }

    static <T> Direct<T> direct(List<? extends Holder<T>> holders) {
        return new Direct<>(new ArrayList<>(holders));
    }

    @SafeVarargs
    static <E, T> Direct<T> direct(Function<E, Holder<T>> f, E... values) {
        List<Holder<T>> out = new ArrayList<>();
        for (E e : values) out.add(f.apply(e));
        return new Direct<>(out);
    }

    static <E, T> Direct<T> direct(Function<E, Holder<T>> f, Collection<E> values) {
        List<Holder<T>> out = new ArrayList<>();
        for (E e : values) out.add(f.apply(e));
        return new Direct<>(out);
    }

    class Direct<T> implements HolderSet<T> {
        private final List<Holder<T>> contents;

        Direct(List<Holder<T>> contents) {
            this.contents = List.copyOf(contents);
        }

        @Override
        public List<Holder<T>> contents() {
            return contents;
        }

        @Override
        public boolean equals(Object o) {
            return this == o || (o instanceof Direct<?> d && contents.equals(d.contents));
        }

        @Override
        public int hashCode() {
            return contents.hashCode();
        }

        @Override
        public String toString() {
            return "DirectSet" + contents;
        }
    }

    // A tag's members; filled when the tag is bound.
    class Named<T> implements HolderSet<T> {
        private final TagKey<T> key;
        /**
         * Before bind, contents is an empty list and isBound stays true; in Minecraft, an unbound
         * named set throws on contents() and reports isBound as false.
         */
        private List<Holder<T>> contents = List.of();

        public Named(TagKey<T> key) {
            this.key = key;
        }

        public TagKey<T> key() {
            return key;
        }

        public void bind(List<Holder<T>> contents) {
            this.contents = List.copyOf(contents);
        }

        @Override
        public List<Holder<T>> contents() {
            return contents;
        }

        @Override
        public Optional<TagKey<T>> unwrapKey() {
            return Optional.of(key);
        }

        @Override
        public String toString() {
            return "NamedSet(" + key + ")" + contents;
        }
    }
}
