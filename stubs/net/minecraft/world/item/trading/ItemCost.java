// Stand-in for Minecraft's record ItemCost: what a trade asks for (item, count, required components).
package net.minecraft.world.item.trading;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.UnaryOperator;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public record ItemCost(Holder<Item> item, int count, Components components, ItemStack itemStack) {
    public ItemCost(Holder<Item> item, int count, Components components) {
        this(item, count, components, components.apply(new ItemStack(item, count)));
    }

    public ItemCost(ItemLike item, int count) {
        this(item.asItem().builtInRegistryHolder(), count, Components.EMPTY);
    }

    public ItemCost(ItemLike item) {
        this(item, 1);
    }

    public ItemCost withComponents(UnaryOperator<Components.Builder> components) {
        return new ItemCost(item, count, components.apply(Components.builder()).build());
    }

    public boolean test(ItemStack stack) {
        return stack.is(item) && components.test(stack);
    }

    /** Exact component values a paying stack must carry. */
    public static final class Components {
        public static final Components EMPTY = new Components(Map.of());

        private final Map<DataComponentType<?>, Object> expected;

        private Components(Map<DataComponentType<?>, Object> expected) {
            this.expected = expected;
        }

        public static Builder builder() {
            return new Builder();
        }

        public boolean test(ItemStack stack) {
            for (Map.Entry<DataComponentType<?>, Object> e : expected.entrySet()) {
                if (!Objects.equals(stack.get(e.getKey()), e.getValue())) return false;
            }
            return true;
        }

        @SuppressWarnings("unchecked")
        ItemStack apply(ItemStack stack) {
            for (Map.Entry<DataComponentType<?>, Object> e : expected.entrySet()) {
                stack.set((DataComponentType<Object>) e.getKey(), e.getValue());
            }
            return stack;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Components c && expected.equals(c.expected);
        }

        @Override
        public int hashCode() {
            return expected.hashCode();
        }

        public static final class Builder {
            private final Map<DataComponentType<?>, Object> expected = new LinkedHashMap<>();

            public <T> Builder expect(DataComponentType<? super T> type, T value) {
                expected.put(type, value);
                return this;
            }

            public Components build() {
                return new Components(Map.copyOf(expected));
            }
        }
    }
}
