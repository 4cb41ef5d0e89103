// Stand-in for Minecraft's class NbtUtils: small NBT helpers.
package net.minecraft.nbt;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class NbtUtils {
    private NbtUtils() {
    }

    public static int getDataVersion(CompoundTag tag, int defaultVersion) {
        return tag.getIntOr("DataVersion", defaultVersion);
    }

    public static int getDataVersion(CompoundTag tag) {
        return getDataVersion(tag, -1);
    }

    public static IntArrayTag createUUID(UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        return new IntArrayTag(new int[] {(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
    }

    public static UUID loadUUID(Tag tag) {
        int[] a = ((IntArrayTag) tag).getAsArray();
        return new UUID((long) a[0] << 32 | (a[1] & 0xFFFFFFFFL), (long) a[2] << 32 | (a[3] & 0xFFFFFFFFL));
    }

    // {Name: "ns:block", Properties: {prop: value}}
    public static CompoundTag writeBlockState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        tag.putString("Name", String.valueOf(id));
        Map<Property<?>, Comparable<?>> values = state.getValues();
        if (!values.isEmpty()) {
            CompoundTag props = new CompoundTag();
            for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) {
                props.putString(e.getKey().getName(), valueName(e.getKey(), e.getValue()));
            }
            tag.put("Properties", props);
        }
        return tag;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String valueName(Property<T> property, Comparable<?> value) {
        return property.getName((T) value);
    }

    public static BlockState readBlockState(HolderGetter<Block> blocks, CompoundTag tag) {
        Identifier id = Identifier.tryParse(tag.getStringOr("Name", "minecraft:air"));
        Block block = null;
        if (id != null) {
            Optional<? extends Holder<Block>> holder = blocks.get(ResourceKey.create(Registries.BLOCK, id));
            block = holder.map(Holder::value).orElse(null);
            // When the getter lacks the block, this stub falls back to the built-in registry;
            // Minecraft returns air's default state instead.
            if (block == null) block = BuiltInRegistries.BLOCK.getValue(id);
        }
        if (block == null) return Blocks.AIR.defaultBlockState();
        BlockState state = block.defaultBlockState();
        CompoundTag props = tag.getCompoundOrEmpty("Properties");
        for (Property<?> property : state.getProperties()) {
            String text = props.getStringOr(property.getName(), null);
            if (text != null) state = withValue(state, property, text);
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String text) {
        Optional<T> v = property.getValue(text);
        return v.isPresent() ? state.setValue(property, v.get()) : state;
    }
}
