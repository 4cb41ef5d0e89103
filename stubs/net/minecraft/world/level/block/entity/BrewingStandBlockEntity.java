// Stand-in for Minecraft's class BrewingStandBlockEntity: three bottles, an ingredient and blaze powder as fuel;
// while the ingredient turns at least one bottle, it brews for the game's 400 ticks, then turns each bottle into
// what the server's PotionBrewing answers and uses the ingredient up.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.BrewingStandMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BrewingStandBlockEntity extends BaseContainerBlockEntity {
    public static final int INGREDIENT_SLOT = 3;
    public static final int FUEL_SLOT = 4;
    public static final int BREW_TIME = 400;
    // One blaze powder fuels twenty brews.
    public static final int FUEL_USES = 20;

    private NonNullList<ItemStack> items = NonNullList.withSize(5, ItemStack.EMPTY);
    private int brewTime;
    private int fuel;
    private ItemStack brewing = ItemStack.EMPTY;
    // What the menu reads: 0 brew time left, 1 fuel left.
    private final ContainerData dataAccess = new ContainerData() {
        @Override
        public int get(int index) {
            return index == 0 ? brewTime : index == 1 ? fuel : 0;
        }

        @Override
        public void set(int index, int value) {
            if (index == 0) brewTime = value;
            else if (index == 1) fuel = value;
        }

        @Override
        public int getCount() {
            return 2;
        }
    };

    public BrewingStandBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.BREWING_STAND, pos, state);
    }

    /** One tick: takes a blaze powder when out of fuel, starts a brew the ingredient can make, counts it down, brews. */
    public static void serverTick(Level level, BlockPos pos, BlockState state, BrewingStandBlockEntity stand) {
        ItemStack fuelStack = stand.items.get(FUEL_SLOT);
        if (stand.fuel <= 0 && fuelStack.is(Items.BLAZE_POWDER)) {
            stand.fuel = FUEL_USES;
            fuelStack.shrink(1);
            stand.setChanged();
        }
        PotionBrewing brewing = level.potionBrewing();
        boolean brewable = stand.isBrewable(brewing);
        ItemStack ingredient = stand.items.get(INGREDIENT_SLOT);
        if (stand.brewTime > 0) {
            stand.brewTime--;
            if (!brewable || !ingredient.is(stand.brewing.getItem())) {
                stand.brewTime = 0; // the ingredient was taken or no bottle can take it any more
            } else if (stand.brewTime == 0) {
                stand.brew(brewing);
            }
            stand.setChanged();
        } else if (brewable && stand.fuel > 0) {
            stand.fuel--;
            stand.brewTime = BREW_TIME;
            stand.brewing = ingredient.copyWithCount(1);
            stand.setChanged();
        }
    }

    private boolean isBrewable(PotionBrewing brewing) {
        ItemStack ingredient = items.get(INGREDIENT_SLOT);
        if (ingredient.isEmpty() || !brewing.isIngredient(ingredient)) return false;
        for (int i = 0; i < INGREDIENT_SLOT; i++) {
            if (brewing.hasMix(items.get(i), ingredient)) return true;
        }
        return false;
    }

    private void brew(PotionBrewing brewing) {
        ItemStack ingredient = items.get(INGREDIENT_SLOT);
        for (int i = 0; i < INGREDIENT_SLOT; i++) {
            ItemStack mixed = brewing.mix(ingredient, items.get(i));
            if (!mixed.isEmpty()) items.set(i, mixed);
        }
        ingredient.shrink(1);
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return items;
    }

    @Override
    protected void setItems(NonNullList<ItemStack> items) {
        this.items = items;
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("container.brewing");
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return new BrewingStandMenu(containerId, inventory, this, dataAccess);
    }
}
