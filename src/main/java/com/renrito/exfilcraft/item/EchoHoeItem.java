package com.renrito.exfilcraft.item;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;

/**
 * An Echo Hoe: a netherite hoe that, when its use succeeds, also tills the blocks
 * around the clicked one.
 */
public class EchoHoeItem extends HoeItem implements EchoTool {

    public EchoHoeItem(Item.Properties properties) {
        // These are the vanilla netherite hoe offsets: -4 damage on top of the material bonus, and
        // speed offset 0.
        super(ToolMaterial.NETHERITE, -4.0F, 0.0F, properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Till the clicked block first, as any hoe does.
        InteractionResult result = super.useOn(context);
        // A failed or passed use spreads nothing. A use with no player is skipped, since
        // applyAround is given the player.
        if (result instanceof InteractionResult.Success && context.getLevel() instanceof ServerLevel server
                && context.getPlayer() != null) {
            // Then, on the server, till around it.
            EchoTool.applyAround(server, context.getPlayer(), context.getItemInHand(), context.getClickedPos(),
                    (l, p) -> EchoTool.till(l, p));
        }
        // The result of the clicked block alone is returned. The surrounding work does not change
        // it.
        return result;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, TooltipDisplay display, Consumer<Component> lines, TooltipFlag flag) {
        EchoTool.appendEchoTooltip(lines, "item.exfilcraft.echo_hoe.desc");
    }
}
