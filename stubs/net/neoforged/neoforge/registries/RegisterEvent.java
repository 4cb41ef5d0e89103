// Stand-in for NeoForge's class RegisterEvent: posted on the mod bus once per registry; DeferredRegisters fill it.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterEvent extends Event implements IModBusEvent {
    private final ResourceKey<? extends Registry<?>> registryKey;
    @Nullable
    private final Registry<?> registry;

    // Host constructor; registry may be null when the stand-in has no registry for that key
    // (holders are then still bound, the values just are not stored anywhere).
    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey, @Nullable Registry<?> registry) {
        this.registryKey = registryKey;
        this.registry = registry;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registryKey;
    }

    @Nullable
    public Registry<?> getRegistry() {
        return registry;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> Registry<T> getRegistry(ResourceKey<? extends Registry<T>> key) {
        return key.equals(registryKey) ? (Registry<T>) registry : null;
    }

    // Registers one value when key is this event's registry; returns it (null otherwise).
    @Nullable
    public <T> T register(ResourceKey<? extends Registry<T>> key, Identifier id, Supplier<T> valueSupplier) {
        if (!key.equals(registryKey)) {
            return null;
        }
        T value = valueSupplier.get();
        store(id, value);
        return value;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    void store(Identifier id, Object value) {
        if (registry != null) {
            ResourceKey<Object> key = ResourceKey.create((ResourceKey) registryKey, id);
            Registry.register((Registry) registry, key, value);
        }
    }

    /**
     * Host support: postAll with the stand-in registries (NeoForge's own, then BuiltInRegistries.REGISTRY by
     * the key's identifier; a key found in neither gets a null registry).
     */
    public static void postAll(IEventBus modBus) {
        postAll(modBus, key -> {
            Registry<?> own = NeoForgeRegistries.byKey(key);
            return own != null ? own : BuiltInRegistries.REGISTRY.getValue(key.identifier());
        });
    }

    /**
     * Host support: posts one RegisterEvent per registry key that a DeferredRegister was created for, in the
     * loader's useful order (the registries other factories read first: data component types, sounds, fluids,
     * attributes, mob effects, potions, particles, blocks, entity types, then items; the others in first-use order).
     * lookup finds the stand-in registry for a key and may return null.
     */
    public static void postAll(IEventBus modBus, Function<ResourceKey<? extends Registry<?>>, Registry<?>> lookup) {
        List<ResourceKey<? extends Registry<?>>> keys = new ArrayList<>(DeferredRegister.knownRegistryKeys());
        List<ResourceKey<? extends Registry<?>>> ordered = new ArrayList<>();
        for (String first : List.of("data_component_type", "sound_event", "fluid", "attribute", "mob_effect", "potion",
                "particle_type", "block", "entity_type", "item")) {
            for (ResourceKey<? extends Registry<?>> key : keys) {
                if (key.identifier().getNamespace().equals("minecraft") && key.identifier().getPath().equals(first)) {
                    ordered.add(key);
                }
            }
        }
        for (ResourceKey<? extends Registry<?>> key : keys) {
            if (!ordered.contains(key)) {
                ordered.add(key);
            }
        }
        for (ResourceKey<? extends Registry<?>> key : ordered) {
            modBus.post(new RegisterEvent(key, lookup.apply(key)));
        }
    }
}
