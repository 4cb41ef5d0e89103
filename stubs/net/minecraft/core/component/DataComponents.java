// Stand-in for Minecraft's class DataComponents: the vanilla data component types (registered in
// BuiltInRegistries.DATA_COMPONENT_TYPE; the simple ones, potions, enchantments, stored stacks, books, looks, profiles and fireworks carry a codec here).
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Unit;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.AttackRange;
import net.minecraft.world.item.component.BlocksAttacks;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.DamageResistant;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.item.component.InstrumentComponent;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.component.UseEffects;
import net.minecraft.world.item.component.Weapon;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.item.enchantment.Enchantable;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.block.entity.BannerPatternLayers;
import net.minecraft.world.level.saveddata.maps.MapId;

public final class DataComponents {
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name", DataComponentType.<Component>builder().persistent(ComponentSerialization.CODEC));
    public static final DataComponentType<Component> ITEM_NAME = register("item_name", DataComponentType.<Component>builder().persistent(ComponentSerialization.CODEC));
    public static final DataComponentType<Integer> MAX_STACK_SIZE = register("max_stack_size", DataComponentType.<Integer>builder().persistent(Codec.INT));
    public static final DataComponentType<Integer> MAX_DAMAGE = register("max_damage", DataComponentType.<Integer>builder().persistent(Codec.INT));
    public static final DataComponentType<Integer> DAMAGE = register("damage", DataComponentType.<Integer>builder().persistent(Codec.INT));
    public static final DataComponentType<Integer> REPAIR_COST = register("repair_cost", DataComponentType.<Integer>builder().persistent(Codec.INT));
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = register("enchantments", DataComponentType.<ItemEnchantments>builder().persistent(ItemEnchantments.CODEC));
    public static final DataComponentType<ItemEnchantments> STORED_ENCHANTMENTS = register("stored_enchantments", DataComponentType.<ItemEnchantments>builder().persistent(ItemEnchantments.CODEC));
    public static final DataComponentType<Rarity> RARITY = register("rarity", DataComponentType.<Rarity>builder().persistent(Rarity.CODEC));
    public static final DataComponentType<FoodProperties> FOOD = register("food", DataComponentType.<FoodProperties>builder());
    public static final DataComponentType<Consumable> CONSUMABLE = register("consumable", DataComponentType.<Consumable>builder());
    public static final DataComponentType<Equippable> EQUIPPABLE = register("equippable", DataComponentType.<Equippable>builder().persistent(Equippable.CODEC));
    public static final DataComponentType<PotionContents> POTION_CONTENTS = register("potion_contents", DataComponentType.<PotionContents>builder().persistent(PotionContents.CODEC));
    public static final DataComponentType<Float> POTION_DURATION_SCALE = register("potion_duration_scale", DataComponentType.<Float>builder().persistent(Codec.FLOAT));
    public static final DataComponentType<BundleContents> BUNDLE_CONTENTS = register("bundle_contents", DataComponentType.<BundleContents>builder().persistent(BundleContents.CODEC));
    public static final DataComponentType<net.minecraft.world.item.component.ChargedProjectiles> CHARGED_PROJECTILES = register("charged_projectiles",
            DataComponentType.<net.minecraft.world.item.component.ChargedProjectiles>builder()
                    .persistent(net.minecraft.world.item.component.ChargedProjectiles.CODEC));
    public static final DataComponentType<net.minecraft.world.item.component.ItemContainerContents> CONTAINER = register("container",
            DataComponentType.<net.minecraft.world.item.component.ItemContainerContents>builder()
                    .persistent(net.minecraft.world.item.component.ItemContainerContents.CODEC));
    public static final DataComponentType<TooltipDisplay> TOOLTIP_DISPLAY = register("tooltip_display", DataComponentType.<TooltipDisplay>builder().persistent(TooltipDisplay.CODEC));
    public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS = register("attribute_modifiers", DataComponentType.<ItemAttributeModifiers>builder());
    public static final DataComponentType<Enchantable> ENCHANTABLE = register("enchantable", DataComponentType.<Enchantable>builder().persistent(Enchantable.CODEC));
    public static final DataComponentType<Boolean> ENCHANTMENT_GLINT_OVERRIDE = register("enchantment_glint_override", DataComponentType.<Boolean>builder().persistent(Codec.BOOL));
    public static final DataComponentType<BlocksAttacks> BLOCKS_ATTACKS = register("blocks_attacks", DataComponentType.<BlocksAttacks>builder());
    public static final DataComponentType<WrittenBookContent> WRITTEN_BOOK_CONTENT = register("written_book_content", DataComponentType.<WrittenBookContent>builder().persistent(WrittenBookContent.CODEC));
    public static final DataComponentType<ResolvableProfile> PROFILE = register("profile", DataComponentType.<ResolvableProfile>builder().persistent(ResolvableProfile.CODEC));
    public static final DataComponentType<InstrumentComponent> INSTRUMENT = register("instrument", DataComponentType.<InstrumentComponent>builder());
    public static final DataComponentType<Fireworks> FIREWORKS = register("fireworks", DataComponentType.<Fireworks>builder().persistent(Fireworks.CODEC));
    public static final DataComponentType<DamageResistant> DAMAGE_RESISTANT = register("damage_resistant", DataComponentType.<DamageResistant>builder());
    public static final DataComponentType<UseEffects> USE_EFFECTS = register("use_effects", DataComponentType.<UseEffects>builder());
    public static final DataComponentType<AttackRange> ATTACK_RANGE = register("attack_range", DataComponentType.<AttackRange>builder());
    public static final DataComponentType<BannerPatternLayers> BANNER_PATTERNS = register("banner_patterns", DataComponentType.<BannerPatternLayers>builder().persistent(BannerPatternLayers.CODEC));
    public static final DataComponentType<DyeColor> BASE_COLOR = register("base_color", DataComponentType.<DyeColor>builder().persistent(DyeColor.CODEC));
    public static final DataComponentType<Identifier> ITEM_MODEL = register("item_model", DataComponentType.<Identifier>builder().persistent(Identifier.CODEC));
    public static final DataComponentType<MapId> MAP_ID = register("map_id", DataComponentType.<MapId>builder().persistent(MapId.CODEC));
    public static final DataComponentType<net.minecraft.world.item.component.MapDecorations> MAP_DECORATIONS = register("map_decorations",
            DataComponentType.<net.minecraft.world.item.component.MapDecorations>builder()
                    .persistent(net.minecraft.world.item.component.MapDecorations.CODEC));
    public static final DataComponentType<Unit> INTANGIBLE_PROJECTILE = register("intangible_projectile", DataComponentType.<Unit>builder());
    public static final DataComponentType<Weapon> WEAPON = register("weapon", DataComponentType.<Weapon>builder());
    public static final DataComponentType<Tool> TOOL = register("tool", DataComponentType.<Tool>builder());
    public static final DataComponentType<Unit> JUKEBOX_PLAYABLE = register("jukebox_playable", DataComponentType.<Unit>builder());
    public static final DataComponentType<Unit> UNBREAKABLE = register("unbreakable", DataComponentType.<Unit>builder());
    public static final DataComponentType<net.minecraft.core.Holder<net.minecraft.sounds.SoundEvent>> BREAK_SOUND = register("break_sound",
            DataComponentType.<net.minecraft.core.Holder<net.minecraft.sounds.SoundEvent>>builder());
    public static final DataComponentType<Unit> GLIDER = register("glider", DataComponentType.<Unit>builder());
    public static final DataComponentType<Integer> DYED_COLOR = register("dyed_color", DataComponentType.<Integer>builder());

    private DataComponents() {
    }

    private static <T> DataComponentType<T> register(String name, DataComponentType.Builder<T> builder) {
        DataComponentType<T> type = builder.build();
        ((net.minecraft.core.MappedRegistry<DataComponentType<?>>) BuiltInRegistries.DATA_COMPONENT_TYPE)
                .register(Identifier.withDefaultNamespace(name), type);
        return type;
    }
}
