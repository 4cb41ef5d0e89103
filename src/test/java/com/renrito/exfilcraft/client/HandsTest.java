package com.renrito.exfilcraft.client;

import static com.renrito.exfilcraft.client.ClientHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Ticking;
import com.renrito.exfilcraft.block.AirDropCrateBlockEntity;
import com.renrito.exfilcraft.block.BackpackMenu;
import com.renrito.exfilcraft.block.PatternedBedBlockEntity;
import com.renrito.exfilcraft.block.VaultDoorBlock;
import com.renrito.exfilcraft.raid.Bunker;
import com.renrito.exfilcraft.raid.BunkerGuardians;
import com.renrito.exfilcraft.raid.BunkerRooms;
import com.renrito.exfilcraft.raid.DemandBuilds;
import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.raid.StructureGeometry;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.registry.ModItems;
import com.renrito.exfilcraft.saw.TableSawMenu;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.entity.BannerPatternLayers;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The user's hands from the client start: the use, attack, drop and hotbar keys on what the crosshair is on, items
 * picked up, typed chat, and the vanilla commands that move and equip the player.
 */
class HandsTest {

    @AfterEach
    void leaveClient() {
        ClientHarness.leave();
    }

    static List<String> said() {
        return client().serverPlayer().getReceivedMessages().stream().map(Component::getString).toList();
    }

    @Test
    void aTierCrateOpensWithItsKey() {
        ServerPlayer p = operator("handsCrateOpener");
        BlockPos crate = setDownAhead(p, ModItems.AIR_DROP_CRATE_2.get());
        key("key.use");
        assertTrue(said().contains("This crate is locked. You need a Tier 2 Key."), said().toString());
        Item key = ModItems.crateKeyForTier(2);
        host().run("/give @s " + id(key));
        key("key.hotbar." + (p.getInventory().findSlotMatchingItem(new ItemStack(key)) + 1));
        key("key.use");
        assertTrue(((AirDropCrateBlockEntity) p.level().getBlockEntity(crate)).isUnlocked());
        assertEquals(0, p.getInventory().countItem(key), "the key is spent");
        assertSame(p.level().getBlockEntity(crate), ((ChestMenu) p.containerMenu).getContainer(), "the crate's menu is open");
    }

    @Test
    void openingsOfOneTiersCrateCanDiffer() {
        ServerPlayer p = operator("handsCrateRoller");
        BlockPos start = p.blockPosition();
        Item key = ModItems.crateKeyForTier(2);
        Set<List<String>> rolls = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            // Westward, away from the plot trader that stands just south-east of the plot's spawn.
            assertEquals(1, host().run("/tp @s " + (start.getX() - 4 - 3 * i) + " " + start.getY() + " " + start.getZ()));
            BlockPos crate = setDownAhead(p, ModItems.AIR_DROP_CRATE_2.get());
            host().run("/give @s " + id(key));
            key("key.hotbar." + (p.getInventory().findSlotMatchingItem(new ItemStack(key)) + 1));
            key("key.use");
            host().run("!close");
            AirDropCrateBlockEntity inside = (AirDropCrateBlockEntity) p.level().getBlockEntity(crate);
            List<String> got = java.util.stream.IntStream.range(0, inside.getContainerSize()).mapToObj(inside::getItem)
                    .filter(s -> !s.isEmpty()).map(s -> s.getCount() + " " + id(s.getItem())).toList();
            assertFalse(got.isEmpty(), "rolled from the shipped chests/tier_crate_2 table");
            rolls.add(got);
        }
        assertTrue(rolls.size() > 1, "three openings, all alike: " + rolls);
    }

    @Test
    void aCrateBreaksOnlyOnceUnlockedAndDropsItsContents() {
        ServerPlayer p = operator("handsCrateBreaker");
        BlockPos crate = setDownAhead(p, ModItems.AIR_DROP_CRATE_2.get());
        key("key.attack");
        assertTrue(said().contains("This crate is locked. Unlock it with a Tier 2 Key first."), said().toString());
        assertTrue(p.level().getBlockState(crate).is(ModBlocks.AIR_DROP_CRATE_2.get()), "a locked crate stays");
        Item key = ModItems.crateKeyForTier(2);
        host().run("/give @s " + id(key));
        key("key.hotbar." + (p.getInventory().findSlotMatchingItem(new ItemStack(key)) + 1));
        key("key.use");
        host().run("!close");
        AirDropCrateBlockEntity inside = (AirDropCrateBlockEntity) p.level().getBlockEntity(crate);
        inside.setItem(26, new ItemStack(Items.GOLD_INGOT, 5));
        long stacks = java.util.stream.IntStream.range(0, 27).filter(i -> !inside.getItem(i).isEmpty()).count();
        AABB around = new AABB(crate).inflate(1);
        key("key.attack");
        assertTrue(p.level().getBlockState(crate).isAir(), "an unlocked crate breaks");
        assertEquals(stacks, p.level().getEntitiesOfClass(ItemEntity.class, around, e -> true).size(),
                "its contents lie where it stood");
        assertFalse(p.level().getEntitiesOfClass(ExperienceOrb.class, around).isEmpty(), "the break's experience");
    }

    @Test
    void theBackpacksScreenOpens() {
        ServerPlayer p = operator("handsBackpacker");
        setDownAhead(p, ModItems.BACKPACK.get());
        key("key.use");
        assertInstanceOf(BackpackMenu.class, p.containerMenu);
        assertInstanceOf(BackpackScreen.class, screen(), "the backpack's screen on the client");
    }

    @Test
    void aPatternedBedBrokenOnThePlotDropsWithItsDesignAndIsSetDownAgainWithIt() {
        ServerPlayer p = operator("handsBedMaker");
        Item bed = ModItems.PATTERNED_BED.get();
        BlockPos stand = p.blockPosition();
        host().run("/give @s " + id(bed)
                + "[base_color=\"red\",banner_patterns=[{pattern:\"exfilcraft:chicken\",color:\"black\"}]]");
        BlockPos head = setDownHeld(p, bed).south();
        BannerPatternLayers design = ((PatternedBedBlockEntity) p.level().getBlockEntity(head)).patterns();
        assertEquals(1, design.layers().size(), "set down with its design");
        key("key.attack"); // on the foot
        assertTrue(p.level().getBlockState(head).isAir(), "the head goes with the foot");
        host().run("/tp @s " + head.getX() + " " + head.getY() + " " + head.getZ()); // onto the drop
        Ticking.until(() -> p.getInventory().countItem(bed) == 1);
        ItemStack carried = p.getInventory().getNonEquipmentItems().stream().filter(s -> s.is(bed))
                .findFirst().orElseThrow();
        assertEquals(design, carried.get(DataComponents.BANNER_PATTERNS), "picked up with its design");
        BlockPos away = stand.north(5); // clear of the plot trader's post, south-east of the spawn
        host().run("/tp @s " + away.getX() + " " + away.getY() + " " + away.getZ());
        PatternedBedBlockEntity again = (PatternedBedBlockEntity) p.level().getBlockEntity(setDownHeld(p, bed).south());
        assertEquals(design, again.patterns(), "and set down again with it");
        assertEquals(DyeColor.RED, again.frameColor());
    }

    @Test
    void anAshenLogIsCutAtTheTableSaw() {
        ServerPlayer p = operator("handsSawyer");
        setDownAhead(p, ModItems.TABLE_SAW.get());
        key("key.use");
        TableSawScreen saw = assertInstanceOf(TableSawScreen.class, screen(), "the saw's screen");
        TableSawMenu shown = saw.getMenu();
        host().run("/give @s " + id(ModItems.ASHEN_LOG.get()) + " 2");
        client().tick();
        int log = java.util.stream.IntStream.range(0, shown.slots.size())
                .filter(i -> shown.getSlot(i).getItem().is(ModItems.ASHEN_LOG.get())).findFirst().orElseThrow();
        assertEquals(1, host().run("!shift " + log));
        client().tick();
        assertEquals(2, shown.getSlot(TableSawMenu.INPUT_SLOT).getItem().getCount(), "the saw takes the mod's own log");
        ItemStack planks = new ItemStack(ModItems.ASHEN_PLANKS.get(), 4);
        assertTrue(ItemStack.matches(planks, shown.options().get(0)), "the cut the server sent: " + shown.options());
        // The first cut's cell on the saw's panel.
        assertEquals(1, host().run("!at " + (saw.getGuiLeft() + 60) + " " + (saw.getGuiTop() + 23)));
        assertEquals(0, ((TableSawMenu) p.containerMenu).selectedIndex(), "the server's menu took the choice");
        assertEquals(1, host().run("!slot " + TableSawMenu.RESULT_SLOT));
        client().tick();
        assertTrue(ItemStack.matches(planks, shown.getCarried()), "the planks on the cursor");
        assertEquals(1, shown.getSlot(TableSawMenu.INPUT_SLOT).getItem().getCount(), "one log used");
    }

    @Test
    void aTossedMiniComesBackAndOneLyingByThePlayerIsPickedUpOnceThereIsRoom() {
        ServerPlayer p = operator("handsMiniKeeper");
        Item mini = ModItems.MINI_WITHER.get();
        host().run("/give @s " + id(mini));
        long free = p.getInventory().getNonEquipmentItems().stream().filter(ItemStack::isEmpty).count();
        host().run("/give @s minecraft:iron_sword " + free);
        key("key.hotbar." + (p.getInventory().findSlotMatchingItem(new ItemStack(mini)) + 1));
        key("key.drop");
        assertEquals(1, p.getInventory().countItem(mini), "the tossed mini is back");
        assertTrue(said().contains("A mini can't be dropped. It belongs to you."), said().toString());
        AABB around = p.getBoundingBox().inflate(4);
        assertTrue(p.level().getEntitiesOfClass(ItemEntity.class, around, e -> e.getItem().is(mini)).isEmpty());

        host().run("/give @s " + id(mini));
        host().tick();
        assertEquals(1, p.level().getEntitiesOfClass(ItemEntity.class, around, e -> e.getItem().is(mini)).size(),
                "a full inventory leaves the second mini at the player's feet");
        key("key.hotbar." + (p.getInventory().findSlotMatchingItem(new ItemStack(Items.IRON_SWORD)) + 1));
        key("key.drop");
        host().tick();
        assertEquals(2, p.getInventory().countItem(mini), "picked up into the slot the thrown sword left");
        assertTrue(p.level().getEntitiesOfClass(ItemEntity.class, around, e -> e.getItem().is(mini)).isEmpty());
        assertEquals(1, p.level().getEntitiesOfClass(ItemEntity.class, around, e -> e.getItem().is(Items.IRON_SWORD)).size(),
                "the sword lies ahead, out of reach");
    }

    /**
     * An operator in the overworld raid, once open, standing by the bunker of the lowest (or highest) tier when it is
     * built; in creative, so the raid's hostiles leave them be while it builds (and the boss while it is fought).
     */
    private static Bunker atBuiltBunker(String name, boolean highest) {
        operator(name).setGameMode(GameType.CREATIVE);
        moveTo(RAID);
        untilRaidOpen();
        ServerLevel raid = client().serverPlayer().level();
        Comparator<Bunker> byTier = Comparator.comparingInt(Bunker::tier);
        Bunker b = RaidData.get(raid).bunkers().stream().max(highest ? byTier : byTier.reversed()).orElseThrow();
        host().run("/tp @s " + b.centerX() + " " + (b.y() + 1) + " " + b.centerZ());
        Ticking.until(() -> !DemandBuilds.isPending(raid, b.centerX(), b.centerZ()));
        return b;
    }

    @Test
    void aLockedBunkerEntranceDoorAnswersThroughItsHandler() {
        Bunker b = atBuiltBunker("handsDoorKnocker", false);
        ServerPlayer p = client().serverPlayer();
        ServerLevel raid = p.level();
        List<BlockPos> authored = BunkerRooms.surfaceEntranceDoors(raid, b);
        BlockPos door = authored != null ? authored.get(0) : StructureGeometry.bunkerDoorWestLower(
                BunkerRooms.surfaceBunkerColumn(BunkerRooms.anchor(raid, b), b.tier()), b.tier());
        BlockState lower = raid.getBlockState(door), upper = raid.getBlockState(door.above());
        try {
            standLookingAt(door.relative(lower.getValue(DoorBlock.FACING), 2), Vec3.atCenterOf(door));
            key("key.use");
            assertTrue(said().contains("This door is locked. A Rusty Key opens it."), said().toString());
            assertFalse(raid.getBlockState(door).getValue(DoorBlock.OPEN));
            host().run("/give @s " + id(ModItems.RUSTY_KEY.get()));
            key("key.hotbar." + (p.getInventory().findSlotMatchingItem(new ItemStack(ModItems.RUSTY_KEY.get())) + 1));
            p.setGameMode(GameType.SURVIVAL); // a creative player's key is not spent (the hostiles are too far to reach them)
            key("key.use");
            assertTrue(raid.getBlockState(door).getValue(DoorBlock.OPEN), "the key opens it");
            assertEquals(0, p.getInventory().countItem(ModItems.RUSTY_KEY.get()), "away from home the key is spent");
        } finally {
            raid.setBlock(door, lower, 3);
            raid.setBlock(door.above(), upper, 3);
        }
    }

    @Test
    void aBunkerBossWokenAtTheVaultDoorIsAttackedUntilItDies() {
        Bunker b = atBuiltBunker("handsBossSlayer", true);
        ServerPlayer p = client().serverPlayer();
        ServerLevel raid = p.level();
        BlockPos door = null;
        for (BlockPos q : BlockPos.betweenClosed(b.centerX() - BunkerRooms.GRID_HALF_XZ, b.y() - BunkerRooms.GRID_DEPTH - 16,
                b.centerZ() - BunkerRooms.GRID_HALF_XZ, b.centerX() + BunkerRooms.GRID_HALF_XZ, b.y(),
                b.centerZ() + BunkerRooms.GRID_HALF_XZ)) {
            if (raid.getBlockState(q).is(ModBlocks.VAULT_DOOR.get()) && !raid.getBlockState(q.below()).is(ModBlocks.VAULT_DOOR.get())
                    && raid.getBlockState(q.above()).is(ModBlocks.VAULT_DOOR.get())) {
                door = q.immutable().above();
                break;
            }
        }
        assertNotNull(door, "the bunker's vault door");
        // The door's middle, faced from the corridor: the side away from the boss room.
        Direction facing = raid.getBlockState(door).getValue(VaultDoorBlock.FACING);
        BlockPos room = BunkerRooms.bossRoomFloor(raid, b);
        Direction out = door.relative(facing).distSqr(room) < door.relative(facing.getOpposite()).distSqr(room)
                ? facing.getOpposite() : facing;
        standLookingAt(door.below().relative(out, 2), Vec3.atCenterOf(door));
        Item key = ModItems.crateKeyForTier(raid.getBlockState(door).getValue(VaultDoorBlock.TIER));
        host().run("/give @s " + id(key));
        host().run("/give @s minecraft:iron_sword");
        key("key.hotbar." + (p.getInventory().findSlotMatchingItem(new ItemStack(key)) + 1));
        key("key.use");
        AABB footprint = new AABB(door).inflate(BunkerRooms.GRID_HALF_XZ * 2, BunkerRooms.GRID_DEPTH, BunkerRooms.GRID_HALF_XZ * 2);
        List<Mob> bosses = raid.getEntitiesOfClass(Mob.class, footprint, BunkerGuardians::isBunkerBoss);
        assertFalse(bosses.isEmpty(), "the key woke the boss");
        key("key.hotbar." + (p.getInventory().findSlotMatchingItem(new ItemStack(Items.IRON_SWORD)) + 1));
        for (Mob boss : bosses) {
            for (int hits = 0; boss.isAlive() && hits < 200; hits++) {
                standLookingAt(BlockPos.containing(boss.position()).relative(out, 2), boss.getBoundingBox().getCenter());
                // Full swings: knocked against the room's wall, the boss takes each blow where it stands.
                for (int t = 0; t < 20 && p.getAttackStrengthScale(0.5F) < 1F; t++) host().tick();
                key("key.attack");
            }
            assertFalse(boss.isAlive(), "the boss fell to the player's hits");
        }
        assertTrue(said().contains("The wall behind the boss splits open. Something is humming in the dark beyond it."),
                said().toString());
    }

    @Test
    void theOperatorCommandsGiveItemsAndMoveThePlayerFacingWhereTold() {
        leave();
        host().login("handsOperator", true);
        ServerPlayer friend = host().login("handsFriend", false);
        try {
            assertEquals(1, host().run("/give handsOperator minecraft:diamond 70"));
            assertEquals(70, client().serverPlayer().getInventory().countItem(Items.DIAMOND), "a full stack and the rest");
            assertEquals(1, host().run("/tp @s -40 66 0 90 30"));
            LocalPlayer local = Minecraft.getInstance().player;
            assertEquals(new Vec3(-39.5, 66, 0.5), local.position(), "the client follows to the block's middle");
            assertEquals(90F, local.getYRot());
            assertEquals(30F, local.getXRot());
            assertEquals(1, host().run("/tp handsFriend"));
            assertSame(friend.level(), client().serverPlayer().level());
            assertEquals(friend.position(), client().serverPlayer().position());
        } finally {
            host().logout(friend);
        }
    }

    @Test
    void anOperatorLoggedOutAndBackInIsStillTheOperatorWhosePlainLinesRun() {
        operator("handsRelogger");
        ServerPlayer other = host().login("handsRelogOther", false);
        try {
            assertEquals(1, host().run("!logout handsRelogger"));
            assertEquals(1, host().run("!login handsRelogger"));
            assertEquals(1, host().run("/give @s minecraft:diamond"), "an operator's command");
            assertEquals(1, client().serverPlayer().getInventory().countItem(Items.DIAMOND), "run as the first player");
        } finally {
            host().logout(other);
        }
    }

    @Test
    void aChatLineNamingAnAfkPlayerGetsTheirAutoReply() {
        join("handsChatter");
        ServerPlayer away = host().login("handsAway", false);
        try {
            host().run("@handsAway /exfilcraft afk message gone fishing");
            host().run("@handsAway /exfilcraft afk enable");
            assertEquals(1, host().run("!chat is handsAway around?"));
            host().tick(); // the reply is queued on the server
            assertTrue(said().contains("<handsChatter> is handsAway around?"), said().toString());
            assertTrue(said().contains("gone fishing"), "the AFK player's reply: " + said());
        } finally {
            host().logout(away);
        }
    }
}
