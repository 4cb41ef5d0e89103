/*
 * Declares each cosmetic armor piece as an id, a slot, a lazily built mesh, a texture size and a
 * texture path, then turns those declarations into model layers and baked models. The static block
 * fills SETS through the two set overloads. Whole sets share one mesh factory and one sheet across
 * all four slots, while per-slot sets give each slot its own factory, size and sheet.
 * registerLayers passes each piece's layer location and deferred definition to a caller's sink,
 * and bake later looks up those same locations in an EntityModelSet, so registration must come
 * first.
 */
package com.renrito.exfilcraft.client.armorskin;

import com.renrito.exfilcraft.armorskin.ArmorSkins;
import com.renrito.exfilcraft.client.armorskin.gen.ArditiBootsArmorMeshes;
import com.renrito.exfilcraft.client.armorskin.gen.ArditiChestplateArmorMeshes;
import com.renrito.exfilcraft.client.armorskin.gen.ArditiHelmetArmorMeshes;
import com.renrito.exfilcraft.client.armorskin.gen.ArditiLeggingsArmorMeshes;
import com.renrito.exfilcraft.client.armorskin.gen.ArtilleristArmorMeshes;
import com.renrito.exfilcraft.client.armorskin.gen.BattlemageArmorMeshes;
import com.renrito.exfilcraft.client.armorskin.gen.JuggernautArmorMeshes;
import com.renrito.exfilcraft.client.armorskin.gen.KintsugiArmorMeshes;
import com.renrito.exfilcraft.client.armorskin.gen.PeasantArmorMeshes;
import com.renrito.exfilcraft.client.armorskin.gen.PrimalistArmorMeshes;
import com.renrito.exfilcraft.client.armorskin.gen.PrimalistNetheriteArmorMeshes;
import com.renrito.exfilcraft.client.armorskin.gen.SanguineArmorMeshes;
import com.renrito.exfilcraft.client.armorskin.gen.SapperBootsArmorMeshes;
import com.renrito.exfilcraft.client.armorskin.gen.SapperChestplateArmorMeshes;
import com.renrito.exfilcraft.client.armorskin.gen.SapperHelmetArmorMeshes;
import com.renrito.exfilcraft.client.armorskin.gen.SapperLeggingsArmorMeshes;
import com.renrito.exfilcraft.client.armorskin.gen.TemplarArmorMeshes;
import com.renrito.exfilcraft.client.armorskin.gen.ThiefArmorMeshes;
import com.renrito.exfilcraft.client.armorskin.gen.WarhoundBootsArmorMeshes;
import com.renrito.exfilcraft.client.armorskin.gen.WarhoundChestplateArmorMeshes;
import com.renrito.exfilcraft.client.armorskin.gen.WarhoundHelmetArmorMeshes;
import com.renrito.exfilcraft.client.armorskin.gen.WarhoundLeggingsArmorMeshes;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;

/**
 * Registry of all cosmetic-skin model layers. The mesh classes are generated; this class only wires them in
 * (layer location, texture size, texture path).
 */
public final class ArmorSkinModels {

    private ArmorSkinModels() {
    }

    /**
     * The mesh supplier runs only when a layer definition is requested; width and height are the
     * texture size passed to LayerDefinition.create.
     */
    private record Piece(Supplier<MeshDefinition> mesh, int texWidth, int texHeight, Identifier texture) {
    }

    /** id -> (slot -> piece). */
    private static final Map<String, Map<EquipmentSlot, Piece>> SETS = new LinkedHashMap<>();

    /**
     * Every slot shares the sheet named after the id, so "templar" maps all four slots to
     * textures/entity/armor_skin/templar.png, while each slot's supplier calls the factory with
     * that slot.
     */
    private static void set(String id, Function<EquipmentSlot, MeshDefinition> mesh, int w, int h) {
        Identifier sheet = sheet(id);
        // SLOTS is read here, and statics initialise in textual order, so SLOTS must stay declared
        // above the static block or it would still be null at this point.
        for (EquipmentSlot slot : SLOTS) piece(id, slot, new Piece(() -> mesh.apply(slot), w, h, sheet));
    }

    private static void set(String id, EquipmentSlot slot, Function<EquipmentSlot, MeshDefinition> mesh, int w, int h) {
        // The sheet name appends an underscore and ArmorSkins.piecePath(slot) to the id, so each
        // warhound slot gets its own png, and sizes can differ by slot, as with the 128 by 128
        // chest next to the 64 by 64 pieces.
        piece(id, slot, new Piece(() -> mesh.apply(slot), w, h, sheet(id + "_" + ArmorSkins.piecePath(slot))));
    }

    private static void piece(String id, EquipmentSlot slot, Piece piece) {
        // The id's EnumMap is created on first use, so an id's slots iterate in EquipmentSlot
        // declaration order; a second entry for the same id and slot replaces the first.
        SETS.computeIfAbsent(id, k -> new EnumMap<>(EquipmentSlot.class)).put(slot, piece);
    }

    private static Identifier sheet(String name) {
        return Identifier.fromNamespaceAndPath("exfilcraft", "textures/entity/armor_skin/" + name + ".png");
    }

    /**
     * Must stay above the static block, which reads it through set.
     */
    private static final EquipmentSlot[] SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    static {
        // Whole sets: one mesh class and one texture sheet for all four slots

        set("templar", TemplarArmorMeshes::create, 128, 128);
        set("blackened_templar", TemplarArmorMeshes::create, 128, 128);
        set("artillerist", ArtilleristArmorMeshes::create, 128, 128);
        set("blackened_artillerist", ArtilleristArmorMeshes::create, 128, 128);
        set("peasant", PeasantArmorMeshes::create, 128, 128);
        set("battlemage", BattlemageArmorMeshes::create, 128, 128);
        set("crimson_battlemage", BattlemageArmorMeshes::create, 128, 128);
        set("blackened_battlemage", BattlemageArmorMeshes::create, 128, 128);
        set("juggernaut", JuggernautArmorMeshes::create, 128, 128);
        set("kintsugi", KintsugiArmorMeshes::create, 128, 128);
        set("sanguine", SanguineArmorMeshes::create, 128, 128);
        set("thief", ThiefArmorMeshes::create, 128, 128);
        set("primalist", PrimalistArmorMeshes::create, 128, 128);
        set("blackened_primalist", PrimalistNetheriteArmorMeshes::create, 128, 128); // the netherite set

        // Per-slot sets: each slot's piece has its own mesh class and texture sheet

        set("warhound", EquipmentSlot.HEAD, WarhoundHelmetArmorMeshes::create, 64, 64);
        set("warhound", EquipmentSlot.CHEST, WarhoundChestplateArmorMeshes::create, 128, 128);
        set("warhound", EquipmentSlot.LEGS, WarhoundLeggingsArmorMeshes::create, 64, 64);
        set("warhound", EquipmentSlot.FEET, WarhoundBootsArmorMeshes::create, 64, 64);
        set("sapper", EquipmentSlot.HEAD, SapperHelmetArmorMeshes::create, 64, 64);
        set("sapper", EquipmentSlot.CHEST, SapperChestplateArmorMeshes::create, 128, 128);
        set("sapper", EquipmentSlot.LEGS, SapperLeggingsArmorMeshes::create, 64, 64);
        set("sapper", EquipmentSlot.FEET, SapperBootsArmorMeshes::create, 64, 64);
        set("arditi", EquipmentSlot.HEAD, ArditiHelmetArmorMeshes::create, 64, 64);
        set("arditi", EquipmentSlot.CHEST, ArditiChestplateArmorMeshes::create, 128, 128);
        set("arditi", EquipmentSlot.LEGS, ArditiLeggingsArmorMeshes::create, 64, 64);
        set("arditi", EquipmentSlot.FEET, ArditiBootsArmorMeshes::create, 64, 64);
    }

    /** The model layer carrying {@code slot}'s piece of the set; also the bake lookup's key. */
    public static ModelLayerLocation layer(String skinId, EquipmentSlot slot) {
        // The id and the slot name are joined with an underscore; registerLayers and bake both
        // build their keys here, which keeps the two lookups matching.
        return new ModelLayerLocation(Identifier.fromNamespaceAndPath("exfilcraft",
                "armor_skin/" + skinId + "_" + slot.getName()), "main");
    }

    public static void registerLayers(BiConsumer<ModelLayerLocation, Supplier<LayerDefinition>> out) {
        // SETS is a LinkedHashMap, so ids reach the sink in the order the static block declared
        // them; the definition supplier defers building the mesh until the sink calls it.
        SETS.forEach((id, perSlot) -> perSlot.forEach((slot, piece) -> out.accept(layer(id, slot),
                () -> LayerDefinition.create(piece.mesh().get(), piece.texWidth(), piece.texHeight()))));
    }

    /** Bakes every registered set: id -> (slot -> ArmorSkinModel). */
    public static Map<String, Map<EquipmentSlot, ArmorSkinModel>> bake(EntityModelSet modelSet) {
        // Each call builds a fresh map and fresh models; nothing is cached between calls.
        Map<String, Map<EquipmentSlot, ArmorSkinModel>> baked = new HashMap<>();
        SETS.forEach((id, perSlot) -> {
            Map<EquipmentSlot, ArmorSkinModel> models = new EnumMap<>(EquipmentSlot.class);
            perSlot.forEach((slot, piece) ->
                    models.put(slot, new ArmorSkinModel(modelSet.bakeLayer(layer(id, slot)), piece.texture())));
            baked.put(id, models);
        });
        return baked;
    }
}
