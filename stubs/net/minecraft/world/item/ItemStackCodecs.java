// Stand-in helper (no Minecraft counterpart): builds ItemStack's and ItemStackTemplate's codecs.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

/**
 * Builds the codecs behind ItemStack and ItemStackTemplate; the network layout sends the item as
 * an id string and the patch as JSON text, unlike Minecraft, which sends a numeric registry id and
 * a binary patch.
 */
final class ItemStackCodecs {
    private ItemStackCodecs() {
    }

    /** {"ns:type": value, "!ns:type": {}} — components without a persistent codec are skipped. */
    static final Codec<DataComponentPatch> PATCH_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<DataComponentPatch, T>> decode(DynamicOps<T> ops, T input) {
            DataResult<Stream<Pair<T, T>>> entries = ops.getMapValues(input);
            Optional<Stream<Pair<T, T>>> stream = entries.result();
            if (stream.isEmpty()) return DataResult.error(() -> "Not a component map: " + input);
            DataComponentPatch.Builder builder = DataComponentPatch.builder();
            for (Pair<T, T> e : (Iterable<Pair<T, T>>) stream.get()::iterator) {
                Optional<String> key = ops.getStringValue(e.getFirst()).result();
                if (key.isEmpty()) continue;
                boolean removed = key.get().startsWith("!");
                Identifier id = Identifier.tryParse(removed ? key.get().substring(1) : key.get());
                DataComponentType<?> type = id == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(id);
                if (type == null) continue;
                if (removed) builder.remove(type);
                else decodeInto(builder, type, ops, e.getSecond());
            }
            return DataResult.success(Pair.of(builder.build(), input));
        }

        @Override
        public <T> DataResult<T> encode(DataComponentPatch patch, DynamicOps<T> ops, T prefix) {
            List<Pair<T, T>> out = new ArrayList<>();
            for (Map.Entry<DataComponentType<?>, Optional<?>> e : patch.entrySet()) {
                Identifier id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(e.getKey());
                if (id == null) continue;
                if (e.getValue().isEmpty()) {
                    out.add(Pair.of(ops.createString("!" + id), ops.emptyMap()));
                } else {
                    Optional<T> value = encodeValue(e.getKey(), e.getValue().get(), ops);
                    value.ifPresent(v -> out.add(Pair.of(ops.createString(id.toString()), v)));
                }
            }
            return DataResult.success(ops.createMap(out.stream()));
        }
    };

    private static <V, T> void decodeInto(DataComponentPatch.Builder builder, DataComponentType<V> type, DynamicOps<T> ops,
            T value) {
        Codec<V> codec = type.codec();
        if (codec == null) return;
        codec.parse(ops, value).result().ifPresent(v -> builder.set(type, v));
    }

    @SuppressWarnings("unchecked")
    private static <V, T> Optional<T> encodeValue(DataComponentType<V> type, Object value, DynamicOps<T> ops) {
        Codec<V> codec = type.codec();
        if (codec == null) return Optional.empty();
        return codec.encodeStart(ops, (V) value).result();
    }

    private static ItemStack build(Item item, int count, DataComponentPatch patch) {
        ItemStack stack = new ItemStack(item, count);
        stack.applyComponents(patch);
        return stack;
    }

    // An empty stack is written as "minecraft:air" with count 0 and reads back as empty.
    private static final Codec<ItemStack> STACK = RecordCodecBuilder.create(i -> i.group(
            BuiltInRegistries.ITEM.byNameCodec().fieldOf("id").forGetter(ItemStack::getItem),
            Codec.INT.optionalFieldOf("count", 1).forGetter(ItemStack::getCount),
            PATCH_CODEC.optionalFieldOf("components", DataComponentPatch.EMPTY).forGetter(ItemStack::getComponentsPatch)
    ).apply(i, ItemStackCodecs::build));

    private static final Codec<ItemStackTemplate> TEMPLATE = RecordCodecBuilder.create(i -> i.group(
            BuiltInRegistries.ITEM.holderByNameCodec().fieldOf("id").forGetter(ItemStackTemplate::item),
            Codec.INT.optionalFieldOf("count", 1).forGetter(ItemStackTemplate::count),
            PATCH_CODEC.optionalFieldOf("components", DataComponentPatch.EMPTY).forGetter(ItemStackTemplate::components)
    ).apply(i, ItemStackTemplate::new));

    // The wire carries item id, count and the components patch (as its JSON, through the registries).
    private static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STACK_STREAM = StreamCodec.of(
            (buf, stack) -> {
                ByteBufCodecs.VAR_INT.encode(buf, stack.getCount());
                if (!stack.isEmpty()) {
                    ByteBufCodecs.STRING_UTF8.encode(buf, BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
                    ByteBufCodecs.STRING_UTF8.encode(buf, PATCH_CODEC.encodeStart(
                            buf.registryAccess().createSerializationContext(JsonOps.INSTANCE),
                            stack.getComponentsPatch()).result().map(JsonElement::toString).orElse("{}"));
                }
            },
            buf -> {
                int count = ByteBufCodecs.VAR_INT.decode(buf);
                if (count <= 0) return ItemStack.EMPTY;
                Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(ByteBufCodecs.STRING_UTF8.decode(buf)));
                DataComponentPatch patch = PATCH_CODEC.parse(
                        buf.registryAccess().createSerializationContext(JsonOps.INSTANCE),
                        JsonParser.parseString(ByteBufCodecs.STRING_UTF8.decode(buf))).result()
                        .orElse(DataComponentPatch.EMPTY);
                return build(item, count, patch);
            });

    /**
     * Same codec as the optional one, so an air stack with count 0 passes, unlike Minecraft's
     * CODEC, which rejects air.
     */
    static Codec<ItemStack> codec() {
        return STACK;
    }

    static Codec<ItemStack> optionalCodec() {
        return STACK;
    }

    /**
     * Same codec as the optional one, so empty stacks are written and read, unlike Minecraft's
     * STREAM_CODEC, which throws on an empty stack.
     */
    static StreamCodec<RegistryFriendlyByteBuf, ItemStack> streamCodec() {
        return STACK_STREAM;
    }

    static StreamCodec<RegistryFriendlyByteBuf, ItemStack> optionalStreamCodec() {
        return STACK_STREAM;
    }

    static StreamCodec<RegistryFriendlyByteBuf, List<ItemStack>> optionalListStreamCodec() {
        return StreamCodec.of(
                (buf, list) -> {
                    ByteBufCodecs.VAR_INT.encode(buf, list.size());
                    for (ItemStack s : list) STACK_STREAM.encode(buf, s);
                },
                buf -> {
                    int n = ByteBufCodecs.VAR_INT.decode(buf);
                    List<ItemStack> out = new ArrayList<>(n);
                    for (int k = 0; k < n; k++) out.add(STACK_STREAM.decode(buf));
                    return out;
                });
    }

    static Codec<ItemStackTemplate> templateCodec() {
        return TEMPLATE;
    }

    static StreamCodec<RegistryFriendlyByteBuf, ItemStackTemplate> templateStreamCodec() {
        return StreamCodec.of(
                (buf, t) -> STACK_STREAM.encode(buf, t.create()),
                buf -> ItemStackTemplate.fromNonEmptyStack(STACK_STREAM.decode(buf)));
    }
}
