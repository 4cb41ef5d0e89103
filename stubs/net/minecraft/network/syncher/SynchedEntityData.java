// Stand-in for Minecraft's class SynchedEntityData: an entity's synced values by accessor (stored, not sent).
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

public class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final SyncedDataHolder entity;
    private final Map<Integer, Object> values;
    private final Map<Integer, EntityDataAccessor<?>> accessors;
    private boolean dirty;

    private SynchedEntityData(SyncedDataHolder entity, Map<Integer, Object> values,
                              Map<Integer, EntityDataAccessor<?>> accessors) {
        this.entity = entity;
        this.values = values;
        this.accessors = accessors;
    }

    public static <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> owner, EntityDataSerializer<T> serializer) {
        return new EntityDataAccessor<>(NEXT_ID.getAndIncrement(), serializer);
    }

    public boolean hasItem(EntityDataAccessor<?> key) {
        return values.containsKey(key.id());
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.id())) throw new IllegalArgumentException("Unknown synced data id " + key.id());
        return (T) values.get(key.id());
    }

    public <T> void set(EntityDataAccessor<T> key, T value) {
        set(key, value, false);
    }

    public <T> void set(EntityDataAccessor<T> key, T value, boolean force) {
        Object old = values.get(key.id());
        if (force || !Objects.equals(old, value)) {
            values.put(key.id(), value);
            dirty = true;
            entity.onSyncedDataUpdated(key);
        }
    }

    public boolean isDirty() {
        return dirty;
    }

    /** Every value, each copied by its serializer, as the entity's spawn sends them to a client. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<DataValue<?>> packAll() {
        List<DataValue<?>> out = new ArrayList<>();
        accessors.forEach((id, key) -> out.add(new DataValue(id, key.serializer(),
                ((EntityDataSerializer) key.serializer()).copy(values.get(id)))));
        return out;
    }

    /** A client takes the values received: each one that changed is set (and its entity told). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void assignValues(List<DataValue<?>> received) {
        for (DataValue<?> value : received) {
            if (values.containsKey(value.id())) {
                set(new EntityDataAccessor(value.id(), value.serializer()), value.value());
            }
        }
    }

    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {
    }

    public static class Builder {
        private final SyncedDataHolder entity;
        private final Map<Integer, Object> values = new HashMap<>();
        private final Map<Integer, EntityDataAccessor<?>> accessors = new LinkedHashMap<>();

        public Builder(SyncedDataHolder entity) {
            this.entity = entity;
        }

        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            values.put(key.id(), value);
            accessors.put(key.id(), key);
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(entity, values, accessors);
        }
    }
}
