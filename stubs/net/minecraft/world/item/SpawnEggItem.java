// Stand-in for Minecraft's class SpawnEggItem: an egg that spawns its entity type where it is used on a block.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.gameevent.GameEvent;

public class SpawnEggItem extends Item {
    private final EntityType<?> type;

    public SpawnEggItem(Item.Properties properties) {
        super(properties);
        this.type = properties.spawnEggType;
    }

    // Used on a block, it spawns its mob on the clicked face's side (in the clicked block when that one stops
    // nothing), finalized and added as a spawn egg's spawn; one egg is used up (but by a player in creative).
    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (!(context.getLevel() instanceof ServerLevel level)) return InteractionResult.SUCCESS;
        EntityType<?> spawns = type();
        if (spawns == null) return InteractionResult.PASS;
        BlockPos clicked = context.getClickedPos();
        BlockPos at = level.getBlockState(clicked).blocksMotion() ? clicked.relative(context.getClickedFace()) : clicked;
        Entity spawned = spawns.spawn(level, null, at, EntitySpawnReason.SPAWN_ITEM_USE, false, false);
        if (spawned != null) {
            Player player = context.getPlayer();
            if (player == null || !player.hasInfiniteMaterials()) context.getItemInHand().shrink(1);
            level.gameEvent(player, GameEvent.ENTITY_PLACE, clicked);
        }
        return InteractionResult.SUCCESS;
    }

    // The type the properties named; a vanilla egg ("zombie_spawn_egg") spawns the type of its own name.
    private EntityType<?> type() {
        if (type != null) return type;
        Identifier id = BuiltInRegistries.ITEM.getKey(this);
        if (id == null || !id.getPath().endsWith("_spawn_egg")) return null;
        return BuiltInRegistries.ENTITY_TYPE.getOptional(id.withPath(id.getPath().replace("_spawn_egg", ""))).orElse(null);
    }
}
