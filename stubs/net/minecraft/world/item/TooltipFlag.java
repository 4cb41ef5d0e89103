// Stand-in for Minecraft's interface TooltipFlag: whether advanced tooltips are on.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;
    TooltipFlag ADVANCED = () -> true;

    boolean isAdvanced();

    default boolean isCreative() {
        return false;
    }
}
