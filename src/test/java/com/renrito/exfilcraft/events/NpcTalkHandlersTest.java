package com.renrito.exfilcraft.events;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.renrito.exfilcraft.Hands;
import com.renrito.exfilcraft.armorskin.ArmorSkins;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.faction.Faction;
import com.renrito.exfilcraft.faction.FactionLeader;
import com.renrito.exfilcraft.faction.FactionScoreData;
import com.renrito.exfilcraft.network.OpenNpcDialogPayload;
import com.renrito.exfilcraft.quest.QuestActors;
import com.renrito.exfilcraft.quest.QuestDef;
import com.renrito.exfilcraft.quest.QuestDefinitions;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;
import java.util.Optional;
import java.util.Set;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.Test;

/** Talking to NPCs: quest givers open their dialog and turn to you; the leading faction's discount at raid traders; old invisible armour repaired on pickup. */
class NpcTalkHandlersTest {
    private final Host host = Host.shared();

    private static PlayerInteractEvent.EntityInteract talk(ServerPlayer p, net.minecraft.world.entity.Entity npc) {
        var e = new PlayerInteractEvent.EntityInteract(p, InteractionHand.MAIN_HAND, npc);
        NeoForge.EVENT_BUS.post(e);
        return e;
    }

    @Test
    void aQuestGiverTurnsToYouAndOpensItsDialogButAnIdleNpcDoesNot() {
        QuestDefinitions.registerRuntime("evb_asked", QuestDef.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(
                "{\"displayName\": \"Asked\", \"offeredBy\": \"npc:evb_asker\", \"steps\": [{\"id\": \"s\","
                        + " \"objectives\": [{\"type\": \"raid_action\", \"action\": \"evb_never\"}]}]}")).getOrThrow());
        ServerPlayer p = host.login("questListener", false);
        ServerLevel level = host.server().overworld();
        p.teleportTo(level, 1000, 64, 1000, Set.of(), 0f, 0f, false);
        Villager asker = new Villager(EntityTypes.VILLAGER, level);
        asker.setPos(1000, 64, 1003); // the player stands north of him (-Z)
        QuestActors.stamp(asker, "npc:evb_asker");
        assertTrue(talk(p, asker).isCanceled());
        assertEquals(180f, Math.floorMod((int) asker.getYRot(), 360), 1e-3, "faces north toward the player");
        assertTrue(p.getReceivedPayloads().stream().anyMatch(x -> x instanceof OpenNpcDialogPayload d && d.npcId().equals("npc:evb_asker")));

        Villager idle = new Villager(EntityTypes.VILLAGER, level);
        idle.setPos(1003, 64, 1000);
        QuestActors.stamp(idle, "npc:evb_idle");
        long before = p.getReceivedPayloads().stream().filter(OpenNpcDialogPayload.class::isInstance).count();
        assertFalse(talk(p, idle).isCanceled(), "nothing to say, nothing to sell");
        assertEquals(before, p.getReceivedPayloads().stream().filter(OpenNpcDialogPayload.class::isInstance).count());
    }

    @Test
    void theLeadingFactionGetsItsDiscountAtATaggedRaidTraderIncludingTheSecondCostAndAReloadKeepsTheBase() {
        var scores = FactionScoreData.get(host.server());
        long top = 0;
        for (Faction f : Faction.values()) top = Math.max(top, scores.scoreOf(f));
        long lift = top + 1000 - scores.scoreOf(Faction.TURTLE);
        scores.addScore(Faction.TURTLE, lift);
        try {
            assertEquals(Faction.TURTLE, FactionLeader.current(host.server()));
            ServerLevel raid = host.server().getLevel(ModDimensions.raidLevelKey("overworld"));
            if (raid == null) {
                raid = new ServerLevel(host.server(), ModDimensions.raidLevelKey("overworld"));
                host.server().addLevel(raid);
            }
            ServerPlayer fox = host.login("turtleShopper", false), bear = host.login("rabbitShopper", false);
            ModAttachments.get(fox).faction = "turtle";
            ModAttachments.get(bear).faction = "rabbit";
            WanderingTrader trader = new WanderingTrader(EntityTypes.WANDERING_TRADER, raid);
            trader.addTag("exfilcraft_raid_trader");
            MerchantOffer single = new MerchantOffer(new ItemCost(Items.EMERALD, 20), new ItemStack(Items.ARROW, 10), 8, 1, 0.05f);
            MerchantOffer pair = new MerchantOffer(new ItemCost(Items.EMERALD, 5), Optional.of(new ItemCost(Items.GOLD_INGOT, 10)),
                    new ItemStack(Items.SADDLE), 8, 1, 0.05f);
            trader.getOffers().add(single);
            trader.getOffers().add(pair);
            talk(fox, trader);
            assertEquals(-2, single.getSpecialPriceDiff(), "10% of 20");
            assertEquals(11, single.getResult().getCount());
            assertEquals(9, pair.getItemCostB().orElseThrow().count(), "the second cost is cut instead");
            talk(bear, trader);
            assertEquals(0, single.getSpecialPriceDiff());
            assertEquals(10, single.getResult().getCount());
            assertEquals(10, pair.getItemCostB().orElseThrow().count());

            // Saved while discounted and loaded as new offers: the bases come back, not the cut.
            talk(fox, trader);
            TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, host.server().registryAccess());
            trader.saveWithoutId(out);
            WanderingTrader reloaded = new WanderingTrader(EntityTypes.WANDERING_TRADER, raid);
            reloaded.load(TagValueInput.create(ProblemReporter.DISCARDING, host.server().registryAccess(), out.buildResult()));
            talk(bear, reloaded);
            assertEquals(10, reloaded.getOffers().get(0).getResult().getCount());
            assertEquals(10, reloaded.getOffers().get(1).getItemCostB().orElseThrow().count());
            talk(fox, reloaded);
            assertEquals(11, reloaded.getOffers().get(0).getResult().getCount(), "not compounded");
            assertEquals(9, reloaded.getOffers().get(1).getItemCostB().orElseThrow().count());
        } finally {
            scores.addScore(Faction.TURTLE, -lift);
        }
    }

    @Test
    void armourLeftInvisibleByTheOldSkinsIsRepairedWhenPickedUp() {
        ServerPlayer p = host.login("skinHealer", false);
        ItemStack helmet = new ItemStack(Items.IRON_HELMET);
        helmet.set(DataComponents.EQUIPPABLE, new Equippable(EquipmentSlot.HEAD, Optional.of(ArmorSkins.HIDDEN_ASSET)));
        helmet.set(DataComponents.CUSTOM_NAME, net.minecraft.network.chat.Component.literal("Ghost Helmet"));
        assertTrue(Hands.pickUp(p, helmet));
        helmet = p.getInventory().getNonEquipmentItems().stream().filter(s -> s.is(Items.IRON_HELMET)).findFirst().orElseThrow();
        Equippable now = helmet.get(DataComponents.EQUIPPABLE);
        assertFalse(now != null && now.assetId().equals(Optional.of(ArmorSkins.HIDDEN_ASSET)));
        assertFalse(helmet.has(DataComponents.CUSTOM_NAME), "an unrolled piece loses the skin's name");
    }
}
