package com.renrito.exfilcraft.mixin;

import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.animal.sheep.Sheep;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Sheep wool policy. In the home level, grazing never regrows wool; other levels keep
 * vanilla regrowth. A sheared sheep with a stored kibble regrow time grows its wool
 * back once that time has passed.
 */
@Mixin(Sheep.class)
public abstract class SheepWoolRegrowMixin {

    @Inject(method = "ate", at = @At("HEAD"), cancellable = true)
    private void exfilcraft$noGrazingRegrow(CallbackInfo ci) {
        Sheep self = (Sheep) (Object) this;
        // Client-side sheep return here, so the home-level rule only acts on the server.
        if (!(self.level() instanceof ServerLevel level)) return;
        // Cancelling at HEAD skips all of ate, so grazing leaves the sheep unchanged in the home
        // level.
        if (ModDimensions.isHomeLevel(level.dimension())) ci.cancel();
    }

    @Inject(method = "customServerAiStep", at = @At("TAIL"))
    private void exfilcraft$kibbleRegrow(ServerLevel level, CallbackInfo ci) {
        Sheep self = (Sheep) (Object) this;
        if (!self.isSheared()) return;
        // A missing key reads as 0, which the check below treats as no regrow pending.
        long at = self.getPersistentData().getLongOr("exfilcraft:kibbleRegrowAt", 0L);
        if (at > 0L && level.getGameTime() >= at) {
            // The key is removed before unshearing so the regrow fires once; the next shearing
            // needs a newly stored time.
            self.getPersistentData().remove("exfilcraft:kibbleRegrowAt");
            self.setSheared(false);
        }
    }
}
