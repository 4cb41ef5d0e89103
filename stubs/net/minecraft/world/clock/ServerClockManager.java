// Stand-in for Minecraft's class ServerClockManager: the rate each world clock runs at, stored per clock, and the
// ticks each clock moves by at that rate.
package net.minecraft.world.clock;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Holder;

public class ServerClockManager {
    private final Map<Object, Float> rates = new HashMap<>();
    // The part of a tick each clock has run beyond its whole ticks, carried to the next server tick.
    private final Map<Object, Float> carried = new HashMap<>();

    private static Object key(Holder<WorldClock> clock) {
        return clock.unwrapKey().<Object>map(k -> k).orElse(clock.value());
    }

    public float getRate(Holder<WorldClock> clock) {
        return rates.getOrDefault(key(clock), 1.0F);
    }

    public void setRate(Holder<WorldClock> clock, float rate) {
        rates.put(key(clock), rate);
    }

    /** The whole ticks the clock moves by on this server tick at its rate (a fraction is carried to the next). */
    public long advance(Holder<WorldClock> clock) {
        float run = carried.getOrDefault(key(clock), 0.0F) + getRate(clock);
        long whole = (long) run;
        carried.put(key(clock), run - whole);
        return whole;
    }
}
