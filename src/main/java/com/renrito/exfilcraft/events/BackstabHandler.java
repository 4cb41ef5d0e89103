package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.item.DaggerItem;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

/**
 * Backstab: a dagger hit doubles when it lands on a target's back.
 *
 * <p>"Behind" means within roughly 66° of directly behind the target's
 * facing. Targets facing the attacker are unaffected.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class BackstabHandler {

    private BackstabHandler() {}

    @SubscribeEvent
    public static void onDamage(LivingDamageEvent.Pre event) {
        if (!(event.getSource().getEntity() instanceof LivingEntity rawWielder)) return;
        if (!(rawWielder.getMainHandItem().getItem() instanceof DaggerItem)) return;
        // Client-side hits are ignored; only the server changes the damage.
        if (!(rawWielder.level() instanceof ServerLevel)) return;
        // No wielder resolved for this hit — skip.
        if (WeaponWielder.of(rawWielder) == null) return;

        LivingEntity target = event.getEntity();
        if (!isBehind(rawWielder, target)) return;

        event.setNewDamage(event.getNewDamage() * 2.0F);
    }

    /** True when {@code attacker} sits within ~66° of directly behind {@code target}. */
    private static boolean isBehind(LivingEntity attacker, LivingEntity target) {
        // Target facing as a unit vector (vanilla forward = zero yaw → +Z).
        Vec3 facing = Vec3.directionFromRotation(0.0F, target.getYRot()).normalize();
        // Horizontal vector from the target to the attacker.
        Vec3 toAttacker = attacker.position().subtract(target.position());
        // Height is dropped, so an attacker above or below is judged by horizontal offset alone.
        toAttacker = new Vec3(toAttacker.x, 0.0, toAttacker.z);
        // A squared length of 1.0e-4 is 0.01 blocks horizontally; closer than that the direction
        // can't be normalised.
        if (toAttacker.lengthSqr() < 1.0e-4) return false; // standing on them — not a backstab
        // Dot values: an attacker straight behind gives -1, directly to one side 0, straight in
        // front 1.
        toAttacker = toAttacker.normalize();
        // dot < -0.4: the attacker is more than ~113.6° from the target's facing,
        // i.e. within ~66.4° of directly behind. A side flank (dot ≈ 0) does not count.
        return facing.dot(toAttacker) < -0.4;
    }
}
