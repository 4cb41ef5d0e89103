// Stand-in for Minecraft's class ProjectileUtil: projectile helpers.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class ProjectileUtil {
    private ProjectileUtil() {
    }

    public static float computeMargin(Entity entity) {
        return Math.max(0.0F, Math.min(0.3F, (entity.tickCount - 2) / 20.0F));
    }

    public static EntityHitResult getEntityHitResult(Level level, Entity shooter, Vec3 from, Vec3 to, AABB box,
            Predicate<Entity> filter, float margin) {
        // The entity in the box whose (inflated) bounds the segment enters first.
        Entity hit = null;
        double best = Double.MAX_VALUE;
        for (Entity e : level.getEntities(shooter, box, filter)) {
            java.util.Optional<Vec3> at = e.getBoundingBox().inflate(margin).clip(from, to);
            if (at.isPresent() && from.distanceToSqr(at.get()) < best) {
                best = from.distanceToSqr(at.get());
                hit = e;
            }
        }
        return hit == null ? null : new EntityHitResult(hit);
    }

    public static InteractionHand getWeaponHoldingHand(LivingEntity entity, Predicate<Item> test) {
        return test.test(entity.getMainHandItem().getItem()) ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
    }

    // The arrow a mob shoots: made by the ammunition's own arrow item (a plain arrow's otherwise).
    public static AbstractArrow getMobArrow(LivingEntity shooter, ItemStack arrow, float velocity, ItemStack weapon) {
        ArrowItem maker = arrow.getItem() instanceof ArrowItem a ? a : (ArrowItem) Items.ARROW;
        return maker.createArrow(shooter.level(), arrow.isEmpty() ? new ItemStack(Items.ARROW) : arrow.copyWithCount(1),
                shooter, weapon);
    }
}
