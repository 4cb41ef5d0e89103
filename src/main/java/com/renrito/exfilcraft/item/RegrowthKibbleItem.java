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
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * {@code regrowth_kibble} - speeds up a sheared sheep's wool regrowth.
 *
 * <p>Right-click a sheep that has been sheared to start a kibble-boosted regrowth.
 * The timer lives in the sheep's persistent data under a namespaced key.</p>
 */
public class RegrowthKibbleItem extends Item {
    private static final Component LINE_1 = Component
            .translatable("item.exfilcraft.regrowth_kibble.desc").withStyle(ChatFormatting.GRAY);
    private static final Component LINE_2 = Component
            .translatable("item.exfilcraft.regrowth_kibble.desc2").withStyle(ChatFormatting.GRAY);

    /** Game time the kibbled regrowth completes, on the sheep (namespaced, persisted). */
    public static final String REGROW_AT = "exfilcraft:kibbleRegrowAt";
    /** Regrowth delay after feeding: 40 seconds. */
    private static final int REGROW_TICKS = 40 * 20;

    public RegrowthKibbleItem(Properties props) {
        super(props);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
        tooltip.accept(LINE_1);
        tooltip.accept(LINE_2);
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // The client always passes, so the stack is only shrunk and the timer only written on the
        // server.
        if (!(target.level() instanceof ServerLevel level)) return InteractionResult.PASS;
        if (!(target instanceof Sheep sheep)) return InteractionResult.PASS;
        // Unsheared or baby sheep pass, so the kibble stays in hand.
        if (!sheep.isSheared() || sheep.isBaby()) return InteractionResult.PASS;
        // A sheep whose kibble timer is already set passes, so feeding it twice does not push the
        // timer back or use up a second kibble.
        if (regrowing(sheep)) return InteractionResult.PASS; // already fed, do not waste it
        startRegrowth(level, sheep);
        // Creative players keep the stack.
        if (!player.isCreative()) stack.shrink(1);
        return InteractionResult.SUCCESS;
    }

    /** Mark a sheep as freshly fed: schedules the regrowth and clears the plain wool timer. */
    public static void startRegrowth(ServerLevel level, Sheep sheep) {
        // Example: fed at game time 1000, the key holds 1800 (800 ticks, or 40 seconds at 20 ticks
        // per second).
        sheep.getPersistentData().putLong(REGROW_AT, level.getGameTime() + REGROW_TICKS);
        // Removing the plain wool timer key leaves only the kibble timer on the sheep.
        sheep.getPersistentData().remove("exfilcraft:woolRegrowAt");
        // Eight particles at half the sheep's height, spread 0.35 blocks on each axis.
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER, sheep.getX(), sheep.getY() + sheep.getBbHeight() * 0.5,
                sheep.getZ(), 8, 0.35, 0.35, 0.35, 0.0);
        level.playSound(null, sheep.blockPosition(), SoundEvents.SHEEP_SHEAR, SoundSource.NEUTRAL, 0.8F, 1.4F);
    }

    public static boolean regrowing(Sheep sheep) {
        // A missing key reads as 0. Any stored positive time counts as regrowing, even one already
        // passed, until the key is removed.
        return sheep.getPersistentData().getLongOr(REGROW_AT, 0L) > 0L;
    }
}
