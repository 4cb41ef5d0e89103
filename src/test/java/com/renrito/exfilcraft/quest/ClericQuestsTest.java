package com.renrito.exfilcraft.quest;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Hits;
import com.renrito.exfilcraft.Ticking;
import com.renrito.exfilcraft.RegistryAreaWorld;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.network.Net;
import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.raid.RaidManager;
import com.renrito.exfilcraft.raid.WorldSchematic;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModItems;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownSplashPotion;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import org.junit.jupiter.api.Test;

/**
 * The librarian's shipped quests for the healing splash and the tomb ritual (the cure's is done from the client start,
 * client.UseKeyJobsTest): each taken at the librarian and credited by its handler. The stand-in does not land a thrown
 * potion yet, so the impact is posted as the game would at that point.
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

    private static boolean done(ServerPlayer p, String quest) {
        return ModAttachments.getQuestJournal(p).completed.contains(quest);
    }

    // The first splash potion the quest handed over, thrown by the player and landing at the spot.
    private static void splashFromInventory(ServerPlayer p, Vec3 at) {
        ItemStack bottle = ItemStack.EMPTY;
        for (int i = 0; i < p.getInventory().getContainerSize() && bottle.isEmpty(); i++) {
            if (p.getInventory().getItem(i).is(Items.SPLASH_POTION)) bottle = p.getInventory().getItem(i).split(1);
        }
        assertFalse(bottle.isEmpty(), "the quest gave a splash potion");
        ThrownSplashPotion thrown = new ThrownSplashPotion(p.level(), p, bottle);
        thrown.setPos(at);
        NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(thrown, new BlockHitResult(at, Direction.UP, BlockPos.containing(at), false)));
    }

    private static <T extends LivingEntity> T add(T mob, double x, double y, double z) {
        mob.setPos(x, y, z);
        raid().addFreshEntity(mob);
        return mob;
    }

    @Test
    void theHealingSplashQuestGivesItsPotionsAndCountsEachUndeadCaught() {
        ServerPlayer p = taking("undeadMercy", "cleric_splash_undead", 620.5);
        assertEquals(3, Net.count(p, Items.SPLASH_POTION));
        List<Zombie> dead = List.of(add(new Zombie(EntityTypes.ZOMBIE, raid()), 630.5, 64, 700.5),
                add(new Zombie(EntityTypes.ZOMBIE, raid()), 631.5, 64, 700.5),
                add(new Zombie(EntityTypes.ZOMBIE, raid()), 630.5, 64, 701.5));
        splashFromInventory(p, new Vec3(630.5, 64, 700.5));
        assertTrue(done(p, "cleric_splash_undead"), "three undead in one splash");
        dead.forEach(Zombie::discard);
        host.logout(p);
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
        try {
            splashFromInventory(p, Vec3.atCenterOf(lectern.south()));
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
            host.logout(p);
        }
    }
}
