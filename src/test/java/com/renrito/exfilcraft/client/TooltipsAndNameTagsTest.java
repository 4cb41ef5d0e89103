package com.renrito.exfilcraft.client;

import static com.renrito.exfilcraft.client.ClientHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;
import com.renrito.exfilcraft.config.ServerRules;
import com.renrito.exfilcraft.data.WantedStatusData;
import com.renrito.exfilcraft.faction.FactionCollectible;
import com.renrito.exfilcraft.faction.FactionCollectibles;
import com.renrito.exfilcraft.item.Contract;
import com.renrito.exfilcraft.network.BountyStatePayload;
import com.renrito.exfilcraft.network.ServerRulesPayload;
import com.renrito.exfilcraft.network.SquadMatesPayload;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModEffects;
import com.renrito.exfilcraft.registry.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.GatherEffectScreenTooltipsEvent;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.minecraft.util.TriState;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import org.junit.jupiter.api.Test;

/** Item and effect tooltips, and the name-tag handlers (squad-only tags, Wanted tags, NPC indicators). */
class TooltipsAndNameTagsTest {

    @org.junit.jupiter.api.AfterEach
    void leaveClient() {
        ClientHarness.leave();
    }

    private static List<String> tooltip(ItemStack stack) {
        ItemTooltipEvent event = new ItemTooltipEvent(Minecraft.getInstance().player, stack, TooltipFlag.NORMAL,
                new ArrayList<>(List.of(stack.getHoverName())));
        BountyTooltipHandler.onTooltip(event);
        PhantomBaitTooltipHandler.onTooltip(event);
        return event.getToolTip().stream().skip(1).map(TooltipsAndNameTagsTest::text).toList();
    }

    private static String text(Component c) {
        return c.getContents() instanceof net.minecraft.network.chat.contents.TranslatableContents t ? t.getKey() : c.getString();
    }

    private static List<String> effectTooltip(MobEffectInstance effect) {
        GatherEffectScreenTooltipsEvent event = new GatherEffectScreenTooltipsEvent(effect, List.of());
        AfkEffectTooltipHandler.onEffectTooltip(event);
        UnburdenedTooltipHandler.onEffectTooltip(event);
        ContractEffectTooltipHandler.onEffectTooltip(event);
        return event.getTooltip().stream().map(TooltipsAndNameTagsTest::text).toList();
    }

    /** Installs server rules with the given values changed (pairs of rule, value). */
    private static void rules(Object... changes) {
        List<Double> values = new ArrayList<>(ServerRules.capture());
        for (int i = 0; i < changes.length; i += 2) {
            values.set(((ServerRules.Rule) changes[i]).ordinal(), ((Number) changes[i + 1]).doubleValue());
        }
        receive(new ServerRulesPayload(values));
    }

    @Test
    void bountyTooltipOnCurrentAndGracePreviousCollectibleOnly() {
        join("bountyTooltip");
        FactionCollectible current = FactionCollectible.STURDY_BONES, previous = FactionCollectible.GLARING_EYE;
        receive(new BountyStatePayload(3, 125, 60, 45, current.id(), previous.id(), 0, ""));
        assertEquals(List.of("Active bounty \u00b7 ends in ~3m 5s"), tooltip(FactionCollectibles.mint(current, 1)));
        assertEquals(List.of("Active bounty \u00b7 ends in 45s"), tooltip(FactionCollectibles.mint(previous, 1)));
        assertEquals(List.of(), tooltip(FactionCollectibles.mint(FactionCollectible.SHARPENED_FLINT, 1)));
        receive(new BountyStatePayload(4, -1, 60, 0, current.id(), previous.id(), 0, ""));
        assertEquals(List.of("Active bounty \u00b7 turn in before the Overworld resets"),
                tooltip(FactionCollectibles.mint(current, 1)));
        assertEquals(List.of(), tooltip(FactionCollectibles.mint(previous, 1)), "grace is over");
        receive(new BountyStatePayload(Integer.MIN_VALUE, 0, 0, 0, "", "", 0, ""));
    }

    @Test
    void phantomBaitGetsItsLoreLine() {
        join("phantomBaitLore");
        assertEquals(List.of("tooltip.exfilcraft.phantom_bait.1"), tooltip(new ItemStack(ModItems.PHANTOM_BAIT.get())));
        assertEquals(List.of(), tooltip(new ItemStack(Items.STICK)));
    }

    @Test
    void theInventoryScreenShowsTheAfkEffectWithItsTooltipLine() {
        var p = operator("afkInventory");
        host().run("/exfilcraft afk enable");
        com.renrito.exfilcraft.Ticking.until(() -> p.hasEffect(ModEffects.AFK));
        key("key.inventory");
        DrawnText drawn = DrawnText.of(screen());
        assertTrue(drawn.has("Players who mention you get an automatic reply."), drawn.texts.toString());
        host().run("!close");
    }

    @Test
    void effectTooltipsForAfkUnburdenedAndContracts() {
        LocalPlayer player = join("effectTooltips");
        // A new player holds the guidebook: the last hotbar slot is empty.
        key("key.hotbar.9");
        try {
            rules(ServerRules.Rule.UNBURDENED_PERCENT_PER_LEVEL, 7);
            assertEquals(List.of("exfilcraft.effect.afk.desc"), effectTooltip(new MobEffectInstance(ModEffects.AFK, 100)));
            assertEquals(List.of("+7% movement speed when nothing is in your main hand"),
                    effectTooltip(new MobEffectInstance(ModEffects.UNBURDENED, 100, 0)));
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STICK));
            assertEquals(List.of("+7% movement speed while not wearing armor"),
                    effectTooltip(new MobEffectInstance(ModEffects.UNBURDENED, 100, 0)));
            assertEquals(2, effectTooltip(new MobEffectInstance(ModEffects.UNBURDENED, 100, 1)).size());
        } finally {
            ServerRules.clearClient();
        }
        for (Contract c : Contract.values()) {
            var effect = c.isFaction() ? ModEffects.CONTRACT_FACTION : ModEffects.CONTRACT_BOUNTY;
            List<String> lines = effectTooltip(new MobEffectInstance(effect, 100, c.tier() - 1));
            assertEquals("Mobs deal +" + c.bonusPercent() + "% damage to you", lines.get(0), c.name());
            assertEquals(c.isFaction() ? "+" + c.bonusPercent() + "% faction points from raid actions"
                    : "Mobs drop +" + c.bonusPercent() + "% experience", lines.get(1), c.name());
        }
        assertEquals(List.of(), effectTooltip(new MobEffectInstance(ModEffects.CONTRACT_FACTION, 100, 98)));
    }

    // ---- name tags ----

    private static LocalPlayer other(String name, double x, double y, double z) {
        LocalPlayer p = new LocalPlayer(Minecraft.getInstance().level, new GameProfile(UUID.randomUUID(), name), null);
        p.setPos(x, y, z);
        Minecraft.getInstance().level.addPlayer(p);
        return p;
    }

    private static RenderNameTagEvent.CanRender canRender(net.minecraft.world.entity.Entity e, double distSq) {
        EntityRenderState state = new EntityRenderState();
        state.distanceToCameraSq = distSq;
        RenderNameTagEvent.CanRender event = new RenderNameTagEvent.CanRender(e, state, Component.literal("tag"));
        NpcIndicatorRenderHandler.onCanRender(event);
        NameTagHideHandler.onCanRender(event);
        WantedNameTagHandler.onCanRender(event);
        return event;
    }

    @Test
    void squadOnlyNameTagsRevealMatesOnlyWhenAimedAtWithinDistance() {
        LocalPlayer self = join("squadNameTags");
        self.setPos(0, 64, 0);
        self.setYRot(0f); // facing +z
        self.setXRot(0f);
        Player near = other("nearMate", 0, 64, 4), far = other("farMate", 0, 64, 20);
        Player aside = other("asideMate", 6, 64, 0), stranger = other("stranger", 0, 64, 3);
        try {
            receive(new SquadMatesPayload(self.getUUID(), List.of(near.getUUID(), far.getUUID(), aside.getUUID())));
            rules(ServerRules.Rule.HIDE_NON_SQUAD_NAMETAGS, 0);
            assertEquals(TriState.DEFAULT, canRender(stranger, 9).canRender(), "rule off: vanilla decides");
            rules(ServerRules.Rule.HIDE_NON_SQUAD_NAMETAGS, 1, ServerRules.Rule.SQUADMATE_NAMETAG_REVEAL_DISTANCE, 8);
            assertEquals(TriState.TRUE, canRender(near, 16).canRender());
            assertEquals(TriState.FALSE, canRender(far, 400).canRender());
            assertEquals(TriState.FALSE, canRender(aside, 36).canRender());
            assertEquals(TriState.FALSE, canRender(stranger, 9).canRender(), "not under the crosshair");
            Minecraft.getInstance().getEntityRenderDispatcher().crosshairPickEntity = stranger;
            assertEquals(TriState.DEFAULT, canRender(stranger, 9).canRender());
            assertEquals(TriState.DEFAULT, canRender(self, 0).canRender(), "own tag left to vanilla");
        } finally {
            Minecraft.getInstance().getEntityRenderDispatcher().crosshairPickEntity = null;
            ServerRules.clearClient();
            receive(new SquadMatesPayload(self.getUUID(), List.of()));
        }
    }

    @Test
    void nonMatesHiddenInRaidsEvenUnderCrosshair() {
        join("raidNameTags", RAID);
        Player stranger = other("raidStranger", 0, 64, 3);
        try {
            rules(ServerRules.Rule.HIDE_NON_SQUAD_NAMETAGS, 1);
            Minecraft.getInstance().getEntityRenderDispatcher().crosshairPickEntity = stranger;
            assertEquals(TriState.FALSE, canRender(stranger, 9).canRender());
        } finally {
            Minecraft.getInstance().getEntityRenderDispatcher().crosshairPickEntity = null;
            ServerRules.clearClient();
        }
    }

    @Test
    void wantedTagsRedAndLevelTwoForcedVisibleInRaidWithinRangeOverSquadRule() {
        join("wantedNameTags", RAID).setPos(0, 64, 0);
        Player one = other("wantedOne", 0, 64, 5), two = other("wantedTwo", 0, 64, 5), twoFar = other("wantedFar", 0, 64, 50);
        one.setData(ModAttachments.WANTED.get(), new WantedStatusData(1));
        two.setData(ModAttachments.WANTED.get(), new WantedStatusData(2));
        twoFar.setData(ModAttachments.WANTED.get(), new WantedStatusData(2));
        try {
            rules(ServerRules.Rule.WANTED_ENABLED, 1, ServerRules.Rule.WANTED_NAMETAG_RANGE, 20,
                    ServerRules.Rule.HIDE_NON_SQUAD_NAMETAGS, 1);
            var ev = canRender(one, 25);
            assertEquals(ChatFormatting.RED.getColor(), ev.getContent().getStyle().getColor().getValue());
            assertEquals(TriState.FALSE, ev.canRender(), "level 1 stays hidden as a raid non-mate");
            assertEquals(TriState.TRUE, canRender(two, 25).canRender());
            assertEquals(TriState.FALSE, canRender(twoFar, 2500).canRender());
            rules(ServerRules.Rule.WANTED_ENABLED, 0);
            assertNull(canRender(one, 25).getContent().getStyle().getColor());
        } finally {
            ServerRules.clearClient();
        }
    }

    @Test
    void npcIndicatorReplacesTagWithin48BlocksAndVillagerHiddenNamesStayHidden() {
        join("npcIndicatorTags");
        Villager villager = new Villager(EntityTypes.VILLAGER, Minecraft.getInstance().level);
        Minecraft.getInstance().level.addFreshEntity(villager);
        try {
            ClientNpcIndicatorState.set(java.util.Map.of(villager.getId(), "!"));
            var near = canRender(villager, 47 * 47);
            assertEquals(TriState.TRUE, near.canRender());
            assertEquals("!", near.getContent().getString());
            villager.setCustomName(Component.literal("Bob"));
            var far = canRender(villager, 49 * 49);
            assertEquals(TriState.FALSE, far.canRender(), "hidden custom name of a villager");
            villager.setCustomNameVisible(true);
            assertEquals(TriState.DEFAULT, canRender(villager, 49 * 49).canRender());
            assertEquals(TriState.FALSE, previewCanRender(villager));
        } finally {
            ClientNpcIndicatorState.clear();
        }
    }

    private static TriState previewCanRender(net.minecraft.world.entity.Entity e) {
        TriState[] out = new TriState[1];
        NpcIndicatorRenderHandler.suppressDuring(() -> out[0] = canRender(e, 1).canRender());
        return out[0];
    }
}
