// Stand-in for Minecraft's class ServerClockManager: the rate each world clock runs at, stored per clock.
package net.minecraft.world.clock;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Holder;

public class ServerClockManager {
    private final Map<Object, Float> rates = new HashMap<>();

    private static Object key(Holder<WorldClock> clock) {
        return clock.unwrapKey().<Object>map(k -> k).orElse(clock.value());
    }

    public float getRate(Holder<WorldClock> clock) {
        return rates.getOrDefault(key(clock), 1.0F);
    }

    public void setRate(Holder<WorldClock> clock, float rate) {
        rates.put(key(clock), rate);
    }
}
