// Stand-in for Minecraft's interface PreparableReloadListener: reloads its data from a ResourceManager.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public interface PreparableReloadListener {
    CompletableFuture<Void> reload(PreparationBarrier barrier, ResourceManager manager, Executor backgroundExecutor,
            Executor gameExecutor);

    default String getName() {
        return getClass().getSimpleName();
    }

    // Waits until every listener has prepared before any applies (immediate here).
    @FunctionalInterface
    interface PreparationBarrier {
        PreparationBarrier IMMEDIATE = new PreparationBarrier() {
            @Override
            public <T> CompletableFuture<T> wait(T value) {
                return CompletableFuture.completedFuture(value);
            }
        };

        <T> CompletableFuture<T> wait(T value);
    }
}
