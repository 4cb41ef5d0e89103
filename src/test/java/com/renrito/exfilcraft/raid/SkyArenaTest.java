package com.renrito.exfilcraft.raid;

import static com.renrito.exfilcraft.raid.RaidLevels.fresh;
import static com.renrito.exfilcraft.raid.RaidLevels.zone;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Ticking;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.example.Host;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.entity.EntityTypeTest;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The sky isles: a raider stepping into the arena's pit wakes its 600-health Wither once, and its death leaves the reward
 * chest; another cluster's main isle carries the cottage.
 */
class SkyArenaTest {
    private final Host host = Host.shared();
    private static final int X = 3400, Y = 200, Z = 3400;

    @AfterEach
    void leaveRaids() {
        RaidData.get(RaidLevels.level(host, "overworld")).setWorldStructures(List.of());
        RaidLevels.leaveRaids(host);
    }

    @AfterAll
    static void handBack() {
        RaidLevels.restore(Host.shared(), "overworld");
    }

    private static List<WitherBoss> withers(ServerLevel raid) {
        return raid.getEntities(EntityTypeTest.forClass(WitherBoss.class), w -> w.isAlive() && SkyArena.isArenaWither(w))
                .stream().map(WitherBoss.class::cast).toList();
    }

    private int reinforcedShell(ServerLevel raid) {
        int n = 0;
        for (BlockPos b : BlockPos.betweenClosed(X - 17, Y - 3, Z - 17, X + 17, Y + SkyArena.INTERIOR_HEIGHT + 3, Z + 17)) {
            if (raid.getBlockState(b).is(Blocks.REINFORCED_DEEPSLATE)) n++;
        }
        return n;
    }

    @Test
    void enteringThePitWakesOneWitherTurnsTheShellToObsidianAndItsDeathLeavesTheChest() {
        ServerPlayer p = host.login("skyArenaRaider", false);
        ServerLevel raid = fresh(host, "overworld", zone(-300, 1_000_000));
        SkyArena.build(raid, new BlockPos(X, Y, Z), 9);
        RaidData.get(raid).setWorldStructures(List.of(new WorldStructure(X, Y, Z, 5, 3, "")));
        assertTrue(reinforcedShell(raid) > 0, "the arena is built with a reinforced shell");
        p.teleportTo(raid, X + 0.5, Y + 40, Z + 0.5, Set.of(), 0, 0, true);
        SkyArena.onPlayerTick(raid, p);
        assertTrue(withers(raid).isEmpty(), "above the roof: asleep");

        p.teleportTo(raid, X + 3.5, Y + 1, Z + 0.5, Set.of(), 0, 0, true);
        for (int i = 0; i < 10; i++) host.tick();
        List<WitherBoss> woken = withers(raid);
        assertEquals(1, woken.size());
        assertEquals(SkyArena.WITHER_HEALTH, woken.get(0).getMaxHealth(), 0.01);
        assertEquals(0, reinforcedShell(raid), "the shell softened to obsidian");
        SkyArena.onPlayerTick(raid, p);
        assertEquals(1, withers(raid).size(), "woken once");

        WitherBoss wither = woken.get(0);
        wither.hurtServer(raid, p.damageSources().playerAttack(p), Float.MAX_VALUE);
        assertTrue(wither.isDeadOrDying());
        BlockPos chest = null;
        for (int y = Y + SkyArena.INTERIOR_HEIGHT; y >= Y - 3 && chest == null; y--) {
            if (raid.getBlockEntity(new BlockPos(X, y, Z)) instanceof ChestBlockEntity) chest = new BlockPos(X, y, Z);
        }
        assertNotNull(chest, "a reward chest on the dais");
        assertFalse(((ChestBlockEntity) raid.getBlockEntity(chest)).isEmpty(), "holds at least the guaranteed gear piece");
        wither.discard();
    }

    // The cottage's crafting table within reach of the isle's centre, once the isle and its dressing are built.
    private static BlockPos cottageTable(ServerLevel raid, int cx, int cz) {
        for (BlockPos b : BlockPos.betweenClosed(cx - 40, 170, cz - 40, cx + 40, 250, cz + 40)) {
            if (raid.getBlockState(b).is(Blocks.CRAFTING_TABLE)) return b.immutable();
        }
        return null;
    }

    @Test
    void theCottageStandsOnItsSkyIsle() {
        ServerPlayer p = host.login("cottageVisitor", false);
        p.setGameMode(GameType.CREATIVE); // the raid's hostiles leave him be
        int fewest = ExfilCraftConfig.SKY_ISLES_COUNT_MIN.get();
        ExfilCraftConfig.SKY_ISLES_COUNT_MIN.set(3); // besides the arena's cluster, one for the cottage
        ServerLevel raid;
        try {
            raid = RaidLevels.deployPlanned(host, p, "overworld");
        } finally {
            ExfilCraftConfig.SKY_ISLES_COUNT_MIN.set(fewest);
        }
        WorldStructure cluster = RaidData.get(raid).worldStructures().stream()
                .filter(ws -> WorldStructures.isSkyIsleCluster(ws) && ws.tier() == 2).findFirst().orElseThrow();
        int[] main = FloatingIsles.isleBoxes(raid, cluster.x(), cluster.z()).getFirst();
        int cx = (main[0] + main[2]) / 2, cz = (main[1] + main[3]) / 2;
        p.teleportTo(raid, cx + 0.5, 240, cz + 0.5, Set.of(), 0, 0, true);
        int[] looks = {0};
        Ticking.until(() -> ++looks[0] % 20 == 0 && cottageTable(raid, cx, cz) != null);
        BlockPos table = cottageTable(raid, cx, cz);
        assertNotNull(table, "the cottage stands on the main isle");
        assertTrue(raid.getBlockState(table.below()).is(Blocks.OAK_PLANKS), "on its floor");
    }
}
