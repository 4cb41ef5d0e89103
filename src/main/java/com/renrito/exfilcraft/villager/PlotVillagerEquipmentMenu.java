package com.renrito.exfilcraft.villager;

import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.registry.ModItemTags;
import com.renrito.exfilcraft.registry.ModMenus;
import com.renrito.exfilcraft.squad.ProfessionStats;

import java.util.function.Predicate;

import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.ItemAttributeModifiers;

import org.jspecify.annotations.Nullable;

/**
 * Equipment menu for a plot villager: an armour column (head/chest/legs/boots), a right
 * column (job tool, weapon, offhand and food), and the player's inventory below. Placement
 * is checked by {@link #mayPlaceIn}; a villager still carrying a display prop sheds it on open.
 */
public class PlotVillagerEquipmentMenu extends AbstractContainerMenu {

    // Column and row origins of the slot layout.
    public static final int STAT_COL_X = 8, ARMOUR_COL_X = 78, RIGHT_COL_X = 150;
    public static final int JOB_Y = 18, WEAPON_Y = 36, OFFHAND_Y = 54, FOOD_Y = 72;
    public static final int COL_TOP_Y = 18;
    public static final int STAT_LINE_H = 12;

    public static final int POTION_BANDOLIER = 16; // splash potions stack this high in the offhand box
    public static final int PANEL_HEIGHT = 190; // base height before trait rows
    public static final int TRAIT_LINE_H = 10;
    public static final int MAX_TRAIT_ROWS = 5;
    private static final int EQUIP_SLOTS = 8;

    private final PlotVillagerEntity villager;
    private Slot offhandSlot, weaponSlot; // the offhand is also the shift-click merge target
    private final Container equipment;

    public Slot weaponSlot() {
        return weaponSlot;
    }

    public PlotVillagerEquipmentMenu(int containerId, Inventory playerInventory, int entityId) {
        super(ModMenus.PLOT_VILLAGER_EQUIPMENT.get(), containerId);
        Entity entity = playerInventory.player.level().getEntity(entityId);
        this.villager = entity instanceof PlotVillagerEntity pv ? pv : null;
        // With no matching entity, an 8-slot placeholder keeps slot indices 0-7 valid, and
        // stillValid then closes the menu.
        this.equipment = villager != null
                ? new PlotVillagerEquipmentContainer(villager)
                : new SimpleContainer(EQUIP_SLOTS);

        // Each modified trait adds a row; the panel grows to hold it.
        this.traitRows = Math.min(traitCount(villager), 5);
        // Each modified trait row adds TRAIT_LINE_H pixels; with three rows the panel is 190 + 3 *
        // 10 = 220.
        this.panelHeight = PANEL_HEIGHT + traitRows * TRAIT_LINE_H;

        // The prop is discarded, not handed to the player.
        if (villager != null && PlotVillagerEntity.isDisplayProp(villager.getMainHandItem())) {
            villager.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        }

        // The first EQUIP_SLOTS menu slots must stay the equipment boxes, because quickMoveStack
        // treats menu indices 0-7 as equipment and everything after as player inventory. Menu
        // order differs from container order: menu slots 4-6 hold container indices 6, 4 and 5.
        addSlot(equipSlot(0, ARMOUR_COL_X, JOB_Y, InventoryMenu.EMPTY_ARMOR_SLOT_HELMET, slotFilter(0)));
        addSlot(equipSlot(1, ARMOUR_COL_X, WEAPON_Y, InventoryMenu.EMPTY_ARMOR_SLOT_CHESTPLATE, slotFilter(1)));
        addSlot(equipSlot(2, ARMOUR_COL_X, OFFHAND_Y, InventoryMenu.EMPTY_ARMOR_SLOT_LEGGINGS, slotFilter(2)));
        addSlot(equipSlot(3, ARMOUR_COL_X, FOOD_Y, InventoryMenu.EMPTY_ARMOR_SLOT_BOOTS, slotFilter(3)));
        // Added before the weapon box, so on shift-click a stack that both filters accept lands in
        // the job box first.
        addSlot(equipSlot(6, RIGHT_COL_X, JOB_Y, null, slotFilter(6)));
        weaponSlot = addSlot(equipSlot(4, RIGHT_COL_X, WEAPON_Y, SLOT_SWORD, slotFilter(4)));
        offhandSlot = addSlot(equipSlot(5, RIGHT_COL_X, OFFHAND_Y, InventoryMenu.EMPTY_ARMOR_SLOT_SHIELD,
                slotFilter(5)));
        // The food slot keeps the normal stack size.
        Slot food = new Slot(equipment, 7, RIGHT_COL_X, FOOD_Y) {
            // Unlike equipSlot, this box keeps the default one-per-box-free stack limits, so food
            // stacks fully.
            @Override public boolean mayPlace(ItemStack stack) { return mayPlaceIn(villager, 7, stack); }
        }.setBackground(SLOT_FOOD);
        addSlot(food);

        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 9; c++) {
                // Inventory indices 9-35 are the main grid. With a 190-pixel panel the rows sit at
                // y 108, 126 and 144.
                addSlot(new Slot(playerInventory, c + r * 9 + 9, 8 + c * 18, panelHeight - 82 + r * 18));
            }
        }
        for (int c = 0; c < 9; c++) {
            // Hotbar indices 0-8 are added last, so they are the highest menu indices.
            addSlot(new Slot(playerInventory, c, 8 + c * 18, panelHeight - 24));
        }
    }

    private static int traitCount(@Nullable PlotVillagerEntity villager) {
        if (villager == null) return 0;
        return ResidentTraits.modified(villager).size();
    }

    public PlotVillagerEntity villager() { return villager; }

    private final int panelHeight, traitRows;

    public int panelHeight() { return panelHeight; }

    /** Modified-trait rows shown on the panel, capped at {@link #MAX_TRAIT_ROWS}. */
    public int traitRows() { return traitRows; }

    private Slot equipSlot(int index, int x, int y, Identifier background, Predicate<ItemStack> filter) {
        Slot slot = new Slot(equipment, index, x, y) {
            @Override public boolean mayPlace(ItemStack stack) { return filter.test(stack); }

            // One item per box; the stack-aware overload lets arrows, bait and splash potions stack.
            @Override public int getMaxStackSize() { return 1; }

            @Override public int getMaxStackSize(ItemStack stack) {
                if (stack.is(ItemTags.ARROWS)
                        || stack.is(ModItemTags.FISHING_BAIT))
                    return stack.getMaxStackSize(); // arrows and bait stack normally
                // Any other accepted item is limited to one.
                return isSplashPotion(stack) ? POTION_BANDOLIER : 1;
            }
        };
        // The job slot has no background sprite.
        if (background != null) slot.setBackground(background);
        return slot;
    }

    private Predicate<ItemStack> slotFilter(int index) {
        return stack -> mayPlaceIn(villager, index, stack);
    }

    /** Whether {@code stack} may go into equipment slot {@code index}: 0-3 armour,
     *  4 weapon, 5 offhand, 6 job tool, 7 food. */
    public static boolean mayPlaceIn(@Nullable PlotVillagerEntity villager, int index, ItemStack stack) {
        // An empty stack is never placeable, whatever the index.
        if (stack.isEmpty()) return false;
        return switch (index) {
            case 0 -> fitsArmor(villager, stack, EquipmentSlot.HEAD);
            case 1 -> fitsArmor(villager, stack, EquipmentSlot.CHEST);
            case 2 -> fitsArmor(villager, stack, EquipmentSlot.LEGS);
            case 3 -> fitsArmor(villager, stack, EquipmentSlot.FEET);
            case 4 -> isWeapon(stack);          // melee or projectile weapon
            case 5 -> isOffhandFor(villager, stack);
            case 6 -> PlotJobs.isJobTool(stack);
            case 7 -> isFood(stack);
            default -> false;
        };
    }

    private static boolean fitsArmor(PlotVillagerEntity villager, ItemStack stack,
            EquipmentSlot slot) {
        // Without a villager no armour fits any of the four boxes.
        return villager != null && villager.getEquipmentSlotForItem(stack) == slot;
    }

    /** Projectile weapons, and anything that adds main-hand attack damage. */
    public static boolean isWeapon(ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (stack.getItem() instanceof ProjectileWeaponItem) return true;
        // Tools with attack-damage modifiers count as weapons too.
        double dmg = stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS,
                ItemAttributeModifiers.EMPTY)
                .compute(Attributes.ATTACK_DAMAGE, 0.0,
                        EquipmentSlot.MAINHAND);
        // The sum starts from 0, so only a net positive main-hand attack-damage modifier counts.
        return dmg > 0.0;
    }

    public static boolean isFood(ItemStack stack) {
        return !stack.isEmpty() && stack.has(DataComponents.FOOD);
    }

    /** Offhand box: shields and arrows for anyone, fishing bait for fishermen,
     *  splash potions for clerics. */
    private static boolean isOffhandFor(PlotVillagerEntity villager, ItemStack stack) {
        if (isShield(stack)
                || (!stack.isEmpty() && stack.is(ItemTags.ARROWS))) return true;
        if (villager != null && ProfessionStats.isFisherman(villager) && !stack.isEmpty()
                && stack.is(ModItemTags.FISHING_BAIT)) return true;
        // isSplashPotion requires effects, so a splash potion with no effects is refused even for
        // clerics.
        return villager != null && ProfessionStats.isCleric(villager) && isSplashPotion(stack);
    }

    /** Tops up a matching splash potion stack already in the offhand box (shift-click).
     *  Returns whether anything moved. */
    private boolean mergeIntoOffhand(ItemStack incoming) {
        // Only splash potions take this path; other offhand items are left to moveItemStackTo.
        if (offhandSlot == null || !isSplashPotion(incoming) || !offhandSlot.mayPlace(incoming))
            return false;
        ItemStack held = offhandSlot.getItem();
        if (held.isEmpty() || !ItemStack.isSameItemSameComponents(incoming, held)) return false;
        // With 10 held, room is 16 - 10 = 6; an incoming 8 gives 6 and keeps 2.
        int room = offhandSlot.getMaxStackSize(held) - held.getCount();
        if (room <= 0) return false;
        int taken = Math.min(room, incoming.getCount());
        // The merged copy is written back through set so the container sees the change.
        ItemStack merged = held.copy();
        merged.grow(taken);
        incoming.shrink(taken);
        offhandSlot.set(merged);
        return true;
    }

    public static boolean isSplashPotion(ItemStack stack) {
        return !stack.isEmpty() && stack.is(Items.SPLASH_POTION)
                && stack.getOrDefault(DataComponents.POTION_CONTENTS,
                        PotionContents.EMPTY).hasEffects();
    }

    public static boolean isShield(ItemStack stack) {
        return !stack.isEmpty() && (stack.has(DataComponents.BLOCKS_ATTACKS) || stack.is(Items.SHIELD));
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack result = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        if (slot == null || !slot.hasItem()) return result;
        ItemStack stack = slot.getItem();
        result = stack.copy();
        // Menu slots 8 to the end are the player inventory.
        int invStart = EQUIP_SLOTS, invEnd = this.slots.size();
        if (index < invStart) {
            // Equipment goes back into the player inventory, hotbar first.
            boolean moved = false;
            // Reverse order fills from the end of the range, which is the hotbar. The loop stops
            // as soon as a pass moves nothing.
            while (!stack.isEmpty() && moveItemStackTo(stack, invStart, invEnd, true))
                moved = true;
            // Returning EMPTY ends the shift-click when nothing could move.
            if (!moved) return ItemStack.EMPTY;
        } else {
            // Splash potions top up the offhand box first...
            boolean moved = mergeIntoOffhand(stack);
            // ... then anything placeable goes into its equipment slot.
            if (!stack.isEmpty()) moved |= this.moveItemStackTo(stack, 0, invStart, false);
            if (!moved) return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        // An unchanged count also ends the shift-click, so it is not repeated.
        if (stack.getCount() == result.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stack);
        return result;
    }

    @Override
    public boolean stillValid(Player player) {
        // 64 is 8 blocks squared.
        return villager != null && villager.isAlive()
                && villager.level() == player.level()
                && villager.distanceToSqr(player) <= 64.0;
    }

    public static final Identifier SLOT_SWORD = Identifier.withDefaultNamespace("container/slot/sword");
    public static final Identifier SLOT_BOW = Identifier.fromNamespaceAndPath("exfilcraft",
            "container/slot/bow");
    public static final Identifier SLOT_FOOD = Identifier.fromNamespaceAndPath("exfilcraft",
            "container/slot/food");
}
