package com.renrito.exfilcraft.quest;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

/**
 * The extended shape of a {@link NpcSpawnDef} — mount, rider, drops and
 * equipment. Every field optional; absent by default.
 *
 * <p>Gathered into a record because {@code NpcSpawnDef}'s base codec already
 * uses all 16 fields {@code RecordCodecBuilder} allows. Codec composition joins
 * the flat entry and this with no wrapper key, so the authored JSON reads the
 * same either way.
 */
public record NpcExtras(
    Optional<AttachedMob> riding,
    Optional<AttachedMob> rider,
    List<DropSpec> drops,
    NpcEquipment equipment
) {
    /** The whole extension, absent. */
    public static final NpcExtras NONE =
        new NpcExtras(Optional.empty(), Optional.empty(), List.of(), NpcEquipment.NONE);

    /**
     * Every field falls back to an empty default, so an entry without these keys decodes equal to
     * NONE. drops accepts a string, an object or a list.
     */
    public static final MapCodec<NpcExtras> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
        AttachedMob.CODEC.optionalFieldOf("riding").forGetter(NpcExtras::riding),
        AttachedMob.CODEC.optionalFieldOf("rider") .forGetter(NpcExtras::rider),
        DropSpec.LIST     .optionalFieldOf("drops", List.of()).forGetter(NpcExtras::drops),
        NpcEquipment.CODEC.codec().optionalFieldOf("equipment", NpcEquipment.NONE)
            .forGetter(NpcExtras::equipment)
    ).apply(i, NpcExtras::new));

    /** The extension as a standalone codec. */
    public static final Codec<NpcExtras> DIRECT = CODEC.codec();
}
