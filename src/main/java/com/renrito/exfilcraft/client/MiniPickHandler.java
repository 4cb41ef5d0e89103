/*
 * After each client tick, sets the shared flag AbstractMiniEntity.CLIENT_PICK_ALLOWED to true only
 * when a local player exists, their main hand is empty and the attack key is not held.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.entity.AbstractMiniEntity;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

@EventBusSubscriber(modid = "exfilcraft", value = Dist.CLIENT)
public final class MiniPickHandler {

    private MiniPickHandler() {
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();

        // Recomputed every tick, so it trails input by at most one tick, and it is false whenever
        // there is no player.
        AbstractMiniEntity.CLIENT_PICK_ALLOWED = mc.player != null
                && mc.player.getMainHandItem().isEmpty()
                && !mc.options.keyAttack.isDown();
    }
}
