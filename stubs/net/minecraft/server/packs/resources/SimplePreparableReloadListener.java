// Stand-in for Minecraft's class SimplePreparableReloadListener: prepare(...) then apply(...).
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
    @Override
    public final CompletableFuture<Void> reload(PreparationBarrier barrier, ResourceManager manager, Executor backgroundExecutor,
            Executor gameExecutor) {
        // prepare and apply get ProfilerFiller.EMPTY here, so their profiling records nothing,
        // unlike Minecraft, which passes a live profiler.
        return CompletableFuture.supplyAsync(() -> prepare(manager, ProfilerFiller.EMPTY), backgroundExecutor)
                .thenCompose(barrier::wait)
                .thenAcceptAsync(prepared -> apply(prepared, manager, ProfilerFiller.EMPTY), gameExecutor);
    }

    // The same, on the calling thread.
    public void reloadNow(ResourceManager manager) {
        apply(prepare(manager, ProfilerFiller.EMPTY), manager, ProfilerFiller.EMPTY);
    }

    protected abstract T prepare(ResourceManager manager, ProfilerFiller profiler);

    protected abstract void apply(T prepared, ResourceManager manager, ProfilerFiller profiler);
}
