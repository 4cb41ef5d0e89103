package com.renrito.exfilcraft.archeology.item;

import com.renrito.exfilcraft.archeology.util.BetterBrushTiers;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BrushableBlock;
import net.minecraft.world.level.block.entity.BrushableBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The iron and diamond brushes: a brush that strokes every {@link BetterBrushTiers#getBrushTickRate()}
 * ticks instead of the vanilla brush's ten, so suspicious blocks give up their find sooner.
 */
public class BetterBrushItem extends Item {

    /** A brushing use lasts at most this long, as the vanilla brush. */
    private static final int USE_DURATION = 200;

    /** Reach of the brush, the default block interaction range. */
    private static final double REACH = 4.5;

    /** Ticks between strokes the brushable block entity enforces on its own clock. */
    private static final long BLOCK_STROKE_GAP = 10L;

    /**
     * The clock each brusher's last stroke was given. A brushable block refuses a stroke within
     * ten ticks of the last one on the clock it is handed, so faster strokes are handed a clock
     * that runs ten ticks per stroke; it drifts ahead of the game time only while brushing.
     */
    private static final Map<UUID, Long> STROKE_CLOCK = new WeakHashMap<>();

    private final BetterBrushTiers tier;

    public BetterBrushItem(Item.Properties properties, BetterBrushTiers tier) {
        super(properties);
        this.tier = tier;
    }

    public BetterBrushTiers tier() {
        return tier;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        if (player != null && hitResult(player).getType() == HitResult.Type.BLOCK) {
            player.startUsingItem(context.getHand());
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.BRUSH;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return USE_DURATION;
    }

    @Override
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {
        if (remainingUseDuration < 0 || !(entity instanceof Player player)
                || !(hitResult(player) instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) {
            // Looking away, or the use ran out: the brushing stops.
            entity.releaseUsingItem();
            return;
        }
        int rate = tier.getBrushTickRate();
        int elapsed = getUseDuration(stack, entity) - remainingUseDuration + 1;
        // The first stroke lands half a period in, as the vanilla brush's does at tick 5 of 10.
        if (elapsed % rate != rate / 2) return;

        BlockPos pos = hit.getBlockPos();
        BlockState state = level.getBlockState(pos);
        SoundEvent sound = state.getBlock() instanceof BrushableBlock brushable
                ? brushable.getBrushSound() : SoundEvents.BRUSH_GENERIC;
        level.playSound(player, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, SoundSource.BLOCKS, 1.0F, 1.0F);
        if (level instanceof ServerLevel server && level.getBlockEntity(pos) instanceof BrushableBlockEntity dig) {
            boolean done = dig.brush(strokeClock(player, server.getGameTime()), server, player, hit.getDirection(), stack);
            if (done) {
                STROKE_CLOCK.remove(player.getUUID());
                EquipmentSlot slot = stack == player.getOffhandItem() ? EquipmentSlot.OFFHAND : EquipmentSlot.MAINHAND;
                stack.hurtAndBreak(1, player, slot);
            }
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag flag) {
        tooltip.accept(Component.literal("Brushes " + tier.getSpeedFactor() + "% faster")
                .withStyle(ChatFormatting.GRAY));
    }

    /** The clock for this stroke: ten ticks past the last one, and never behind the game time. */
    private static long strokeClock(Player player, long gameTime) {
        Long last = STROKE_CLOCK.get(player.getUUID());
        long clock = last == null ? gameTime : Math.max(gameTime, last + BLOCK_STROKE_GAP);
        STROKE_CLOCK.put(player.getUUID(), clock);
        return clock;
    }

    private static HitResult hitResult(Player player) {
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getViewVector(1.0F).scale(REACH));
        return player.level().clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
    }
}
