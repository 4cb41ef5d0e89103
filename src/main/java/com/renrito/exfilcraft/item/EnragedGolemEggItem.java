/*
 * Spawns an iron golem on the face of the clicked block, marks it as an angry golem through its
 * persistent data, and enrages it at once unless the level is a raid level. Only the server side
 * creates the golem, and one egg is used up per spawn unless the player is in creative.
 */
package com.renrito.exfilcraft.item;

import com.renrito.exfilcraft.raid.AngryGolem;
import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;

/**
 * Enraged Golem Egg: right-click a block face to spawn an iron golem on it, tagged as an angry golem.
 */
public class EnragedGolemEggItem extends Item {

    public EnragedGolemEggItem(Item.Properties props) {
        super(props);
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        // On the client this just reports success so the hand swings; the golem is created only on
        // the server.
        if (!(ctx.getLevel() instanceof ServerLevel level)) return InteractionResult.SUCCESS;

        // The golem goes into the block next to the clicked face, so clicking the top of a block
        // at y=64 spawns it at y=65.
        BlockPos spawnAt = ctx.getClickedPos().relative(ctx.getClickedFace());
        // If the entity can't be created as an IronGolem, the use fails and no egg is used up.
        if (!(EntityTypes.IRON_GOLEM.create(level, EntitySpawnReason.SPAWN_ITEM_USE)
                instanceof IronGolem golem)) return InteractionResult.FAIL;

        // Adding 0.5 to x and z centres the golem in the block, and it gets a random facing from 0
        // to 360 degrees.
        golem.snapTo(spawnAt.getX() + 0.5, spawnAt.getY(), spawnAt.getZ() + 0.5,
                level.getRandom().nextFloat() * 360f, 0f);
        golem.finalizeSpawn(level, level.getCurrentDifficultyAt(spawnAt),
                EntitySpawnReason.SPAWN_ITEM_USE, null);
        // The flag is written before the golem is added to the level.
        golem.getPersistentData().putBoolean("exfilcraft:angry_golem", true);
        level.addFreshEntity(golem);
        // Outside raid levels the golem is enraged right away.
        if (!ModDimensions.isRaidLevel(level.dimension())) AngryGolem.applyEnraged(golem);

        ItemStack held = ctx.getItemInHand();
        // With no player, or a player who isn't in creative, one egg is used up.
        if (ctx.getPlayer() == null || !ctx.getPlayer().isCreative()) held.shrink(1);
        return InteractionResult.CONSUME;
    }
}
