// Stand-in for Minecraft's class MapItem: the filled map.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import org.jetbrains.annotations.Nullable;

public class MapItem extends Item {
    public MapItem(Item.Properties properties) {
        super(properties);
    }

    // A fresh map id whose saved data, centred at the spot at the scale asked, the level keeps.
    public static ItemStack create(ServerLevel level, int x, int z, byte scale, boolean trackPosition,
            boolean unlimitedTracking) {
        ItemStack stack = new ItemStack(Items.FILLED_MAP);
        MapId id = level.getFreeMapId();
        level.setMapData(id, MapItemSavedData.createFresh(x, z, scale, trackPosition, unlimitedTracking, level.dimension()));
        stack.set(DataComponents.MAP_ID, id);
        return stack;
    }

    @Nullable
    public static MapItemSavedData getSavedData(ItemStack stack, Level level) {
        MapId id = stack.get(DataComponents.MAP_ID);
        return id == null ? null : level.getMapData(id);
    }
}
