package com.renrito.exfilcraft.events;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.data.RescueStatusData;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.lobby.LobbyVillagers;
import com.renrito.exfilcraft.quest.Givers;
import com.renrito.exfilcraft.registry.ModDimensions;
import java.util.Set;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.Test;

/** Talking to the rescued Market trader gives its rescuer 15% off; everyone else pays the base price. */
class RescueDiscountTest {
    private final Host host = Host.shared();
    private final MinecraftServer server = host.server();

    private void talk(ServerPlayer p, Villager v) {
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(p, InteractionHand.MAIN_HAND, v));
    }

    @Test
    void rescuerGetsTheDiscountOnEveryTalkWithoutStacking() {
        ServerLevel lobby = server.getLevel(ModDimensions.lobbyLevelKey());
        if (lobby == null) {
            lobby = new ServerLevel(server, ModDimensions.lobbyLevelKey());
            server.addLevel(lobby);
        }
        Givers.putBackCaptured(lobby);
        RescueStatusData rs = RescueStatusData.get(server);
        rs.clearMerchantEvent();
        try {
            ServerPlayer hero = host.login("discountHero", false), other = host.login("discountOther", false);
            hero.teleportTo(lobby, 0, 64, 0, Set.of(), 0f, 0f, false);
            other.teleportTo(lobby, 1, 64, 0, Set.of(), 0f, 0f, false);
            rs.setMerchantCaptured("weaponsmith", 9, 64, 9, 0f);
            rs.setMerchantRescued(hero.getUUID(), server.overworld().getGameTime());
            Villager v = new Villager(EntityTypes.VILLAGER, lobby);
            v.getPersistentData().putBoolean("exfilcraft:rescued_merchant", true);
            // A rescue also stamps the trader's job and its rescuer, which the discount checks.
            v.getPersistentData().putString(LobbyVillagers.JOB_TAG, "weaponsmith");
            v.getPersistentData().putString("exfilcraft:rescued_merchant_by", hero.getUUID().toString());
            MerchantOffer offer = new MerchantOffer(new ItemCost(Items.EMERALD, 20), new ItemStack(Items.ARROW, 10), 16, 1, 0.05f);
            v.getOffers().add(offer);

            talk(hero, v);
            assertEquals(-3, offer.getSpecialPriceDiff(), "15% of 20 emeralds");
            assertEquals(12, offer.getResult().getCount(), "15% more of 10 arrows, rounded");
            talk(hero, v);
            assertEquals(-3, offer.getSpecialPriceDiff(), "not stacked");
            assertEquals(12, offer.getResult().getCount());
            talk(other, v);
            assertEquals(0, offer.getSpecialPriceDiff());
            assertEquals(10, offer.getResult().getCount());
        } finally {
            rs.clearMerchantEvent();
        }
    }
}
