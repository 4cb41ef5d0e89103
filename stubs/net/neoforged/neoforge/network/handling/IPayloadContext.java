// Stand-in for NeoForge's interface IPayloadContext: the receiving side of a payload (the player; work runs at once).
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraft.world.entity.player.Player;

@FunctionalInterface
public interface IPayloadContext {
    // The sending player on the server side, the local player on the client side.
    Player player();

    default CompletableFuture<Void> enqueueWork(Runnable task) {
        try {
            task.run();
            return CompletableFuture.completedFuture(null);
        } catch (RuntimeException e) {
            return CompletableFuture.failedFuture(e);
        }
    }

    default <T> CompletableFuture<T> enqueueWork(Supplier<T> task) {
        try {
            return CompletableFuture.completedFuture(task.get());
        } catch (RuntimeException e) {
            return CompletableFuture.failedFuture(e);
        }
    }

    // Host support: a context for the given player.
    static IPayloadContext of(Player player) {
        return () -> player;
    }
}
