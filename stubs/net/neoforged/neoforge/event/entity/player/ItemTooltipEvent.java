// Stand-in for NeoForge's class ItemTooltipEvent: an item tooltip is being built (lines can be added).
package net.neoforged.neoforge.event.entity.player;

import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class ItemTooltipEvent extends PlayerEvent {
    private final ItemStack itemStack;
    private final TooltipFlag flags;
    private final List<Component> toolTip;

    public ItemTooltipEvent(Player player, ItemStack itemStack, TooltipFlag flags, List<Component> toolTip) {
        super(player);
        this.itemStack = itemStack;
        this.flags = flags;
        this.toolTip = toolTip;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    public TooltipFlag getFlags() {
        return flags;
    }

    public List<Component> getToolTip() {
        return toolTip;
    }
}
