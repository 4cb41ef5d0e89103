// Stand-in for Minecraft's class ItemArgument: an item id, then optionally its components in [...]: each
// "id=value" with the value in the game's text form (SNBT) read through the component's codec, or "!id" to remove
// one the item has by default.
package net.minecraft.commands.arguments.item;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Dynamic2CommandExceptionType;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;

public class ItemArgument implements ArgumentType<ItemInput> {
    public static final DynamicCommandExceptionType ERROR_UNKNOWN_ITEM = new DynamicCommandExceptionType(
            id -> Component.translatableWithFallback("argument.item.id.invalid", "Unknown item '%s'", id));
    private static final DynamicCommandExceptionType ERROR_UNKNOWN_COMPONENT = new DynamicCommandExceptionType(
            id -> Component.translatableWithFallback("arguments.item.component.unknown", "Unknown component '%s'", id));
    private static final DynamicCommandExceptionType ERROR_REPEATED_COMPONENT = new DynamicCommandExceptionType(
            id -> Component.translatableWithFallback("arguments.item.component.repeated",
                    "Item component '%s' was repeated, but only one value can be specified", id));
    private static final Dynamic2CommandExceptionType ERROR_MALFORMED_COMPONENT = new Dynamic2CommandExceptionType(
            (id, error) -> Component.translatableWithFallback("arguments.item.component.malformed",
                    "Malformed '%s' component: '%s'", id, error));

    private final RegistryOps<Tag> ops;

    public ItemArgument(CommandBuildContext context) {
        this.ops = RegistryOps.create(NbtOps.INSTANCE, context);
    }

    public static ItemArgument item(CommandBuildContext context) {
        return new ItemArgument(context);
    }

    public static <S> ItemInput getItem(CommandContext<S> ctx, String name) {
        return ctx.getArgument(name, ItemInput.class);
    }

    @Override
    public ItemInput parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        Identifier id = IdentifierArgument.read(reader);
        if (!BuiltInRegistries.ITEM.containsKey(id)) {
            reader.setCursor(start);
            throw ERROR_UNKNOWN_ITEM.createWithContext(reader, id);
        }
        DataComponentPatch components = reader.canRead() && reader.peek() == '[' ? readComponents(reader)
                : DataComponentPatch.EMPTY;
        return new ItemInput(BuiltInRegistries.ITEM.getValue(id), components);
    }

    private DataComponentPatch readComponents(StringReader reader) throws CommandSyntaxException {
        reader.expect('[');
        DataComponentPatch.Builder patch = DataComponentPatch.builder();
        Set<DataComponentType<?>> seen = new HashSet<>();
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != ']') {
            boolean removed = reader.peek() == '!';
            if (removed) reader.skip();
            int start = reader.getCursor();
            Identifier id = IdentifierArgument.read(reader);
            DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(id);
            if (type == null) {
                reader.setCursor(start);
                throw ERROR_UNKNOWN_COMPONENT.createWithContext(reader, id);
            }
            if (!seen.add(type)) {
                reader.setCursor(start);
                throw ERROR_REPEATED_COMPONENT.createWithContext(reader, id);
            }
            reader.skipWhitespace();
            if (removed) {
                patch.remove(type);
            } else {
                reader.expect('=');
                readValue(reader, patch, type, id);
            }
            reader.skipWhitespace();
            if (!reader.canRead() || reader.peek() != ',') break;
            reader.skip();
            reader.skipWhitespace();
        }
        reader.expect(']');
        return patch.build();
    }

    private <T> void readValue(StringReader reader, DataComponentPatch.Builder patch, DataComponentType<T> type,
                               Identifier id) throws CommandSyntaxException {
        reader.skipWhitespace();
        int start = reader.getCursor();
        Tag value = TagParser.create(NbtOps.INSTANCE).parseAsArgument(reader);
        Codec<T> codec = type.codec();
        DataResult<T> read = codec != null ? codec.parse(ops, value)
                : DataResult.error(() -> "the component is not kept on items");
        if (read.result().isEmpty()) {
            reader.setCursor(start);
            throw ERROR_MALFORMED_COMPONENT.createWithContext(reader, id, read.error().get().message());
        }
        patch.set(type, read.result().get());
    }

    @Override
    public Collection<String> getExamples() {
        return List.of("stick", "minecraft:stick", "stick[custom_name=\"Stick\"]");
    }
}
