// Stand-in for Minecraft's class ResourceOrTagArgument: parses "id" or "#tag" of a registry.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.datafixers.util.Either;
import java.util.function.Predicate;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public class ResourceOrTagArgument<T> implements ArgumentType<ResourceOrTagArgument.Result<T>> {
    public static final DynamicCommandExceptionType ERROR_UNKNOWN = new DynamicCommandExceptionType(
            id -> Component.literal("Unknown resource or tag: " + id));

    private final ResourceKey<? extends Registry<T>> registryKey;
    private final HolderLookup<T> registryLookup;

    public ResourceOrTagArgument(CommandBuildContext context, ResourceKey<? extends Registry<T>> registryKey) {
        this.registryKey = registryKey;
        this.registryLookup = context.lookupOrThrow(registryKey);
    }

    public static <T> ResourceOrTagArgument<T> resourceOrTag(CommandBuildContext context, ResourceKey<? extends Registry<T>> key) {
        return new ResourceOrTagArgument<>(context, key);
    }

    @SuppressWarnings("unchecked")
    public static <T> Result<T> getResourceOrTag(CommandContext<CommandSourceStack> ctx, String name, ResourceKey<Registry<T>> key) {
        // The key argument is ignored, so a result parsed for another registry comes back
        // unchecked, unlike Minecraft, which verifies the registry and throws an invalid-type
        // error.
        return ctx.getArgument(name, Result.class);
    }

    @Override
    public Result<T> parse(StringReader reader) throws CommandSyntaxException {
        if (reader.canRead() && reader.peek() == '#') {
            reader.skip();
            Identifier id = IdentifierArgument.read(reader);
            TagKey<T> tag = TagKey.create(registryKey, id);
            HolderSet.Named<T> set = registryLookup.get(tag).orElseThrow(() -> ERROR_UNKNOWN.createWithContext(reader, "#" + id));
            return new TagResult<>(set);
        }
        Identifier id = IdentifierArgument.read(reader);
        Holder.Reference<T> ref = registryLookup.get(ResourceKey.create(registryKey, id))
                .orElseThrow(() -> ERROR_UNKNOWN.createWithContext(reader, id));
        return new ResourceResult<>(ref);
    }

    public interface Result<T> extends Predicate<Holder<T>> {
        Either<Holder.Reference<T>, HolderSet.Named<T>> unwrap();

        String asPrintable();
    }

    record ResourceResult<T>(Holder.Reference<T> value) implements Result<T> {
        @Override
        public Either<Holder.Reference<T>, HolderSet.Named<T>> unwrap() {
            return Either.left(value);
        }

        @Override
        public String asPrintable() {
            return value.key().identifier().toString();
        }

        @Override
        public boolean test(Holder<T> holder) {
            return holder.is(value.key());
        }
    }

    record TagResult<T>(HolderSet.Named<T> tag) implements Result<T> {
        @Override
        public Either<Holder.Reference<T>, HolderSet.Named<T>> unwrap() {
            return Either.right(tag);
        }

        @Override
        public String asPrintable() {
            return "#" + tag.key().location();
        }

        @Override
        public boolean test(Holder<T> holder) {
            return tag.contains(holder);
        }
    }
}
