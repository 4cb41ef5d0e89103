/*
 * Checks the bunker-crystal reward path by building a one-bunker raid level, putting a player
 * inside, breaching the vault and then discarding a tagged end crystal at the bunker centre twice.
 * Before the first discard the test takes a baseline of the player's lifetime bunker metric and
 * the nearby chest count. After the discard it checks the cleared flag, the defeated index, the
 * message, the reward chests and the centre grace counter. The second discard proves that none of
 * the payouts repeat. Teardown resets the shared Deep Dark flags and overworld raid data after
 * each test, because the host server is shared across test classes.
 */
package com.renrito.exfilcraft.raid;

import static com.renrito.exfilcraft.raid.RaidLevels.fresh;
import static com.renrito.exfilcraft.raid.RaidLevels.zone;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModAttachments;
import java.util.List;
import java.util.Set;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A breached bunker's crystal: breaking it clears the bunker once, pays its reward chests and credits the raiders inside. */
class BunkerCrystalTest {
    /**
     * The host is a shared server, so state left here leaks into later tests; the teardown methods
     * below exist for that reason.
     */
    private final Host host = Host.shared();

    @AfterEach
    void handBack() {
        // Resets every Deep Dark flag and empties the bunker lists and centre grace counter, so
        // the next test sees no bunkers and a closed Deep Dark.
        DeepDarkState st = DeepDarkState.get(host.server());
        st.setEarnedOpen(false);
        st.setPendingOpen(false);
        st.setRestartQueued(false);
        RaidData data = RaidData.get(RaidLevels.level(host, "overworld"));
        data.setBunkers(List.of());
        data.setDefeatedBunkers(List.of());
        data.setCenterGraceRaids(0);
        RaidLevels.leaveRaids(host);
    }

    @AfterAll
    static void restore() {
        RaidLevels.restore(Host.shared(), "overworld", "deepdark");
    }

    /**
     * Creates the crystal with the EVENT spawn reason, centres it on the bunker's column at the
     * bunker's y (+0.5 reaches the block middle) and tags it; adding it to the level means a later
     * discard goes through the level's normal entity removal.
     */
    private static EndCrystal crystal(ServerLevel raid, Bunker b) {
        EndCrystal c = (EndCrystal) EntityTypes.END_CRYSTAL.create(raid, EntitySpawnReason.EVENT);
        c.snapTo(b.centerX() + 0.5, b.y(), b.centerZ() + 0.5, 0, 0);
        c.addTag("exfilcraft_bunker_crystal");
        raid.addFreshEntity(c);
        return c;
    }

    /**
     * Counts chest block entities in every chunk overlapping a square reaching 48 blocks from the
     * centre; >> 4 turns block coordinates into chunk coordinates, so for centre 3800 both axes
     * run over chunks 3752>>4=234 to 3848>>4=240, 7 chunks each, 49 chunks in total.
     */
    private static int chestsAround(ServerLevel raid, Bunker b) {
        int n = 0;
        for (int cx = (b.centerX() - 48) >> 4; cx <= (b.centerX() + 48) >> 4; cx++) {
            for (int cz = (b.centerZ() - 48) >> 4; cz <= (b.centerZ() + 48) >> 4; cz++) {
                // getChunk loads the chunk if needed, so chests placed anywhere in the square are
                // counted, not only those in loaded chunks.
                for (BlockEntity be : raid.getChunk(cx, cz).getBlockEntities().values()) {
                    if (be instanceof ChestBlockEntity) n++;
                }
            }
        }
        return n;
    }

    @Test
    void breakingTheCrystalOfABreachedVaultClearsTheBunkerOncePaysItsChestsAndCreditsThoseInside() {
        ServerPlayer inside = host.login("crystalBreaker", false);
        ServerLevel raid = fresh(host, "overworld", zone(-300, 1_000_000));
        RaidData data = RaidData.get(raid);
        Bunker bunker = new Bunker(3800, 3800, 30, 24, 2);
        data.setBunkers(List.of(bunker));
        data.setDefeatedBunkers(List.of());
        data.setCenterGraceRaids(0);
        // Puts the player two blocks off the centre so that they count as inside when the crystal
        // breaks and receive the credit and message.
        inside.teleportTo(raid, 3802.5, 30, 3800.5, Set.of(), 0, 0, true);
        assertTrue(BunkerRooms.breachVault(raid, bunker));
        // The lifetime metric is an array, so its sum is taken as the baseline; this works
        // whichever slot the bunker's tier maps to.
        long defeated = java.util.Arrays.stream(ModAttachments.getMetrics(inside).lifetimeBunkers).sum();
        int chests = chestsAround(raid, bunker);

        EndCrystal c = crystal(raid, bunker);
        // Discarding the crystal, rather than damaging it, is enough to trigger the bunker-clear
        // handling.
        c.discard();
        long key = RaidData.bunkerKey(3800, 3800);
        assertTrue(data.isBunkerCleared(key));
        // The defeated list records the bunker's index in the bunkers list, here 0 for the only
        // one.
        assertEquals(List.of(0), data.defeatedBunkers());
        assertTrue(RaidLevels.said(inside, 0).contains("The crystal shatters. The bunker is yours."));
        assertEquals(defeated + 1, java.util.Arrays.stream(ModAttachments.getMetrics(inside).lifetimeBunkers).sum());
        assertEquals(chests + bunker.tier(), chestsAround(raid, bunker), "one reward chest per tier");
        // With its one bunker defeated the level has no bunkers left standing, which is what makes
        // the centre grace counter positive.
        assertTrue(data.centerGraceRaids() > 0, "the last bunker down starts the centre event");

        // A second tagged crystal at the same cleared bunker must change neither the metric nor
        // the chest count.
        EndCrystal again = crystal(raid, bunker);
        again.discard();
        assertEquals(defeated + 1, java.util.Arrays.stream(ModAttachments.getMetrics(inside).lifetimeBunkers).sum(), "a cleared bunker credits once");
        assertEquals(chests + bunker.tier(), chestsAround(raid, bunker));
    }
}
