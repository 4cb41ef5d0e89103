package com.renrito.exfilcraft.client;

import static com.renrito.exfilcraft.client.ClientHandsTest.slotOf;
import static com.renrito.exfilcraft.client.ClientHarness.*;
import static com.renrito.exfilcraft.client.HandsTest.said;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Ticking;
import com.renrito.exfilcraft.block.SculkJawsBlock;
import com.renrito.exfilcraft.events.SculkHearing;
import com.renrito.exfilcraft.extraction.ActivationState;
import com.renrito.exfilcraft.item.QuiverItem;
import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.raid.Tunnel;
import com.renrito.exfilcraft.raid.TunnelFrame;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.registry.ModDataComponents;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModItems;
import com.renrito.exfilcraft.schematic.roll.RolledTrait;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The player's body from the client start: what is worn and held and what it gives, bundles, experience, steps. */
class PlayerBodyTest {

    @AfterEach
    void leaveClient() {
        ClientHarness.leave();
    }

    // A typed /tp to x y z facing yaw, pitch.
    private static void tp(double x, double y, double z, float yaw, float pitch) {
        assertEquals(1, host().run(String.format(Locale.ROOT, "/tp @s %.2f %.2f %.2f %.1f %.1f", x, y, z, yaw, pitch)));
    }

    private static void ticks(int n) {
        for (int i = 0; i < n; i++) host().tick();
    }

    private static Zombie zombie(ServerLevel level, double x, double z) {
        Zombie zombie = new Zombie(EntityTypes.ZOMBIE, level);
        zombie.snapTo(x, 64, z, 0F, 0F);
        zombie.setNoAi(true); // it stays where it is put: a zombie that walks up and hits knocks the player out of reach
        assertTrue(level.addFreshEntity(zombie));
        return zombie;
    }

    @Test
    void anIronChestplateUsedFromTheHandIsWornInTheArmourSlotAndArmoursItsWearer() {
        ServerPlayer p = operator("bodyArmourer");
        hold(p, Items.IRON_CHESTPLATE);
        tp(p.getX(), p.getY(), p.getZ(), 0F, -90F); // at the open sky, so the use key falls to the held item
        key("key.use");
        assertTrue(p.getItemBySlot(EquipmentSlot.CHEST).is(Items.IRON_CHESTPLATE), "put on");
        assertTrue(p.getMainHandItem().isEmpty());
        key("key.inventory");
        assertTrue(Minecraft.getInstance().player.containerMenu.getSlot(6).getItem().is(Items.IRON_CHESTPLATE),
                "the inventory's chest slot");
        assertEquals(6, p.getArmorValue(), "worn, its armour is the wearer's");
    }

    @Test
    void aGreatswordSwungAtOnceAfterSelectingItHitsWeakAndCleavesNothingAndAFullSwingCleaves() {
        ServerPlayer p = operator("bodyCleaver");
        moveTo(Level.OVERWORLD);
        tp(-1700.5, 64, 1700.5, 0F, 0F);
        ServerLevel level = p.level();
        Item greatsword = ModItems.STONE_GREATSWORD.get();
        double weapon = greatsword.components().get(DataComponents.ATTRIBUTE_MODIFIERS)
                .compute(Attributes.ATTACK_DAMAGE, p.getAttributeBaseValue(Attributes.ATTACK_DAMAGE), EquipmentSlot.MAINHAND);
        double armour = 1 - 0.4 / 25; // a zombie's 2 armour takes a fifth of itself in 25ths of a hit this size
        Zombie struck = zombie(level, -1700.5, 1702.5), beside = zombie(level, -1699.5, 1702.5);
        hold(p, greatsword);
        key("key.attack");
        float weak = struck.getMaxHealth() - struck.getHealth();
        assertTrue(weak > 0 && weak < weapon * 0.25, "swung at once after selecting it: " + weak);
        assertEquals(beside.getMaxHealth(), beside.getHealth(), "cleaves nothing");
        struck.discard(); // knocked back out of reach
        beside.discard();
        struck = zombie(level, -1700.5, 1702.5);
        beside = zombie(level, -1699.5, 1702.5);
        try {
            ticks(20); // the greatsword's attack speed of 1: a full swing a second on
            key("key.attack");
            assertEquals(weapon * armour, struck.getMaxHealth() - struck.getHealth(), 1e-4, "the weapon's damage");
            assertEquals(weapon * 0.5 * armour, beside.getMaxHealth() - beside.getHealth(), 1e-4, "the neighbour half of it");
        } finally {
            struck.discard();
            beside.discard();
        }
    }

    @Test
    void aQuiverFilledByClickingArrowsOntoItFeedsTheBow() {
        ServerPlayer p = operator("bodyArcher");
        Item quiver = ModItems.QUIVER.get();
        host().run("/give @s " + id(quiver));
        host().run("/give @s minecraft:arrow 16");
        ItemStack held = p.getInventory().getItem(p.getInventory().findSlotMatchingItem(new ItemStack(quiver)));
        key("key.inventory");
        assertEquals(1, host().run("!slot " + slotOf(Items.ARROW)));
        assertEquals(1, host().run("!slot " + slotOf(quiver)));
        assertEquals(16, QuiverItem.firstMatching(held, s -> true).getCount(), "the arrows went in");
        assertEquals(1, host().run("!right " + slotOf(quiver)));
        assertEquals(16, p.inventoryMenu.getCarried().getCount(), "a right click gives them back");
        assertEquals(1, host().run("!slot " + slotOf(quiver)));
        assertEquals(0, p.getInventory().countItem(Items.ARROW));
        host().run("!close");
        hold(p, Items.BOW);
        tp(p.getX(), p.getY(), p.getZ(), 0F, -90F);
        host().run("!key key.use 25");
        ticks(27);
        assertEquals(1, p.level().getEntitiesOfClass(AbstractArrow.class, p.getBoundingBox().inflate(60)).size(), "shot");
        assertEquals(15, QuiverItem.firstMatching(held, s -> true).getCount(), "from the quiver");
    }

    @Test
    void aPlayersBowSpendsOneOfTheArrowsCarried() {
        ServerPlayer p = operator("bodyBowArcher"); // a UUID a mob archer's ammo table maps to reinforced arrows
        host().run("/give @s minecraft:arrow 8");
        hold(p, Items.BOW);
        tp(p.getX(), p.getY(), p.getZ(), 0F, -90F);
        host().run("!key key.use 25");
        ticks(27);
        assertEquals(7, p.getInventory().countItem(Items.ARROW));
        assertEquals(1, p.level().getEntitiesOfClass(AbstractArrow.class, p.getBoundingBox().inflate(60),
                a -> a.getPickupItemStackOrigin().is(Items.ARROW)).size(), "the arrow carried, shot");
    }

    @Test
    void aPlainBundleTakesAStackClickedOntoIt() {
        ServerPlayer p = operator("bodyBundler");
        host().run("/give @s minecraft:bundle");
        host().run("/give @s minecraft:flint 3");
        ItemStack bundle = p.getInventory().getItem(p.getInventory().findSlotMatchingItem(new ItemStack(Items.BUNDLE)));
        key("key.inventory");
        assertEquals(1, host().run("!slot " + slotOf(Items.FLINT)));
        assertEquals(1, host().run("!slot " + slotOf(Items.BUNDLE)));
        assertEquals(3, bundle.get(DataComponents.BUNDLE_CONTENTS).itemCopyStream().mapToInt(ItemStack::getCount).sum());
        assertTrue(p.inventoryMenu.getCarried().isEmpty(), "nothing swapped onto the cursor");
    }

    @Test
    void orbsFromAKilledMobRaiseThePlayersExperienceAndXpGained() {
        ServerPlayer p = operator("bodyXpEarner");
        moveTo(Level.OVERWORLD);
        tp(-1760.5, 64, 1700.5, 0F, 0F);
        Zombie zombie = zombie(p.level(), -1760.5, 1702.5);
        zombie.setHealth(1F); // worn down to its last point
        hold(p, Items.WOODEN_SWORD);
        ticks(15); // a full swing
        key("key.attack");
        assertTrue(zombie.isDeadOrDying());
        ticks(10);
        assertEquals(5, p.totalExperience, "the zombie's orb picked up");
        host().run("/exfilcraft stats");
        assertTrue(said().contains("XP gained: 5 / 5"), said().toString());
    }

    @Test
    void walkingOntoSculkJawsIsCaughtUnlessCrouching() {
        ServerPlayer p = operator("bodyWalker");
        // Westward, out of the way of the plot trader wandering about its post beside the spawn.
        BlockPos stand = p.blockPosition().west(16), jaws = stand.south(2).below();
        tp(stand.getX() + 0.5, stand.getY(), stand.getZ() + 0.5, 0F, 0F);
        p.level().setBlock(jaws, ModBlocks.SCULK_JAWS.get().defaultBlockState(), 3);
        host().run("!key key.sneak 31");
        host().run("!key key.forward 30");
        ticks(31);
        assertEquals(stand.getZ() + 2.44, p.getZ(), 0.01, "crouched into the jaws' mouth");
        assertFalse(p.level().getBlockState(jaws).getValue(SculkJawsBlock.SNAPPED), "a crouching walker is spared");
        key("key.forward");
        assertTrue(p.level().getBlockState(jaws).getValue(SculkJawsBlock.SNAPPED), "an upright step is caught");
    }

    @Test
    void aPlayerBittenBySculkJawsIsHeldUntilTheirJumpsStruggleThemFree() {
        ServerPlayer p = operator("bodyHeld");
        moveTo(Level.OVERWORLD);
        BlockPos stand = new BlockPos(-2000, 64, 1700), jaws = stand.south(2).below();
        tp(stand.getX() + 0.5, stand.getY(), stand.getZ() + 0.5, 0F, 0F);
        p.level().setBlock(jaws, ModBlocks.SCULK_JAWS.get().defaultBlockState(), 3);
        host().run("!key key.forward 40");
        ticks(40);
        assertTrue(p.level().getBlockState(jaws).getValue(SculkJawsBlock.SNAPPED), "bitten");
        assertEquals(jaws.getZ() + 0.5, p.getZ(), 0.3, "held in the mouth, walking on the spot");
        host().run("!key key.forward 100");
        host().run("!key key.jump 100");
        ticks(100);
        assertFalse(p.level().getBlockState(jaws).getValue(SculkJawsBlock.SNAPPED), "six struggles, one each half second");
        assertTrue(p.getZ() > jaws.getZ() + 2, "free, walked on out: " + p.getZ());
    }

    @Test
    void aHurtFedPlayerHealsOverTimeAndAMeadowSagesInstantHealthHealsAtOnce() {
        ServerPlayer p = operator("bodyHealer");
        moveTo(Level.OVERWORLD);
        tp(-1900.5, 64, 1700.5, 0F, 0F);
        host().run("/exfilcraft spawn minecraft:zombie 1 0");
        Zombie zombie = p.level().getEntitiesOfClass(Zombie.class, p.getBoundingBox().inflate(2)).getFirst();
        Ticking.until(() -> p.getHealth() <= 14);
        tp(-1900.5, 64, 1900.5, 0F, 0F); // away, out of the zombie's reach
        float hurt = p.getHealth();
        ticks(80);
        assertTrue(p.getHealth() > hurt, "fed, they heal: " + hurt + " -> " + p.getHealth());
        Item sage = ModItems.MEADOW_SAGE.get();
        host().run("/give @s " + id(sage) + " 20");
        select(p, sage);
        // Half the sages eaten give instant health; each is eaten hungry, below the food natural healing needs.
        for (int i = 0; i < 20 && p.getHealth() < p.getMaxHealth(); i++) {
            host().run("!key key.forward 2000");
            host().run("!key key.sprint 2000");
            Ticking.until(() -> p.getFoodData().getFoodLevel() <= 15); // sprinting tires them
            host().run("!key key.forward 1");
            host().run("!key key.sprint 1");
            ticks(2);
            assertTrue(p.getHealth() < p.getMaxHealth(), "still hurt");
            host().run("!key key.use 33");
            ticks(34);
        }
        assertEquals(p.getMaxHealth(), p.getHealth(), "the sage's instant health healed them whole at once");
        zombie.discard();
    }

    @Test
    void aMuffledTraitHoldersStepsAreNotHeard() {
        ServerPlayer p = operator("bodyMuffled");
        ServerPlayer mate = host().login("bodyMuffledMate", false);
        try {
            moveTo(Level.OVERWORLD);
            tp(-1800.5, 64, 1700.5, 90F, 0F);
            host().run("/tp bodyMuffledMate bodyMuffled"); // the trait's condition: another player near
            ServerLevel level = p.level();
            host().run("!key key.forward 10");
            ticks(10);
            assertTrue(SculkHearing.heardNear(level, p.blockPosition(), 2), "plain steps are heard");
            ItemStack boots = new ItemStack(Items.IRON_BOOTS); // as a trait roll leaves them
            boots.set(ModDataComponents.ROLLED_TRAIT.get(), new RolledTrait("crowded", "muffled", 3));
            p.getInventory().add(boots.copy());
            key("key.hotbar." + (p.getInventory().findSlotMatchingItem(boots) + 1));
            key("key.use");
            ticks(45); // the heard steps fade, the worn trait takes hold
            host().run("!key key.forward 10");
            ticks(10);
            assertFalse(SculkHearing.heardNear(level, p.blockPosition(), 2), "muffled steps are not");
        } finally {
            host().logout(mate);
        }
    }

    @Test
    void walkingIntoADorcelPlantHurts() {
        ServerPlayer p = operator("bodyDorcelWalker");
        BlockPos stand = p.blockPosition().west(12);
        tp(stand.getX() + 0.5, stand.getY(), stand.getZ() + 0.5, 0F, 0F);
        BlockPos rack = setDownAhead(p, Items.NETHERRACK); // the soil it grows on
        hold(p, ModBlocks.DORCEL.get().asItem());
        standLookingAt(stand, Vec3.atCenterOf(rack).add(0, 0.5, 0));
        key("key.use");
        assertTrue(p.level().getBlockState(rack.above()).is(ModBlocks.DORCEL.get()), "set on the netherrack");
        // The netherrack would stop a walk from the floor: the player walks from a second block set beside it.
        tp(stand.getX() + 0.5, stand.getY(), stand.getZ() - 0.5, 0F, 0F);
        BlockPos step = setDownAhead(p, Items.NETHERRACK);
        tp(step.getX() + 0.5, step.getY() + 1, step.getZ() + 0.5, 0F, 0F);
        host().run("!key key.forward 15");
        ticks(15);
        assertTrue(p.getHealth() < p.getMaxHealth(), "the plant hurts what walks into it");
    }

    @Test
    void anEnderiteChestplatePullsADroppedItemBackToItsWearer() {
        ServerPlayer p = operator("bodyVacuum");
        BlockPos stand = p.blockPosition().west(32);
        tp(stand.getX() + 0.5, stand.getY(), stand.getZ() + 0.5, 0F, 0F);
        hold(p, ModItems.ENDERITE_CHESTPLATE.get());
        key("key.use");
        assertTrue(p.getItemBySlot(EquipmentSlot.CHEST).is(ModItems.ENDERITE_CHESTPLATE.get()), "worn");
        hold(p, Items.DIAMOND);
        key("key.drop");
        assertEquals(0, p.getInventory().countItem(Items.DIAMOND), "thrown two blocks ahead, out of reach");
        ticks(80);
        assertEquals(1, p.getInventory().countItem(Items.DIAMOND), "pulled back in and picked up");
    }

    @Test
    void aRaiderDroppedIntoAnOpenTunnelFallsToItsBandAndIsExtractedHome() {
        ServerPlayer p = operator("bodyTunnelFaller");
        moveTo(RAID);
        untilRaidOpen();
        ServerLevel raid = p.level();
        Tunnel tunnel = RaidData.get(raid).tunnels().getFirst();
        BlockPos anchor = tunnel.pos(), activator = TunnelFrame.activatorPos(anchor);
        host().run("/give @s " + id(ModItems.TUNNEL_KEY.get()));
        standLookingAt(activator.west(), Vec3.atCenterOf(activator));
        key("key.use");
        // The raid's hostiles are kept off through the arming and the fall: a hit would knock the player out of the shaft.
        untilHostilesKeptOff(p, () -> RaidData.get(raid).tunnels().getFirst().activation() == ActivationState.ACTIVE);
        tp(anchor.getX() + 1.0, anchor.getY() - 2, anchor.getZ() + 1.0, 0F, 0F); // under the opened lids
        untilHostilesKeptOff(p, () -> ModDimensions.isHomeLevel(p.level().dimension()));
        assertTrue(said().contains("Tunnel extraction complete. You made it home."), said().toString());
    }
}
