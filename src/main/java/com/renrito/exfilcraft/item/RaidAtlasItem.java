package com.renrito.exfilcraft.item;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.data.AtlasImprint;
import com.renrito.exfilcraft.data.ExplorationAtlasData;
import com.renrito.exfilcraft.network.RaidAtlasPayload;
import com.renrito.exfilcraft.registry.ModDataComponents;

import it.unimi.dsi.fastutil.longs.Long2IntMap;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The Raid Atlas. On use the server stamps the holder's exploration counts onto the atlas items and
 * sends the player's charted chunks and their colours to the client.
 */
public class RaidAtlasItem extends Item {

    public RaidAtlasItem(Item.Properties props) {
        super(props);
    }

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // Replays the re-equip animation only on a slot change, so components stamped onto the
        // held atlas don't retrigger it.
        return slotChanged;
    }

    /**
     * Show how many chunks this atlas has charted out of the total, read off the data components the
     * server stamps on use. The progress line is skipped unless the total is positive.
     */
    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> adder, TooltipFlag flag) {
        Integer explored = stack.get(ModDataComponents.ATLAS_EXPLORED.get());
        Integer total    = stack.get(ModDataComponents.ATLAS_TOTAL.get());
        // Skipped when either component is missing or the total is zero, which also avoids
        // dividing by zero. For example, 1,234 of 10,000 shows 12.34.
        if (explored != null && total != null && total > 0) {
            double pct = 100.0 * explored / total;
            adder.accept(Component.translatable("item.exfilcraft.raid_atlas.progress",
                    String.format("%,d", explored), String.format("%,d", total), String.format("%.2f", pct))
                    .withStyle(ChatFormatting.AQUA));
        }

        adder.accept(Component.translatable("item.exfilcraft.raid_atlas.desc")
                .withStyle(ChatFormatting.GRAY));
    }

    /** The most chart entries one packet carries. */
    private static final int MAX_CHUNKS = 60_000;

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // The client does nothing. The server does the stamping and sends the chart.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer sp) || !(level instanceof ServerLevel serverLevel)) return InteractionResult.SUCCESS;

        ExplorationAtlasData atlas = ExplorationAtlasData.get(serverLevel.getServer());
        // Stamp the holder's current chart size on the atlas items.
        Long2IntMap chart = atlas.snapshot(sp.getUUID());
        // Stamps the full chart size, even though the packet below may carry fewer entries.
        AtlasImprint.stampAtlasItems(sp, chart.size());

        // Send the chart itself — each charted chunk and its colour, capped at MAX_CHUNKS entries.
        List<Long> chunks = new ArrayList<>(Math.min(chart.size(), MAX_CHUNKS));
        List<Integer> colors = new ArrayList<>(Math.min(chart.size(), MAX_CHUNKS));
        int i = 0;
        for (Long2IntMap.Entry e : chart.long2IntEntrySet()) {
            // Entries past 60,000 are dropped. Which ones are dropped follows the map's iteration
            // order.
            if (i++ >= MAX_CHUNKS) break;
            chunks.add(e.getLongKey());
            colors.add(e.getIntValue());
        }
        // Turns the configured box size in blocks into chunks per side; integer division
        // truncates. For example, 4096 / 16 = 256 per side, giving a total of 65,536.
        int side = ExfilCraftConfig.RAID_OUTER_BOX_SIZE.get() / 16;
        PacketDistributor.sendToPlayer(sp, new RaidAtlasPayload(side * side, chunks, colors));
        return InteractionResult.SUCCESS;
    }
}
