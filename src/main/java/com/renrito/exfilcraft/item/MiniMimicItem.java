/*
 * Deploys the mimic mini using the shared MiniItem flow, which checks the one-mini cap on the
 * server, spawns the mini bound to the owner, plays the chest-open sound and consumes one item
 * unless materials are infinite.
 */
package com.renrito.exfilcraft.item;

import com.renrito.exfilcraft.entity.AbstractMiniEntity;
import com.renrito.exfilcraft.entity.MiniMimicEntity;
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

public class MiniMimicItem extends Item implements MiniItem {

    public MiniMimicItem(Properties properties) {
        super(properties);
    }

    @Override
    public EntityType<MiniMimicEntity> miniType() {
        return ModEntities.MINI_MIMIC.get();
    }

    @Override
    public @Nullable AbstractMiniEntity spawnMini(ServerLevel level, double x, double y, double z, float yaw, UUID owner) {
        // A null result makes deploy return FAIL with nothing played or consumed.
        return MiniMimicEntity.spawn(level, x, y, z, yaw, owner);
    }

    @Override
    public SoundEvent deploySound() {
        return SoundEvents.CHEST_OPEN;
    }

    @Override
    public float deployPitch() {
        // Sets pitch only; volume stays at the interface default of 0.5.
        return 1.4F;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return MiniItem.deployInHand(level, player, hand);
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        // Client side returns SUCCESS; on the server a non-server player gets PASS, otherwise the
        // mini spawns at the placement point by the clicked face.
        return MiniItem.deployOn(ctx);
    }
}
