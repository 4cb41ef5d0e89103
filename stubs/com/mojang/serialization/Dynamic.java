// Replacement for the library DataFixerUpper written from this mod's calls: a value together with its format.
package com.mojang.serialization;

import java.util.Objects;

/** A serialized value and the {@link DynamicOps} that reads it. */
public class Dynamic<T> {
    private final DynamicOps<T> ops;
    private final T value;

    public Dynamic(DynamicOps<T> ops) {
        this(ops, ops.empty());
    }

    public Dynamic(DynamicOps<T> ops, T value) {
        this.ops = ops;
        this.value = value == null ? ops.empty() : value;
    }

    public DynamicOps<T> getOps() {
        return ops;
    }

    public T getValue() {
        return value;
    }

    public <U> Dynamic<U> convert(DynamicOps<U> outOps) {
        return new Dynamic<>(outOps, ops == (Object) outOps ? (U) (Object) value : ops.convertTo(outOps, value));
    }

    public <A> DataResult<A> read(Decoder<? extends A> decoder) {
        return decoder.parse(ops, value).map(a -> (A) a);
    }

    /**
     * This stub returns a DataResult, whereas the library's Dynamic.get returns an
     * OptionalDynamic. The failure still comes from ops.get, for a value that is not a map or a
     * key that is missing.
     */
    public DataResult<Dynamic<T>> get(String key) {
        return ops.get(value, key).map(v -> new Dynamic<>(ops, v));
    }

    public DataResult<String> asString() {
        return ops.getStringValue(value);
    }

    public String asString(String defaultValue) {
        return asString().result().orElse(defaultValue);
    }

    public DataResult<Number> asNumber() {
        return ops.getNumberValue(value);
    }

    public int asInt(int defaultValue) {
        return asNumber().result().map(Number::intValue).orElse(defaultValue);
    }

    public long asLong(long defaultValue) {
        return asNumber().result().map(Number::longValue).orElse(defaultValue);
    }

    public double asDouble(double defaultValue) {
        return asNumber().result().map(Number::doubleValue).orElse(defaultValue);
    }

    public boolean asBoolean(boolean defaultValue) {
        return ops.getBooleanValue(value).result().orElse(defaultValue);
    }

    public Dynamic<T> set(String key, Dynamic<?> newValue) {
        return new Dynamic<>(ops, ops.set(value, key, newValue.convert(ops).getValue()));
    }

    public Dynamic<T> remove(String key) {
        return new Dynamic<>(ops, ops.remove(value, key));
    }

    public Dynamic<T> createString(String s) {
        return new Dynamic<>(ops, ops.createString(s));
    }

    public Dynamic<T> createInt(int i) {
        return new Dynamic<>(ops, ops.createInt(i));
    }

    public Dynamic<T> emptyMap() {
        return new Dynamic<>(ops, ops.emptyMap());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Dynamic<?> d && Objects.equals(ops, d.ops) && Objects.equals(value, d.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ops, value);
    }

    @Override
    public String toString() {
        return "Dynamic[" + value + "]";
    }
}
