package com.renrito.exfilcraft.quest;

import static com.renrito.exfilcraft.quest.Givers.done;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Hits;
import com.renrito.exfilcraft.Ticking;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.raid.RaidLevels;
import com.renrito.exfilcraft.raid.WorldSchematic;
import com.renrito.exfilcraft.registry.ModItems;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownSplashPotion;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The librarian's shipped quest for the tomb ritual (the healing splash's is thrown from the client start, in
 * ThrowingTest, and the cure's given there too, in UseKeyJobsTest): taken at the librarian, then thrown at the book in
 * the ritual room deep under the raid's Stormborn Tomb.
 */
class ClericQuestsTest {
    private static final String LIBRARIAN = "market_merchant:librarian";
    private final Host host = Host.shared();

    // The quest's splash potion taken in hand (its hotbar slot) and thrown (its use) from where the player stands,
    // looking straight down; the host ticks until it has burst.
    private void throwDown(ServerPlayer p) {
        for (int slot = 8; slot >= 0; slot--) if (p.getInventory().getItem(slot).is(Items.SPLASH_POTION)) p.getInventory().setSelectedSlot(slot);
        assertTrue(p.getMainHandItem().is(Items.SPLASH_POTION), "the quest gave a splash potion");
        p.setXRot(90f);
        p.getMainHandItem().getItem().use(p.level(), p, InteractionHand.MAIN_HAND);
        Ticking.until(() -> p.level().getEntitiesOfClass(ThrownSplashPotion.class, new AABB(p.blockPosition()).inflate(8)).isEmpty());
    }

    @AfterEach
    void leaveRaids() {
        RaidLevels.leaveRaids(host);
    }

    @AfterAll
    static void handBack() {
        RaidLevels.restore(Host.shared(), "overworld");
    }

    // The lectern holding the book in the tomb's ritual room, deep under the build, once it stands.
    private static BlockPos bookLectern(ServerLevel raid, WorldSchematic tomb) {
        for (BlockPos q : BlockPos.betweenClosed(tomb.x() - tomb.halfX(), tomb.y() + tomb.yOffset() - 4, tomb.z() - tomb.halfZ(),
                tomb.x() + tomb.halfX(), tomb.y(), tomb.z() + tomb.halfZ())) {
            if (raid.getBlockEntity(q) instanceof LecternBlockEntity l && l.getBook().is(ModItems.STRANGE_BOOK.get())) return q.immutable();
        }
        return null;
    }

    @Test
    void theRitualSplashUnderTheTombWakesTheKeeperWhoseDeathEndsTheQuest() {
        ServerPlayer p = host.login("keeperWaker", false);
        Givers.take(p, LIBRARIAN, "cleric_wake_the_keeper");
        p.setGameMode(GameType.CREATIVE); // the raid's hostiles leave him be: one they kill draws no build
        ServerLevel raid = RaidLevels.deployPlanned(host, p, "overworld");
        WorldSchematic tomb = RaidLevels.site(raid, "stormborn_tomb");
        p.teleportTo(raid, tomb.x() + 0.5, tomb.y() + 1, tomb.z() + 0.5, Set.of(), 0, 0, true);
        Ticking.until(() -> bookLectern(raid, tomb) != null);
        BlockPos lectern = bookLectern(raid, tomb);
        assertNotNull(lectern, "the book on its lectern in the tomb's ritual room");
        // Down the shaft, the player stands in the room beside the lectern and throws the bottle at their feet.
        p.teleportTo(raid, lectern.getX() + 1.5, lectern.getY(), lectern.getZ() + 1.5, Set.of(), 0, 0, true);
        throwDown(p);
        assertEquals("slay", QuestManager.currentStepId(p, "cleric_wake_the_keeper"), "the keeper is awake");
        assertTrue(p.getInventory().contains(new ItemStack(ModItems.STRANGE_BOOK.get())), "the book comes off the lectern");
        LivingEntity keeper = raid.getEntitiesOfClass(LivingEntity.class, new AABB(lectern).inflate(3),
                e -> "npc:catacombs_keeper".equals(QuestActors.stampedId(e))).getFirst();
        assertEquals("Catacombs Keeper", keeper.getCustomName().getString());
        Hits.kill(keeper, p.damageSources().playerAttack(p));
        assertTrue(done(p, "cleric_wake_the_keeper"));
    }
}
