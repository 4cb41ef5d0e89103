/*
 * Deploys the baby dragon mini: both right-click paths hand off to MiniItem, which on the server
 * enforces one mini out per player, spawns through spawnMini, plays the sound below and uses up
 * one item unless materials are infinite.
 */
package com.renrito.exfilcraft.item;

import com.renrito.exfilcraft.entity.AbstractMiniEntity;
import com.renrito.exfilcraft.entity.MiniBabyDragonEntity;
import com.renrito.exfilcraft.registry.ModEntities;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public class MiniBabyDragonItem extends Item implements MiniItem {

    public MiniBabyDragonItem(Properties properties) {
        super(properties);
    }

    @Override
    public EntityType<MiniBabyDragonEntity> miniType() {
        return ModEntities.MINI_BABY_DRAGON.get();
    }

    @Override
    public @Nullable AbstractMiniEntity spawnMini(ServerLevel level, double x, double y, double z, float yaw, UUID owner) {
        // A null result makes deploy return FAIL before any sound plays or any item is spent.
        return MiniBabyDragonEntity.spawn(level, x, y, z, yaw, owner);
    }

    @Override
    public SoundEvent deploySound() {
        // Same sound as the ender dragon mini; pitch 1.9 against 1.5 is what tells the two apart.
        return SoundEvents.ENDER_DRAGON_FLAP;
    }

    @Override
    public float deployPitch() {
        return 1.9F;
    }

    @Override
    public float deployVolume() {
        return 0.6F;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // On the client this just returns SUCCESS; the server spawns the mini half a block above
        // the player's feet.
        return MiniItem.deployInHand(level, player, hand);
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        return MiniItem.deployOn(ctx);
    }
}
