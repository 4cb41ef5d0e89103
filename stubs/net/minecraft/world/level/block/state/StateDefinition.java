// Stand-in for Minecraft's class StateDefinition: the properties of a block and its shared state instances.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    private final O owner;
    private final List<Property<?>> properties;
    private final Factory<O, S> factory;
    // One instance per distinct value map, made on first use, so states compare by identity.
    private final Map<Map<Property<?>, Comparable<?>>, S> states = new HashMap<>();
    private List<S> possible;

    protected StateDefinition(O owner, List<Property<?>> properties, Factory<O, S> factory) {
        this.owner = owner;
        this.properties = Collections.unmodifiableList(new ArrayList<>(properties));
        this.factory = factory;
    }

    public O getOwner() {
        return owner;
    }

    public Collection<Property<?>> getProperties() {
        return properties;
    }

    public Property<?> getProperty(String name) {
        for (Property<?> p : properties) if (p.getName().equals(name)) return p;
        return null;
    }

    /** The state with every property at its first value. */
    public S any() {
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> p : properties) values.put(p, p.getPossibleValues().get(0));
        return stateFor(values);
    }

    /**
     * States are built lazily on first request, whereas Minecraft builds every combination up
     * front in the constructor.
     */
    public synchronized S stateFor(Map<Property<?>, Comparable<?>> values) {
        S s = states.get(values);
        if (s == null) {
            Map<Property<?>, Comparable<?>> copy = new LinkedHashMap<>(values);
            s = factory.create(owner, copy, this);
            states.put(copy, s);
        }
        return s;
    }

    public synchronized List<S> getPossibleStates() {
        if (possible == null) {
            List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
            combos.add(new LinkedHashMap<>());
            for (Property<?> p : properties) {
                List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
                for (Map<Property<?>, Comparable<?>> m : combos) {
                    for (Comparable<?> v : p.getPossibleValues()) {
                        Map<Property<?>, Comparable<?>> m2 = new LinkedHashMap<>(m);
                        m2.put(p, v);
                        next.add(m2);
                    }
                }
                combos = next;
            }
            List<S> out = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> m : combos) out.add(stateFor(m));
            possible = Collections.unmodifiableList(out);
        }
        return possible;
    }

    @Override
    public String toString() {
        return "StateDefinition{" + owner + ", " + properties + "}";
    }

    @FunctionalInterface
    public interface Factory<O, S> {
        S create(O owner, Map<Property<?>, Comparable<?>> values, StateDefinition<O, S> definition);
    }

    public static class Builder<O, S> {
        private final O owner;
        private final Map<String, Property<?>> properties = new LinkedHashMap<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        /**
         * A repeated name silently replaces the earlier property, whereas Minecraft's builder
         * throws.
         */
        public Builder<O, S> add(Property<?>... props) {
            for (Property<?> p : props) properties.put(p.getName(), p);
            return this;
        }

        /**
         * The defaultState function is ignored, and properties keep insertion order, whereas
         * Minecraft sorts them by name.
         */
        public StateDefinition<O, S> create(Function<O, S> defaultState, Factory<O, S> factory) {
            return new StateDefinition<>(owner, new ArrayList<>(properties.values()), factory);
        }
    }
}
