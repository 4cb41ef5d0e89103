// Stand-in for NeoForge's class NeoForgeRegistries: NeoForge's own registries and their keys.
package net.neoforged.neoforge.registries;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.world.BiomeModifier;

public final class NeoForgeRegistries {
    private NeoForgeRegistries() {
    }

    public static final class Keys {
        private Keys() {
        }

        public static final ResourceKey<Registry<AttachmentType<?>>> ATTACHMENT_TYPES = key("attachment_types");
        public static final ResourceKey<Registry<MapCodec<? extends IGlobalLootModifier>>> GLOBAL_LOOT_MODIFIER_SERIALIZERS =
                key("global_loot_modifier_serializers");
        public static final ResourceKey<Registry<MapCodec<? extends BiomeModifier>>> BIOME_MODIFIER_SERIALIZERS =
                key("biome_modifier_serializers");
        public static final ResourceKey<Registry<IGlobalLootModifier>> GLOBAL_LOOT_MODIFIERS = key("global_loot_modifiers");
        public static final ResourceKey<Registry<BiomeModifier>> BIOME_MODIFIERS = key("biome_modifier");

        private static <T> ResourceKey<Registry<T>> key(String name) {
            return ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("neoforge", name));
        }
    }

    /**
     * NeoForge builds more registries here, such as fluid types and ingredient types; this stub
     * builds only these three, so byKey gives null for every other key.
     */
    public static final Registry<AttachmentType<?>> ATTACHMENT_TYPES = new MappedRegistry<>(Keys.ATTACHMENT_TYPES);
    public static final Registry<MapCodec<? extends IGlobalLootModifier>> GLOBAL_LOOT_MODIFIER_SERIALIZERS =
            new MappedRegistry<>(Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS);
    public static final Registry<MapCodec<? extends BiomeModifier>> BIOME_MODIFIER_SERIALIZERS =
            new MappedRegistry<>(Keys.BIOME_MODIFIER_SERIALIZERS);

    // Host support: NeoForge's own registry for a key, or null.
    public static Registry<?> byKey(ResourceKey<? extends Registry<?>> key) {
        if (key.equals(Keys.ATTACHMENT_TYPES)) {
            return ATTACHMENT_TYPES;
        }
        if (key.equals(Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS)) {
            return GLOBAL_LOOT_MODIFIER_SERIALIZERS;
        }
        if (key.equals(Keys.BIOME_MODIFIER_SERIALIZERS)) {
            return BIOME_MODIFIER_SERIALIZERS;
        }
        return null;
    }
}
