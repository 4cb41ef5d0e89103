package com.renrito.exfilcraft.item;

import com.renrito.exfilcraft.events.HomeHostileHandler;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Echo Staff: a charged weapon. Holding use charges it; on release it fires a sonic-boom beam whose range,
 * damage and knockback scale with the charge. Shots put the staff on cooldown and wear the item.
 */
public class EchoStaffItem extends Item {

    /** Ticks the staff must be charged before it reaches full power. */
    public static final int FULL_CHARGE_TICKS = 30;
    /** Releasing before this many ticks of charge fires nothing. */
    private static final int MIN_CHARGE_TICKS = FULL_CHARGE_TICKS / 5;

    // Echo: Warden death-ray.
    public enum Variant {
        //             dmg    range             cooldown   push-h  push-v
        ECHO(          14f,   24.0,             40,        0.90,   0.35);

        final float damage; final double range; final int cooldownTicks;
        final double horizontalKnockback, verticalKnockback;
        Variant(float damage, double range, int cooldownTicks, double horizontalKnockback, double verticalKnockback) {
            this.damage = damage; this.range = range; this.cooldownTicks = cooldownTicks;
            this.horizontalKnockback = horizontalKnockback; this.verticalKnockback = verticalKnockback;
        }

        /**
         * Both are always false for ECHO, so no shot takes echo shards and each shot hits only the
         * nearest target.
         */
        public boolean needsAmmo() { return false; }
        public boolean piercing() { return false; }
    }

    private final Variant variant;

    /** Flat melee damage added on the mainhand. */
    private static final double MELEE_DAMAGE = 3.0;
    /** Attack speed is stored as a delta off the base hand speed, so this reads -2.8. */
    private static final double MELEE_SPEED = -2.8;

    public EchoStaffItem(Properties props, Variant variant) {
        super(props);
        this.variant = variant;
    }

    /** Identifiers for the base attack modifiers the staff swings with. */
    private static final Identifier BASE_ATTACK_DAMAGE_ID = Identifier.withDefaultNamespace("base_attack_damage");
    private static final Identifier BASE_ATTACK_SPEED_ID = Identifier.withDefaultNamespace("base_attack_speed");

    /**
     * The staff's melee stats: flat value adds on the mainhand, on top of the hand's base damage and speed.
     */
    public static ItemAttributeModifiers createAttributes() {
        return ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE,
                        new AttributeModifier(BASE_ATTACK_DAMAGE_ID, MELEE_DAMAGE, AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED,
                        new AttributeModifier(BASE_ATTACK_SPEED_ID, MELEE_SPEED, AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND)
                .build();
    }

    public Variant variant() { return variant; }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) { return ItemUseAnimation.BOW; }
    @Override
    public int getUseDuration(ItemStack stack, LivingEntity user) { return 72000; }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (variant.needsAmmo() && !hasAmmo(player)) {
            // Not reached while needsAmmo() is false. If it were, the use would fail without
            // starting to charge.
            player.playSound(SoundEvents.DISPENSER_FAIL, 0.8f, 1.2f);
            return InteractionResult.FAIL;
        }
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    @Override
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int remainingTime) {
        if (!(entity instanceof Player player)) return false;
        // The ticks held so far. Example: 72000 - 71985 = 15 ticks of charge.
        int charged = getUseDuration(stack, entity) - remainingTime;
        // MIN_CHARGE_TICKS is 30 / 5 = 6. A release before 6 ticks fires nothing and gets no
        // cooldown or wear.
        if (charged < MIN_CHARGE_TICKS) return false; // too brief for this weapon to register
        // 15 ticks gives a power of 0.5. Anything past 30 ticks is capped at 1.
        float power = Math.min(1f, charged / (float) FULL_CHARGE_TICKS);
        // Only the server fires, applies the cooldown and wears the staff. The client still
        // returns true for the release.
        if (level instanceof ServerLevel server) {
            // An empty-handed release returns true with no shot, no cooldown and no wear.
            if (variant.needsAmmo() && !consumeAmmo(player)) return true; // out of ammo

            fire(server, player, stack, power);
            // The cooldown applies after every shot, even one that hits nothing.
            player.getCooldowns().addCooldown(stack, variant.cooldownTicks);
            // Wear is skipped whenever HomeHostileHandler.combatWearSpared returns true for this
            // player.
            if (!HomeHostileHandler.combatWearSpared(player)) stack.hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
        }
        return true;
    }

    private void fire(ServerLevel level, Player player, ItemStack stack, float power) {
        // Reach runs from 35% to 100% of range. At the minimum power of 0.2 it is 24 * 0.48 =
        // 11.52 blocks; at full power it is 24.
        double reach = variant.range * (0.35 + 0.65 * power);
        Vec3 eye = player.getEyePosition();
        Vec3 dir = player.getLookAngle().normalize();
        Vec3 tip = eye.add(dir.scale(reach));

        // The beam stops at the first solid block.
        BlockHitResult hit = level.clip(new ClipContext(eye, tip, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        // On a miss the tip stays at full reach. On a hit, targets behind the block are out of the
        // beam.
        if (hit.getType() != HitResult.Type.MISS) tip = hit.getLocation();

        // Damage is 14 * (0.4 + 0.6 * 0.5) = 9.8 at half charge and 14 at full charge.
        float dmg = variant.damage * (0.4f + 0.6f * power);
        List<Entity> targets = targetsAlong(level, player, eye, tip);
        for (Entity target : targets) {
            target.hurtServer(level, level.damageSources().sonicBoom(player), dmg);
            push(target, dir, power);
            // This relies on targetsAlong sorting nearest first, so a non-piercing beam stops on
            // the closest creature.
            if (!variant.piercing()) break;
        }

        drawBeam(level, eye, tip);
        level.playSound(null, player.blockPosition(), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 0.8f, 0.9f + level.getRandom().nextFloat() * 0.3f);
    }

    /** Creatures between the eye and the beam's tip, nearest first. */
    private List<Entity> targetsAlong(ServerLevel level, Player player, Vec3 from, Vec3 tip) {
        // The search box is padded so that mobs overlapping the line are found. The exact test is
        // the segment clip against each box grown by 0.3.
        AABB box = new AABB(from, tip).inflate(1.0);
        List<Entity> hits = level.getEntities(player, box, e -> e instanceof LivingEntity && e.isAlive()
                && EntitySelector.NO_SPECTATORS.test(e) && e.getBoundingBox().inflate(0.3).clip(from, tip).isPresent());
        // Nearest first. fire() breaks after the first target when the beam does not pierce.
        hits.sort(Comparator.comparingDouble(e -> e.distanceToSqr(from)));
        return hits;
    }

    private void push(Entity target, Vec3 dir, float power) {
        // Knockback runs from 50% to 100%. At half power that is 0.9 * 0.75 = 0.675 horizontal.
        double h = variant.horizontalKnockback * (0.5 + 0.5 * power);
        double v = variant.verticalKnockback * (0.5 + 0.5 * power);
        target.push(dir.x * h, v, dir.z * h);
        // This flags the changed velocity so the server sends it to clients.
        target.hurtMarked = true;
    }

    /** A sonic-boom particle track from the player to the point the beam struck. */
    private void drawBeam(ServerLevel level, Vec3 from, Vec3 tip) {
        Vec3 step = tip.subtract(from);
        // Three particles per block, so a 10-block beam gives 30. There is at least one, even for
        // a zero-length beam.
        int points = (int) Math.max(1, step.length() * 3);
        Vec3 inc = step.scale(1.0 / points);
        Vec3 at = from;
        for (int i = 0; i < points; i++) {
            // The position advances before each send, so the first particle sits one step past the
            // eye and the last sits on the tip.
            at = at.add(inc);
            level.sendParticles(ParticleTypes.SONIC_BOOM, at.x, at.y, at.z, 1, 0, 0, 0, 0);
        }
    }

    private static boolean hasAmmo(Player player) {
        return player.hasInfiniteMaterials() || player.getInventory().contains(s -> s.is(Items.ECHO_SHARD));
    }

    private static boolean consumeAmmo(Player player) {
        if (player.hasInfiniteMaterials()) return true;
        // The shard is taken from the lowest-numbered inventory slot that holds one.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack s = player.getInventory().getItem(i);
            if (s.is(Items.ECHO_SHARD)) {
                s.shrink(1);
                return true;
            }
        }
        return false;
    }

    /** How much power a charging staff has gathered, 0 to 1. */
    public static float charge(ItemStack stack, LivingEntity user) {
        // This is an identity check, so it returns 0 unless this exact stack is the one being
        // used.
        if (user.getUseItem() != stack) return 0f;
        int used = stack.getUseDuration(user) - user.getUseItemRemainingTicks();
        return Math.min(1f, used / (float) FULL_CHARGE_TICKS);
    }

    public static EchoStaffItem of(ItemStack stack) {
        // Returns null for any item that is not an EchoStaffItem.
        return stack.getItem() instanceof EchoStaffItem it ? it : null;
    }
}
