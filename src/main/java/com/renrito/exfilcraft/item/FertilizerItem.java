/*
 * Lets a player mark a crop-type block as fertilized by adding its position to the level's
 * FertilizedCropData, with particles and a bone meal sound as feedback. useOn checks for the
 * server side and the home dimension, then hands the block to applyTo, which can also be called on
 * its own. An item is used up only when applyTo marks a block. Three grey translated lines make up
 * the tooltip.
 */
package com.renrito.exfilcraft.item;

import com.renrito.exfilcraft.data.FertilizedCropData;
import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.AttachedStemBlock;
import net.minecraft.world.level.block.BambooSaplingBlock;
import net.minecraft.world.level.block.BambooStalkBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CactusBlock;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.PitcherCropBlock;
import net.minecraft.world.level.block.StemBlock;
import net.minecraft.world.level.block.SugarCaneBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;

/**
 * Fertilizer: using it on a growable crop block marks that block as fertilized. Plot-only: it has no
 * effect outside the home dimension and is not consumed there.
 */
public class FertilizerItem extends Item {

    /**
     * The tooltip lines are built once and reused for every stack.
     */
    private static final Component LINE_1 = Component.translatable("item.exfilcraft.fertilizer.desc").withStyle(ChatFormatting.GRAY);
    private static final Component LINE_2 = Component.translatable("item.exfilcraft.fertilizer.desc2").withStyle(ChatFormatting.GRAY);
    private static final Component LINE_3 = Component.translatable("item.exfilcraft.fertilizer.desc3").withStyle(ChatFormatting.GRAY);

    public FertilizerItem(Item.Properties props) {
        super(props);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
            Consumer<Component> tooltip, TooltipFlag flag) {
        tooltip.accept(LINE_1);
        tooltip.accept(LINE_2);
        tooltip.accept(LINE_3);
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        // On the client this only reports success; the marking happens on the server.
        if (!(ctx.getLevel() instanceof ServerLevel level)) return InteractionResult.SUCCESS;
        BlockPos pos = ctx.getClickedPos();
        // Outside the home dimension the player gets an overlay message and the result is still
        // SUCCESS, but nothing is marked and no item is used up.
        if (!ModDimensions.isHomeLevel(level.dimension())) {
            if (ctx.getPlayer() instanceof ServerPlayer sp) {
                sp.sendSystemMessage(Component.translatable("message.exfilcraft.fertilizer.off_plot"), true);
            }
            return InteractionResult.SUCCESS;
        }
        // PASS when the block isn't a crop, so nothing is used up and other interactions can still
        // run.
        if (!FertilizerItem.applyTo(level, pos)) return InteractionResult.PASS;

        ItemStack held = ctx.getItemInHand();
        // With no player, or a player who isn't in creative, one item is used up.
        if (ctx.getPlayer() == null || !ctx.getPlayer().isCreative()) held.shrink(1);
        return InteractionResult.SUCCESS;
    }

    /** Mark {@code pos} if it's a growable crop; returns whether it was marked. */
    public static boolean applyTo(ServerLevel level, BlockPos pos) {
        // Only the block's type is checked, not its growth stage, so a fully grown crop is still
        // marked.
        Block b = level.getBlockState(pos).getBlock();
        // Stems, attached stems, cocoa, sugar cane, cactus, bamboo, bamboo saplings and sweet
        // berry bushes count alongside ordinary crops; any other block returns false with no
        // feedback.
        if (b instanceof CropBlock || b instanceof PitcherCropBlock || b instanceof StemBlock
                || b instanceof AttachedStemBlock || b instanceof CocoaBlock
                || b instanceof SugarCaneBlock || b instanceof CactusBlock
                || b instanceof BambooStalkBlock || b instanceof BambooSaplingBlock
                || b instanceof SweetBerryBushBlock) {
            // Using it again on the same position calls add again and uses another item; how a
            // repeated position is stored is up to FertilizedCropData.
            FertilizedCropData.get(level).add(pos);
            // Ten particles spread up to 0.35 blocks around the block centre, with zero speed.
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                    pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                    10, 0.35, 0.35, 0.35, 0.0);
            level.playSound(null, pos, SoundEvents.BONE_MEAL_USE, SoundSource.BLOCKS, 0.8f, 1.0f);
            return true;
        }
        return false;
    }
}
