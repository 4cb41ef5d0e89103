// Stand-in for Minecraft's class ListTag: an NBT list with Optional-returning element getters.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list;

    public ListTag() {
        this(new ArrayList<>());
    }

    public ListTag(List<Tag> list) {
        this.list = list;
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    public byte identifyRawElementType() {
        if (list.isEmpty()) return TAG_END;
        byte id = list.get(0).getId();
        for (Tag t : list) if (t.getId() != id) return TAG_COMPOUND;
        return id;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        byte type = identifyRawElementType();
        out.writeByte(type);
        out.writeInt(list.size());
        for (Tag t : list) {
            if (type == TAG_COMPOUND && !(t instanceof CompoundTag)) {
                // mixed lists are stored as compounds wrapping each value under ""
                CompoundTag wrap = new CompoundTag();
                wrap.put("", t);
                wrap.write(out);
            } else {
                t.write(out);
            }
        }
    }

    @Override
    public Optional<ListTag> asList() {
        return Optional.of(this);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public Tag get(int i) {
        return list.get(i);
    }

    @Override
    public Tag set(int i, Tag t) {
        return list.set(i, t);
    }

    @Override
    public void add(int i, Tag t) {
        list.add(i, t);
    }

    @Override
    public Tag remove(int i) {
        return list.remove(i);
    }

    public boolean addTag(int i, Tag t) {
        list.add(i, t);
        return true;
    }

    public boolean setTag(int i, Tag t) {
        list.set(i, t);
        return true;
    }

    public Optional<CompoundTag> getCompound(int i) {
        return i >= 0 && i < size() && get(i) instanceof CompoundTag c ? Optional.of(c) : Optional.empty();
    }

    public CompoundTag getCompoundOrEmpty(int i) {
        return getCompound(i).orElseGet(CompoundTag::new);
    }

    public Optional<ListTag> getList(int i) {
        return i >= 0 && i < size() && get(i) instanceof ListTag l ? Optional.of(l) : Optional.empty();
    }

    public ListTag getListOrEmpty(int i) {
        return getList(i).orElseGet(ListTag::new);
    }

    private Optional<Tag> at(int i) {
        return i >= 0 && i < size() ? Optional.of(get(i)) : Optional.empty();
    }

    public Optional<Short> getShort(int i) {
        return at(i).flatMap(Tag::asShort);
    }

    public short getShortOr(int i, short def) {
        return getShort(i).orElse(def);
    }

    public Optional<Integer> getInt(int i) {
        return at(i).flatMap(Tag::asInt);
    }

    public int getIntOr(int i, int def) {
        return getInt(i).orElse(def);
    }

    public Optional<Long> getLong(int i) {
        return at(i).flatMap(Tag::asLong);
    }

    public long getLongOr(int i, long def) {
        return getLong(i).orElse(def);
    }

    public Optional<Float> getFloat(int i) {
        return at(i).flatMap(Tag::asFloat);
    }

    public float getFloatOr(int i, float def) {
        return getFloat(i).orElse(def);
    }

    public Optional<Double> getDouble(int i) {
        return at(i).flatMap(Tag::asDouble);
    }

    public double getDoubleOr(int i, double def) {
        return getDouble(i).orElse(def);
    }

    public Optional<String> getString(int i) {
        return at(i).flatMap(Tag::asString);
    }

    public String getStringOr(int i, String def) {
        return getString(i).orElse(def);
    }

    public Optional<int[]> getIntArray(int i) {
        return at(i).flatMap(Tag::asIntArray);
    }

    public Stream<CompoundTag> compoundStream() {
        return list.stream().filter(t -> t instanceof CompoundTag).map(t -> (CompoundTag) t);
    }

    @Override
    public ListTag copy() {
        List<Tag> out = new ArrayList<>();
        for (Tag t : list) out.add(t.copy());
        return new ListTag(out);
    }

    @Override
    public void clear() {
        list.clear();
    }

    @Override
    public String toString() {
        // Prints each element with its own stub toString, separated by a comma and a space, for
        // example [1, 2] for two bytes, where Minecraft prints SNBT such as [1b,2b].
        return list.toString();
    }
}
