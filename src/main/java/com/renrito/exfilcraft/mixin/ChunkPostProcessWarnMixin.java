package com.renrito.exfilcraft.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips {@link ChunkAccess#markPosForPostProcessing} on an already loaded {@link LevelChunk}, which
 * silences the post-processing warning vanilla logs for such chunks. Marks on chunks that are not yet
 * loaded still go through to vanilla.
 */
@Mixin(ChunkAccess.class)
public abstract class ChunkPostProcessWarnMixin {

    @Inject(method = "markPosForPostProcessing", at = @At("HEAD"), cancellable = true)
    private void exfilcraft$silenceLoadedChunkPostProcessWarn(BlockPos pos, CallbackInfo ci) {
        // The test is on the runtime type, so LevelChunk and its subclasses skip the call while
        // every other ChunkAccess still reaches vanilla.
        if ((Object) this instanceof LevelChunk) ci.cancel();
    }
}
