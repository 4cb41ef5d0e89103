package com.renrito.exfilcraft.item;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;

/**
 * An Echo Shovel: a netherite shovel that, when its use succeeds, also flattens paths
 * in the blocks around the clicked one.
 */
public class EchoShovelItem extends ShovelItem implements EchoTool {

    public EchoShovelItem(Item.Properties properties) {
        // These are the vanilla netherite shovel offsets: +1.5 damage and -3.0 attack speed.
        super(ToolMaterial.NETHERITE, 1.5F, -3.0F, properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Flatten the clicked block first, as any shovel does.
        InteractionResult result = super.useOn(context);
        // A failed or passed use spreads nothing. A use with no player is skipped, since
        // applyAround is given the player.
        if (result instanceof InteractionResult.Success && context.getLevel() instanceof ServerLevel server
                && context.getPlayer() != null) {
            // Then, on the server, flatten around it.
            EchoTool.applyAround(server, context.getPlayer(), context.getItemInHand(), context.getClickedPos(),
                    (l, p) -> EchoTool.path(l, p));
        }
        // The result of the clicked block alone is returned. The surrounding work does not change
        // it.
        return result;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, TooltipDisplay display, Consumer<Component> lines, TooltipFlag flag) {
        EchoTool.appendEchoTooltip(lines, "item.exfilcraft.echo_shovel.desc");
    }
}
