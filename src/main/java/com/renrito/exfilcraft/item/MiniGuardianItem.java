/*
 * Places a guardian companion at the player when the item is used on the server, and also supplies
 * the MiniItem hooks for entity type, spawning, sound and pitch. use() checks MiniItem.mayDeploy,
 * spawns half a block above the player's feet, plays the sound, records and tracks the entity,
 * then consumes one item.
 */
package com.renrito.exfilcraft.item;

import com.renrito.exfilcraft.entity.AbstractMiniEntity;
import com.renrito.exfilcraft.entity.MiniGuardianEntity;
import com.renrito.exfilcraft.pet.CompanionTracker;
import com.renrito.exfilcraft.pet.MiniRecord;
import com.renrito.exfilcraft.registry.ModEntities;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

// A Mini Guardian egg: deploys a MiniGuardianEntity at the player's position.
public class MiniGuardianItem extends Item implements MiniItem {
    public MiniGuardianItem(Properties properties) {
        super(properties);
    }

    @Override
    public EntityType<? extends MiniGuardianEntity> miniType() {
        return ModEntities.MINI_GUARDIAN.get();
    }

    @Override
    public AbstractMiniEntity spawnMini(ServerLevel level, double x, double y, double z, float yaw, UUID owner) {
        // MiniGuardianEntity.spawn takes no yaw.
        return MiniGuardianEntity.spawn(level, x, y, z, owner);
    }

    @Override
    public SoundEvent deploySound() {
        return SoundEvents.GUARDIAN_AMBIENT;
    }

    @Override
    public float deployPitch() {
        return 1.6F;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // On the client this returns SUCCESS without acting, so only the server instance spawns
        // anything.
        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResult.SUCCESS;
        }
        // The ServerPlayer cast relies on the player being server-side once the level is a
        // ServerLevel.
        if (!MiniItem.mayDeploy(serverLevel, (ServerPlayer) player, player.getItemInHand(hand))) {
            return InteractionResult.FAIL;
        }
        double x = player.getX();
        // Raises the spawn point half a block; a player standing at y=64.0 gets a guardian at
        // 64.5.
        double y = player.getY() + 0.5;
        double z = player.getZ();
        MiniGuardianEntity guardian = MiniGuardianEntity.spawn(serverLevel, x, y, z, player.getUUID());
        // A null spawn returns FAIL before the sound, record or shrink, so the item is kept.
        if (guardian == null) {
            return InteractionResult.FAIL;
        }
        // Uses the same sound and pitch as deploySound and deployPitch; the null player means the
        // user hears it too.
        serverLevel.playSound(null, x, y, z, SoundEvents.GUARDIAN_AMBIENT, SoundSource.NEUTRAL,
                0.5f, 1.6f);
        ItemStack held = player.getItemInHand(hand);
        // Recorded as out and tracked before the shrink, as the shared deploy path does.
        MiniRecord.noteOut((ServerPlayer) player, held, guardian);
        CompanionTracker.note((ServerPlayer) player, guardian);
        // Players with infinite materials keep the stack.
        if (!player.hasInfiniteMaterials()) {
            held.shrink(1);
        }
        return InteractionResult.SUCCESS;
    }
}
