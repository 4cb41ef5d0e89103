// Stand-in for Minecraft's interface TagType: the kind of an NBT value.
package net.minecraft.nbt;

public interface TagType<T extends Tag> {
    String getName();

    String getPrettyName();

    static TagType<?> byId(int id) {
        // Ids outside 0 to 12 give END here; Minecraft gives an invalid type that throws when
        // loading.
        return Simple.ALL[id >= 0 && id < Simple.ALL.length ? id : 0];
    }

    record Simple<T extends Tag>(int id, String getName, String getPrettyName) implements TagType<T> {
        static final Simple<?>[] ALL = {
            new Simple<EndTag>(0, "END", "TAG_End"), new Simple<ByteTag>(1, "BYTE", "TAG_Byte"),
            new Simple<ShortTag>(2, "SHORT", "TAG_Short"), new Simple<IntTag>(3, "INT", "TAG_Int"),
            new Simple<LongTag>(4, "LONG", "TAG_Long"), new Simple<FloatTag>(5, "FLOAT", "TAG_Float"),
            new Simple<DoubleTag>(6, "DOUBLE", "TAG_Double"), new Simple<ByteArrayTag>(7, "BYTE[]", "TAG_Byte_Array"),
            new Simple<StringTag>(8, "STRING", "TAG_String"), new Simple<ListTag>(9, "LIST", "TAG_List"),
            new Simple<CompoundTag>(10, "COMPOUND", "TAG_Compound"), new Simple<IntArrayTag>(11, "INT[]", "TAG_Int_Array"),
            new Simple<LongArrayTag>(12, "LONG[]", "TAG_Long_Array")
        };
    }
}
