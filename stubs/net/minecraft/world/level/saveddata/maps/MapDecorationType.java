// Stand-in for Minecraft's record MapDecorationType: a kind of map marker.
package net.minecraft.world.level.saveddata.maps;

public record MapDecorationType(String name, boolean showOnItemFrame, int mapColor, boolean explorationMapElement,
                                boolean trackCount) {
}
