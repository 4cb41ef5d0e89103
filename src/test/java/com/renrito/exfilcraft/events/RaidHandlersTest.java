/*
 * Tests raid-level rules: beds per map, protection of the extraction portal frame, the round
 * summary after a raid death, the keyring and relic achievements, the bunker crystal blast and the
 * locked bunker entrance. Tests reach raid levels through raid(), which first waits out a running
 * reset or warmup. Raid state a test swaps in, such as zones, bunkers and defeated bunkers, is
 * copied beforehand and restored in finally blocks. Blocks and entities a test sets down are
 * removed at its end, because the host and its levels are shared.
 */
package com.renrito.exfilcraft.events;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Earned;
import com.renrito.exfilcraft.Hands;
import com.renrito.exfilcraft.Ticking;
import com.renrito.exfilcraft.Hits;
import com.renrito.exfilcraft.Placing;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.network.RaidSummaryPayload;
import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.raid.RaidManager;
import com.renrito.exfilcraft.raid.RaidPhase;
import com.renrito.exfilcraft.raid.RaidRoundManager;
import com.renrito.exfilcraft.raid.RaidZone;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModItems;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

/** Raid rules: beds, the extraction portal footprint, the round report, gear achievements, bunker doors and crystal blasts. */
class RaidHandlersTest {
    private final Host host = Host.shared();

    // The map's raid level, once a reset or a warmup an arrival armed (both run off-thread) is done, so neither
    // takes the level over mid-test.
    private ServerLevel raid(String map) {
        Ticking.until(() -> !RaidManager.isResetting(map));
        ServerLevel l = host.server().getLevel(ModDimensions.raidLevelKey(map));
        if (RaidManager.isWarming(map)) {
            // The phase is held at WARMUP while the warmup finishes and then set to OPEN, so each
            // test starts in the open phase.
            RaidData.get(l).setPhase(RaidPhase.WARMUP);
            Ticking.until(() -> !RaidManager.isWarming(map));
            RaidData.get(l).setPhase(RaidPhase.OPEN);
        }
        return l;
    }

    private ServerPlayer in(ServerLevel level, String name) {
        ServerPlayer p = host.login(name, false);
        p.teleportTo(level, 0, 64, 0, Set.of(), 0f, 0f, false);
        return p;
    }

    @Test
    void bedsCannotBeUsedOrSetDownInTheNetherRaidButCanInTheOverworldRaid() {
        ServerPlayer p = in(raid("nether"), "netherSleeper");
        BlockPos ground = new BlockPos(5, 63, 5);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.RED_BED));
        // Uses the bed on the ground block, which would set it down on the block above.
        Hands.use(p, ground);
        assertFalse(raid("nether").getBlockState(ground.above()).is(Blocks.RED_BED), "no bed set down");
        // The refusal also sends this system message.
        assertTrue(p.getSystemMessages().stream().map(Component::getString).anyMatch("You cannot place that here."::equals));
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // A bed put down directly, bypassing placement, still cannot be slept in.
        raid("nether").setBlock(ground, Blocks.RED_BED.defaultBlockState(), 3);
        Hands.use(p, ground);
        assertFalse(p.isSleeping(), "an existing bed cannot be slept in");
        raid("nether").removeBlock(ground, false);
        ServerPlayer q = in(raid("overworld"), "overworldSleeper");
        q.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.RED_BED));
        BlockPos floor = new BlockPos(5, 63, 5);
        // The centre arena an earlier warmup built around the window's origin may have dug this ground away.
        BlockState dug = raid("overworld").getBlockState(floor);
        // The current block is remembered, grass is set to place the bed on, and the remembered
        // block is put back afterwards.
        raid("overworld").setBlock(floor, Blocks.GRASS_BLOCK.defaultBlockState(), 3);
        Hands.use(q, floor);
        assertTrue(raid("overworld").getBlockState(floor.above()).is(Blocks.RED_BED), "a bed goes down in the overworld raid");
        raid("overworld").removeBlock(floor.above(), false);
        raid("overworld").setBlock(floor, dug, 3);
    }

    @Test
    void theExtractionPortalFrameCannotBeBrokenBuiltIntoOrBlownUp() {
        ServerLevel raid = raid("overworld");
        List<RaidZone> saved = List.copyOf(RaidData.get(raid).zones());
        // One zone centred at 100 64 100; the frame block tested below sits one block east of that
        // centre, while 120 64 100, twenty blocks out, lies outside the footprint.
        RaidData.get(raid).setZones(List.of(new RaidZone(100, 64, 100, 6000, true)));
        try {
            assertFrameProtected(raid);
        } finally {
            RaidData.get(raid).setZones(saved);
        }
    }

    private void assertFrameProtected(ServerLevel raid) {
        ServerPlayer p = in(raid, "portalGriefer");
        BlockPos frame = new BlockPos(101, 64, 100), outside = new BlockPos(120, 64, 100);
        // Breaking the frame block is refused, while breaking dirt outside the footprint goes
        // through.
        assertFalse(Hands.breaks(p, raid, frame, ModBlocks.RUNIC_PORTAL_STONE.get().defaultBlockState()));
        assertTrue(Hands.breaks(p, raid, outside, Blocks.DIRT.defaultBlockState()));
        // Placing dirt on top of the frame is refused and the spot stays air.
        assertFalse(Placing.place(p, frame.above(), new ItemStack(Items.DIRT)));
        assertTrue(raid.getBlockState(frame.above()).isAir(), "nothing is built into the frame");
        // Each spot gets stone and then a power-4 TNT blast one block above it.
        for (BlockPos at : List.of(frame, outside)) {
            raid.setBlockAndUpdate(at, Blocks.STONE.defaultBlockState());
            raid.explode(null, at.getX() + 0.5, at.getY() + 1.5, at.getZ() + 0.5, 4f, Level.ExplosionInteraction.TNT);
        }
        assertTrue(raid.getBlockState(frame).is(Blocks.STONE), "the frame stands");
        assertTrue(raid.getBlockState(outside).isAir(), "the blast breaks what is outside it");
        // Clears the stone left standing in the frame position.
        raid.setBlockAndUpdate(frame, Blocks.AIR.defaultBlockState());
    }

    @Test
    void aRaidDeathIsReportedInTheRoundSummaryOnRespawn() {
        ServerLevel raid = raid("overworld");
        ServerPlayer p = in(raid, "roundLoser");
        // Opens a round for the player before he dies.
        RaidRoundManager.begin(p);
        p.getInventory().setItem(4, new ItemStack(Items.GOLD_INGOT, 6));
        // A generic kill that names no attacker, so only the raid-death path is under test.
        Hits.kill(p, p.damageSources().genericKill());
        assertTrue(RaidRoundManager.diedThisRound(p));
        // Respawning yields a new ServerPlayer, so p is replaced by the one Ticking.respawned
        // returns.
        p = Ticking.respawned(p);
        // reduce keeps the later element each time, so this picks the last summary the new player
        // received.
        RaidSummaryPayload summary = p.getReceivedPayloads().stream().filter(RaidSummaryPayload.class::isInstance)
                .map(RaidSummaryPayload.class::cast).reduce((a, b) -> b).orElseThrow();
        assertTrue(summary.died());
        // The six gold ingots from slot 4 appear among the lost kit.
        assertTrue(summary.lostKit().stream().anyMatch(s -> s.is(Items.GOLD_INGOT) && s.getCount() == 6), summary.lostKit().toString());
        assertFalse(RaidRoundManager.diedThisRound(p), "the round is closed");
    }

    @Test
    void holdingTheNetherEndAndDeepDarkKeysOnARingEarnsTheKeyringAchievement() {
        ServerPlayer p = host.login("keyCollector", false);
        ItemStack ring = new ItemStack(ModItems.KEY_RING.get());
        // The ring holds the nether and end keys; the deep dark key comes later.
        ring.set(DataComponents.BUNDLE_CONTENTS, new BundleContents(List.of(
                ItemStackTemplate.fromNonEmptyStack(new ItemStack(ModItems.NETHER_KEY.get())),
                ItemStackTemplate.fromNonEmptyStack(new ItemStack(ModItems.END_KEY.get())))));
        p.getInventory().add(ring);
        // A stick pickup follows each change to the keys; with only two keys on the ring no
        // achievement is granted.
        assertTrue(Hands.pickUp(p, new ItemStack(Items.STICK)));
        assertFalse(Earned.has(p, "exfiltration/keyring"));
        // The deep dark key goes loose into the inventory, not onto the ring, and after the next
        // pickup the achievement is earned.
        p.getInventory().add(new ItemStack(ModItems.DEEP_DARK_KEY.get()));
        assertTrue(Hands.pickUp(p, new ItemStack(Items.STICK)));
        assertTrue(Earned.has(p, "exfiltration/keyring"));
    }

    @Test
    void aBunkerCrystalsBlastSparesBlocksAndPlayersButNotMobs() {
        ServerLevel raid = raid("nether");
        ServerPlayer p = in(raid, "crystalWitness");
        // The crystal is never added to the level; it only serves as the explosion's source entity
        // and position.
        var crystal = new net.minecraft.world.entity.boss.enderdragon.EndCrystal(raid, 2000.5, 40, 2000.5);
        BlockPos block = new BlockPos(2001, 40, 2000);
        // The blast a crystal sets off when it breaks.
        Runnable burst = () -> {
            raid.setBlockAndUpdate(block, Blocks.STONE.defaultBlockState());
            // Power 6, no fire, with block interaction, centred on the crystal.
            raid.explode(crystal, crystal.getX(), crystal.getY(), crystal.getZ(), 6f, false, Level.ExplosionInteraction.BLOCK);
        };
        burst.run();
        assertTrue(raid.getBlockState(block).isAir(), "an untagged crystal blasts as usual");
        // Once tagged as a bunker crystal, the same blast must spare the stone and the player.
        crystal.addTag("exfilcraft_bunker_crystal");
        var zombie = new net.minecraft.world.entity.monster.zombie.Zombie(net.minecraft.world.entity.EntityTypes.ZOMBIE, raid);
        // The zombie stands two blocks east of the crystal, and the player is moved two blocks
        // west of it.
        zombie.snapTo(2002.5, 40, 2000.5, 0f, 0f);
        assertTrue(raid.addFreshEntity(zombie));
        p.teleportTo(raid, 1998.5, 40, 2000.5, Set.of(), 0f, 0f, false);
        burst.run();
        assertTrue(raid.getBlockState(block).is(Blocks.STONE));
        assertEquals(p.getMaxHealth(), p.getHealth(), "players are spared");
        assertTrue(zombie.getHealth() < zombie.getMaxHealth(), "mobs are not");
        raid.setBlockAndUpdate(block, Blocks.AIR.defaultBlockState());
        zombie.discard();
    }

    @Test
    void anUndefeatedBunkersEntranceIsSealedUntilItsTierKeyOpensIt() {
        ServerPlayer p = in(raid("overworld"), "bunkerKnocker");
        ServerLevel raid = raid("overworld"); // a warmup his arrival armed is let finish
        // Forces the open phase in case the warmup left another one.
        RaidData.get(raid).setPhase(RaidPhase.OPEN);
        RaidData data = RaidData.get(raid);
        List<com.renrito.exfilcraft.raid.Bunker> saved = List.copyOf(data.bunkers());
        List<Integer> savedDefeated = List.copyOf(data.defeatedBunkers());
        // A single bunker at 3000 3000 replaces the level's list, so it is bunker 0, with the
        // defeated list cleared.
        var bunker = new com.renrito.exfilcraft.raid.Bunker(3000, 3000, 64, 24, 2);
        data.setBunkers(List.of(bunker));
        data.setDefeatedBunkers(List.of());
        try {
            assertDoorSealed(raid, data, bunker, p);
        } finally {
            data.setBunkers(saved);
            data.setDefeatedBunkers(savedDefeated);
        }
    }

    private void assertDoorSealed(ServerLevel raid, RaidData data, com.renrito.exfilcraft.raid.Bunker bunker, ServerPlayer p) {
        // Uses the authored entrance doors when the structure yields them (first entry as the
        // lower half), otherwise computes the west lower door cell from the bunker's surface
        // column.
        List<BlockPos> authored = com.renrito.exfilcraft.raid.BunkerRooms.surfaceEntranceDoors(raid, bunker);
        BlockPos lower = authored != null ? authored.get(0) : com.renrito.exfilcraft.raid.StructureGeometry.bunkerDoorWestLower(
                com.renrito.exfilcraft.raid.BunkerRooms.surfaceBunkerColumn(com.renrito.exfilcraft.raid.BunkerRooms.anchor(raid, bunker), 2), 2);
        // Builds both halves of an iron door facing north on the entrance cell.
        var door = Blocks.IRON_DOOR.defaultBlockState().setValue(net.minecraft.world.level.block.DoorBlock.FACING, Direction.NORTH);
        raid.setBlock(lower, door.setValue(net.minecraft.world.level.block.DoorBlock.HALF, net.minecraft.world.level.block.state.properties.DoubleBlockHalf.LOWER), 3);
        raid.setBlock(lower.above(), door.setValue(net.minecraft.world.level.block.DoorBlock.HALF, net.minecraft.world.level.block.state.properties.DoubleBlockHalf.UPPER), 3);
        assertTrue(BunkerDoorLockHandler.isLockedBunkerDoor(raid, lower, raid.getBlockState(lower)), "the entrance of bunker 0");
        // Stone set beside the door leaf cannot be broken; it is removed afterwards so the spot is
        // clear.
        assertFalse(Hands.breaks(p, raid, lower.east(), Blocks.STONE_BRICKS.defaultBlockState()), "the frame beside the leaf is sealed");
        raid.removeBlock(lower.east(), false);
        // Dirt in front of the door, on its north side, can still be broken.
        assertTrue(Hands.breaks(p, raid, lower.north(), Blocks.DIRT.defaultBlockState()), "the approach in front of it is not");
        // Without a key, using the door leaves it closed and sends the locked message.
        Hands.use(p, lower);
        assertFalse(raid.getBlockState(lower).getValue(net.minecraft.world.level.block.DoorBlock.OPEN));
        assertTrue(p.getSystemMessages().stream().map(Component::getString).anyMatch("This bunker is locked. Unlock the doors with a Tier 2 Key."::equals));
        // Holding two tier-2 keys and using the upper half opens both halves and uses up exactly
        // one key.
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.crateKeyForTier(2), 2));
        Hands.use(p, lower.above());
        assertTrue(raid.getBlockState(lower).getValue(net.minecraft.world.level.block.DoorBlock.OPEN));
        assertTrue(raid.getBlockState(lower.above()).getValue(net.minecraft.world.level.block.DoorBlock.OPEN));
        assertEquals(1, p.getMainHandItem().getCount());
        // Once bunker 0 is marked defeated, its door no longer counts as a locked bunker door.
        data.addDefeatedBunker(0);
        assertFalse(BunkerDoorLockHandler.isLockedBunkerDoor(raid, lower, raid.getBlockState(lower)), "a defeated bunker's door is a plain door");
    }

    @Test
    void closingAContainerWithAnOverEnchantedTraitPieceEarnsTheRelicAchievement() {
        ServerPlayer p = host.login("relicHolder", false);
        var enchants = host.server().overworld().registryAccess().lookupOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT);
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        // The rolled trait is what makes the sword a candidate relic.
        sword.set(com.renrito.exfilcraft.registry.ModDataComponents.ROLLED_TRAIT.get(),
                new com.renrito.exfilcraft.schematic.roll.RolledTrait("crowded", "swift", 1));
        var keys = List.of(net.minecraft.world.item.enchantment.Enchantments.SHARPNESS, net.minecraft.world.item.enchantment.Enchantments.UNBREAKING,
                net.minecraft.world.item.enchantment.Enchantments.LOOTING, net.minecraft.world.item.enchantment.Enchantments.FIRE_ASPECT,
                net.minecraft.world.item.enchantment.Enchantments.KNOCKBACK, net.minecraft.world.item.enchantment.Enchantments.SWEEPING_EDGE,
                net.minecraft.world.item.enchantment.Enchantments.SMITE, net.minecraft.world.item.enchantment.Enchantments.MENDING);
        // Adds enchantments from the list one at a time until the used slots exceed the cap; if
        // each adds one slot and the cap is 3, the loop stops after the fourth.
        for (int i = 0; com.renrito.exfilcraft.enchant.EnchantSlots.used(sword) <= com.renrito.exfilcraft.enchant.EnchantSlots.capOf(sword); i++)
            sword.enchant(enchants.getOrThrow(keys.get(i)), 1);
        // A copy with the same enchantments but no trait serves as the control.
        ItemStack plain = sword.copy();
        plain.remove(com.renrito.exfilcraft.registry.ModDataComponents.ROLLED_TRAIT.get());
        p.getInventory().add(plain);
        // Closing a container prompts the check; the traitless copy must not earn the achievement,
        // while the traited sword added next does.
        p.closeContainer();
        assertFalse(Earned.has(p, "arsenal/relic"), "an over-enchanted piece without a trait is no relic");
        p.getInventory().add(sword);
        p.closeContainer();
        assertTrue(Earned.has(p, "arsenal/relic"));
    }
}
