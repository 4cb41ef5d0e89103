// Stand-in for Minecraft's class MapDecorationTypes: the vanilla map markers the mod uses.
package net.minecraft.world.level.saveddata.maps;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;

public final class MapDecorationTypes {
    private MapDecorationTypes() {
    }

    // The markers by name, as the game's registry finds one for a saved stack.
    private static final Map<String, Holder<MapDecorationType>> BY_NAME = new HashMap<>();

    private static Holder<MapDecorationType> of(String name, int color, boolean exploration) {
        Holder<MapDecorationType> type = Holder.direct(new MapDecorationType(name, true, color, exploration, false));
        BY_NAME.put(name, type);
        return type;
    }

    static Holder<MapDecorationType> byName(String name) {
        return BY_NAME.get(name);
    }

    public static final Holder<MapDecorationType> PLAYER = of("player", -1, false);
    public static final Holder<MapDecorationType> FRAME = of("frame", -1, false);
    public static final Holder<MapDecorationType> RED_MARKER = of("red_marker", -1, false);
    public static final Holder<MapDecorationType> TARGET_X = of("target_x", -1, false);
    public static final Holder<MapDecorationType> RED_X = of("red_x", -1, true);
    public static final Holder<MapDecorationType> WOODLAND_MANSION = of("woodland_mansion", 0x5B3A1E, true);
    public static final Holder<MapDecorationType> OCEAN_MONUMENT = of("ocean_monument", 0x3A7D8C, true);
    public static final Holder<MapDecorationType> TRIAL_CHAMBERS = of("trial_chambers", 0x9A6C4C, true);
}
