// Stand-in for Minecraft's class ResourceArgument: parses an id and resolves it in a registry.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.concurrent.CompletableFuture;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;

public class ResourceArgument<T> implements ArgumentType<Holder.Reference<T>> {
    public static final DynamicCommandExceptionType ERROR_UNKNOWN_RESOURCE = new DynamicCommandExceptionType(
            id -> Component.literal("Unknown resource: " + id));

    private final ResourceKey<? extends Registry<T>> registryKey;
    private final HolderLookup<T> registryLookup;

    public ResourceArgument(CommandBuildContext context, ResourceKey<? extends Registry<T>> registryKey) {
        this.registryKey = registryKey;
        this.registryLookup = context.lookupOrThrow(registryKey);
    }

    public static <T> ResourceArgument<T> resource(CommandBuildContext context, ResourceKey<? extends Registry<T>> key) {
        return new ResourceArgument<>(context, key);
    }

    @SuppressWarnings("unchecked")
    public static <T> Holder.Reference<T> getResource(CommandContext<CommandSourceStack> ctx, String name,
            ResourceKey<Registry<T>> key) {
        // The registry key argument is ignored, so a holder from another registry is returned as
        // is, unlike Minecraft, which checks the holder's registry and throws an
        // invalid-resource-type error.
        return ctx.getArgument(name, Holder.Reference.class);
    }

    public static Holder.Reference<EntityType<?>> getSummonableEntityType(CommandContext<CommandSourceStack> ctx, String name) {
        // No summonability check is made in this stub, unlike Minecraft, which rejects entity
        // types that cannot be summoned.
        return getResource(ctx, name, Registries.ENTITY_TYPE);
    }

    @Override
    public Holder.Reference<T> parse(StringReader reader) throws CommandSyntaxException {
        Identifier id = IdentifierArgument.read(reader);
        ResourceKey<T> key = ResourceKey.create(registryKey, id);
        return registryLookup.get(key).orElseThrow(() -> ERROR_UNKNOWN_RESOURCE.createWithContext(reader, id));
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        return SharedSuggestionProvider.suggestResource(registryLookup.listElementIds().map(ResourceKey::identifier), builder);
    }
}
