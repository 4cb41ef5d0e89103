package com.renrito.exfilcraft.events;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Hands;
import com.renrito.exfilcraft.Ticking;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModDimensions;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.chicken.Chicken;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import org.junit.jupiter.api.Test;

/** Plot rules: guests and containers, crop growth and stems, bone meal, eggs, trampling, passive mobs, hostile grief. */
class HomeRulesTest {
    private final Host host = Host.shared();

    private ServerLevel homeOf(ServerPlayer owner) {
        return host.server().getLevel(ModDimensions.homeLevelKey(owner.getUUID()));
    }

    @Test
    void adventureGuestsCannotOpenContainersAtHome() {
        ServerPlayer p = host.login("containerGuest", false);
        ServerLevel home = homeOf(p);
        BlockPos pos = new BlockPos(5, 64, 5);
        assertSame(home, p.level());
        home.setBlock(pos, Blocks.CHEST.defaultBlockState(), 3);
        p.setGameMode(GameType.ADVENTURE);
        Hands.use(p, pos);
        assertSame(p.inventoryMenu, p.containerMenu, "the chest stays shut");
        assertTrue(p.getSystemMessages().stream().map(Component::getString).anyMatch("You can't use containers on this plot."::equals));
        p.setGameMode(GameType.SURVIVAL);
        Hands.use(p, pos);
        assertInstanceOf(ChestMenu.class, p.containerMenu, "the owner opens it");
        p.closeContainer();
        home.removeBlock(pos, false);
    }

    // The use key on the block with a bone meal in hand; FAIL when BonemealEvent was cancelled.
    private static InteractionResult boneMeal(ServerPlayer p, BlockPos pos) {
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BONE_MEAL));
        return Hands.use(p, pos);
    }

    @Test
    void boneMealAtHomeWorksOnlyOnGrassWhenSwitchedOff() {
        ServerPlayer p = host.login("boneMealer", false);
        ServerLevel home = homeOf(p);
        var plot = com.renrito.exfilcraft.registry.ModAttachments.get(p);
        var wheat = (net.minecraft.world.level.block.CropBlock) Blocks.WHEAT;
        BlockPos crop = new BlockPos(plot.plotOriginX(0) + 11, 64, plot.plotOriginZ(0) + 7);
        home.setBlock(crop, wheat.getStateForAge(0), 3);
        assertTrue(boneMeal(p, crop).consumesAction(), "allowed by default");
        assertTrue(wheat.getAge(home.getBlockState(crop)) > 0, "and the wheat grew");
        assertTrue(p.getMainHandItem().isEmpty(), "a bone meal spent");
        ExfilCraftConfig.ALLOW_HOME_BONEMEAL.set(false);
        try {
            home.setBlock(crop, wheat.getStateForAge(0), 3);
            assertEquals(InteractionResult.FAIL, boneMeal(p, crop));
            assertEquals(0, wheat.getAge(home.getBlockState(crop)), "refused on the plot");
            assertEquals(1, p.getMainHandItem().getCount(), "and kept");
            assertNotEquals(InteractionResult.FAIL, boneMeal(p, crop.below()), "grass is still open to it");
            BlockPos wild = new BlockPos(11, 64, 7);
            p.teleportTo(host.server().overworld(), 11.5, 65, 9.5, Set.of(), 0f, 0f, false);
            host.server().overworld().setBlock(wild, wheat.getStateForAge(0), 3);
            assertTrue(boneMeal(p, wild).consumesAction(), "off the plot it works");
            host.server().overworld().removeBlock(wild, false);
        } finally {
            ExfilCraftConfig.ALLOW_HOME_BONEMEAL.set(true);
            home.removeBlock(crop, false);
        }
    }

    @Test
    void homeChickensNeverRunOutOfEggTime() {
        ServerPlayer p = host.login("chickenKeeper", false);
        Chicken home = new Chicken(EntityTypes.CHICKEN, homeOf(p)), wild = new Chicken(EntityTypes.CHICKEN, host.server().overworld());
        home.eggTime = 1;
        wild.eggTime = 1;
        home.snapTo(p.getX(), p.getY(), p.getZ(), 0, 0);
        wild.snapTo(0.5, 64, 0.5, 0, 0);
        homeOf(p).addFreshEntity(home);
        host.server().overworld().addFreshEntity(wild);
        host.tick();
        assertEquals(6000, home.eggTime);
        assertEquals(1, wild.eggTime);
        home.discard();
        wild.discard();
    }

    @Test
    void featherFallingBootsDoNotTrampleFarmland() {
        ServerPlayer p = host.login("softStepper", false);
        ServerLevel level = host.server().overworld();
        p.teleportTo(level, 0, 64, 0, Set.of(), 0f, 0f, false);
        var plain = new BlockEvent.FarmlandTrampleEvent(level, BlockPos.ZERO, Blocks.FARMLAND.defaultBlockState(), 2.0, p);
        NeoForge.EVENT_BUS.post(plain);
        assertFalse(plain.isCanceled());
        ItemStack boots = new ItemStack(Items.LEATHER_BOOTS);
        boots.enchant(level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.FEATHER_FALLING), 1);
        p.setItemSlot(EquipmentSlot.FEET, boots);
        var soft = new BlockEvent.FarmlandTrampleEvent(level, BlockPos.ZERO, Blocks.FARMLAND.defaultBlockState(), 2.0, p);
        NeoForge.EVENT_BUS.post(soft);
        assertTrue(soft.isCanceled());
    }

    @Test
    void passiveMobsAtHomeAreSparedByPlayersButNotByHostiles() {
        ServerPlayer p = host.login("sheepHerder", false);
        Sheep sheep = new Sheep(EntityTypes.SHEEP, homeOf(p));
        ExfilCraftConfig.PASSIVE_MOB_INVULNERABLE.set(true);
        try {
            assertSpared(p, sheep);
        } finally {
            ExfilCraftConfig.PASSIVE_MOB_INVULNERABLE.set(false);
        }
    }

    private void assertSpared(ServerPlayer p, Sheep sheep) {
        assertFalse(sheep.hurtServer(homeOf(p), p.damageSources().source(DamageTypes.PLAYER_ATTACK, p), 2f));
        Zombie z = new Zombie(EntityTypes.ZOMBIE, homeOf(p));
        assertTrue(sheep.hurtServer(homeOf(p), z.damageSources().source(DamageTypes.MOB_ATTACK, z), 2f));
    }

    @Test
    void homeBreedingNeedsKibbleOnBothParentsAndSpendsIt() {
        ServerPlayer p = host.login("kibbleBreeder", false);
        com.renrito.exfilcraft.quest.QuestDefinitions.registerRuntime("ev2_breed_sheep", com.renrito.exfilcraft.quest.QuestDef.CODEC.parse(
                com.mojang.serialization.JsonOps.INSTANCE, com.google.gson.JsonParser.parseString("{\"displayName\": \"Breed\", \"steps\": [{\"id\": \"a\","
                        + " \"objectives\": [{\"type\": \"raid_action\", \"action\": \"breed_sheep\"}]}]}")).getOrThrow());
        assertTrue(com.renrito.exfilcraft.quest.QuestManager.accept(p, "ev2_breed_sheep"));
        ExfilCraftConfig.PASSIVE_MOB_BREEDING.set(false);
        try {
            assertKibbleRule(p);
        } finally {
            ExfilCraftConfig.PASSIVE_MOB_BREEDING.set(true);
        }
    }

    private void assertKibbleRule(ServerPlayer p) {
        ServerLevel home = homeOf(p);
        // Kibble on one parent and wheat on the other: the birth is refused and spends nothing.
        Sheep a = sheepBeside(p, -1), b = sheepBeside(p, 1);
        feed(p, new ItemStack(com.renrito.exfilcraft.registry.ModItems.BREEDING_KIBBLE.get()), a);
        feed(p, new ItemStack(Items.WHEAT), b);
        assertTrue(a.isInLove() && b.isInLove());
        Ticking.until(() -> a.getAge() > 0);
        assertTrue(home.getEntitiesOfClass(Sheep.class, a.getBoundingBox().inflate(8), Sheep::isBaby).isEmpty(), "no lamb");
        assertTrue(a.getPersistentData().getBooleanOr("exfilcraft:breeding_kibble", false), "a refused birth spends nothing");
        Sheep c = sheepBeside(p, -3), d = sheepBeside(p, 3);
        feed(p, new ItemStack(com.renrito.exfilcraft.registry.ModItems.BREEDING_KIBBLE.get()), c);
        feed(p, new ItemStack(com.renrito.exfilcraft.registry.ModItems.BREEDING_KIBBLE.get()), d);
        Ticking.until(() -> c.getAge() > 0);
        var lambs = home.getEntitiesOfClass(Sheep.class, c.getBoundingBox().inflate(8), Sheep::isBaby);
        assertEquals(1, lambs.size(), "kibble on both: a lamb");
        assertFalse(c.getPersistentData().contains("exfilcraft:breeding_kibble"));
        assertFalse(d.getPersistentData().contains("exfilcraft:breeding_kibble"));
        assertFalse(com.renrito.exfilcraft.quest.QuestManager.hasActive(p, "ev2_breed_sheep"), "breed_sheep reported to the owner");
        lambs.forEach(Sheep::discard);
        for (Sheep sheep : new Sheep[] {a, b, c, d}) sheep.discard();
    }

    private Sheep sheepBeside(ServerPlayer p, int dx) {
        Sheep sheep = new Sheep(EntityTypes.SHEEP, homeOf(p));
        sheep.snapTo(p.getX() + dx, p.getY(), p.getZ() + 2, 0f, 0f);
        homeOf(p).addFreshEntity(sheep);
        return sheep;
    }

    // The player's use on the animal with the food in hand: the animal's own interaction, then the item's.
    private static void feed(ServerPlayer p, ItemStack food, Sheep sheep) {
        p.setItemInHand(InteractionHand.MAIN_HAND, food);
        if (!sheep.interact(p, InteractionHand.MAIN_HAND, net.minecraft.world.phys.Vec3.ZERO).consumesAction()) {
            food.getItem().interactLivingEntity(food, p, sheep, InteractionHand.MAIN_HAND);
        }
    }

    @Test
    void caneDoesNotGrowAtHomeAndAPickedPumpkinTakesItsStem() {
        ServerPlayer p = host.login("pumpkinFarmer", false);
        ServerLevel home = homeOf(p);
        // On the player's own plot, where breaking is theirs.
        var plot = com.renrito.exfilcraft.registry.ModAttachments.get(p);
        BlockPos cane = new BlockPos(plot.plotOriginX(0) + 9, 64, plot.plotOriginZ(0) + 7);
        home.setBlock(cane, Blocks.SUGAR_CANE.defaultBlockState(), 3);
        Ticking.withFastRandomTicks(() -> {
            for (int i = 0; i < 5; i++) host.tick();
        });
        assertTrue(home.getBlockState(cane.above()).isAir(), "cane does not grow at home");
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(com.renrito.exfilcraft.registry.ModItems.FERTILIZER.get()));
        assertTrue(Hands.use(p, cane).consumesAction());
        Ticking.withFastRandomTicks(() -> {
            for (int i = 0; i < 5; i++) host.tick();
        });
        assertTrue(home.getBlockState(cane.above()).is(Blocks.SUGAR_CANE), "fertilized, it grows");
        assertTrue(home.getBlockState(cane.above(2)).isAir(), "once");
        BlockPos fruit = new BlockPos(plot.plotOriginX(0) + 7, 64, plot.plotOriginZ(0) + 7), stem = fruit.west();
        home.setBlock(fruit, Blocks.PUMPKIN.defaultBlockState(), 3);
        home.setBlock(stem, Blocks.ATTACHED_PUMPKIN_STEM.defaultBlockState()
                .setValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.HORIZONTAL_FACING, Direction.EAST), 3);
        assertTrue(Hands.breaks(p, home, fruit, Blocks.PUMPKIN.defaultBlockState()));
        assertTrue(home.getBlockState(stem).isAir());
    }

    // Whether a blast set off by the entity beside a stone block leaves it standing.
    private static boolean blastSpares(ServerLevel level, net.minecraft.world.entity.Entity by) {
        BlockPos at = new BlockPos(1, 64, 1);
        level.setBlockAndUpdate(at, Blocks.STONE.defaultBlockState());
        level.explode(by, 1.5, 65, 1.5, 3f, net.minecraft.world.level.Level.ExplosionInteraction.TNT);
        boolean spared = level.getBlockState(at).is(Blocks.STONE);
        level.setBlockAndUpdate(at, Blocks.AIR.defaultBlockState());
        return spared;
    }

    @Test
    void hostilesAtHomeNeitherGriefNorBlowUpBlocks() {
        ServerPlayer p = host.login("creeperTarget", false);
        ServerLevel home = homeOf(p);
        var creeper = new net.minecraft.world.entity.monster.Creeper(EntityTypes.CREEPER, home);
        var grief = new net.neoforged.neoforge.event.entity.EntityMobGriefingEvent(creeper, home, true);
        NeoForge.EVENT_BUS.post(grief);
        assertFalse(grief.canGrief());
        assertTrue(blastSpares(home, creeper));
        assertFalse(blastSpares(home, p), "the owner's own blast still breaks blocks");
    }
}
