// Stand-in for Minecraft's class WaypointStyle: the sprites a locator-bar waypoint uses at each distance.
package net.minecraft.client.resources;

import java.util.List;
import net.minecraft.resources.Identifier;

public class WaypointStyle {
    private final int nearDistance;
    private final int farDistance;
    private final List<Identifier> sprites;

    public WaypointStyle(int nearDistance, int farDistance, List<Identifier> sprites) {
        this.nearDistance = nearDistance;
        this.farDistance = farDistance;
        this.sprites = sprites;
    }

    /** The sprite for a distance: the list is spread evenly from the near to the far distance. */
    public Identifier sprite(float distance) {
        if (sprites.isEmpty()) return null;
        if (distance <= nearDistance) return sprites.get(0);
        if (distance >= farDistance) return sprites.get(sprites.size() - 1);
        int i = (int) ((distance - nearDistance) / (farDistance - nearDistance) * sprites.size());
        return sprites.get(Math.min(i, sprites.size() - 1));
    }
}
