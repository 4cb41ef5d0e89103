// Stand-in for Minecraft's class InventoryMenu: the player's own inventory menu.
package net.minecraft.world.inventory;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;

/**
 * The game's slot indexes: 0 the crafting result, 1-4 the 2x2 grid, 5-8 the armour (head, chest, legs, feet),
 * 9-35 the main inventory, 36-44 the hotbar, 45 the off hand.
 */
public class InventoryMenu extends AbstractContainerMenu {
    public static final int CONTAINER_ID = 0;
    public static final Identifier BLOCK_ATLAS = Identifier.withDefaultNamespace("textures/atlas/blocks.png");
    public static final Identifier EMPTY_ARMOR_SLOT_HELMET = Identifier.withDefaultNamespace("container/slot/helmet");
    public static final Identifier EMPTY_ARMOR_SLOT_CHESTPLATE = Identifier.withDefaultNamespace("container/slot/chestplate");
    public static final Identifier EMPTY_ARMOR_SLOT_LEGGINGS = Identifier.withDefaultNamespace("container/slot/leggings");
    public static final Identifier EMPTY_ARMOR_SLOT_BOOTS = Identifier.withDefaultNamespace("container/slot/boots");
    public static final Identifier EMPTY_ARMOR_SLOT_SHIELD = Identifier.withDefaultNamespace("container/slot/shield");
    private static final EquipmentSlot[] ARMOR = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS,
            EquipmentSlot.FEET};
    private static final Identifier[] ARMOR_ICONS = {EMPTY_ARMOR_SLOT_HELMET, EMPTY_ARMOR_SLOT_CHESTPLATE,
            EMPTY_ARMOR_SLOT_LEGGINGS, EMPTY_ARMOR_SLOT_BOOTS};

    public final boolean active;
    private final Player owner;
    private final ResultContainer resultSlots = new ResultContainer();
    private final SimpleContainer craftSlots = new SimpleContainer(4) {
        @Override
        public void setChanged() {
            super.setChanged();
            slotsChanged(this);
        }
    };

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, 0);
        this.active = active;
        this.owner = owner;
        // Taking the result uses up one of each grid stack.
        addSlot(new Slot(resultSlots, 0, 154, 28) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public void onTake(Player player, ItemStack stack) {
                for (int i = 0; i < 4; i++) {
                    if (!craftSlots.getItem(i).isEmpty()) craftSlots.removeItem(i, 1);
                }
            }
        });
        for (int i = 0; i < 4; i++) addSlot(new Slot(craftSlots, i, 98 + i % 2 * 18, 18 + i / 2 * 18));
        // An armour slot holds one piece worn in that slot (inventory 39 is the head, 36 the feet).
        for (int i = 0; i < 4; i++) {
            EquipmentSlot worn = ARMOR[i];
            addSlot(new Slot(inventory, 39 - i, 8, 8 + i * 18) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return owner.getEquipmentSlotForItem(stack) == worn;
                }

                @Override
                public int getMaxStackSize() {
                    return 1;
                }
            }.setBackground(ARMOR_ICONS[i]));
        }
        addStandardInventorySlots(inventory, 8, 84);
        addSlot(new Slot(inventory, Inventory.SLOT_OFFHAND, 77, 62).setBackground(EMPTY_ARMOR_SLOT_SHIELD));
    }

    // The grid asks the server's crafting recipes; the client's result comes from the server.
    @Override
    public void slotsChanged(Container container) {
        super.slotsChanged(container);
        if (container != craftSlots || owner == null || !(owner.level() instanceof ServerLevel level)) return;
        CraftingInput input = CraftingInput.of(2, 2, craftSlots.getItems());
        resultSlots.setItem(0, level.recipeAccess().getRecipeFor(RecipeType.CRAFTING, input, level)
                .map(recipe -> recipe.value().assemble(input)).orElse(ItemStack.EMPTY));
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    // A shift-click: the result, grid, armour and off hand go to the inventory; from the inventory a piece worn in
    // an empty armour slot goes there, else the main inventory and the hotbar trade.
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack moved = stack.copy();
        EquipmentSlot worn = player.getEquipmentSlotForItem(stack);
        int armor = worn.getType() == EquipmentSlot.Type.HUMANOID_ARMOR ? 8 - worn.getIndex() : -1;
        boolean ok = index < 9 || index == 45 ? moveItemStackTo(stack, 9, 45, index == 0)
                : armor >= 0 && !slots.get(armor).hasItem() ? moveItemStackTo(stack, armor, armor + 1, false)
                : index < 36 ? moveItemStackTo(stack, 36, 45, false) : moveItemStackTo(stack, 9, 36, false);
        if (!ok) return ItemStack.EMPTY;
        slot.set(stack.isEmpty() ? ItemStack.EMPTY : stack);
        if (index == 0) slot.onTake(player, moved);
        return moved;
    }

    // The grid goes back to the player as the menu closes.
    @Override
    public void removed(Player player) {
        super.removed(player);
        clearContainer(player, craftSlots);
    }
}
