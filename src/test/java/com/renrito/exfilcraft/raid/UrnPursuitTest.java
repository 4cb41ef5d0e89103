/*
 * Puts a player carrying the Black Urn on a stone floor in a fresh raid level and runs real server
 * ticks. It checks that no skeleton trap appears until the quest journal holds the "recover" step.
 * It then checks that exactly one trap springs within a few blocks and that no second one follows.
 * Left unridden, that trap is gone after 60 more ticks.
 */
package com.renrito.exfilcraft.raid;

import static com.renrito.exfilcraft.raid.RaidLevels.fresh;
import static com.renrito.exfilcraft.raid.RaidLevels.zone;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.data.QuestJournal;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModArcheologyItems;
import com.renrito.exfilcraft.registry.ModAttachments;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.animal.equine.SkeletonHorse;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.entity.EntityTypeTest;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The Black Urn's pursuit: carrying it under open sky on the recover step springs one skeleton trap, which fizzles if left alone. */
class UrnPursuitTest {
    private final Host host = Host.shared();

    @AfterEach
    void leaveRaids() {
        RaidLevels.leaveRaids(host);
    }

    @AfterAll
    static void handBack() {
        RaidLevels.restore(Host.shared(), "overworld");
    }

    /**
     * Living skeleton horses flagged as traps within 12 blocks of the player; comparing squared
     * distance avoids a square root.
     */
    private static List<SkeletonHorse> traps(ServerLevel raid, ServerPlayer p) {
        return raid.getEntities(EntityTypeTest.forClass(SkeletonHorse.class), h -> h.isAlive() && h.isTrap()
                && h.distanceToSqr(p) < 12 * 12).stream().map(SkeletonHorse.class::cast).toList();
    }

    @Test
    void theUrnBearerOutdoorsOnTheRecoverStepSpringsOneTrapThatFizzlesUnridden() {
        ServerPlayer p = host.login("urnBearer", false);
        ServerLevel raid = fresh(host, "overworld", zone(-300, 1_000_000));
        // A single 21 by 21 stone layer gives footing, with nothing placed overhead.
        for (BlockPos b : BlockPos.betweenClosed(3990, 63, 3990, 4010, 63, 4010)) raid.setBlock(b, Blocks.STONE.defaultBlockState(), 3);
        p.teleportTo(raid, 4000.5, 64, 4000.5, Set.of(), 0, 0, true);
        p.getInventory().add(new ItemStack(ModArcheologyItems.BLACK_URN.get()));
        // 21 ticks carrying the urn with no matching quest step must pass without a trap.
        for (int i = 0; i < 21; i++) host.tick();
        assertTrue(traps(raid, p).isEmpty(), "no quest step: nothing follows");

        QuestJournal j = ModAttachments.getQuestJournal(p);
        // Adds the active "recover" step of the quest "cleric_called_not_made", which the urn
        // pursuit needs.
        j.active.add(new QuestJournal.Active("cleric_called_not_made", "recover", List.of(), Map.of()));
        p.setData(ModAttachments.QUEST_JOURNAL.get(), j);
        for (int i = 0; i < 21; i++) host.tick();
        List<SkeletonHorse> sprung = traps(raid, p);
        assertEquals(1, sprung.size());
        // Measures with the horse's own Y, so only the horizontal spread counts; the bounds of 4
        // to 9 allow a block either side of 5 to 8.
        double d = Math.sqrt(sprung.get(0).distanceToSqr(p.getX(), sprung.get(0).getY(), p.getZ()));
        assertTrue(d >= 4 && d <= 9, "5 to 8 blocks out: " + d);
        for (int i = 0; i < 21; i++) host.tick();
        assertEquals(1, traps(raid, p).size(), "sprung once");
        // Sixty further ticks with no one riding the trap must remove it.
        for (int i = 0; i < 60; i++) host.tick();
        assertTrue(traps(raid, p).isEmpty(), "an untriggered trap is gone after its fuse");
    }
}
