// Stand-in for Minecraft's record SavedDataType: how a kind of saved data is named, made and encoded.
package net.minecraft.world.level.saveddata;

import com.mojang.serialization.Codec;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.resources.Identifier;
import net.minecraft.util.datafix.DataFixTypes;

public record SavedDataType<T extends SavedData>(Identifier id, Function<SavedData.Context, T> constructor,
                                                  Function<SavedData.Context, Codec<T>> codec, DataFixTypes dataFixType) {
    public SavedDataType(Identifier id, Supplier<T> constructor, Codec<T> codec, DataFixTypes dataFixType) {
        this(id, context -> constructor.get(), context -> codec, dataFixType);
    }
}
