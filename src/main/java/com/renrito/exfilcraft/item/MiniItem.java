package com.renrito.exfilcraft.item;

import com.renrito.exfilcraft.entity.AbstractMiniEntity;
import com.renrito.exfilcraft.pet.CompanionTracker;
import com.renrito.exfilcraft.pet.MiniRecord;
import com.renrito.exfilcraft.pet.PetTravel;
import com.renrito.exfilcraft.registry.ModDataComponents;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * An item that deploys a mini. Deploying spawns the mini bound to the owner
 * and consumes the item unless the player has infinite materials; a mini
 * already out blocks deploying another.
 */
public interface MiniItem {

    /** The mini entity type this item deploys. */
    EntityType<? extends AbstractMiniEntity> miniType();

    /** Spawn the mini at the given spot bound to the owner, before any sound. */
    @Nullable AbstractMiniEntity spawnMini(ServerLevel level, double x, double y, double z, float yaw, UUID owner);

    /**
     * Played at the spawn spot, only after the mini has spawned.
     */
    SoundEvent deploySound();

    float deployPitch();

    default float deployVolume() {
        return 0.5F;
    }

    /** Right-click air: deploy at the holder's position. */
    static InteractionResult deployInHand(Level level, Player player, InteractionHand hand) {
        // On the client this reports SUCCESS and does nothing; all deploying happens on the
        // server.
        if (!(level instanceof ServerLevel server) || !(player instanceof ServerPlayer sp)) {
            return InteractionResult.SUCCESS;
        }
        // Spawns half a block above the holder's feet.
        return deploy(server, sp, hand, sp.getX(), sp.getY() + 0.5, sp.getZ());
    }

    /** Right-click a block: deploy at the clicked face. */
    static InteractionResult deployOn(UseOnContext ctx) {
        if (!(ctx.getLevel() instanceof ServerLevel server)) return InteractionResult.SUCCESS;
        // A use with no server player behind it passes instead of deploying.
        if (!(ctx.getPlayer() instanceof ServerPlayer sp)) return InteractionResult.PASS;
        Vec3 at = placement(ctx);
        return deploy(server, sp, ctx.getHand(), at.x, at.y, at.z);
    }

    static InteractionResult deploy(ServerLevel server, ServerPlayer player, InteractionHand hand,
                                    double x, double y, double z) {
        ItemStack held = player.getItemInHand(hand);
        // The hand may hold something else by now; only a MiniItem can deploy.
        if (!(held.getItem() instanceof MiniItem item)) return InteractionResult.FAIL;
        if (!mayDeploy(server, player, held)) return InteractionResult.FAIL;

        // Adding 180 turns the mini to face the player; wrapping keeps it in -180..180. Example:
        // yaw 90 becomes 270, then -90.
        float yaw = Mth.wrapDegrees(player.getYRot() + 180.0F);
        AbstractMiniEntity mini = item.spawnMini(server, x, y, z, yaw, player.getUUID());
        // Failing here comes before the sound, the records and the shrink, so the item is kept.
        if (mini == null) return InteractionResult.FAIL;
        server.playSound(null, x, y, z, item.deploySound(), SoundSource.NEUTRAL, item.deployVolume(), item.deployPitch());
        MiniRecord.noteOut(player, held, mini);
        CompanionTracker.note(player, mini);
        // The shrink runs last so noteOut still sees the intact stack.
        if (!player.hasInfiniteMaterials()) held.shrink(1);
        return InteractionResult.SUCCESS;
    }

    /** Feet position a face-click deploy lands at. */
    static Vec3 placement(UseOnContext ctx) {
        Level level = ctx.getLevel();
        BlockPos clicked = ctx.getClickedPos();
        BlockState state = level.getBlockState(clicked);
        VoxelShape collision = state.getCollisionShape(level, clicked);
        // A block with no collision, such as grass, takes the mini inside it; otherwise it goes to
        // the neighbour on the clicked face.
        BlockPos target = collision.isEmpty() ? clicked : clicked.relative(ctx.getClickedFace());
        double y = target.getY();
        if (!target.equals(clicked) && ctx.getClickedFace() == Direction.UP) {
            // On a top-face click the mini stands on the real top of the shape. Example: a bottom
            // slab at y 64 gives 64.5, not 65.
            y = clicked.getY() + collision.max(Direction.Axis.Y);
        }
        // Centered on the block in X and Z.
        return new Vec3(target.getX() + 0.5, y, target.getZ() + 0.5);
    }

    /**
     * Strip the owner data component from a mini item. Returns true if one
     * was removed.
     */
    static boolean unbind(ItemStack stack) {
        if (stack.isEmpty() || !(stack.getItem() instanceof MiniItem)) return false;
        // Returns false when there is no owner, so nothing is reported as removed.
        if (stack.get(ModDataComponents.MINI_OWNER.get()) == null) return false;
        stack.remove(ModDataComponents.MINI_OWNER.get());
        return true;
    }

    /**
     * True when {@code stack} is a mini still stamped with an owner (MINI_OWNER) other than
     * {@code player}. Unstamped minis, and anything that is not a mini, are foreign to nobody.
     */
    static boolean isForeign(ItemStack stack, Player player) {
        if (stack == null || stack.isEmpty() || player == null || !(stack.getItem() instanceof MiniItem)) return false;
        String owner = stack.get(ModDataComponents.MINI_OWNER.get());
        if (owner == null || owner.isEmpty()) return false;
        return !owner.equals(player.getUUID().toString());
    }

    /** Cap check: one mini a player may have out at any moment. */
    static boolean mayDeploy(ServerLevel server, ServerPlayer player, ItemStack held) {
        // The lookup uses the whole server, so a mini out in another dimension still blocks this
        // one.
        AbstractMiniEntity out = findOutMini(server.getServer(), player.getUUID());
        if (out != null) {
            // Call the mini that is already out back to the player.
            PetTravel.reuniteMini(player);
            // true shows the text above the hotbar instead of in chat.
            player.sendSystemMessage(alreadyOutMessage(out), true);
            return false;
        }
        return true;
    }

    /** The player's live mini, if one is out. */
    static @Nullable AbstractMiniEntity findOutMini(MinecraftServer server, UUID owner) {
        return PetTravel.outMini(server, owner, null);
    }

    private static MutableComponent alreadyOutMessage(AbstractMiniEntity out) {
        return Component.literal("Your ").append(out.getType().getDescription())
                .append(Component.literal(" is already out. It has been called to you."));
    }
}
