// Stand-in for Minecraft's class MapItem: the filled map.
package net.minecraft.world.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

public class MapItem extends Item {
    public MapItem(Item.Properties properties) {
        super(properties);
    }

    public static ItemStack create(ServerLevel level, int x, int z, byte scale, boolean trackPosition,
            boolean unlimitedTracking) {
        // Ignores every argument, and no map data is made or linked, unlike the game.
        return new ItemStack(Items.FILLED_MAP);
    }

    public static MapItemSavedData getSavedData(ItemStack stack, Level level) {
        return null;
    }
}
