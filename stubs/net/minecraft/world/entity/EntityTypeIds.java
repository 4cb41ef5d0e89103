// Stand-in for Minecraft's class EntityTypeIds: the resource keys of vanilla entity types.
package net.minecraft.world.entity;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class EntityTypeIds {
    public static final ResourceKey<EntityType<?>> WITHER_SKELETON = key("wither_skeleton");
    public static final ResourceKey<EntityType<?>> SKELETON = key("skeleton");
    public static final ResourceKey<EntityType<?>> ZOMBIE = key("zombie");
    public static final ResourceKey<EntityType<?>> VILLAGER = key("villager");

    private EntityTypeIds() {
    }

    private static ResourceKey<EntityType<?>> key(String id) {
        return ResourceKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace(id));
    }
}
