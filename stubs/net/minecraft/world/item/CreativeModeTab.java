// Stand-in for Minecraft's class CreativeModeTab: a creative inventory tab with its title, icon and contents.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;
    private final Type type;
    private final List<Identifier> tabsBefore;
    private final List<Identifier> tabsAfter;
    private Collection<ItemStack> displayItems = new ArrayList<>();
    private ItemStack iconItemStack;

    protected CreativeModeTab(Builder builder) {
        this.displayName = builder.displayName;
        this.iconGenerator = builder.iconGenerator;
        this.displayItemsGenerator = builder.displayItemsGenerator;
        this.type = builder.type;
        this.tabsBefore = List.copyOf(builder.tabsBefore);
        this.tabsAfter = List.copyOf(builder.tabsAfter);
    }

    public static Builder builder() {
        return new Builder();
    }

    public Component getDisplayName() {
        return displayName;
    }

    public ItemStack getIconItem() {
        if (iconItemStack == null) iconItemStack = iconGenerator == null ? ItemStack.EMPTY : iconGenerator.get();
        return iconItemStack;
    }

    public Type getType() {
        return type;
    }

    public List<Identifier> tabsBefore() {
        return tabsBefore;
    }

    public List<Identifier> tabsAfter() {
        return tabsAfter;
    }

    public Collection<ItemStack> getDisplayItems() {
        return displayItems;
    }

    /**
     * Returns the same list as getDisplayItems, unlike the game, which keeps a separate search-tab
     * list.
     */
    public Collection<ItemStack> getSearchTabDisplayItems() {
        return displayItems;
    }

    public boolean contains(ItemStack stack) {
        for (ItemStack s : displayItems) if (ItemStack.isSameItemSameComponents(s, stack)) return true;
        return false;
    }

    /** Runs the tab's contents generator (the host's rebuild step). */
    public void buildContents(ItemDisplayParameters parameters) {
        List<ItemStack> out = new ArrayList<>();
        if (displayItemsGenerator != null) {
            // Visibility is dropped and every stack goes into one list, so PARENT_TAB_ONLY and
            // SEARCH_TAB_ONLY make no difference. The game routes stacks by visibility, skips
            // items whose features are disabled and throws on duplicate stacks.
            displayItemsGenerator.accept(parameters, (stack, visibility) -> out.add(stack));
        }
        displayItems = out;
    }

    public enum Type {
        CATEGORY, INVENTORY, HOTBAR, SEARCH
    }

    public enum TabVisibility {
        PARENT_AND_SEARCH_TABS, PARENT_TAB_ONLY, SEARCH_TAB_ONLY
    }

    public enum Row {
        TOP, BOTTOM
    }

    public record ItemDisplayParameters(net.minecraft.world.flag.FeatureFlagSet enabledFeatures, boolean hasPermissions,
            HolderLookup.Provider holders) {
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    @FunctionalInterface
    public interface Output {
        void accept(ItemStack stack, TabVisibility visibility);

        default void accept(ItemStack stack) {
            accept(stack, TabVisibility.PARENT_AND_SEARCH_TABS);
        }

        default void accept(ItemLike item, TabVisibility visibility) {
            accept(new ItemStack(item), visibility);
        }

        default void accept(ItemLike item) {
            accept(new ItemStack(item), TabVisibility.PARENT_AND_SEARCH_TABS);
        }

        default void acceptAll(Collection<ItemStack> stacks, TabVisibility visibility) {
            stacks.forEach(s -> accept(s, visibility));
        }

        default void acceptAll(Collection<ItemStack> stacks) {
            acceptAll(stacks, TabVisibility.PARENT_AND_SEARCH_TABS);
        }
    }

    public static class Builder {
        private Component displayName = Component.empty();
        private Supplier<ItemStack> iconGenerator = () -> ItemStack.EMPTY;
        private DisplayItemsGenerator displayItemsGenerator = (p, o) -> { };
        private Type type = Type.CATEGORY;
        private final List<Identifier> tabsBefore = new ArrayList<>();
        private final List<Identifier> tabsAfter = new ArrayList<>();

        public Builder title(Component title) {
            this.displayName = title;
            return this;
        }

        public Builder icon(Supplier<ItemStack> icon) {
            this.iconGenerator = icon;
            return this;
        }

        public Builder displayItems(DisplayItemsGenerator generator) {
            this.displayItemsGenerator = generator;
            return this;
        }

        public Builder withTabsBefore(Identifier... ids) {
            tabsBefore.addAll(List.of(ids));
            return this;
        }

        @SafeVarargs
        public final Builder withTabsBefore(net.minecraft.resources.ResourceKey<CreativeModeTab>... keys) {
            for (var k : keys) tabsBefore.add(k.identifier());
            return this;
        }

        public Builder withTabsAfter(Identifier... ids) {
            tabsAfter.addAll(List.of(ids));
            return this;
        }

        /**
         * hideTitle, noScrollBar, alignedRight, withSearchBar and backgroundTexture are all
         * ignored in this stub, while the game's builder stores each of these settings on the tab.
         */
        public Builder hideTitle() {
            return this;
        }

        public Builder noScrollBar() {
            return this;
        }

        public Builder alignedRight() {
            return this;
        }

        public Builder withSearchBar() {
            return this;
        }

        public Builder backgroundTexture(Identifier texture) {
            return this;
        }

        public CreativeModeTab build() {
            return new CreativeModeTab(this);
        }
    }
}
