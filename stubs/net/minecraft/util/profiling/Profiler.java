// Stand-in for Minecraft's class Profiler: hands out the current ProfilerFiller.
package net.minecraft.util.profiling;

public final class Profiler {
    private Profiler() {
    }

    public static ProfilerFiller get() {
        return ProfilerFiller.EMPTY;
    }
}
