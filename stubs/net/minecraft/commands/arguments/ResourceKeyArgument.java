// Stand-in for Minecraft's class ResourceKeyArgument: parses an id into a ResourceKey of a registry.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

public class ResourceKeyArgument<T> implements ArgumentType<ResourceKey<T>> {
    public static final DynamicCommandExceptionType ERROR_INVALID_FEATURE = new DynamicCommandExceptionType(
            id -> Component.literal("There is no configured feature with type \"" + id + "\""));

    private final ResourceKey<? extends Registry<T>> registryKey;

    public ResourceKeyArgument(ResourceKey<? extends Registry<T>> registryKey) {
        this.registryKey = registryKey;
    }

    public static <T> ResourceKeyArgument<T> key(ResourceKey<? extends Registry<T>> registryKey) {
        return new ResourceKeyArgument<>(registryKey);
    }

    @SuppressWarnings("unchecked")
    public static <T> ResourceKey<T> getKey(CommandContext<CommandSourceStack> ctx, String name, ResourceKey<Registry<T>> registry) {
        // The registry argument is ignored and the key is cast unchecked, unlike Minecraft, which
        // checks that the key belongs to that registry and throws if it does not.
        return (ResourceKey<T>) ctx.getArgument(name, ResourceKey.class);
    }

    public static Holder.Reference<ConfiguredFeature<?, ?>> getConfiguredFeature(CommandContext<CommandSourceStack> ctx, String name)
            throws CommandSyntaxException {
        ResourceKey<ConfiguredFeature<?, ?>> key = getKey(ctx, name, Registries.CONFIGURED_FEATURE);
        Registry<ConfiguredFeature<?, ?>> registry = ctx.getSource().getServer().registryAccess().lookupOrThrow(Registries.CONFIGURED_FEATURE);
        return registry.get(key).orElseThrow(() -> ERROR_INVALID_FEATURE.create(key.identifier()));
    }

    @Override
    public ResourceKey<T> parse(StringReader reader) throws CommandSyntaxException {
        return ResourceKey.create(registryKey, IdentifierArgument.read(reader));
    }
}
