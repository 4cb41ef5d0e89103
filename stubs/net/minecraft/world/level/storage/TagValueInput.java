// Stand-in for Minecraft's class TagValueInput: a ValueInput that reads from a CompoundTag.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;

public class TagValueInput implements ValueInput {
    private final CompoundTag tag;
    private final HolderLookup.Provider lookup;

    protected TagValueInput(HolderLookup.Provider lookup, CompoundTag tag) {
        this.lookup = lookup;
        this.tag = tag;
    }

    /**
     * The reporter is ignored and lookup kept only for lookup(); Minecraft's decodes with
     * registry-aware ops built from the lookup and reports failures, while this stub uses plain
     * NbtOps and drops them.
     */
    public static ValueInput create(ProblemReporter reporter, HolderLookup.Provider lookup, CompoundTag tag) {
        return new TagValueInput(lookup, tag);
    }

    static <T> Optional<T> decode(Codec<T> codec, Tag value) {
        if (value == null) return Optional.empty();
        return codec.parse(NbtOps.INSTANCE, value).result();
    }

    @Override
    public <T> Optional<T> read(String key, Codec<T> codec) {
        return decode(codec, tag.get(key));
    }

    @Override
    public Optional<ValueInput> child(String key) {
        return tag.getCompound(key).map(c -> new TagValueInput(lookup, c));
    }

    @Override
    public ValueInput childOrEmpty(String key) {
        return new TagValueInput(lookup, tag.getCompoundOrEmpty(key));
    }

    @Override
    public Optional<ValueInputList> childrenList(String key) {
        return tag.getList(key).map(this::children);
    }

    @Override
    public ValueInputList childrenListOrEmpty(String key) {
        return children(tag.getListOrEmpty(key));
    }

    private ValueInputList children(ListTag list) {
        List<ValueInput> out = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) out.add(new TagValueInput(lookup, list.getCompoundOrEmpty(i)));
        return new ValueInputList() {
            @Override
            public Iterator<ValueInput> iterator() {
                return out.iterator();
            }

            @Override
            public boolean isEmpty() {
                return out.isEmpty();
            }

            @Override
            public Stream<ValueInput> stream() {
                return out.stream();
            }
        };
    }

    @Override
    public <T> Optional<TypedInputList<T>> list(String key, Codec<T> codec) {
        return tag.getList(key).map(l -> typed(l, codec));
    }

    @Override
    public <T> TypedInputList<T> listOrEmpty(String key, Codec<T> codec) {
        return typed(tag.getListOrEmpty(key), codec);
    }

    private static <T> TypedInputList<T> typed(ListTag list, Codec<T> codec) {
        List<T> out = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) decode(codec, list.get(i)).ifPresent(out::add);
        return new TypedInputList<T>() {
            @Override
            public Iterator<T> iterator() {
                return out.iterator();
            }

            @Override
            public boolean isEmpty() {
                return out.isEmpty();
            }

            @Override
            public Stream<T> stream() {
                return out.stream();
            }
        };
    }

    @Override
    public boolean getBooleanOr(String key, boolean fallback) {
        return tag.getBooleanOr(key, fallback);
    }

    @Override
    public byte getByteOr(String key, byte fallback) {
        return tag.getByteOr(key, fallback);
    }

    @Override
    public short getShortOr(String key, short fallback) {
        return tag.getShortOr(key, fallback);
    }

    @Override
    public Optional<Integer> getInt(String key) {
        return tag.getInt(key);
    }

    @Override
    public int getIntOr(String key, int fallback) {
        return tag.getIntOr(key, fallback);
    }

    @Override
    public long getLongOr(String key, long fallback) {
        return tag.getLongOr(key, fallback);
    }

    @Override
    public Optional<Long> getLong(String key) {
        return tag.getLong(key);
    }

    @Override
    public float getFloatOr(String key, float fallback) {
        return tag.getFloatOr(key, fallback);
    }

    @Override
    public double getDoubleOr(String key, double fallback) {
        return tag.getDoubleOr(key, fallback);
    }

    @Override
    public Optional<String> getString(String key) {
        return tag.getString(key);
    }

    @Override
    public String getStringOr(String key, String fallback) {
        return tag.getStringOr(key, fallback);
    }

    @Override
    public boolean isEmpty() {
        return tag.isEmpty();
    }

    @Override
    public HolderLookup.Provider lookup() {
        return lookup;
    }
}
