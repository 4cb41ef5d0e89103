package com.renrito.exfilcraft.raid;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Hands;
import com.renrito.exfilcraft.Ticking;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.network.DeployRequestPayload;
import com.renrito.exfilcraft.network.Net;
import com.renrito.exfilcraft.quest.Givers;
import com.renrito.exfilcraft.quest.QuestManager;
import com.renrito.exfilcraft.registry.ModArcheologyItems;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.animal.equine.SkeletonHorse;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The Black Urn on the shipped data: the librarian gives the quest, the raid's catacombs shrine holds its chest,
 * opening it on the quest yields the urn, and carrying it out under the sky springs the trap horse.
 */
class CatacombsUrnTest {
    private static final String GIVER = "market_merchant:librarian";
    private static final String QUEST = "cleric_called_not_made";
    private final Host host = Host.shared();

    @AfterEach
    void leaveRaids() {
        RaidLevels.leaveRaids(host);
    }

    @AfterAll
    static void handBack() {
        RaidLevels.restore(Host.shared(), "overworld");
    }

    // The shrine's chest, once the build stands.
    private static ChestBlockEntity shrineChest(ServerLevel raid, BoundingBox box) {
        for (BlockPos q : BlockPos.betweenClosed(box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY(), box.maxZ())) {
            if (raid.getBlockState(q).is(Blocks.CHEST) && raid.getBlockEntity(q) instanceof ChestBlockEntity chest) return chest;
        }
        return null;
    }

    @Test
    void theShrineChestOnTheQuestYieldsTheUrnThatDrawsTheTrapOutside() {
        ServerPlayer p = host.login("urnSeeker", false);
        p.setGameMode(GameType.CREATIVE); // the raid's hostiles leave him be: one they kill draws no build nor trap
        Givers.take(p, GIVER, QUEST);
        assertEquals("recover", QuestManager.currentStepId(p, QUEST));

        ServerLevel raid = RaidLevels.deployPlanned(host, p, "overworld");
        WorldSchematic shrine = RaidLevels.site(raid, "catacombs_shrine");
        BoundingBox box = WorldSchematics.claim(shrine);
        p.teleportTo(raid, shrine.x() + 0.5, shrine.y() + 1, shrine.z() + 0.5, Set.of(), 0, 0, true);
        Ticking.until(() -> shrineChest(raid, box) != null && shrineChest(raid, box).getLootTable() != null);
        ChestBlockEntity chest = shrineChest(raid, box);
        assertNotNull(chest, "the shrine's chest");
        assertEquals("exfilcraft:chests/catacombs_shrine", chest.getLootTable().identifier().toString());

        // The player's right click on the chest, then the chest opens; the urn is shift-clicked out.
        BlockPos at = chest.getBlockPos();
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(at), Direction.UP, at, false);
        Hands.use(p, hit);
        int slot = -1;
        for (int i = 0; i < chest.getContainerSize(); i++) if (chest.getItem(i).is(ModArcheologyItems.BLACK_URN.get())) slot = i;
        assertTrue(slot >= 0, "the shrine promises the urn on the quest");
        p.containerMenu.clicked(slot, 0, ClickType.QUICK_MOVE, p);
        p.closeContainer();
        assertEquals(1, Net.count(p, ModArcheologyItems.BLACK_URN.get()));

        p.teleportTo(raid, shrine.x() + 0.5, shrine.y() + 1, box.maxZ() + 4.5, Set.of(), 0, 0, true);
        Ticking.until(() -> !trapsNear(raid, p).isEmpty());
        assertEquals(1, trapsNear(raid, p).size(), "out under the sky with the urn, the trap horse springs");
    }

    private static List<SkeletonHorse> trapsNear(ServerLevel raid, ServerPlayer p) {
        return raid.getEntitiesOfClass(SkeletonHorse.class, p.getBoundingBox().inflate(12), SkeletonHorse::isTrap);
    }
}
