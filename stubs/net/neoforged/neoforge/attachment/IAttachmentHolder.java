// Stand-in for NeoForge's interface IAttachmentHolder: typed data attached to an object (entities), kept in one map.
package net.neoforged.neoforge.attachment;

import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

public interface IAttachmentHolder {
    // The holder's own map of attachments; implementors return the same mutable map every time.
    Map<AttachmentType<?>, Object> getAttachmentMap();

    default boolean hasAttachments() {
        return !getAttachmentMap().isEmpty();
    }

    default boolean hasData(AttachmentType<?> type) {
        return getAttachmentMap().containsKey(type);
    }

    default boolean hasData(Supplier<? extends AttachmentType<?>> type) {
        return hasData(type.get());
    }

    // Returns the value, creating and attaching the type's default on first access.
    @SuppressWarnings("unchecked")
    default <T> T getData(AttachmentType<T> type) {
        Map<AttachmentType<?>, Object> map = getAttachmentMap();
        Object value = map.get(type);
        if (value == null) {
            value = type.createDefault(this);
            map.put(type, value);
        }
        return (T) value;
    }

    default <T> T getData(Supplier<AttachmentType<T>> type) {
        return getData(type.get());
    }

    @SuppressWarnings("unchecked")
    default <T> Optional<T> getExistingData(AttachmentType<T> type) {
        return Optional.ofNullable((T) getAttachmentMap().get(type));
    }

    default <T> Optional<T> getExistingData(Supplier<AttachmentType<T>> type) {
        return getExistingData(type.get());
    }

    @Nullable
    default <T> T getExistingDataOrNull(AttachmentType<T> type) {
        return getExistingData(type).orElse(null);
    }

    // Stores the value and returns the previous one (null if none).
    @Nullable
    @SuppressWarnings("unchecked")
    default <T> T setData(AttachmentType<T> type, T data) {
        return (T) getAttachmentMap().put(type, data);
    }

    @Nullable
    default <T> T setData(Supplier<AttachmentType<T>> type, T data) {
        return setData(type.get(), data);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    default <T> T removeData(AttachmentType<T> type) {
        return (T) getAttachmentMap().remove(type);
    }

    @Nullable
    default <T> T removeData(Supplier<AttachmentType<T>> type) {
        return removeData(type.get());
    }

    default void syncData(AttachmentType<?> type) {
    }
}
