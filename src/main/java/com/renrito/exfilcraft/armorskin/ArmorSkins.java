package com.renrito.exfilcraft.armorskin;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.data.PlayerHomeData;
import com.renrito.exfilcraft.item.DisplayOnly;
import com.renrito.exfilcraft.item.GearName;
import com.renrito.exfilcraft.registry.ModDataComponents;
import com.renrito.exfilcraft.schematic.roll.RolledTrait;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.equipment.EquipmentAsset;
import net.minecraft.world.item.equipment.EquipmentAssets;
import net.minecraft.world.item.equipment.Equippable;

import org.jspecify.annotations.Nullable;

/**
 * Registry of armor skins, their per-piece unlock keys, costs and icons.
 *
 * A skin counts as a full set only once all four of its pieces are unlocked.
 */
public final class ArmorSkins {

    private ArmorSkins() {}

    /** Equipment asset that marks a piece written in the legacy skin format. */
    public static final ResourceKey<EquipmentAsset> HIDDEN_ASSET = ResourceKey.create(
            EquipmentAssets.ROOT_ID, Identifier.fromNamespaceAndPath("exfilcraft", "hidden"));

    /** id is the stable registry key. */
    public record Skin(String id, String displayName) {}

    /**
     * Insertion order is kept, so all() lists skins in the order they are registered.
     */
    private static final Map<String, Skin> SKINS = new LinkedHashMap<>();

    /**
     * These register calls run in textual order during class init, so SKINS must stay declared
     * above them or register hits a null map.
     */
    public static final Skin TEMPLAR             = register(new Skin("templar", "Templar"));
    public static final Skin BLACKENED_TEMPLAR   = register(new Skin("blackened_templar", "Blackened Templar"));
    public static final Skin ARTILLERIST         = register(new Skin("artillerist", "Artillerist"));
    public static final Skin BLACKENED_ARTILLERIST = register(new Skin("blackened_artillerist", "Blackened Artillerist"));
    public static final Skin PEASANT             = register(new Skin("peasant", "Peasant"));
    public static final Skin BATTLEMAGE          = register(new Skin("battlemage", "Battlemage"));
    public static final Skin CRIMSON_BATTLEMAGE  = register(new Skin("crimson_battlemage", "Crimson Battlemage"));
    public static final Skin BLACKENED_BATTLEMAGE = register(new Skin("blackened_battlemage", "Blackened Battlemage"));
    public static final Skin JUGGERNAUT          = register(new Skin("juggernaut", "Juggernaut"));

    public static final Skin KINTSUGI = register(new Skin("kintsugi", "Kintsugi"));
    public static final Skin SANGUINE = register(new Skin("sanguine", "Sanguine"));
    public static final Skin THIEF    = register(new Skin("thief", "Thief"));

    public static final Skin PRIMALIST           = register(new Skin("primalist", "Primalist"));
    public static final Skin BLACKENED_PRIMALIST = register(new Skin("blackened_primalist", "Blackened Primalist"));
    public static final Skin WARHOUND            = register(new Skin("warhound", "Warhound"));
    public static final Skin SAPPER              = register(new Skin("sapper", "Sapper"));
    public static final Skin ARDITI              = register(new Skin("arditi", "Arditi"));

    private static Skin register(Skin skin) {
        // A second skin with the same id replaces the first in the map, but both constants keep
        // their own record.
        SKINS.put(skin.id(), skin);
        return skin;
    }

    @Nullable public static Skin get(String id) {
        return id == null ? null : SKINS.get(id);
    }

    public static Collection<Skin> all() {
        // A view backed by the registry map, not a copy.
        return SKINS.values();
    }

    /** The unlock key for one piece of one skin: "templar:head". */
    public static String unlockKey(Skin skin, EquipmentSlot slot) {
        return skin.id() + ":" + slot.getName();
    }

    /** True when every piece of the skin is unlocked. */
    public static boolean ownsFullSet(PlayerHomeData data, String skinId) {
        Skin skin = SKINS.get(skinId);
        // A null data, or a skinId that is unknown or null, counts as not owned.
        if (data == null || skin == null) return false;
        // One missing piece out of the four is enough to fail.
        for (EquipmentSlot slot : PIECES) {
            if (!data.unlockedArmorSkins.contains(unlockKey(skin, slot))) return false;
        }
        return true;
    }

    // ---- crafting + naming ----

    /** The four recolorable pieces, head to foot. */
    public static final EquipmentSlot[] PIECES = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    /** Path fragment of each piece's item model. */
    public static String piecePath(EquipmentSlot slot) {
        return switch (slot) {
            case HEAD -> "helmet";
            case CHEST -> "chestplate";
            case LEGS -> "leggings";
            // FEET and every non-armor slot fall through to "boots".
            default -> "boots";
        };
    }

    /** Vanilla material units per piece; a skin's cost scales with the piece's base count. */
    public static int baseMaterialCount(EquipmentSlot slot) {
        // The four pieces add up to 5 + 8 + 7 + 4 = 24 units.
        return switch (slot) {
            case HEAD -> 5;
            case CHEST -> 8;
            case LEGS -> 7;
            default -> 4; // boots
        };
    }

    /** Sigils needed to craft one piece, scaled by the config cost-per-material. */
    public static int sigilCost(EquipmentSlot slot) {
        // With a config cost of 2, a chestplate costs 16 sigils and a full set costs 48.
        return baseMaterialCount(slot) * ExfilCraftConfig.ARMOR_SKIN_SIGIL_COST.get();
    }

    public static String pieceName(EquipmentSlot slot) {
        return switch (slot) {
            case HEAD -> "Helmet";
            case CHEST -> "Chestplate";
            case LEGS -> "Leggings";
            case FEET -> "Boots";
            // Non-armor slots get "Armor" here, unlike piecePath and icon, which treat them as
            // boots.
            default -> "Armor";
        };
    }

    /** A leather piece showing the skin's model and name, epic rarity, and no tooltip. */
    public static ItemStack icon(Skin skin, EquipmentSlot slot) {
        // Non-armor slots fall back to leather boots, matching piecePath.
        Item leather = switch (slot) {
            case HEAD -> Items.LEATHER_HELMET;
            case CHEST -> Items.LEATHER_CHESTPLATE;
            case LEGS -> Items.LEATHER_LEGGINGS;
            default -> Items.LEATHER_BOOTS;
        };
        ItemStack stack = new ItemStack(leather);
        // For example, templar with CHEST gives exfilcraft:armor_skin/templar_chestplate.
        stack.set(DataComponents.ITEM_MODEL,
                Identifier.fromNamespaceAndPath("exfilcraft", "armor_skin/" + skin.id() + "_" + piecePath(slot)));
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(skin.displayName() + " " + pieceName(slot)));
        stack.set(DataComponents.RARITY, Rarity.EPIC);
        stack.set(DataComponents.TOOLTIP_DISPLAY, DisplayOnly.HIDDEN);
        return stack;
    }

    /**
     * Migrates a piece that carries {@link #HIDDEN_ASSET}: restores the item
     * type's own equippable and item model. True when the stack changed.
     */
    public static boolean healLegacySkin(ItemStack stack) {
        if (stack.isEmpty()) return false;
        Equippable equippable = stack.get(DataComponents.EQUIPPABLE);
        // Empty stacks, stacks without an equippable, and stacks with any other asset are left as
        // they are.
        if (equippable == null || equippable.assetId().isEmpty()
                || !equippable.assetId().get().equals(HIDDEN_ASSET)) return false;
        // The item type's default equippable replaces the per-stack override; an item type without
        // one loses the component entirely.
        Equippable prototype = stack.getItem().components().get(DataComponents.EQUIPPABLE);
        if (prototype != null) stack.set(DataComponents.EQUIPPABLE, prototype);
        else stack.remove(DataComponents.EQUIPPABLE);
        Identifier model = stack.getItem().components().get(DataComponents.ITEM_MODEL);
        if (model != null) stack.set(DataComponents.ITEM_MODEL, model);
        else stack.remove(DataComponents.ITEM_MODEL);
        // An unrolled piece loses its custom name; a rolled one gets its gear name rebuilt.
        if (RolledTrait.of(stack) == null) stack.remove(DataComponents.CUSTOM_NAME);
        else GearName.refresh(stack);
        return true;
    }

    // ---- skin templates + skinned pieces ----

    /** The skin id a template or a skinned piece carries, or null. */
    @Nullable public static String skinOf(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return null;
        String id = stack.get(ModDataComponents.ARMOR_SKIN.get());
        return id == null || id.isEmpty() ? null : id;
    }

    /** The armour slot a skin template fits, or null when it names none of the four pieces. */
    @Nullable public static EquipmentSlot templateSlot(ItemStack template) {
        if (template == null || template.isEmpty()) return null;
        String name = template.get(ModDataComponents.ARMOR_SKIN_SLOT.get());
        if (name == null) return null;
        for (EquipmentSlot slot : PIECES) if (slot.getName().equals(name)) return slot;
        return null;
    }

    /** Name of the player a template is bound to; empty when it is unbound. */
    public static String templateOwnerName(ItemStack template) {
        if (template == null || template.isEmpty()) return "";
        String name = template.get(ModDataComponents.ARMOR_SKIN_OWNER_NAME.get());
        return name == null ? "" : name;
    }

    /** True when the template is bound to a player other than {@code player}. */
    public static boolean isForeignTemplate(ItemStack template, Player player) {
        if (template == null || template.isEmpty() || player == null) return false;
        String owner = template.get(ModDataComponents.ARMOR_SKIN_OWNER.get());
        return owner != null && !owner.isEmpty() && !owner.equals(player.getUUID().toString());
    }

    /**
     * Puts {@code skin} on an armour piece: the skin id, and the skin's item model for the piece's
     * slot. False, and nothing changed, when the stack is no armour piece or already wears it.
     */
    public static boolean apply(ItemStack piece, Skin skin) {
        if (piece == null || piece.isEmpty() || skin == null) return false;
        Equippable equippable = piece.get(DataComponents.EQUIPPABLE);
        if (equippable == null || !equippable.slot().isArmor()) return false;
        if (skin.id().equals(skinOf(piece))) return false;
        piece.set(ModDataComponents.ARMOR_SKIN.get(), skin.id());
        piece.set(DataComponents.ITEM_MODEL, Identifier.fromNamespaceAndPath("exfilcraft",
                "armor_skin/" + skin.id() + "_" + piecePath(equippable.slot())));
        return true;
    }

    /**
     * Takes the skin off a piece: drops the skin id and gives back the item type's own model.
     * True when the stack changed.
     */
    public static boolean revert(ItemStack piece) {
        if (skinOf(piece) == null) return false;
        piece.remove(ModDataComponents.ARMOR_SKIN.get());
        // The type's default model replaces the skin's; removing the component outright would
        // leave the piece with no model at all.
        Identifier model = piece.getItem().components().get(DataComponents.ITEM_MODEL);
        if (model != null) piece.set(DataComponents.ITEM_MODEL, model);
        else piece.remove(DataComponents.ITEM_MODEL);
        return true;
    }
}
