// Stand-in for Minecraft's interface ItemInstance: something with an item kind, a count and components.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentGetter;

public interface ItemInstance extends DataComponentGetter {
    Holder<Item> typeHolder();

    int count();
}
