package com.renrito.exfilcraft.quest;

import static com.renrito.exfilcraft.quest.Givers.done;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Hits;
import com.renrito.exfilcraft.Ticking;
import com.renrito.exfilcraft.RegistryAreaWorld;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.raid.RaidManager;
import com.renrito.exfilcraft.raid.WorldSchematic;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModItems;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownSplashPotion;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/**
 * The librarian's shipped quest for the tomb ritual (the healing splash's is thrown from the client start, in
 * ThrowingTest, and the cure's given there too, in UseKeyJobsTest): taken at the librarian and credited by its handler.
 */
class ClericQuestsTest {
    private static final String LIBRARIAN = "market_merchant:librarian";
    private final Host host = Host.shared();

    private static ServerLevel raid() {
        return RegistryAreaWorld.levelOf(ModDimensions.raidLevelKey("overworld"));
    }

    private ServerPlayer taking(String name, String quest, double x) {
        ServerPlayer p = host.login(name, false);
        Givers.take(p, LIBRARIAN, quest);
        p.teleportTo(raid(), x, 64, 700.5, Set.of(), 0, 0, true);
        return p;
    }

    // The quest's splash potion taken in hand (its hotbar slot) and thrown (its use) from where the player stands,
    // looking straight down; the host ticks until it has burst.
    private void throwDown(ServerPlayer p) {
        for (int slot = 8; slot >= 0; slot--) if (p.getInventory().getItem(slot).is(Items.SPLASH_POTION)) p.getInventory().setSelectedSlot(slot);
        assertTrue(p.getMainHandItem().is(Items.SPLASH_POTION), "the quest gave a splash potion");
        p.setXRot(90f);
        p.getMainHandItem().getItem().use(p.level(), p, InteractionHand.MAIN_HAND);
        Ticking.until(() -> p.level().getEntitiesOfClass(ThrownSplashPotion.class, new AABB(p.blockPosition()).inflate(8)).isEmpty());
    }

    @Test
    void theRitualSplashUnderTheTombWakesTheKeeperWhoseDeathEndsTheQuest() {
        ServerPlayer p = taking("keeperWaker", "cleric_wake_the_keeper", 640.5);
        ServerLevel raid = raid();
        // The warmup the Outpost visit started lays out the map; let it finish before the tomb is put down.
        Ticking.until(() -> !RaidManager.isWarming("overworld"));
        RaidData data = RaidData.get(raid);
        List<WorldSchematic> before = data.worldSchematics();
        // The shipped tomb is a placeholder build: its ritual room (the book on a lectern, an observer behind) stands here.
        data.setWorldSchematics(List.of(new WorldSchematic(640, 64, 700, "stormborn_tomb", 0, false, 0, false, "", 0)));
        BlockPos lectern = new BlockPos(640, 40, 710);
        raid.setBlock(lectern, Blocks.LECTERN.defaultBlockState().setValue(LecternBlock.FACING, Direction.SOUTH), 3);
        raid.setBlock(lectern.north(), Blocks.OBSERVER.defaultBlockState(), 3);
        ((LecternBlockEntity) raid.getBlockEntity(lectern)).setBook(new ItemStack(ModItems.STRANGE_BOOK.get()));
        // The ritual room's floor: the player stands in front of the lectern.
        raid.setBlock(lectern.south(), Blocks.AIR.defaultBlockState(), 3);
        raid.setBlock(lectern.south().above(), Blocks.AIR.defaultBlockState(), 3);
        p.teleportTo(raid, lectern.getX() + 0.5, lectern.getY(), lectern.getZ() + 1.5, Set.of(), 0, 0, true);
        try {
            throwDown(p);
            assertEquals("slay", QuestManager.currentStepId(p, "cleric_wake_the_keeper"), "the keeper is awake");
            assertTrue(p.getInventory().contains(new ItemStack(ModItems.STRANGE_BOOK.get())), "the book comes off the lectern");
            LivingEntity keeper = raid.getEntitiesOfClass(LivingEntity.class, new AABB(lectern).inflate(3),
                    e -> "npc:catacombs_keeper".equals(QuestActors.stampedId(e))).getFirst();
            assertEquals("Catacombs Keeper", keeper.getCustomName().getString());
            Hits.kill(keeper, p.damageSources().playerAttack(p));
            assertTrue(done(p, "cleric_wake_the_keeper"));
        } finally {
            data.setWorldSchematics(before);
            raid.setBlock(lectern, Blocks.AIR.defaultBlockState(), 3);
            raid.setBlock(lectern.north(), Blocks.AIR.defaultBlockState(), 3);
            raid.removeBlock(lectern.south(), false);
            raid.removeBlock(lectern.south().above(), false);
            host.logout(p);
        }
    }
}
