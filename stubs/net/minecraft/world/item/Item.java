// Stand-in for Minecraft's class Item: an item kind with its id, default components and overridable hooks.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.component.Weapon;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class Item implements ItemLike {
    public static final Identifier BASE_ATTACK_DAMAGE_ID = Identifier.withDefaultNamespace("base_attack_damage");
    public static final Identifier BASE_ATTACK_SPEED_ID = Identifier.withDefaultNamespace("base_attack_speed");
    public static final int DEFAULT_MAX_STACK_SIZE = 64;
    public static final int ABSOLUTE_MAX_STACK_SIZE = 99;

    private final Holder.Reference<Item> builtInRegistryHolder;
    private DataComponentMap components;
    // Components whose value needs the registries; resolved by resolveDelayedComponents.
    private final Map<DataComponentType<?>, Function<HolderLookup.Provider, ?>> delayedComponents;
    private final ResourceKey<Item> id;
    private final Item craftingRemainingItem;
    private final Item usingConvertsTo;
    protected final String descriptionId;

    public Item(Properties properties) {
        this.builtInRegistryHolder = BuiltInRegistries.ITEM.createIntrusiveHolder(this);
        this.id = properties.id;
        this.craftingRemainingItem = properties.craftRemainder;
        this.usingConvertsTo = properties.usingConvertsTo;
        this.descriptionId = properties.id == null ? "item.unregistered"
                : "item." + properties.id.identifier().getNamespace() + "." + properties.id.identifier().getPath().replace('/', '.');
        DataComponentMap.Builder builder = DataComponentMap.builder();
        for (Map.Entry<DataComponentType<?>, Object> e : properties.components.entrySet()) {
            setUnchecked(builder, e.getKey(), e.getValue());
        }
        this.components = builder.build();
        this.delayedComponents = new LinkedHashMap<>(properties.delayedComponents);
    }

    /** Builds the delayed components against the registries and their tags (the server does this once they are loaded). */
    public void resolveDelayedComponents(HolderLookup.Provider registries) {
        if (delayedComponents.isEmpty()) return;
        DataComponentMap.Builder builder = DataComponentMap.builder().addAll(components);
        for (Map.Entry<DataComponentType<?>, Function<HolderLookup.Provider, ?>> e : delayedComponents.entrySet()) {
            setUnchecked(builder, e.getKey(), e.getValue().apply(registries));
        }
        this.components = builder.build();
    }

    @SuppressWarnings("unchecked")
    private static <T> void setUnchecked(DataComponentMap.Builder builder, DataComponentType<T> type, Object value) {
        builder.set(type, (T) value);
    }

    // ---- identity ----

    public Holder.Reference<Item> builtInRegistryHolder() {
        return builtInRegistryHolder;
    }

    @Override
    public Item asItem() {
        return this;
    }

    public DataComponentMap components() {
        return components;
    }

    /** Replaces the default components (the host's ModifyDefaultComponentsEvent step). */
    public void setDefaultComponents(DataComponentMap components) {
        this.components = components;
    }

    public ResourceKey<Item> id() {
        return id;
    }

    private Identifier idOrNull() {
        if (id != null) return id.identifier();
        return BuiltInRegistries.ITEM.getKey(this);
    }

    public String getDescriptionId() {
        if (id != null) return descriptionId;
        Identifier key = idOrNull();
        return key == null ? descriptionId : "item." + key.getNamespace() + "." + key.getPath().replace('/', '.');
    }

    public Component getName(ItemStack stack) {
        Component name = stack == null ? null : stack.get(DataComponents.ITEM_NAME);
        return name != null ? name : getName();
    }

    public Component getName() {
        Component custom = components.get(DataComponents.ITEM_NAME);
        if (custom != null) return custom;
        Identifier key = idOrNull();
        return Component.literal(key == null ? "Item" : prettyName(key.getPath()));
    }

    /** "diamond_sword" reads "Diamond Sword". */
    static String prettyName(String path) {
        StringBuilder out = new StringBuilder();
        for (String word : path.substring(path.lastIndexOf('/') + 1).split("_")) {
            if (word.isEmpty()) continue;
            if (out.length() > 0) out.append(' ');
            out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return out.toString();
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    public int getDefaultMaxStackSize() {
        Integer max = components.get(DataComponents.MAX_STACK_SIZE);
        return max == null ? 64 : max;
    }

    public Item getCraftingRemainder() {
        return craftingRemainingItem;
    }

    public boolean canFitInsideContainerItems() {
        return true;
    }

    public static Item byBlock(Block block) {
        return block == null ? Items.AIR : block.asItem();
    }

    // ---- hooks the mod's items override (neutral bodies) ----

    // An item worn in an armour slot (EQUIPPABLE) is put on, trading places with what was worn there; an item the
    // stack says is eaten or drunk (CONSUMABLE) is used for its consume time; food that is not always edible is
    // refused while the player is full.
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        net.minecraft.world.item.equipment.Equippable worn = held.get(DataComponents.EQUIPPABLE);
        if (worn != null && worn.slot().getType() == EquipmentSlot.Type.HUMANOID_ARMOR) {
            ItemStack before = player.getItemBySlot(worn.slot()).copy();
            player.setItemSlot(worn.slot(), held.split(1));
            if (held.isEmpty()) player.setItemInHand(hand, before);
            else player.getInventory().placeItemBackInInventory(before);
            return InteractionResult.SUCCESS;
        }
        if (!held.has(DataComponents.CONSUMABLE)) return InteractionResult.PASS;
        net.minecraft.world.food.FoodProperties food = held.get(DataComponents.FOOD);
        if (food != null && !player.canEat(food.canAlwaysEat())) return InteractionResult.FAIL;
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    // What the player's eyes meet within their block reach, fluids counted as the mode says.
    protected static net.minecraft.world.phys.BlockHitResult getPlayerPOVHitResult(Level level, Player player,
            net.minecraft.world.level.ClipContext.Fluid fluidMode) {
        net.minecraft.world.phys.Vec3 eye = player.getEyePosition();
        net.minecraft.world.phys.Vec3 end = eye.add(player.getViewVector(1.0F).scale(
                player.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.BLOCK_INTERACTION_RANGE)));
        return level.clip(new net.minecraft.world.level.ClipContext(eye, end, net.minecraft.world.level.ClipContext.Block.OUTLINE,
                fluidMode, player));
    }

    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    // A consumable used to its end feeds a player (its food), applies its consume effects and one is used up; what
    // it converts to (a bowl, a bucket) takes its place, or goes to the inventory when some are left.
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        Consumable consumable = stack.get(DataComponents.CONSUMABLE);
        if (consumable == null) return stack;
        net.minecraft.world.food.FoodProperties food = stack.get(DataComponents.FOOD);
        if (food != null && entity instanceof Player player) player.getFoodData().eat(food);
        for (var effect : consumable.onConsumeEffects()) effect.apply(level, stack, entity);
        stack.consume(1, entity);
        if (usingConvertsTo == null) return stack;
        ItemStack left = new ItemStack(usingConvertsTo);
        if (stack.isEmpty()) return left;
        if (entity instanceof Player player && !player.getInventory().add(left)) player.drop(left, false);
        return stack;
    }

    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int remainingTime) {
        return false;
    }

    public boolean useOnRelease(ItemStack stack) {
        return false;
    }

    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {
    }

    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        Consumable consumable = stack.get(DataComponents.CONSUMABLE);
        return consumable == null ? 0 : consumable.consumeTicks();
    }

    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.NONE;
    }

    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, EquipmentSlot slot) {
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
            Consumer<Component> tooltip, TooltipFlag flag) {
    }

    public boolean isFoil(ItemStack stack) {
        Boolean glint = stack.get(DataComponents.ENCHANTMENT_GLINT_OVERRIDE);
        return glint != null ? glint : stack.isEnchanted();
    }

    public void hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
    }

    // A weapon wears by what its weapon component says for each hit it lands.
    public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        Weapon weapon = stack.get(DataComponents.WEAPON);
        if (weapon != null) stack.hurtAndBreak(weapon.itemDamagePerAttack(), attacker, EquipmentSlot.MAINHAND);
    }

    // A tool wears by what its tool component says for each block it breaks, but for a block broken at once.
    public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity entity) {
        Tool tool = stack.get(DataComponents.TOOL);
        if (tool == null) return false;
        if (!level.isClientSide() && state.getDestroySpeed(level, pos) != 0.0F) {
            stack.hurtAndBreak(tool.damagePerBlock(), entity, EquipmentSlot.MAINHAND);
        }
        return true;
    }

    public boolean canDestroyBlock(ItemStack stack, BlockState state, Level level, BlockPos pos, LivingEntity entity) {
        return true;
    }

    public float getDestroySpeed(ItemStack stack, BlockState state) {
        return 1.0F;
    }

    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        return false;
    }

    public void onCraftedBy(ItemStack stack, Player player) {
    }

    public boolean overrideStackedOnOther(ItemStack stack, Slot slot, ClickAction action, Player player) {
        return false;
    }

    public boolean overrideOtherStackedOnMe(ItemStack stack, ItemStack other, Slot slot, ClickAction action,
            Player player, SlotAccess carriedItem) {
        return false;
    }

    public boolean isBarVisible(ItemStack stack) {
        return stack.isDamaged();
    }

    public int getBarWidth(ItemStack stack) {
        int max = stack.getMaxDamage();
        return max <= 0 ? 13 : Math.round(13.0F - stack.getDamageValue() * 13.0F / max);
    }

    public int getBarColor(ItemStack stack) {
        return 0xFF00FF00;
    }

    public void onDestroyed(net.minecraft.world.entity.item.ItemEntity entity) {
    }

    public void verifyComponentsAfterLoad(ItemStack stack) {
    }

    // NeoForge's item extension hooks
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        return !oldStack.equals(newStack);
    }

    public boolean isDamageable(ItemStack stack) {
        return stack.has(DataComponents.MAX_DAMAGE);
    }

    public int getMaxDamage(ItemStack stack) {
        Integer max = stack.get(DataComponents.MAX_DAMAGE);
        return max == null ? 0 : max;
    }

    public boolean isPrimaryItemFor(ItemStack stack, Holder<net.minecraft.world.item.enchantment.Enchantment> enchantment) {
        return true;
    }

    public boolean supportsEnchantment(ItemStack stack, Holder<net.minecraft.world.item.enchantment.Enchantment> enchantment) {
        return true;
    }

    public boolean onEntitySwing(ItemStack stack, LivingEntity entity, InteractionHand hand) {
        return false;
    }

    public boolean isBookEnchantable(ItemStack stack, ItemStack book) {
        return true;
    }

    @Override
    public String toString() {
        Identifier key = idOrNull();
        return key == null ? "unregistered_item" : key.toString();
    }

    /** The world and registries a tooltip is built in. */
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {
        };

        default HolderLookup.Provider registries() {
            return null;
        }

        default Level level() {
            return null;
        }

        static TooltipContext of(Level level) {
            return new TooltipContext() {
                @Override
                public Level level() {
                    return level;
                }
            };
        }
    }

    /** Builder of an item's settings; every method returns this. */
    public static class Properties {
        final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();
        final Map<DataComponentType<?>, Function<HolderLookup.Provider, ?>> delayedComponents = new LinkedHashMap<>();
        ResourceKey<Item> id;
        Item craftRemainder;

        public Properties() {
            components.put(DataComponents.MAX_STACK_SIZE, 64);
            components.put(DataComponents.RARITY, Rarity.COMMON);
        }

        public static Properties of() {
            return new Properties();
        }

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            if (value == null) components.remove(type);
            else components.put(type, value);
            return this;
        }

        public <T> Properties component(java.util.function.Supplier<? extends DataComponentType<T>> type, T value) {
            return component(type.get(), value);
        }

        public <T> Properties delayedComponent(DataComponentType<T> type, Function<HolderLookup.Provider, T> factory) {
            // Kept until the registries exist (Item.resolveDelayedComponents).
            delayedComponents.put(type, factory);
            return this;
        }

        public Properties stacksTo(int max) {
            return component(DataComponents.MAX_STACK_SIZE, max);
        }

        public Properties durability(int max) {
            component(DataComponents.MAX_DAMAGE, max);
            component(DataComponents.MAX_STACK_SIZE, 1);
            return component(DataComponents.DAMAGE, 0);
        }

        public Properties rarity(Rarity rarity) {
            return component(DataComponents.RARITY, rarity);
        }

        public Properties fireResistant() {
            return this;
        }

        // Food is eaten as the default food is.
        public Properties food(FoodProperties food) {
            return food(food, net.minecraft.world.item.component.Consumables.DEFAULT_FOOD);
        }

        public Properties food(FoodProperties food, Consumable consumable) {
            component(DataComponents.FOOD, food);
            return component(DataComponents.CONSUMABLE, consumable);
        }

        public Properties usingConvertsTo(Item item) {
            this.usingConvertsTo = item;
            return this;
        }

        Item usingConvertsTo;

        public Properties craftRemainder(Item item) {
            this.craftRemainder = item;
            return this;
        }

        public Properties repairable(Item item) {
            return this;
        }

        public Properties repairable(TagKey<Item> items) {
            return this;
        }

        public Properties enchantable(int value) {
            return this;
        }

        public Properties attributes(ItemAttributeModifiers modifiers) {
            return component(DataComponents.ATTRIBUTE_MODIFIERS, modifiers);
        }

        public Properties useCooldown(float seconds) {
            return this;
        }

        public Properties useBlockDescriptionPrefix() {
            return this;
        }

        public Properties useItemDescriptionPrefix() {
            return this;
        }

        public Properties overrideDescription(String key) {
            return this;
        }

        public Properties equippable(EquipmentSlot slot) {
            return this;
        }

        public Properties equippableUnswappable(EquipmentSlot slot) {
            return this;
        }

        // The type a spawn egg spawns.
        public Properties spawnEgg(EntityType<?> type) {
            this.spawnEggType = type;
            return this;
        }

        EntityType<?> spawnEggType;

        // Main-hand attack damage (attackDamage plus the material's bonus) and attack speed, plus the durability; a hit
        // wears it by one.
        public Properties sword(ToolMaterial material, float attackDamage, float attackSpeed) {
            float bonus = material == null ? 0.0F : material.attackDamageBonus();
            attributes(ItemAttributeModifiers.builder()
                    .add(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE,
                            new net.minecraft.world.entity.ai.attributes.AttributeModifier(BASE_ATTACK_DAMAGE_ID,
                                    attackDamage + bonus, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE),
                            net.minecraft.world.entity.EquipmentSlotGroup.MAINHAND)
                    .add(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_SPEED,
                            new net.minecraft.world.entity.ai.attributes.AttributeModifier(BASE_ATTACK_SPEED_ID,
                                    attackSpeed, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE),
                            net.minecraft.world.entity.EquipmentSlotGroup.MAINHAND)
                    .build());
            return materialTool(material).component(DataComponents.WEAPON, new Weapon(1));
        }

        public Properties pickaxe(ToolMaterial material, float attackDamage, float attackSpeed) {
            return miningTool(material);
        }

        public Properties axe(ToolMaterial material, float attackDamage, float attackSpeed) {
            return miningTool(material);
        }

        public Properties hoe(ToolMaterial material, float attackDamage, float attackSpeed) {
            return miningTool(material);
        }

        public Properties shovel(ToolMaterial material, float attackDamage, float attackSpeed) {
            return miningTool(material);
        }

        public Properties spear(ToolMaterial material, float a, float b, float c, float d, float e,
                float f, float g, float h, float i) {
            return materialTool(material);
        }

        public Properties tool(ToolMaterial material, TagKey<Block> mineable, float attackDamage, float attackSpeed,
                float disableBlockingSeconds) {
            return miningTool(material);
        }

        private Properties materialTool(ToolMaterial material) {
            return material == null ? this : durability(material.durability());
        }

        // A block broken with it wears it by one.
        private Properties miningTool(ToolMaterial material) {
            return materialTool(material).component(DataComponents.TOOL, new Tool(1));
        }

        // Worn in the type's slot, with the material's look; worn, it gives the material's armour, toughness and
        // knockback resistance for that piece.
        public Properties humanoidArmor(ArmorMaterial material, ArmorType type) {
            if (material == null) return this;
            Identifier modifierId = Identifier.withDefaultNamespace("armor." + type.getName());
            net.minecraft.world.entity.EquipmentSlotGroup group =
                    net.minecraft.world.entity.EquipmentSlotGroup.bySlot(type.getSlot());
            attributes(ItemAttributeModifiers.builder()
                    .add(net.minecraft.world.entity.ai.attributes.Attributes.ARMOR, armorModifier(modifierId,
                            material.defense().getOrDefault(type, 0)), group)
                    .add(net.minecraft.world.entity.ai.attributes.Attributes.ARMOR_TOUGHNESS, armorModifier(modifierId,
                            material.toughness()), group)
                    .add(net.minecraft.world.entity.ai.attributes.Attributes.KNOCKBACK_RESISTANCE, armorModifier(modifierId,
                            material.knockbackResistance()), group)
                    .build());
            return durability(type.getDurability(material.durability())).component(
                    net.minecraft.core.component.DataComponents.EQUIPPABLE,
                    net.minecraft.world.item.equipment.Equippable.builder(type.getSlot()).setAsset(material.assetId()).build());
        }

        private static net.minecraft.world.entity.ai.attributes.AttributeModifier armorModifier(Identifier id, double amount) {
            return new net.minecraft.world.entity.ai.attributes.AttributeModifier(id, amount,
                    net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE);
        }

        public Properties wolfArmor(ArmorMaterial material) {
            return material == null ? this : durability(ArmorType.BODY.getDurability(material.durability()));
        }

        public Properties horseArmor(ArmorMaterial material) {
            return this.stacksTo(1);
        }

        public Properties nautilusArmor(ArmorMaterial material) {
            return this.stacksTo(1);
        }

        public Properties requiredFeatures(Object... flags) {
            return this;
        }

        public List<DataComponentType<?>> componentTypes() {
            return List.copyOf(components.keySet());
        }
    }
}
