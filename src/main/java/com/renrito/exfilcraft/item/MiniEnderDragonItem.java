/*
 * Deploys the ender dragon mini: air and block clicks both go through MiniItem, which on the
 * server blocks a second mini, spawns this one bound to the owner, plays the flap sound and
 * shrinks the stack unless materials are infinite.
 */
package com.renrito.exfilcraft.item;

import com.renrito.exfilcraft.entity.AbstractMiniEntity;
import com.renrito.exfilcraft.entity.MiniEnderDragonEntity;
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

public class MiniEnderDragonItem extends Item implements MiniItem {

    public MiniEnderDragonItem(Properties properties) {
        super(properties);
    }

    @Override
    public EntityType<MiniEnderDragonEntity> miniType() {
        return ModEntities.MINI_ENDER_DRAGON.get();
    }

    @Override
    public @Nullable AbstractMiniEntity spawnMini(ServerLevel level, double x, double y, double z, float yaw, UUID owner) {
        // A null return fails the deploy before the sound or the item is spent.
        return MiniEnderDragonEntity.spawn(level, x, y, z, yaw, owner);
    }

    @Override
    public SoundEvent deploySound() {
        // Shared with the baby dragon mini, which plays it at pitch 1.9.
        return SoundEvents.ENDER_DRAGON_FLAP;
    }

    @Override
    public float deployPitch() {
        return 1.5F;
    }

    @Override
    public float deployVolume() {
        // Louder than the 0.5 default that minis without an override use.
        return 0.7F;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Off the server, or for a player that is not a server player, this returns SUCCESS
        // without spawning anything.
        return MiniItem.deployInHand(level, player, hand);
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        return MiniItem.deployOn(ctx);
    }
}
