// Stand-in for Minecraft's class WaypointStyleManager: the loaded waypoint styles by key.
package net.minecraft.client.resources;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.waypoints.WaypointStyleAsset;

public class WaypointStyleManager {
    private static final WaypointStyle MISSING = new WaypointStyle(0, 0, List.of());
    private final Map<ResourceKey<WaypointStyleAsset>, WaypointStyle> styles = new HashMap<>();

    public void register(ResourceKey<WaypointStyleAsset> key, WaypointStyle style) {
        styles.put(key, style);
    }

    public WaypointStyle get(ResourceKey<WaypointStyleAsset> key) {
        return styles.getOrDefault(key, MISSING);
    }
}
