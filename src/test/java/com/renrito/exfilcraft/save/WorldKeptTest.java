package com.renrito.exfilcraft.save;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Placing;
import com.renrito.exfilcraft.block.PatternedBedBlockEntity;
import com.renrito.exfilcraft.data.PlayerHomeData;
import com.renrito.exfilcraft.dimension.HomeDimensionManager;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModItems;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BannerPatternLayers;
import org.junit.jupiter.api.Test;

/**
 * The world the game keeps on disk: a built home plot (its blocks, block entities and trader), the inventory,
 * friends, quests and stats through a relog and a restart, and the world's clock through a restart.
 */
class WorldKeptTest {
    private final Host host = Host.shared();

    private static String said(ServerPlayer p, int from) {
        StringBuilder sb = new StringBuilder();
        for (Component c : p.getReceivedMessages().subList(from, p.getReceivedMessages().size())) sb.append(c.getString()).append('\n');
        return sb.toString();
    }

    @Test
    void aBuiltHomePlotAndTheInventoryComeBackAfterARelogAndARestart() {
        ServerPlayer builder = host.login("keptBuilder", false);
        ResourceKey<Level> homeKey = builder.level().dimension();
        PlayerHomeData data = ModAttachments.get(builder);
        int ox = data.plotOriginX(0), oz = data.plotOriginZ(0), y = builder.getBlockY();
        BlockPos ring = new BlockPos(ox + HomeDimensionManager.plotHi(data.plotSize) + 1, y + 1, oz);
        BlockPos stone = new BlockPos(ox + 5, y, oz + 5), bedFoot = new BlockPos(ox - 5, y, oz - 5);
        BannerPatternLayers layers = new BannerPatternLayers.Builder().add(host.server().registryAccess()
                .lookupOrThrow(Registries.BANNER_PATTERN).getOrThrow(ResourceKey.create(Registries.BANNER_PATTERN,
                        Identifier.fromNamespaceAndPath("exfilcraft", "chicken"))), DyeColor.BLACK).build();
        ItemStack bed = new ItemStack(ModItems.PATTERNED_BED.get());
        bed.set(DataComponents.BASE_COLOR, DyeColor.RED);
        bed.set(DataComponents.BANNER_PATTERNS, layers);
        // The player builds on the plot with a click on the floor each: a patterned bed, then stone (two left in hand).
        assertTrue(Placing.place(builder, bedFoot.below(), bed.copy()));
        BlockPos bedHead = bedFoot.relative(builder.getDirection());
        assertTrue(Placing.place(builder, stone.below(), new ItemStack(Items.STONE, 3)));
        builder.getInventory().add(bed);
        UUID trader = data.plotTraderId(0);
        host.logout(builder);
        host.tick();
        assertNull(host.server().getLevel(homeKey), "the idle home was saved and unloaded");

        for (String when : new String[] {"relog", "restart"}) {
            if (when.equals("restart")) host.restart();
            builder = host.login("keptBuilder", false);
            ServerLevel home = (ServerLevel) builder.level();
            assertEquals(homeKey, home.dimension(), when);
            assertTrue(home.getBlockState(ring).is(Blocks.BARRIER), when + ": the plot's ring stands");
            assertTrue(home.getBlockState(stone).is(Blocks.STONE), when + ": the placed stone stands");
            assertNotNull(home.getEntity(trader), when + ": the plot trader is back");
            PatternedBedBlockEntity placed = (PatternedBedBlockEntity) home.getBlockEntity(bedHead);
            assertNotNull(placed, when + ": the bed stands");
            assertEquals(DyeColor.RED, placed.frameColor(), when);
            assertEquals(layers, placed.patterns(), when + ": the placed bed keeps its design");
            ItemStack carried = builder.getInventory().getNonEquipmentItems().stream()
                    .filter(s -> s.is(ModItems.PATTERNED_BED.get())).findFirst().orElse(ItemStack.EMPTY);
            assertEquals(2, builder.getInventory().countItem(Items.STONE), when);
            assertEquals(layers, carried.get(DataComponents.BANNER_PATTERNS), when + ": the carried bed keeps its design");
            assertEquals(DyeColor.RED, carried.get(DataComponents.BASE_COLOR), when);
            host.logout(builder);
        }
    }

    @Test
    void aFriendAnAcceptedQuestAndTheStatsOutlastARestart() {
        ServerPlayer alice = host.login("keptAlice", true), bob = host.login("keptBob", false);
        assertEquals(1, host.run(alice, "exfilcraft friend add keptBob"));
        assertEquals(1, host.run(bob, "exfilcraft friend accept keptAlice"));
        host.run(alice, "exfilcraft quest accept keptAlice iron_for_the_smith");
        alice.giveExperiencePoints(25);
        host.restart();

        alice = host.login("keptAlice", true);
        bob = host.login("keptBob", false);
        int from = alice.getReceivedMessages().size();
        host.run(alice, "exfilcraft friend list");
        host.run(alice, "exfilcraft quest active keptAlice");
        host.run(alice, "exfilcraft stats");
        String said = said(alice, from);
        assertTrue(said.contains("Friends (1):\n  keptBob"), said);
        assertTrue(said.contains("iron_for_the_smith @ step deliver"), said);
        assertTrue(said.contains("XP gained: 25 / 25"), said);
        host.logout(alice);
        host.logout(bob);
    }

    @Test
    void theClockGoesOnAfterARestartFromWhereItWas() {
        ServerPlayer op = host.login("keptClock", true);
        host.run(op, "time add 30000");
        host.tick();
        int dayTime = host.run(op, "time query daytime");
        long gameTime = host.server().overworld().getGameTime();
        host.restart();

        op = host.login("keptClock", true);
        assertEquals(dayTime, host.run(op, "time query daytime"), "the time of day read back from level.dat");
        assertEquals(gameTime, host.server().overworld().getGameTime(), "the game time too");
        host.logout(op);
    }
}
