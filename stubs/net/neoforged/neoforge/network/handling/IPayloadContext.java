// Stand-in for NeoForge's interface IPayloadContext: the receiving side of a payload (the player; work runs at once).
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraft.world.entity.player.Player;

@FunctionalInterface
public interface IPayloadContext {
    // The sending player on the server side, the local player on the client side.
    Player player();

    // A failing task's exception reaches whoever handed the payload over (the host reports it as a failure).
    default CompletableFuture<Void> enqueueWork(Runnable task) {
        task.run();
        return CompletableFuture.completedFuture(null);
    }

    default <T> CompletableFuture<T> enqueueWork(Supplier<T> task) {
        return CompletableFuture.completedFuture(task.get());
    }

    // Host support: a context for the given player.
    static IPayloadContext of(Player player) {
        return () -> player;
    }
}
