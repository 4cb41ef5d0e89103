package com.renrito.exfilcraft.pet;

import static com.renrito.exfilcraft.RegistryAreaWorld.onOverworld;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.data.PlayerHomeData;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModItems;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;

/** Mini pairing: a deployed mini that cannot be found in time comes back as its item, and is revoked. */
class MiniPairingTest {

    static void pollAt(MinecraftServer server, long tick) {
        while (server.getTickCount() < tick) server.tickServer(() -> true);
        MiniPairing.tick(server);
    }

    @Test
    void aMissingMiniIsHandedBackAfterTwentyFiveSeconds(TestInfo info) {
        Host host = Host.shared();
        ServerPlayer player = onOverworld(host.login(info.getTestMethod().get().getName(), false));
        PlayerHomeData data = ModAttachments.get(player);
        UUID lost = UUID.randomUUID();
        data.deployedMiniEntity = lost;
        data.deployedMiniItem = "exfilcraft:mini_wither";
        MinecraftServer server = host.server();
        long start = (server.getTickCount() / 20 + 1) * 20;
        pollAt(server, start - 1);
        MiniPairing.arm(player);
        MiniPairing.arm(player);
        pollAt(server, start + 480);
        assertEquals(lost, ModAttachments.get(player).deployedMiniEntity, "still looking");
        pollAt(server, start + 500);
        assertNull(ModAttachments.get(player).deployedMiniEntity);
        assertTrue(ModAttachments.get(player).revokedMinis.contains(lost));
        assertEquals(1, player.getInventory().getNonEquipmentItems().stream()
                .filter(s -> s.is(ModItems.MINI_WITHER.get())).mapToInt(ItemStack::getCount).sum());
        assertTrue(player.getSystemMessages().stream().map(Component::getString)
                .anyMatch("Your Mini Wither could not be found in the world, so it has been returned to you."::equals));
        pollAt(server, start + 1000);
        assertEquals(1, player.getInventory().countItem(ModItems.MINI_WITHER.get()), "handed back once");
    }
}
