// Stand-in for NeoForge's class AttachmentType: describes one kind of attached data (default value, save/sync codecs, copy on death).
package net.neoforged.neoforge.attachment;

import java.util.function.Function;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.neoforge.common.util.ValueIOSerializable;

public final class AttachmentType<T> {
    private final Function<IAttachmentHolder, T> defaultValue;
    @Nullable
    private final MapCodec<T> mapCodec;
    @Nullable
    private final Codec<T> codec;
    private final boolean valueIOSerializable;
    private final boolean copyOnDeath;
    @Nullable
    private final StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

    private AttachmentType(Builder<T> builder) {
        this.defaultValue = builder.defaultValue;
        this.mapCodec = builder.mapCodec;
        this.codec = builder.codec;
        this.valueIOSerializable = builder.valueIOSerializable;
        this.copyOnDeath = builder.copyOnDeath;
        this.streamCodec = builder.streamCodec;
    }

    public static <T> Builder<T> builder(Supplier<T> defaultValueSupplier) {
        return new Builder<>(holder -> defaultValueSupplier.get());
    }

    // A type whose value writes and reads itself through ValueOutput/ValueInput.
    public static <S extends ValueIOSerializable> Builder<S> serializable(Supplier<S> defaultValueSupplier) {
        Builder<S> builder = new Builder<>(holder -> defaultValueSupplier.get());
        builder.valueIOSerializable = true;
        return builder;
    }

    T createDefault(IAttachmentHolder holder) {
        return defaultValue.apply(holder);
    }

    public boolean isSerializable() {
        return valueIOSerializable || mapCodec != null || codec != null;
    }

    public boolean isValueIOSerializable() {
        return valueIOSerializable;
    }

    @Nullable
    public MapCodec<T> mapCodec() {
        return mapCodec;
    }

    @Nullable
    public Codec<T> codec() {
        return codec;
    }

    public boolean copyOnDeath() {
        return copyOnDeath;
    }

    @Nullable
    public StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() {
        return streamCodec;
    }

    public static class Builder<T> {
        private final Function<IAttachmentHolder, T> defaultValue;
        private MapCodec<T> mapCodec;
        private Codec<T> codec;
        private boolean valueIOSerializable;
        private boolean copyOnDeath;
        private StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

        private Builder(Function<IAttachmentHolder, T> defaultValue) {
            this.defaultValue = defaultValue;
        }

        /**
         * A second call just replaces the codec here, while NeoForge's builder throws
         * IllegalStateException when a serializer is already set.
         */
        public Builder<T> serialize(MapCodec<T> mapCodec) {
            this.mapCodec = mapCodec;
            return this;
        }

        /**
         * Sets the flag with no check here, while NeoForge's builder throws IllegalStateException
         * when no serializer has been set first.
         */
        public Builder<T> copyOnDeath() {
            this.copyOnDeath = true;
            return this;
        }

        public Builder<T> sync(StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
            this.streamCodec = streamCodec;
            return this;
        }

        public AttachmentType<T> build() {
            return new AttachmentType<>(this);
        }
    }
}
