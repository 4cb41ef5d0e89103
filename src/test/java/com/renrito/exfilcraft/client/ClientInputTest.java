package com.renrito.exfilcraft.client;

import static com.renrito.exfilcraft.client.ClientHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.config.ServerRules;
import com.renrito.exfilcraft.entity.AbstractMiniEntity;
import com.renrito.exfilcraft.events.NoiseSilence;
import com.renrito.exfilcraft.network.RequestMapDataPayload;
import com.renrito.exfilcraft.network.RequestQuestLogPayload;
import com.renrito.exfilcraft.network.ServerRulesPayload;
import com.renrito.exfilcraft.network.WantedContractInfoPayload;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.registry.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Key bindings, the client tick's input polling, the mini pick gate, the portal ramp and logout cleanup. */
class ClientInputTest {

    @org.junit.jupiter.api.AfterEach
    void leaveClient() {
        ClientHarness.leave();
    }

    private static void tick() {
        client().tick();
    }

    @Test
    void keyMappingsRegisteredWithDefaultKeysUnderModCategory() {
        RegisterKeyMappingsEvent event = posted(RegisterKeyMappingsEvent.class);
        assertEquals(List.of(ModKeyMappings.CATEGORY), event.getCategories());
        assertEquals("exfilcraft:general", ModKeyMappings.CATEGORY.id().toString());
        Map<String, Integer> keys = new java.util.HashMap<>();
        event.getMappings().forEach(k -> keys.put(k.getName(), k.getDefaultKey().value()));
        assertEquals(Map.of("key.exfilcraft.map", GLFW.GLFW_KEY_M, "key.exfilcraft.quest_log", GLFW.GLFW_KEY_J), keys);
        event.getMappings().forEach(k -> assertSame(ModKeyMappings.CATEGORY, k.getCategory()));
    }

    @Test
    void mapKeyInRaidArmsIntentAndRequestsSnapshot() {
        join("mapKeyInRaid", RAID);
        untilRaidOpen();
        RaidMapScreen.OPEN_INTENT = false;
        press("key.exfilcraft.map");
        tick();
        assertEquals(1, sent(RequestMapDataPayload.class).size());
        assertInstanceOf(RaidMapScreen.class, screen(), "the server's snapshot reply opens the map");
    }

    @Test
    void mapKeyOutsideRaidOrWithScreenOpenIsConsumedAndDropped() {
        join("mapKeyOutside");
        RaidMapScreen.OPEN_INTENT = false;
        press("key.exfilcraft.map");
        tick();
        join("mapKeyScreen", RAID);
        press("key.exfilcraft.map");
        Minecraft.getInstance().setScreen(new QuestLogScreen()); // a screen opens before the tick takes the click
        tick();
        Minecraft.getInstance().setScreen(null);
        tick(); // the dropped clicks are not replayed once the screen is closed
        assertTrue(sent(RequestMapDataPayload.class).isEmpty());
        assertFalse(RaidMapScreen.OPEN_INTENT);
        assertFalse(ModKeyMappings.OPEN_MAP.consumeClick());
    }

    @Test
    void questLogKeyRequestsLogAndOpensScreenAtOnce() {
        join("questLogKey");
        press("quest_log");
        tick();
        assertInstanceOf(QuestLogScreen.class, screen());
        assertFalse(sent(RequestQuestLogPayload.class).isEmpty());
    }

    @Test
    void questHudPollsEveryTwentyTicksOnlyWithoutScreen() {
        join("questHudPoll");
        for (int i = 0; i < 40; i++) tick();
        assertEquals(2, sent(RequestQuestLogPayload.class).size());
        sent().clear();
        Minecraft.getInstance().setScreen(new PlainScreen());
        for (int i = 0; i < 40; i++) tick();
        assertTrue(sent(RequestQuestLogPayload.class).isEmpty());
    }

    /** A plain screen that sends nothing itself. */
    static final class PlainScreen extends net.minecraft.client.gui.screens.Screen {
        PlainScreen() {
            super(Component.literal("probe"));
        }
    }

    @Test
    void raidMapUsedInRaidRequestsSnapshotAndOpensTheMap() {
        LocalPlayer player = join("raidMapRightClick", RAID);
        untilRaidOpen();
        RaidMapScreen.OPEN_INTENT = false;
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.RAID_MAP.get()));
        press("key.use");
        tick();
        assertEquals(1, sent(RequestMapDataPayload.class).size());
        assertInstanceOf(RaidMapScreen.class, screen(), "the use key with the raid map in hand opens the map");
    }

    @Test
    void raidMapUseIgnoredForOtherItemOrOutsideRaid() {
        LocalPlayer player = join("raidMapOtherItem", RAID);
        RaidMapScreen.OPEN_INTENT = false;
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.MAP));
        press("key.use");
        tick();
        LocalPlayer home = join("raidMapOverworld");
        home.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.RAID_MAP.get()));
        press("key.use");
        tick();
        assertTrue(sent(RequestMapDataPayload.class).isEmpty());
        assertFalse(RaidMapScreen.OPEN_INTENT);
    }

    @Test
    void miniPickAllowedOnlyWithEmptyHandAndAttackUp() {
        LocalPlayer player = join("miniPick");
        // A new player holds the guidebook: the last hotbar slot is empty.
        key("key.hotbar.9");
        tick();
        assertTrue(AbstractMiniEntity.CLIENT_PICK_ALLOWED);
        press("key.attack");
        tick();
        assertFalse(AbstractMiniEntity.CLIENT_PICK_ALLOWED, "attack held through the tick");
        tick();
        assertTrue(AbstractMiniEntity.CLIENT_PICK_ALLOWED, "released after it");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STICK));
        tick();
        assertFalse(AbstractMiniEntity.CLIENT_PICK_ALLOWED);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        tick();
        leave();
        tick();
        assertFalse(AbstractMiniEntity.CLIENT_PICK_ALLOWED);
    }

    @Test
    void standingInTheLobbysExtractionPortalStartsItsWarp() {
        operator("lobbyPortalStander");
        moveTo(com.renrito.exfilcraft.registry.ModDimensions.lobbyLevelKey());
        var lobby = client().serverPlayer().level();
        BlockPos portal = BlockPos.betweenClosedStream(
                        new net.minecraft.world.phys.AABB(com.renrito.exfilcraft.dimension.LobbyManager.spawnPos()).inflate(16))
                .filter(at -> lobby.getBlockState(at).is(ModBlocks.EXTRACTION_PORTAL.get())
                        && lobby.getBlockState(at.above()).is(ModBlocks.EXTRACTION_PORTAL.get()))
                .findFirst().orElseThrow().immutable();
        host().run("/tp @s " + (portal.getX() + 0.5) + " " + portal.getY() + " " + (portal.getZ() + 0.5));
        // The first ticks' ramp is under the player's own fade of 0.05 a tick.
        for (int i = 0; i < 5 && Minecraft.getInstance().player.portalEffectIntensity == 0; i++) client().tick();
        assertTrue(Minecraft.getInstance().player.portalEffectIntensity > 0, "the warp ramps up");
    }

    @Test
    void portalWarpRampsOverServerCastTimeAndResetsOnLeaving() {
        LocalPlayer player = join("portalRamp");
        List<Double> rules = new ArrayList<>(ServerRules.capture());
        rules.set(ServerRules.Rule.CAST_TIME_TICKS.ordinal(), 4d);
        try {
            receive(new ServerRulesPayload(rules));
            BlockPos eye = BlockPos.containing(player.getX(), player.getEyeY(), player.getZ());
            // The server's level holds the portal; the client level reads its blocks.
            var level = client().serverPlayer().level();
            level.setBlock(eye, ModBlocks.EXTRACTION_PORTAL.get().defaultBlockState(), 3);
            client().tick();
            client().tick();
            // The player's tick after the overlay's takes the game's fade of 0.05 off what the overlay set.
            assertEquals(0.2f, player.portalEffectIntensity, 1e-6);
            for (int i = 0; i < 6; i++) client().tick();
            assertEquals(0.45f, player.portalEffectIntensity, 1e-6);
            level.setBlock(eye, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 3);
            client().tick();
            level.setBlock(eye, ModBlocks.EXTRACTION_PORTAL.get().defaultBlockState(), 3);
            client().tick();
            assertEquals(0.075f, player.portalEffectIntensity, 1e-6);
            level.setBlock(eye, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 3);
        } finally {
            ServerRules.clearClient();
        }
    }

    @Test
    void loggingOutClearsServerCopiesOfClientState() {
        LocalPlayer player = join("logoutCleanup");
        List<Double> rules = new ArrayList<>(ServerRules.capture());
        int local = ServerRules.i(ServerRules.Rule.CAST_TIME_TICKS);
        rules.set(ServerRules.Rule.CAST_TIME_TICKS.ordinal(), local + 7d);
        receive(new ServerRulesPayload(rules));
        assertEquals(local + 7, ServerRules.i(ServerRules.Rule.CAST_TIME_TICKS));
        ClientNpcIndicatorState.set(Map.of(5, "!"));
        var kind = com.renrito.exfilcraft.schematic.trait.NoiseKind.values()[0];
        NoiseSilence.acceptLocal(player.getUUID(), java.util.Set.of(kind));
        assertTrue(NoiseSilence.silences(player, kind));
        leave();
        assertFalse(NoiseSilence.silences(player, kind));
        assertEquals(local, ServerRules.i(ServerRules.Rule.CAST_TIME_TICKS));
        assertNull(ClientNpcIndicatorState.get(5));
    }
}
