package com.renrito.exfilcraft.mixin;

import com.renrito.exfilcraft.raid.ZoomedMapData;

import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Zooms map decorations by projecting their X and Z about the map centre in {@code addDecoration}.
 * Zoom defaults to 1.0, in which case positions are left unchanged. The zoom is carried over to locked
 * copies of the map.
 */
@Mixin(MapItemSavedData.class)
public abstract class MapItemSavedDataZoomMixin implements ZoomedMapData {

    /**
     * Centres are read at each decoration call, so a centre changed through the accessor takes
     * effect on the next decoration.
     */
    @Shadow public int centerX;
    @Shadow public int centerZ;

    @Unique private float exfilcraft$zoom = 1.0f;

    @Override
    public float exfilcraft$zoom() {
        return exfilcraft$zoom;
    }

    @Override
    public void exfilcraft$setZoom(float zoom) {
        this.exfilcraft$zoom = zoom;
    }

    /**
     * ordinal 0 = the x position argument, ordinal 1 = the z position argument.
     */
    @ModifyVariable(
            method = "addDecoration(Lnet/minecraft/core/Holder;Lnet/minecraft/world/level/LevelAccessor;"
                    + "Ljava/lang/String;DDDLnet/minecraft/network/chat/Component;)V",
            at = @At("HEAD"), ordinal = 0, argsOnly = true
    )
    private double exfilcraft$zoomX(double xPos) {
        // Ordinal 0 among the double arguments is x.
        return exfilcraft$project(xPos, centerX);
    }

    @ModifyVariable(
            method = "addDecoration(Lnet/minecraft/core/Holder;Lnet/minecraft/world/level/LevelAccessor;"
                    + "Ljava/lang/String;DDDLnet/minecraft/network/chat/Component;)V",
            at = @At("HEAD"), ordinal = 1, argsOnly = true
    )
    private double exfilcraft$zoomZ(double zPos) {
        // Ordinal 1 among the double arguments is z.
        return exfilcraft$project(zPos, centerZ);
    }

    @Unique
    private double exfilcraft$project(double pos, int centre) {
        float zoom = exfilcraft$zoom;
        // The exact 1.0 check returns pos untouched. Otherwise, with centre 0 and pos 100, zoom 2
        // gives 200 and zoom 0.5 gives 50.
        return zoom == 1.0f ? pos : centre + (pos - centre) * zoom;
    }

    /**
     * Copies this map's zoom onto the locked copy.
     */
    @Inject(method = "locked", at = @At("RETURN"))
    private void exfilcraft$carryZoomToLockedCopy(CallbackInfoReturnable<MapItemSavedData> cir) {
        // Runs at RETURN to reach the new copy. The null check skips the copy step when no copy
        // was returned.
        MapItemSavedData copy = cir.getReturnValue();
        if (copy != null) {
            ((ZoomedMapData) copy).exfilcraft$setZoom(exfilcraft$zoom);
        }
    }
}
