package com.renrito.exfilcraft.item;

import com.renrito.exfilcraft.registry.ModEntities;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownEnderpearl;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The glowing pearl, the faction collectible of the ender pearl: thrown like one and teleporting
 * like one, but it flies as its own {@code glowing_pearl} entity and glows, so the thrower can
 * follow it through walls to where it lands.
 */
public class GlowingPearlItem extends Item {

    /** A second between throws, as for an ender pearl. */
    private static final int COOLDOWN_TICKS = 20;

    public GlowingPearlItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ENDER_PEARL_THROW,
                SoundSource.NEUTRAL, 0.5F, 0.4F / (level.getRandom().nextFloat() * 0.4F + 0.8F));
        if (level instanceof ServerLevel server) {
            ThrownEnderpearl pearl = ModEntities.GLOWING_PEARL.get().create(server, EntitySpawnReason.TRIGGERED);
            if (pearl != null) {
                pearl.setOwner(player);
                pearl.setItem(stack.copyWithCount(1));
                pearl.setPos(player.getX(), player.getEyeY() - 0.1, player.getZ());
                // Same throw as an ender pearl: speed 1.5, spread 1.
                pearl.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, 1.5F, 1.0F);
                pearl.setGlowingTag(true);
                server.addFreshEntity(pearl);
            }
        }
        player.getCooldowns().addCooldown(stack, COOLDOWN_TICKS);
        // Creative players keep the pearl.
        if (!player.hasInfiniteMaterials()) stack.shrink(1);
        return InteractionResult.SUCCESS;
    }
}
