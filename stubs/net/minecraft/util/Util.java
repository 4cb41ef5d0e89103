// Stand-in for Minecraft's class Util: clocks, executors and id helpers.
package net.minecraft.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import net.minecraft.resources.Identifier;
import org.jetbrains.annotations.Nullable;

public final class Util {
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Worker-Background");
        t.setDaemon(true);
        return t;
    });

    private Util() {
    }

    public static long getMillis() {
        return getNanos() / 1_000_000L;
    }

    public static long getNanos() {
        return System.nanoTime();
    }

    public static long getEpochMillis() {
        return System.currentTimeMillis();
    }

    public static ExecutorService backgroundExecutor() {
        return BACKGROUND;
    }

    /**
     * Hands back the same pool as backgroundExecutor(); Minecraft keeps a separate pool for I/O
     * work.
     */
    public static ExecutorService ioPool() {
        return BACKGROUND;
    }

    public static String makeDescriptionId(String type, @Nullable Identifier id) {
        return id == null ? type + ".unregistered_sadface" : type + "." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }
}
