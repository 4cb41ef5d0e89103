package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.network.RequestMapDataPayload;
import com.renrito.exfilcraft.network.RequestQuestLogPayload;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Client-tick keybind polling:
 * <ul>
 *   <li>Periodic quest-log requests for the quest HUD.</li>
 *   <li>Sending {@link RequestMapDataPayload} when the raid map key is pressed.</li>
 *   <li>Opening the quest log when its key is pressed.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "exfilcraft", value = Dist.CLIENT)
public final class ClientInputHandler {

    private ClientInputHandler() {}

    /** Ticks counted toward the next quest-log request for the quest HUD. */
    private static int questHudTicks;

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Returns before the key loops, so no clicks are consumed until a player exists.
        if (mc.player == null) return;

        // Live quest HUD: refresh the quest log every 20 ticks while the HUD
        // config is on and no screen is open.
        if (ExfilCraftConfig.QUEST_HUD_ENABLED.get() && mc.gui.screen() == null && ++questHudTicks % 20 == 0) {
            ClientPacketDistributor.sendToServer(new RequestQuestLogPayload());
        }

        // Drain open-map clicks.
        while (ModKeyMappings.OPEN_MAP.consumeClick()) {
            // A click made while a screen is open is consumed and dropped, not replayed later.
            if (mc.gui.screen() != null) continue;
            // Only useful inside a raid dimension.
            if (!ModDimensions.isRaidLevel(mc.player.level().dimension())) continue;
            // Arm the open intent before the request; the RaidSnapshotPayload
            // handler opens the screen only when it sees this flag.
            RaidMapScreen.OPEN_INTENT = true;
            ClientPacketDistributor.sendToServer(new RequestMapDataPayload());
        }

        // Drain open-quest-log clicks.
        while (ModKeyMappings.OPEN_QUEST_LOG.consumeClick()) {
            // Same rule as the map key: a click during an open screen is discarded.
            if (mc.gui.screen() != null) continue;
            net.neoforged.neoforge.client.network.ClientPacketDistributor
                    .sendToServer(new RequestQuestLogPayload());
            // Open the screen right away; the server response fills in the
            // quests when it arrives.
            mc.gui.setScreen(new QuestLogScreen());
        }
    }

    /**
     * Right-clicking the raid map item inside a raid dimension opens the
     * rendered map screen, as a shortcut besides the keybind.
     *
     * <p>Fires on the client when the local player right-clicks with any item;
     * we filter to {@link ModItems#RAID_MAP}. No-op while a screen is already
     * open or the player isn't in a raid dimension.
     */
    @SubscribeEvent
    public static void onRaidMapRightClick(PlayerInteractEvent.RightClickItem event) {
        // This event fires on both sides; only the client side may open a screen.
        if (!event.getLevel().isClientSide()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        if (mc.gui.screen() != null) return;
        // Checked before the dimension so other items return early.
        if (!event.getItemStack().is(ModItems.RAID_MAP.get())) return;
        if (!ModDimensions.isRaidLevel(mc.player.level().dimension())) return;
        // Same intent-flag pattern as the key trigger; flag is armed
        // before the request so the async snapshot reply opens the screen.
        RaidMapScreen.OPEN_INTENT = true;
        // The event is never cancelled here, so normal item use still goes ahead.
        ClientPacketDistributor.sendToServer(new RequestMapDataPayload());
    }
}
