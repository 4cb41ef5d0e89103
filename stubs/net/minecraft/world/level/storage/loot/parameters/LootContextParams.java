// Stand-in for Minecraft's class LootContextParams: the named keys a loot roll's parameters use.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.resources.Identifier;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Only a subset of Minecraft's loot context keys is declared here.
 */
public final class LootContextParams {
    public static final ContextKey<Entity> THIS_ENTITY = create("this_entity");
    public static final ContextKey<Player> LAST_DAMAGE_PLAYER = create("last_damage_player");
    public static final ContextKey<DamageSource> DAMAGE_SOURCE = create("damage_source");
    public static final ContextKey<Entity> ATTACKING_ENTITY = create("attacking_entity");
    public static final ContextKey<Entity> DIRECT_ATTACKING_ENTITY = create("direct_attacking_entity");
    public static final ContextKey<Vec3> ORIGIN = create("origin");
    public static final ContextKey<BlockState> BLOCK_STATE = create("block_state");
    public static final ContextKey<BlockEntity> BLOCK_ENTITY = create("block_entity");
    public static final ContextKey<ItemStack> TOOL = create("tool");
    public static final ContextKey<Float> EXPLOSION_RADIUS = create("explosion_radius");

    private LootContextParams() {
    }

    private static <T> ContextKey<T> create(String name) {
        return new ContextKey<>(Identifier.withDefaultNamespace(name));
    }
}
