// Stand-in for Minecraft's class ArmorStandItem: the armor stand item, which places an armor stand.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;

public class ArmorStandItem extends Item {
    public ArmorStandItem(Item.Properties properties) {
        super(properties);
    }

    // Used on a block (not its underside), it stands an armor stand on the clicked face's side (in the clicked block
    // when that one stops nothing), turned to face the player by 45-degree steps, where no block or entity is in the
    // way; one is used up (but by a player in creative).
    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (context.getClickedFace() == Direction.DOWN) return InteractionResult.FAIL;
        if (!(context.getLevel() instanceof ServerLevel level)) return InteractionResult.SUCCESS;
        BlockPos clicked = context.getClickedPos();
        BlockPos at = level.getBlockState(clicked).blocksMotion() ? clicked.relative(context.getClickedFace()) : clicked;
        AABB room = new AABB(at.getX(), at.getY(), at.getZ(), at.getX() + 1, at.getY() + 2, at.getZ() + 1);
        if (level.getBlockState(at).blocksMotion() || level.getBlockState(at.above()).blocksMotion()
                || !level.getEntities((Entity) null, room, e -> !e.isRemoved()).isEmpty()) return InteractionResult.FAIL;
        ArmorStand stand = EntityTypes.ARMOR_STAND.create(level, EntitySpawnReason.SPAWN_ITEM_USE);
        if (stand == null) return InteractionResult.FAIL;
        Player player = context.getPlayer();
        float yaw = player == null ? 0.0F : Math.round((player.getYRot() + 180.0F) / 45.0F) * 45.0F;
        stand.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, yaw, 0.0F);
        level.addFreshEntity(stand);
        if (player == null || !player.hasInfiniteMaterials()) context.getItemInHand().shrink(1);
        level.gameEvent(player, GameEvent.ENTITY_PLACE, at);
        return InteractionResult.SUCCESS;
    }
}
