// Stand-in for Minecraft's class ItemStack: a value of item, count and data components (defaults plus a patch).
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;

public final class ItemStack implements ItemInstance {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    // Codecs are filled by ItemStackCodecs once the serialization replacement is in place.
    public static final com.mojang.serialization.Codec<ItemStack> CODEC = ItemStackCodecs.codec();
    public static final com.mojang.serialization.Codec<ItemStack> OPTIONAL_CODEC = ItemStackCodecs.optionalCodec();
    public static final net.minecraft.network.codec.StreamCodec<net.minecraft.network.RegistryFriendlyByteBuf, ItemStack>
            STREAM_CODEC = ItemStackCodecs.streamCodec();
    public static final net.minecraft.network.codec.StreamCodec<net.minecraft.network.RegistryFriendlyByteBuf, ItemStack>
            OPTIONAL_STREAM_CODEC = ItemStackCodecs.optionalStreamCodec();
    public static final net.minecraft.network.codec.StreamCodec<net.minecraft.network.RegistryFriendlyByteBuf, List<ItemStack>>
            OPTIONAL_LIST_STREAM_CODEC = ItemStackCodecs.optionalListStreamCodec();
    public static final net.minecraft.network.codec.StreamCodec<net.minecraft.network.RegistryFriendlyByteBuf, List<ItemStack>>
            LIST_STREAM_CODEC = ItemStackCodecs.optionalListStreamCodec();

    private static final Object REMOVED = new Object();

    private final Item item;
    private int count;
    // Changes against the item's default components; REMOVED marks a removed default.
    private final LinkedHashMap<DataComponentType<?>, Object> patch = new LinkedHashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public ItemStack(Holder<Item> item) {
        this(item.value(), 1);
    }

    public ItemStack(Holder<Item> item, int count) {
        this(item.value(), count);
    }

    public ItemStack(Holder<Item> item, int count, DataComponentPatch patch) {
        this(item.value(), count);
        applyComponents(patch);
    }

    // ---- item and count ----

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public Holder<Item> getItemHolder() {
        return getItem().builtInRegistryHolder();
    }

    @Override
    public Holder<Item> typeHolder() {
        return getItemHolder();
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    @Override
    public int count() {
        return getCount();
    }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public void limitSize(int max) {
        if (!isEmpty() && count > max) setCount(max);
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public void consume(int amount, LivingEntity entity) {
        shrink(amount);
    }

    public ItemStack split(int amount) {
        int n = Math.min(amount, getCount());
        ItemStack out = copyWithCount(n);
        shrink(n);
        return out;
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack out = new ItemStack(item, count);
        out.patch.putAll(patch);
        return out;
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack out = copy();
        out.setCount(count);
        return out;
    }

    public ItemStack copyAndClear() {
        if (isEmpty()) return EMPTY;
        ItemStack out = copy();
        setCount(0);
        return out;
    }

    public ItemStack transmuteCopy(ItemLike newItem, int newCount) {
        if (isEmpty()) return EMPTY;
        ItemStack out = new ItemStack(newItem, newCount);
        out.patch.putAll(patch);
        return out;
    }

    public ItemStack transmuteCopy(ItemLike newItem) {
        return transmuteCopy(newItem, getCount());
    }

    // ---- kind tests ----

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return getItem().builtInRegistryHolder().is(tag);
    }

    public boolean is(Holder<Item> holder) {
        return holder != null && getItem() == holder.value();
    }

    public boolean is(HolderSet<Item> set) {
        return set != null && set.contains(getItem().builtInRegistryHolder());
    }

    public boolean is(Predicate<Holder<Item>> predicate) {
        return predicate.test(getItem().builtInRegistryHolder());
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (a.getItem() != b.getItem()) return false;
        if (a.isEmpty() && b.isEmpty()) return true;
        return a.normalizedPatch().equals(b.normalizedPatch());
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        if (a == b) return true;
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    public static boolean listMatches(List<ItemStack> a, List<ItemStack> b) {
        if (a.size() != b.size()) return false;
        for (int i = 0; i < a.size(); i++) if (!matches(a.get(i), b.get(i))) return false;
        return true;
    }

    public static int hashItemAndComponents(ItemStack stack) {
        return stack == null || stack.isEmpty() ? 0 : 31 * stack.getItem().hashCode() + stack.normalizedPatch().hashCode();
    }

    // The patch without entries that restate the default.
    private Map<DataComponentType<?>, Object> normalizedPatch() {
        Map<DataComponentType<?>, Object> out = new LinkedHashMap<>();
        if (isEmpty()) return out;
        DataComponentMap defaults = item.components();
        for (Map.Entry<DataComponentType<?>, Object> e : patch.entrySet()) {
            Object def = defaults.get(e.getKey());
            if (e.getValue() == REMOVED) {
                if (def != null) out.put(e.getKey(), REMOVED);
            } else if (!Objects.equals(def, e.getValue())) {
                out.put(e.getKey(), e.getValue());
            }
        }
        return out;
    }

    // ---- components ----

    @Override
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        if (isEmpty()) return null;
        if (patch.containsKey(type)) {
            Object v = patch.get(type);
            return v == REMOVED ? null : (T) v;
        }
        return item.components().get(type);
    }

    @Override
    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T v = get(type);
        return v != null ? v : fallback;
    }

    @Override
    public boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }

    public <T> T get(Supplier<? extends DataComponentType<? extends T>> type) {
        return get(type.get());
    }

    public <T> T getOrDefault(Supplier<? extends DataComponentType<? extends T>> type, T fallback) {
        return getOrDefault(type.get(), fallback);
    }

    public boolean has(Supplier<? extends DataComponentType<?>> type) {
        return has(type.get());
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        T old = get(type);
        if (this == EMPTY) return old;
        if (value == null) patch.put(type, REMOVED);
        else patch.put(type, value);
        return old;
    }

    public <T> T set(Supplier<? extends DataComponentType<T>> type, T value) {
        return set(type.get(), value);
    }

    public <T> T remove(DataComponentType<? extends T> type) {
        T old = get(type);
        if (this != EMPTY) patch.put(type, REMOVED);
        return old;
    }

    public <T> T remove(Supplier<? extends DataComponentType<? extends T>> type) {
        return remove(type.get());
    }

    public <T> T update(DataComponentType<T> type, T fallback, UnaryOperator<T> updater) {
        return set(type, updater.apply(getOrDefault(type, fallback)));
    }

    public <T, U> T update(DataComponentType<T> type, T fallback, U arg, java.util.function.BiFunction<T, U, T> updater) {
        return set(type, updater.apply(getOrDefault(type, fallback), arg));
    }

    public <T> T copyFrom(DataComponentType<T> type, net.minecraft.core.component.DataComponentGetter from) {
        return set(type, from.get(type));
    }

    public DataComponentMap getComponents() {
        DataComponentMap.Builder b = DataComponentMap.builder();
        if (isEmpty()) return b.build();
        DataComponentMap defaults = item.components();
        for (DataComponentType<?> type : defaults.keySet()) {
            if (!patch.containsKey(type)) putInto(b, type, defaults.get(type));
        }
        for (Map.Entry<DataComponentType<?>, Object> e : patch.entrySet()) {
            if (e.getValue() != REMOVED) putInto(b, e.getKey(), e.getValue());
        }
        return b.build();
    }

    public DataComponentMap getPrototype() {
        return getItem().components();
    }

    @SuppressWarnings("unchecked")
    private static <T> void putInto(DataComponentMap.Builder b, DataComponentType<T> type, Object value) {
        b.set(type, (T) value);
    }

    public DataComponentPatch getComponentsPatch() {
        DataComponentPatch.Builder b = DataComponentPatch.builder();
        for (Map.Entry<DataComponentType<?>, Object> e : normalizedPatch().entrySet()) {
            if (e.getValue() == REMOVED) b.remove(e.getKey());
            else putPatch(b, e.getKey(), e.getValue());
        }
        return b.build();
    }

    @SuppressWarnings("unchecked")
    private static <T> void putPatch(DataComponentPatch.Builder b, DataComponentType<T> type, Object value) {
        b.set(type, (T) value);
    }

    public void applyComponents(DataComponentPatch changes) {
        if (this == EMPTY || changes == null) return;
        for (Map.Entry<DataComponentType<?>, Optional<?>> e : changes.entrySet()) {
            patch.put(e.getKey(), e.getValue().isPresent() ? e.getValue().get() : REMOVED);
        }
    }

    public void applyComponents(DataComponentMap changes) {
        if (this == EMPTY || changes == null) return;
        for (DataComponentType<?> type : changes.keySet()) patch.put(type, changes.get(type));
    }

    // ---- durability ----

    public int getMaxStackSize() {
        return getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1 && (!isDamageableItem() || !isDamaged());
    }

    public boolean isDamageableItem() {
        return has(DataComponents.MAX_DAMAGE) && has(DataComponents.DAMAGE);
    }

    public boolean isDamaged() {
        return isDamageableItem() && getDamageValue() > 0;
    }

    public int getDamageValue() {
        Integer d = get(DataComponents.DAMAGE);
        return d == null ? 0 : Math.max(0, Math.min(d, getMaxDamage()));
    }

    public void setDamageValue(int damage) {
        set(DataComponents.DAMAGE, Math.max(0, Math.min(damage, getMaxDamage())));
    }

    public int getMaxDamage() {
        Integer m = get(DataComponents.MAX_DAMAGE);
        return m == null ? 0 : m;
    }

    public boolean isBroken() {
        return isDamageableItem() && getDamageValue() >= getMaxDamage();
    }

    public boolean nextDamageWillBreak() {
        return isDamageableItem() && getDamageValue() >= getMaxDamage() - 1;
    }

    // A player with infinite materials (creative) wears nothing.
    public void hurtAndBreak(int amount, ServerLevel level, LivingEntity owner, Consumer<Item> onBreak) {
        if (!isDamageableItem() || amount <= 0 || owner instanceof Player p && p.hasInfiniteMaterials()) return;
        int next = getDamageValue() + amount;
        setDamageValue(next);
        if (next >= getMaxDamage()) {
            Item broken = getItem();
            shrink(1);
            setDamageValue(0);
            if (onBreak != null) onBreak.accept(broken);
        }
    }

    public void hurtAndBreak(int amount, LivingEntity owner, EquipmentSlot slot) {
        hurtAndBreak(amount, null, owner, i -> { });
    }

    public void hurtAndBreak(int amount, LivingEntity owner, InteractionHand hand) {
        hurtAndBreak(amount, null, owner, i -> { });
    }

    public boolean canBeHurtBy(DamageSource source) {
        return true;
    }

    // ---- enchantments and names ----

    public ItemEnchantments getEnchantments() {
        return getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
    }

    public ItemEnchantments getTagEnchantments() {
        return getEnchantments();
    }

    public boolean isEnchanted() {
        return !getEnchantments().isEmpty();
    }

    public boolean isEnchantable() {
        return !isEmpty() && has(DataComponents.ENCHANTABLE) && !isEnchanted();
    }

    public void enchant(Holder<Enchantment> enchantment, int level) {
        ItemEnchantments.Mutable m = new ItemEnchantments.Mutable(getEnchantments());
        m.upgrade(enchantment, level);
        set(DataComponents.ENCHANTMENTS, m.toImmutable());
    }

    public boolean isPrimaryItemFor(Holder<Enchantment> enchantment) {
        return !isEmpty() && getItem().isPrimaryItemFor(this, enchantment);
    }

    public boolean supportsEnchantment(Holder<Enchantment> enchantment) {
        return !isEmpty() && getItem().supportsEnchantment(this, enchantment);
    }

    public int getEnchantmentLevel(Holder<Enchantment> enchantment) {
        return getEnchantments().getLevel(enchantment);
    }

    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        if (custom != null) return custom;
        return getItem().getName(this);
    }

    public Component getItemName() {
        return getItem().getName(this);
    }

    public Component getStyledHoverName() {
        return getHoverName();
    }

    public Component getDisplayName() {
        return getHoverName();
    }

    public Rarity getRarity() {
        return getOrDefault(DataComponents.RARITY, Rarity.COMMON);
    }

    public boolean isFoil() {
        return !isEmpty() && getItem().isFoil(this);
    }

    // The name, the item's own lines, then NeoForge's ItemTooltipEvent to add to or change them, as the game builds it.
    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        getItem().appendHoverText(this, context,
                getOrDefault(DataComponents.TOOLTIP_DISPLAY, net.minecraft.world.item.component.TooltipDisplay.DEFAULT),
                lines::add, flag);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.player.ItemTooltipEvent(player, this, flag, lines));
        return lines;
    }

    // ---- use ----

    public int getUseDuration(LivingEntity entity) {
        return getItem().getUseDuration(this, entity);
    }

    public ItemUseAnimation getUseAnimation() {
        return getItem().getUseAnimation(this);
    }

    public int getBurnTime(net.minecraft.world.item.crafting.RecipeType<?> type,
            net.minecraft.world.level.block.entity.FuelValues fuels) {
        return fuels == null ? 0 : fuels.burnDuration(this);
    }

    public boolean isItemEnabled(net.minecraft.world.flag.FeatureFlagSet features) {
        return true;
    }

    public boolean doesSneakBypassUse(net.minecraft.world.level.LevelReader level, net.minecraft.core.BlockPos pos,
            Player player) {
        return false;
    }

    public void hurtEnemy(LivingEntity target, LivingEntity attacker) {
        if (!isEmpty()) getItem().hurtEnemy(this, target, attacker);
    }

    public void postHurtEnemy(LivingEntity target, LivingEntity attacker) {
        if (!isEmpty()) getItem().postHurtEnemy(this, target, attacker);
    }

    public boolean canFitInsideContainerItems() {
        return getItem().canFitInsideContainerItems();
    }

    public int getPopTime() {
        return 0;
    }

    // ---- value ----

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
