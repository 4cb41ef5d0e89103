package com.renrito.exfilcraft.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.entity.EquipmentSlot;

/**
 * The cosmetic skin equipped in each worn-armor slot, as cosmetic-skin ids. An empty id means no
 * override. Codec-backed for saving and network sync.
 */
public final class ArmorCosmeticsData {

    public String head;
    public String chest;
    public String legs;
    public String feet;

    public ArmorCosmeticsData() {
        this("", "", "", "");
    }

    /**
     * Nulls become "", so the fields are never null; get() and isEmpty() rely on that.
     */
    public ArmorCosmeticsData(String head, String chest, String legs, String feet) {
        this.head = or(head);
        this.chest = or(chest);
        this.legs = or(legs);
        this.feet = or(feet);
    }

    private static String or(String s) {
        return s == null ? "" : s;
    }

    /** The equipped skin id for {@code slot}, or {@code null} for any non-worn slot or a blank value. */
    public String get(EquipmentSlot slot) {
        String id = switch (slot) {
            case HEAD -> head;
            case CHEST -> chest;
            case LEGS -> legs;
            case FEET -> feet;
            // Hands and other non-worn slots read as "", so get() returns null for them.
            default -> "";
        };
        // Stored as "" but handed to callers as null.
        return id.isEmpty() ? null : id;
    }

    /** Sets the id for {@code slot}; a {@code null} or empty id clears the override. No-op for other slots. */
    public void set(EquipmentSlot slot, String skinId) {
        String id = or(skinId);
        switch (slot) {
            case HEAD -> head = id;
            case CHEST -> chest = id;
            case LEGS -> legs = id;
            case FEET -> feet = id;
            // Other slots are silently ignored.
            default -> {}
        }
    }

    public boolean isEmpty() {
        return head.isEmpty() && chest.isEmpty() && legs.isEmpty() && feet.isEmpty();
    }

    /**
     * Absent fields decode as "", so a save holding only "head" yields the other three slots
     * empty.
     */
    public static final MapCodec<ArmorCosmeticsData> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.STRING.optionalFieldOf("head", "").forGetter(d -> d.head),
            Codec.STRING.optionalFieldOf("chest", "").forGetter(d -> d.chest),
            Codec.STRING.optionalFieldOf("legs", "").forGetter(d -> d.legs),
            Codec.STRING.optionalFieldOf("feet", "").forGetter(d -> d.feet)
    ).apply(i, ArmorCosmeticsData::new));

    /**
     * All four strings are always written, even empty ones, in constructor argument order: head,
     * chest, legs, feet.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ArmorCosmeticsData> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, d -> d.head,
                    ByteBufCodecs.STRING_UTF8, d -> d.chest,
                    ByteBufCodecs.STRING_UTF8, d -> d.legs,
                    ByteBufCodecs.STRING_UTF8, d -> d.feet,
                    ArmorCosmeticsData::new);
}
