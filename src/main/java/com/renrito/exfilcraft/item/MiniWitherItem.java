/*
 * Item that deploys a mini wither. A use in the air and a use on a block both hand off to the
 * shared static helpers on MiniItem. The overrides below supply the wither-specific pieces: the
 * registered entity type, a spawn through MiniWitherEntity.spawn, and the wither spawn sound at
 * pitch 1.6.
 */
package com.renrito.exfilcraft.item;

import com.renrito.exfilcraft.entity.AbstractMiniEntity;
import com.renrito.exfilcraft.entity.MiniWitherEntity;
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

public class MiniWitherItem extends Item implements MiniItem {
    public MiniWitherItem(Item.Properties properties) { super(properties); }

    @Override public EntityType<MiniWitherEntity> miniType() { return ModEntities.MINI_WITHER.get(); }

    /**
     * The spawn result may be null, as the annotation allows; it is whatever
     * MiniWitherEntity.spawn returns for the given position, yaw and owner UUID.
     */
    @Override public @Nullable AbstractMiniEntity spawnMini(ServerLevel server, double x, double y, double z, float yRot, UUID owner) {
        return MiniWitherEntity.spawn(server, x, y, z, yRot, owner);
    }

    @Override public SoundEvent deploySound() { return SoundEvents.WITHER_SPAWN; }
    @Override public float deployPitch() { return 1.6F; }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return MiniItem.deployInHand(level, player, hand);
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        return MiniItem.deployOn(ctx);
    }
}
