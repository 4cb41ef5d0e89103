/*
 * Right-clicking the horn plays a goat-horn note and emits an instrument game event on both sides.
 * Only on the server does blow() then gather living illagers around the blower, weaken them and
 * make them glow, and hand every non-boss to HornRoutGoal to flee. The player then enters the
 * horn-blowing posture, and the cooldown starts at the moment of the blow.
 */
package com.renrito.exfilcraft.item;

import com.renrito.exfilcraft.entity.HornRoutGoal;
import com.renrito.exfilcraft.rebirth.BossKills;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.illager.AbstractIllager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The Defector's Horn: right-click it to blow a goat-horn note. Every illager within
 * radius of the blower is weakened and glows, and every one that isn't a boss is
 * routed away from the blower. The horn then goes on cooldown.
 */
public class DefectorsHornItem extends Item {

    /**
     * Used twice: to grow the player's bounding box for the entity search, and as the true
     * distance limit from the player's feet. An illager offset by 12 on both x and z sits inside
     * the box, but it is sqrt(288), about 16.97 blocks away, so the sphere filter drops it.
     */
    private static final double RADIUS       = 16;
    private static final int    ROUT_TICKS   = 200;    // 10 s of routing
    private static final int    WEAKNESS_TICKS = 300;  // 15 s of weakness and glow
    /**
     * Added when the horn is blown rather than when use ends, so letting go early never shortens
     * the wait.
     */
    private static final int    COOLDOWN_TICKS = 1800; // 90 s
    /** The note: variant index 4 in GOAT_HORN_SOUND_VARIANTS. */
    private static final int    HORN_SOUND_INDEX = 4;

    public DefectorsHornItem(Properties properties) { super(properties); }

    /**
     * Built once and shared by every tooltip, since the lines never depend on the stack.
     */
    private static final Component LINE_1 =
            Component.translatable("item.exfilcraft.defectors_horn.desc").withStyle(ChatFormatting.GRAY);
    private static final Component LINE_2 =
            Component.translatable("item.exfilcraft.defectors_horn.desc2").withStyle(ChatFormatting.GRAY);

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, TooltipDisplay display,
                                Consumer<Component> lines, TooltipFlag flag) {
        lines.accept(LINE_1);
        lines.accept(LINE_2);
    }

    /** Uses the goat horn posture. */
    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) { return ItemUseAnimation.TOOT_HORN; }

    /**
     * 140 ticks, or 7 seconds: the longest the horn posture can be held after startUsingItem.
     */
    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) { return 140; }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // A null player sends the sound to everyone nearby, the blower included. A volume of 16
        // makes it carry much farther than a normal sound.
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.GOAT_HORN_SOUND_VARIANTS.get(HORN_SOUND_INDEX).value(),
                SoundSource.RECORDS, 16.0F, 1.0F);
        // Lets game-event listeners, such as sculk sensors, hear the horn.
        level.gameEvent(GameEvent.INSTRUMENT_PLAY, player.position(), GameEvent.Context.of(player));

        // Effects and routing run only on the server. The client only plays the sound and starts
        // using the item.
        if (level instanceof ServerLevel server) {
            blow(server, player);
        }

        player.startUsingItem(hand);
        player.getCooldowns().addCooldown(stack, COOLDOWN_TICKS);
        return InteractionResult.CONSUME;
    }

    private static void blow(ServerLevel level, Player player) {
        Vec3 pos = player.position();
        AABB area = player.getBoundingBox().inflate(RADIUS);
        List<AbstractIllager> near = level.getEntitiesOfClass(AbstractIllager.class, area,
                m -> m.isAlive() && m.distanceToSqr(pos) <= RADIUS * RADIUS);
        for (AbstractIllager illager : near) {
            // Amplifier 0 is level I, with visible particles. Both effects last 300 ticks, so they
            // outlast the 200-tick rout.
            illager.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, WEAKNESS_TICKS, 0, false, true));
            illager.addEffect(new MobEffectInstance(MobEffects.GLOWING,  WEAKNESS_TICKS, 0, false, true));
            // Bosses are weakened but not routed.
            if (BossKills.isBoss(illager)) continue;
            // Flight is measured from where the blower stood when the horn sounded, not from where
            // they move afterwards.
            HornRoutGoal.rout(illager, pos, ROUT_TICKS);
        }
        // 24 note particles spread 1.5 blocks sideways and 0.6 up or down, centred just above the
        // player's position, with no speed.
        level.sendParticles(ParticleTypes.NOTE, player.getX(), player.getY() + 1.2, player.getZ(),
                24, 1.5, 0.6, 1.5, 0.0D);
    }
}
