/*
 * Adds a per-border passable flag to WorldBorder through the PassableBorder interface. The flag
 * starts false, so a border behaves as in vanilla until some caller sets it. While it is true,
 * getCollisionShape returns an empty shape and isInsideCloseToBorder reports false. Entities can
 * then cross the border and are never treated as near it. Both hooks read the flag on every call,
 * so a change takes effect immediately.
 */
package com.renrito.exfilcraft.mixin;

import com.renrito.exfilcraft.raid.PassableBorder;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(WorldBorder.class)
public abstract class WorldBorderMixin implements PassableBorder {

    /**
     * The flag is stored on each WorldBorder instance, so each level's border is toggled on its
     * own.
     */
    @Unique
    private boolean exfilcraft$passable = false;

    /**
     * Callers reach this by casting a WorldBorder to PassableBorder.
     */
    @Override
    public void exfilcraft$setPassable(boolean passable) {
        this.exfilcraft$passable = passable;
    }

    @Override
    public boolean exfilcraft$isPassable() {
        return this.exfilcraft$passable;
    }

    /**
     * Return empty collision when passable, allowing entities to cross the border in
     * either direction.
     */
    @Inject(method = "getCollisionShape", at = @At("HEAD"), cancellable = true)
    private void exfilcraft$noCollisionWhenPassable(CallbackInfoReturnable<VoxelShape> cir) {
        if (this.exfilcraft$passable) {
            cir.setReturnValue(Shapes.empty());
        }
    }

    /**
     * Nothing counts as close to the border while it is passable.
     */
    @Inject(method = "isInsideCloseToBorder", at = @At("HEAD"), cancellable = true)
    private void exfilcraft$notCloseWhenPassable(Entity source, AABB boundingBox, CallbackInfoReturnable<Boolean> cir) {
        if (this.exfilcraft$passable) {
            cir.setReturnValue(false);
        }
    }
}
