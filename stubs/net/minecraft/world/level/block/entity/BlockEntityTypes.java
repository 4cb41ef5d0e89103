// Stand-in for Minecraft's class BlockEntityTypes: the registry keys of the vanilla block entity types.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class BlockEntityTypes {
    private BlockEntityTypes() {
    }

    private static ResourceKey<BlockEntityType<?>> key(String name) {
        return ResourceKey.create(Registries.BLOCK_ENTITY_TYPE, Identifier.withDefaultNamespace(name));
    }

    public static final ResourceKey<BlockEntityType<?>> CHEST = key("chest");
    public static final ResourceKey<BlockEntityType<?>> TRAPPED_CHEST = key("trapped_chest");
    public static final ResourceKey<BlockEntityType<?>> BARREL = key("barrel");
    public static final ResourceKey<BlockEntityType<?>> SIGN = key("sign");
    public static final ResourceKey<BlockEntityType<?>> HANGING_SIGN = key("hanging_sign");
    public static final ResourceKey<BlockEntityType<?>> BANNER = key("banner");
    public static final ResourceKey<BlockEntityType<?>> LECTERN = key("lectern");
    public static final ResourceKey<BlockEntityType<?>> BRUSHABLE_BLOCK = key("brushable_block");
    public static final ResourceKey<BlockEntityType<?>> DECORATED_POT = key("decorated_pot");
    public static final ResourceKey<BlockEntityType<?>> END_GATEWAY = key("end_gateway");
    public static final ResourceKey<BlockEntityType<?>> TRIAL_SPAWNER = key("trial_spawner");
    public static final ResourceKey<BlockEntityType<?>> VAULT = key("vault");
    public static final ResourceKey<BlockEntityType<?>> SCULK_CATALYST = key("sculk_catalyst");
}
