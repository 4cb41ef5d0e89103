package com.renrito.exfilcraft.item;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * {@code breeding_kibble} - lets two animals breed at home, where breeding is otherwise locked.
 *
 * <p>Right-click an adult animal: it is flagged in its persistent data under {@link #FLAG} and
 * put in love. HomeMobRulesHandler lets a birth through only when both parents carry the flag,
 * and spends both flags on it, so one kibble per parent buys one birth.</p>
 */
public class BreedingKibbleItem extends Item {
    private static final Component LINE_1 = Component
            .translatable("item.exfilcraft.breeding_kibble.desc").withStyle(ChatFormatting.GRAY);

    /** Persistent flag on a fed animal; read and cleared by HomeMobRulesHandler. */
    public static final String FLAG = "exfilcraft:breeding_kibble";

    public BreedingKibbleItem(Properties props) {
        super(props);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
        tooltip.accept(LINE_1);
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // The client passes; the flag and the stack change only on the server.
        if (!(target.level() instanceof ServerLevel level)) return InteractionResult.PASS;
        if (!(target instanceof Animal animal)) return InteractionResult.PASS;
        // Babies, animals still on their breeding cooldown, and ones already in love pass, so the
        // kibble stays in hand.
        if (animal.getAge() != 0 || animal.isInLove()) return InteractionResult.PASS;
        animal.getPersistentData().putBoolean(FLAG, true);
        animal.setInLove(player);
        level.sendParticles(ParticleTypes.HEART, animal.getX(), animal.getY() + animal.getBbHeight() * 0.5,
                animal.getZ(), 5, 0.3, 0.3, 0.3, 0.0);
        level.playSound(null, animal.blockPosition(), SoundEvents.GENERIC_EAT, SoundSource.NEUTRAL, 0.8F, 1.2F);
        // Creative players keep the stack.
        if (!player.isCreative()) stack.shrink(1);
        return InteractionResult.SUCCESS;
    }
}
