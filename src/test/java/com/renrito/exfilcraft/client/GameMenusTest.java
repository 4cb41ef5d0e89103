package com.renrito.exfilcraft.client;

import static com.renrito.exfilcraft.client.ClientHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Ticking;
import com.renrito.exfilcraft.armorskin.ArmorSkins;
import com.renrito.exfilcraft.enchant.BenchScope;
import com.renrito.exfilcraft.item.DaggerItem;
import com.renrito.exfilcraft.lobby.LobbySellLimits;
import com.renrito.exfilcraft.quest.Givers;
import com.renrito.exfilcraft.raid.ArcheologistManager;
import com.renrito.exfilcraft.raid.RaidTraderManager;
import com.renrito.exfilcraft.registry.ModArcheologyItems;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDataComponents;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModItems;
import com.renrito.exfilcraft.schematic.Decipher;
import com.renrito.exfilcraft.schematic.roll.RolledTrait;

import java.util.List;
import java.util.Locale;
import java.util.stream.IntStream;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.inventory.SmithingMenu;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The game's own menus the mod's trades and recipes run through, from the client start: a lobby merchant's trades
 * (a buy, and a sell up to its daily cap), the raid's trader and archeologist, the crafting table, the anvil, the smithing
 * table and a raid chest.
 */
class GameMenusTest {

    @AfterEach
    void leaveClient() {
        ClientHarness.leave();
    }

    private static ServerPlayer player() {
        return client().serverPlayer();
    }

    private static void give(Item item, int count) {
        assertEquals(1, host().run("/give @s " + id(item) + " " + count));
    }

    /** The user sets the block down ahead and uses it with the use key. */
    private static void setDownAndUse(Item blockItem) {
        setDownAhead(player(), blockItem);
        key("key.use");
    }

    /** The user's plain (or shift) left click on a slot of the open container screen. */
    private static void click(int slot, boolean shift) {
        assertEquals(1, host().run((shift ? "!shift " : "!slot ") + slot));
    }

    /** The first slot of the open menu from index from on holding the item. */
    private static int slotOf(Item item, int from) {
        AbstractContainerMenu menu = player().containerMenu;
        for (int i = from; i < menu.slots.size(); i++) {
            if (menu.getSlot(i).getItem().is(item)) return i;
        }
        throw new AssertionError("no " + item + " in " + menu.getItems());
    }

    /** Moves the stack in slot from onto slot to. */
    private static void move(int from, int to) {
        click(from, false);
        click(to, false);
    }

    private static int count(Item item) {
        return player().getInventory().countItem(item);
    }

    /** The first stack of the item in the player's inventory. */
    private static ItemStack stackOf(Item item) {
        return player().getInventory().getNonEquipmentItems().stream().filter(s -> s.is(item)).findFirst()
                .orElseThrow(() -> new AssertionError("no " + item + " in the inventory"));
    }

    // Two blocks in front of the merchant's stall, looking at it: the use key opens its dialog, which leads to the shop.
    private static void openShop(Villager merchant, String who) {
        Vec3 front = merchant.position().add(merchant.getLookAngle().scale(2));
        host().run(String.format(Locale.ROOT, "/tp @s %.3f %.3f %.3f %.1f 0", front.x, front.y, front.z,
                merchant.getYRot() + 180));
        key("key.use");
        assertTrue(host().run("!click Continue to shop") == 1, who + "'s dialog leads to the shop");
        host().tick();
    }

    @Test
    void aLobbyMerchantsTradeIsBoughtAndThePaymentLeftComesBackOnClose() {
        operator("menuBuyer");
        moveTo(ModDimensions.lobbyLevelKey());
        ServerLevel lobby = player().level();
        Villager librarian = Givers.atOutpost(lobby, BenchScope.BOOKS.actorId());
        give(Items.EMERALD, 5);
        openShop(librarian, "the librarian");
        assertInstanceOf(MerchantMenu.class, player().containerMenu);
        assertEquals(List.of("1 Emerald -> 1 Book"), labels(screen()), "the offers the server sent");

        assertTrue(host().run("!click Book") == 1);
        AbstractContainerMenu menu = player().containerMenu;
        assertEquals(5, menu.getSlot(0).getItem().getCount(), "the emeralds moved into the payment slot");
        assertTrue(menu.getSlot(2).getItem().is(Items.BOOK), "the paid offer's result");
        move(2, slotOf(Items.AIR, 3));
        assertEquals(1, count(Items.BOOK), "bought");
        assertEquals(4, menu.getSlot(0).getItem().getCount(), "paid one emerald");

        host().run("!close");
        assertSame(player().inventoryMenu, player().containerMenu);
        assertEquals(4, count(Items.EMERALD), "the payment left in the slot came back");
    }

    @Test
    void woolSoldToTheShepherdCountsTowardTheDailyCapAndStopsAtIt() {
        operator("menuSeller");
        moveTo(ModDimensions.lobbyLevelKey());
        ServerLevel lobby = player().level();
        Villager shepherd = Givers.atOutpost(lobby, "market_merchant:shepherd");
        give(Items.WHITE_WOOL, 64);
        give(Items.WHITE_WOOL, 64);
        openShop(shepherd, "the shepherd");
        assertTrue(labels(screen()).contains("18 White Wool -> 1 Emerald"), "the shepherd buys wool: " + labels(screen()));
        assertTrue(host().run("!click 18 White Wool") == 1);
        AbstractContainerMenu menu = player().containerMenu;
        for (int sold = 0; sold < 3; sold++) move(2, slotOf(Items.AIR, 3));
        assertEquals(3, count(Items.EMERALD), "three sold");
        assertEquals(3, ModAttachments.get(player()).lobbySellUsed(LobbySellLimits.day(lobby), "shepherd#1"), "counted for today");
        assertTrue(host().run("!click 18 White Wool") == 1, "the payment topped up again");
        assertEquals(64, menu.getSlot(0).getItem().getCount());
        assertTrue(menu.getSlot(2).getItem().isEmpty(), "the day's cap is reached: nothing more is bought");
        host().run("!close");
    }

    @Test
    void aSellCapReachedTwoDaysOnStillStandsAfterARestartThatDay() {
        operator("capKeeper");
        moveTo(ModDimensions.lobbyLevelKey());
        long day = LobbySellLimits.day(player().level());
        host().run("/time add 2d");
        assertEquals(day + 2, LobbySellLimits.day(player().level()));
        give(Items.WHITE_WOOL, 64);
        give(Items.WHITE_WOOL, 64);
        openShop(Givers.atOutpost(player().level(), "market_merchant:shepherd"), "the shepherd");
        assertTrue(host().run("!click 18 White Wool") == 1);
        for (int sold = 0; sold < 3; sold++) move(2, slotOf(Items.AIR, 3));
        assertEquals(3, count(Items.EMERALD), "sold up to the day's cap");
        host().run("!close");

        host().restart();
        host().login("capKeeper", true);
        moveTo(ModDimensions.lobbyLevelKey());
        openShop(Givers.atOutpost(player().level(), "market_merchant:shepherd"), "the shepherd");
        assertFalse(button(screen(), "18 White Wool").active, "the cap still stands that day: the offer is off");
        host().run("!close");
    }

    @Test
    void aPatternedBedIsCraftedFromABannerAndABed() {
        operator("menuCrafter");
        give(Items.RED_BANNER, 1);
        give(Items.WHITE_BED, 1);
        setDownAndUse(Items.CRAFTING_TABLE);
        assertInstanceOf(CraftingMenu.class, player().containerMenu);
        assertInstanceOf(AbstractContainerScreen.class, screen(), "a plain container screen");

        move(slotOf(Items.RED_BANNER, 10), 1);
        move(slotOf(Items.WHITE_BED, 10), 2);
        assertTrue(player().containerMenu.getSlot(0).getItem().is(ModItems.PATTERNED_BED.get()), "the mod's recipe");
        click(0, true);
        assertEquals(1, count(ModItems.PATTERNED_BED.get()), "crafted");
        assertEquals(0, count(Items.RED_BANNER) + count(Items.WHITE_BED), "the grid is used up");
        assertEquals(DyeColor.RED, stackOf(ModItems.PATTERNED_BED.get()).get(ModDataComponents.BANNER_COLOR.get()),
                "woven from the red banner");
        host().run("!close");
    }

    @Test
    void twoDaggerBundlesAreMergedAtTheAnvilForItsLevels() {
        operator("menuAnvil");
        assertEquals(1, host().run("/xp add @s 5 levels"));
        // A bundle with six blades thrown: throwing runs through a mixin accessor the host does not apply.
        ItemStack thrown = new ItemStack(ModItems.IRON_DAGGER.get());
        thrown.set(ModDataComponents.BLADES_SPENT.get(), 6);
        player().getInventory().add(thrown);
        give(ModItems.IRON_DAGGER.get(), 1);
        setDownAndUse(Items.ANVIL);
        AnvilMenu anvil = assertInstanceOf(AnvilMenu.class, player().containerMenu);

        move(slotOf(ModItems.IRON_DAGGER.get(), 3), 0);
        move(slotOf(ModItems.IRON_DAGGER.get(), 3), 1);
        assertEquals(2, anvil.getCost(), "the handler's cost");
        click(2, true);
        assertEquals(1, count(ModItems.IRON_DAGGER.get()), "one bundle out of two");
        assertEquals(DaggerItem.BLADES, DaggerItem.bladesLeft(stackOf(ModItems.IRON_DAGGER.get())),
                "10 and 16 blades make a full bundle");
        assertEquals(3, player().experienceLevel, "two levels paid");
        host().run("!close");
    }

    @Test
    void anArmourSkinAndASchematicAreAppliedAtTheSmithingTable() {
        operator("menuSmithing");
        // Items carrying their data: no typed line gives a stack with components.
        ItemStack skin = new ItemStack(ModItems.ARMOR_SKIN_TEMPLATE.get());
        skin.set(ModDataComponents.ARMOR_SKIN.get(), ArmorSkins.TEMPLAR.id());
        skin.set(ModDataComponents.ARMOR_SKIN_SLOT.get(), "chest");
        player().getInventory().add(skin);
        player().getInventory().add(IntStream.range(0, 100)
                .mapToObj(seed -> Decipher.roll(BenchScope.WEAPON, 1, RandomSource.create(seed)))
                .filter(s -> RolledTrait.of(s) != null && RolledTrait.of(s).stat().suits(new ItemStack(Items.IRON_SWORD)))
                .findFirst().orElseThrow());
        give(Items.IRON_CHESTPLATE, 1);
        give(Items.IRON_SWORD, 1);
        give(Items.AMETHYST_SHARD, 1);
        setDownAndUse(Items.SMITHING_TABLE);
        assertInstanceOf(SmithingMenu.class, player().containerMenu);

        move(slotOf(ModItems.ARMOR_SKIN_TEMPLATE.get(), 4), 0);
        move(slotOf(Items.IRON_CHESTPLATE, 4), 1);
        click(3, true);
        assertEquals(ArmorSkins.TEMPLAR.id(), ArmorSkins.skinOf(stackOf(Items.IRON_CHESTPLATE)), "the skin is on");
        assertEquals(0, count(ModItems.ARMOR_SKIN_TEMPLATE.get()), "the template is used up");

        move(slotOf(ModItems.SCHEMATIC.get(), 4), 0);
        move(slotOf(Items.IRON_SWORD, 4), 1);
        move(slotOf(Items.AMETHYST_SHARD, 4), 2);
        click(3, true);
        assertNotNull(RolledTrait.of(stackOf(Items.IRON_SWORD)), "the schematic's trait is stamped on");
        assertEquals(0, count(Items.AMETHYST_SHARD), "the shard is used up");
        host().run("!close");
    }

    @Test
    void aRaidChestsRolledLootIsTakenOut() {
        operator("menuLooter");
        moveTo(RAID);
        ServerLevel raid = player().level();
        // An unlooted chest as a raid structure leaves it, two blocks ahead.
        BlockPos stand = player().blockPosition();
        BlockPos at = stand.south(2);
        raid.setBlock(at, Blocks.CHEST.defaultBlockState(), 3);
        ((ChestBlockEntity) raid.getBlockEntity(at)).setLootTable(ResourceKey.create(Registries.LOOT_TABLE,
                Identifier.fromNamespaceAndPath("exfilcraft", "chests/bunker_room")));
        standLookingAt(stand, Vec3.atCenterOf(at));
        // Every raid test lands on this spot, and the mobs the raid brought toward those players wander about it now
        // their goals run: none is left to step into the crosshair or hit the player off the spot before the key.
        raid.getEntities((Entity) null, new AABB(stand).inflate(16), e -> e instanceof Mob || e instanceof Projectile)
                .forEach(Entity::discard);
        key("key.use");
        assertInstanceOf(ChestMenu.class, player().containerMenu);
        assertInstanceOf(AbstractContainerScreen.class, screen(), "a plain container screen");
        click(slotOf(Items.IRON_INGOT, 0), true);
        assertTrue(count(Items.IRON_INGOT) > 0, "the rolled loot is in the inventory");
        host().run("!close");
        assertNull(screen());
        raid.removeBlock(at, false);
    }

    // The raid's roamer carrying the tag, once a pass of the raid has brought it.
    private static WanderingTrader roamer(ServerLevel raid, String tag) {
        Ticking.until(() -> !raid.getEntities(EntityTypeTest.forClass(WanderingTrader.class),
                t -> t.isAlive() && t.entityTags().contains(tag)).isEmpty());
        return (WanderingTrader) raid.getEntities(EntityTypeTest.forClass(WanderingTrader.class),
                t -> t.isAlive() && t.entityTags().contains(tag)).getFirst();
    }

    // Standing over the roamer, looking down at it: the use key opens its trades; the offer selling the item is
    // picked and its result taken.
    private static void buy(WanderingTrader roamer, Item result) {
        standLookingAt(roamer.blockPosition().above(2), roamer.getEyePosition());
        key("key.use");
        assertInstanceOf(MerchantMenu.class, player().containerMenu, "the roamer's trades are open");
        host().tick(); // the screen lists the offers that came after it opened
        assertTrue(host().run("!click -> 1 " + new ItemStack(result).getHoverName().getString()) == 1, labels(screen()).toString());
        move(2, slotOf(Items.AIR, 3));
        assertEquals(1, count(result), "bought");
        host().run("!close");
    }

    @Test
    void theRaidTraderAndTheArcheologistOpenTheirTradesAndSell() {
        operator("roamerShopper");
        moveTo(RAID);
        untilRaidOpen();
        ServerLevel raid = player().level();
        give(Items.EMERALD, 8);
        buy(roamer(raid, RaidTraderManager.TAG), Items.DIAMOND);
        assertEquals(0, count(Items.EMERALD), "paid eight emeralds");
        give(ModArcheologyItems.ARTIFACT.get(), 1);
        buy(roamer(raid, ArcheologistManager.TAG), ModItems.UNIDENTIFIED_BOOK_1.get());
        assertEquals(0, count(ModArcheologyItems.ARTIFACT.get()), "paid an artifact");
    }
}
