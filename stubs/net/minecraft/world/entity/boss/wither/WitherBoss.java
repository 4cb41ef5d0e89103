// Stand-in for Minecraft's class WitherBoss: the vanilla wither.
package net.minecraft.world.entity.boss.wither;

import com.renrito.exfilcraft.mixin.WitherBossAccessor;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.world.BossEvent;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.level.Level;

public class WitherBoss extends Monster implements RangedAttackMob,
        // the mod's accessor mixin, applied by hand: the stand-in host applies no mixins
        WitherBossAccessor {
    public WitherBoss(EntityType<? extends WitherBoss> type, Level level) {
        super(type, level);
        setNoGravity(true); // a flyer holds itself up
        this.moveControl = new net.minecraft.world.entity.ai.control.FlyingMoveControl(this, 10, false);
    }

    private int invulnerableTicks;

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 300.0).add(Attributes.MOVEMENT_SPEED, 0.6)
                .add(Attributes.FLYING_SPEED, 0.6).add(Attributes.FOLLOW_RANGE, 40.0).add(Attributes.ARMOR, 4.0);
    }

    public boolean isPowered() {
        return getHealth() <= getMaxHealth() / 2.0F;
    }

    public int getInvulnerableTicks() {
        return invulnerableTicks;
    }

    public void setInvulnerableTicks(int ticks) {
        this.invulnerableTicks = ticks;
    }

    public void makeInvulnerable() {
        this.invulnerableTicks = 220;
    }

    // The entity id each of the three heads aims at (0: none).
    private final int[] alternativeTargets = new int[3];

    public void setAlternativeTarget(int head, int targetId) {
        alternativeTargets[head] = targetId;
    }

    public int getAlternativeTarget(int head) {
        return alternativeTargets[head];
    }

    @Override
    public void performRangedAttack(LivingEntity target, float power) {
    }

    private final ServerBossEvent bossEvent = new ServerBossEvent(Component.literal("Wither"),
            BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.PROGRESS);

    @Override
    public ServerBossEvent getBossEvent() {
        return bossEvent;
    }
}
