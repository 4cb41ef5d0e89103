package com.renrito.exfilcraft.client;

import static com.renrito.exfilcraft.client.ClientHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Hits;
import com.renrito.exfilcraft.Ticking;
import com.renrito.exfilcraft.data.PlayerHomeData;
import com.renrito.exfilcraft.dimension.PlotResidents;
import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.example.Main;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.registry.ModEntities;
import com.renrito.exfilcraft.wanted.WantedManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The client start's slips mended: other players in the client level, the first player kept first after relogs, the
 * README's Ready lines, the cursor's stack given back, long typed text, the screen's drawn text, the warp's fade.
 */
class ClientStartSlipsTest {

    @AfterEach
    void leaveClient() {
        ClientPlotShopState.data = null;
        ClientHarness.leave();
    }

    // Logs out the player of that name (the entity a respawn made, if any) when still in.
    private static void logOut(String name) {
        ServerPlayer p = host().server().getPlayerList().getPlayerByName(name);
        if (p != null) host().logout(p);
    }

    @Test
    void theLocalPlayersSwordHitsAnotherPlayerAndAKillInARaidMakesThemWanted() {
        ServerPlayer alice = operator("slipsAlice");
        ServerPlayer bob = host().login("slipsBob", false);
        try {
            moveTo(RAID);
            untilRaidOpen();
            host().run("/tp @s -930.5 64 940.5");
            host().run("/tp slipsBob slipsAlice");
            host().run("/tp @s -930.5 64 938.5");
            hold(alice, Items.DIAMOND_SWORD);
            for (int hits = 0; bob.isAlive() && hits < 10; hits++) {
                for (int i = 0; i < 15; i++) host().tick(); // a full swing and past the hurt cooldown
                // The raid's mobs would take the swing or land the last blow themselves.
                alice.level().getEntitiesOfClass(Mob.class, alice.getBoundingBox().inflate(32))
                        .forEach(Entity::discard);
                standLookingAt(BlockPos.containing(bob.position()).north(2), bob.getBoundingBox().getCenter());
                float before = bob.getHealth();
                // Idle wall time between ticks in earlier tests may have armed the lag-spike immunity for players.
                Hits.withoutLagImmunity(() -> key("key.attack"));
                assertTrue(!bob.isAlive() || bob.getHealth() < before, "the sword hit Bob: " + bob.getHealth());
            }
            assertFalse(bob.isAlive(), "Bob fell to Alice's sword");
            assertEquals(1, WantedManager.levelOf(alice), "the raid kill made Alice wanted");
        } finally {
            WantedManager.clear(host().server(), alice.getUUID());
            logOut("slipsBob");
        }
    }

    @Test
    void anotherPlayerInRangeIsInTheClientLevelUntilTheyLeave() {
        operator("rangeAlice");
        ServerPlayer bob = host().login("rangeBob", false);
        try {
            host().run("/tp @s -1630.5 64 1770.5");
            host().run("/tp rangeBob -1630.5 64 1773.5");
            assertTrue(Minecraft.getInstance().level.players().stream()
                    .anyMatch(p -> p instanceof RemotePlayer && p.getUUID().equals(bob.getUUID())
                            && p.getId() == bob.getId()), "Bob among the client's players by his id");
            host().run("/tp rangeBob -1630.5 64 1970.5"); // 200 blocks off: out of tracking range
            assertTrue(Minecraft.getInstance().level.players().stream()
                    .noneMatch(p -> p.getUUID().equals(bob.getUUID())), "out of range, out of the client level");
            host().run("/tp rangeBob rangeAlice");
            assertNotNull(Minecraft.getInstance().level.getEntity(bob.getId()), "back in range");
            host().logout(bob);
            client().sync();
            assertNull(Minecraft.getInstance().level.getEntity(bob.getId()), "logged out, gone");
        } finally {
            logOut("rangeBob");
        }
    }

    @Test
    void withBothPlayersOutAndBackInPlainLinesStillRunAsTheFirst() {
        operator("relogAlice");
        host().login("relogBob", false);
        try {
            assertEquals(1, host().run("!logout relogAlice"));
            assertEquals(1, host().run("!logout relogBob"));
            assertEquals(1, host().run("!login relogAlice"));
            assertEquals(1, host().run("!login relogBob"));
            assertEquals(1, host().run("/give @s minecraft:emerald"));
            ServerPlayer alice = host().server().getPlayerList().getPlayerByName("relogAlice");
            assertEquals(1, alice.getInventory().countItem(Items.EMERALD), "run as Alice");
            assertSame(alice, client().serverPlayer(), "Alice is the local player again");
        } finally {
            logOut("relogBob");
        }
    }

    @Test
    void theReadmesSessionsOpenWithTheReadyLineTheirStartPrints() throws IOException {
        List<String> readme = Files.readAllLines(Path.of("README.md"));
        Pattern start = Pattern.compile("-Dexec\\.args=\"([^\"]*)\"");
        List<List<String>> starts = new ArrayList<>();
        for (String line : readme) {
            Matcher m = start.matcher(line);
            if (m.find()) starts.add(Arrays.asList(m.group(1).split(" ")));
        }
        List<String> ready = readme.stream().map(String::strip).filter(l -> l.startsWith("Ready: ")).toList();
        assertEquals(2, ready.size(), "a client and a server session");
        for (String line : ready) {
            assertTrue(starts.stream().anyMatch(args -> {
                boolean client = args.getFirst().equals("--client");
                return Main.ready(args.subList(client ? 1 : 0, args.size()), client).equals(line);
            }), "printed by one of the README's starts " + starts + ": " + line);
        }
    }

    @Test
    void aStackOnTheCursorGoesBackIntoTheInventoryWhenTheScreenIsClosed() {
        ServerPlayer p = operator("cursorKeeper");
        host().run("/give @s minecraft:emerald 5");
        int held = p.getInventory().findSlotMatchingItem(new ItemStack(Items.EMERALD));
        key("key.inventory");
        assertInstanceOf(InventoryScreen.class, screen());
        assertEquals(1, host().run("!slot " + (held < 9 ? 36 + held : held)));
        assertEquals(5, p.inventoryMenu.getCarried().getCount(), "on the cursor");
        assertEquals(0, p.getInventory().countItem(Items.EMERALD));
        assertEquals(1, host().run("!close"));
        assertNull(screen());
        assertTrue(p.inventoryMenu.getCarried().isEmpty(), "off the cursor");
        assertEquals(5, p.getInventory().countItem(Items.EMERALD), "back in the inventory");
    }

    @Test
    void aLongPlotNameIsTypedUpToTheBoxsLength() {
        ServerPlayer p = operator("longPlotNamer");
        p.experienceLevel = 1; // what a player has earned: no typed line hands out levels
        host().run("/exfilcraft plot setspawn");
        host().run("/exfilcraft trader reset");
        press("key.use");
        client().tick();
        assertTrue(click(screen(), "Open"));
        assertTrue(click(screen(), "Categories"));
        assertTrue(click(screen(), "Plot ›"));
        assertTrue(click(screen(), "Name This Plot"));
        assertTrue(click(screen(), "Buy"));
        String name = "Meadow Hill by the Old Stone Bridge over the River";
        assertEquals(1, host().run("!type " + name));
        assertTrue(click(screen(), "Confirm"));
        assertEquals(name.substring(0, 32), ModAttachments.get(p).plotName(0), "the first 32 characters");
    }

    @Test
    void theOpenScreensDrawnTextIsPrintedEffectTooltipsAndAResidentsStats() {
        ServerPlayer p = operator("drawnTextReader");
        host().run("/exfilcraft afk enable");
        Ticking.until(() -> p.hasEffect(com.renrito.exfilcraft.registry.ModEffects.AFK));
        key("key.inventory");
        assertTrue(client().screenText().contains("AFK"), client().screenText().toString());
        assertTrue(client().screenText().contains("Players who mention you get an automatic reply."),
                "the effect's tooltip line: " + client().screenText());
        host().run("!close");
        assertEquals(List.of(), client().screenText(), "nothing open, nothing drawn");

        PlayerHomeData data = ModAttachments.get(p);
        PlotVillagerEntity resident = new PlotVillagerEntity(ModEntities.PLOT_VILLAGER.get(), (ServerLevel) p.level());
        PlotResidents.configureResident(resident, data.plotOriginX(0), data.plotOriginZ(0), data.plotSizeAt(0));
        resident.setPos(p.getX(), p.getY(), p.getZ() + 1.5); // just ahead: a new player faces south
        p.level().addFreshEntity(resident);
        try {
            host().run("!key key.use");
            client().tick();
            assertTrue(host().run("!click Inventory") == 1);
            assertInstanceOf(PlotVillagerEquipmentScreen.class, screen());
            client().tick();
            String health = (int) Math.ceil(resident.getHealth()) + "/" + (int) Math.ceil(resident.getMaxHealth());
            assertTrue(client().screenText().stream().anyMatch(t -> t.endsWith(" " + health)),
                    health + " among " + client().screenText());
            assertEquals(6, client().screenText().stream().filter(t -> t.matches(".* [+-]?\\d+(/\\d+|%)?")).count(),
                    "the six stat lines: " + client().screenText());
            host().run("!close");
        } finally {
            resident.discard();
        }
    }

    @Test
    void thePortalWarpFadesAfterSteppingOutOfAPortal() {
        ServerPlayer p = operator("warpFader");
        var local = Minecraft.getInstance().player;
        // A portal cell at the eyes (the stand-in lights no frames); the home plot starts no cast in it.
        BlockPos eye = BlockPos.containing(p.getX(), p.getEyeY(), p.getZ());
        p.level().setBlock(eye, ModBlocks.EXTRACTION_PORTAL.get().defaultBlockState(), 3);
        try {
            for (int i = 0; i < 15 && local.portalEffectIntensity < 0.09F; i++) host().tick();
            assertTrue(local.portalEffectIntensity >= 0.09F, "the warp ramped up: " + local.portalEffectIntensity);
            host().run(String.format(Locale.ROOT, "/tp @s %.1f %d %.1f", eye.getX() + 0.5, eye.getY() - 1,
                    eye.getZ() + 3.5));
            assertFalse(PortalOverlay.eyeInExtractionPortal(Minecraft.getInstance()), "stepped out");
            float last = local.portalEffectIntensity;
            for (int i = 0; i < 15 && last > 0; i++) {
                host().tick();
                assertTrue(local.portalEffectIntensity < last, "fading: " + local.portalEffectIntensity);
                last = local.portalEffectIntensity;
            }
            assertEquals(0F, last, "gone");
        } finally {
            p.level().setBlock(eye, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 3);
        }
    }
}
