/*
 * Describes what a quest NPC wears in each of five slots and puts it on a mob. The JSON decodes
 * through CODEC, with one optional Piece per slot. apply then walks head, chest, legs, feet and
 * offhand in turn, and put fills each slot that is present. Each piece's id goes through resolve
 * to become an item stack. An id that resolves to nothing logs a warning and leaves that slot as
 * it was. The main hand is not handled here.
 */
package com.renrito.exfilcraft.quest;

import com.renrito.exfilcraft.ExfilCraft;
import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.item.ItemStack;

/**
 * What a quest NPC wears, slot by slot.
 *
 * <p>Each piece is an item id, or an object with the item and its drop chance.
 *
 * <p>Mobs only.
 */
public record NpcEquipment(
    Optional<Piece> head,
    Optional<Piece> chest,
    Optional<Piece> legs,
    Optional<Piece> feet,
    Optional<Piece> offhand
) {
    /**
     * Pseudo item id that resolves to the vanilla ominous banner, which has no
     * item id of its own.
     */
    public static final String OMINOUS_BANNER = "exfilcraft:ominous_banner";

    /**
     * One slot's item id and the drop chance later passed to setDropChance for that slot.
     */
    public record Piece(String item, float drop) {
        /** Vanilla's default equipment drop chance. */
        public static final float DEFAULT_DROP = 0.085f;

        private static final Codec<Piece> OBJECT = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("item")                     .forGetter(Piece::item),
            Codec.FLOAT .optionalFieldOf("drop", DEFAULT_DROP).forGetter(Piece::drop)
        ).apply(i, Piece::new));

        /**
         * Decoding accepts a bare id with the default drop chance. Encoding writes the bare id
         * only when drop equals DEFAULT_DROP exactly (float ==), so {"item":"x","drop":0.085} is
         * written back as "x" and any other chance keeps the object form.
         */
        public static final Codec<Piece> CODEC = Codec.either(Codec.STRING, OBJECT)
            .xmap(e -> e.map(s -> new Piece(s, DEFAULT_DROP), p -> p),
                  p -> p.drop() == DEFAULT_DROP
                      ? Either.left(p.item()) : Either.right(p));
    }

    /**
     * A MapCodec, so the slot keys are fields of one object; NpcExtras turns it into a full codec
     * under "equipment".
     */
    public static final MapCodec<NpcEquipment> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
        Piece.CODEC.optionalFieldOf("head")   .forGetter(NpcEquipment::head),
        Piece.CODEC.optionalFieldOf("chest")  .forGetter(NpcEquipment::chest),
        Piece.CODEC.optionalFieldOf("legs")   .forGetter(NpcEquipment::legs),
        Piece.CODEC.optionalFieldOf("feet")   .forGetter(NpcEquipment::feet),
        Piece.CODEC.optionalFieldOf("offhand").forGetter(NpcEquipment::offhand)
    ).apply(i, NpcEquipment::new));

    /**
     * Used by NpcExtras when "equipment" is absent.
     */
    public static final NpcEquipment NONE =
        new NpcEquipment(Optional.empty(), Optional.empty(), Optional.empty(),
                         Optional.empty(), Optional.empty());

    public boolean isEmpty() {
        return head.isEmpty() && chest.isEmpty() && legs.isEmpty()
            && feet.isEmpty() && offhand.isEmpty();
    }

    /** Equips {@code mob} from whatever {@code level}'s registries know. */
    public void apply(Mob mob, ServerLevel level, String npcId) {
        put(mob, level, npcId, EquipmentSlot.HEAD,     head);
        put(mob, level, npcId, EquipmentSlot.CHEST,    chest);
        put(mob, level, npcId, EquipmentSlot.LEGS,     legs);
        put(mob, level, npcId, EquipmentSlot.FEET,     feet);
        put(mob, level, npcId, EquipmentSlot.OFFHAND,  offhand);
    }

    private static void put(Mob mob, ServerLevel level, String npcId,
                            EquipmentSlot slot, Optional<Piece> piece) {
        // An absent slot leaves whatever the mob already wears in it.
        if (piece.isEmpty()) return;
        Piece p = piece.get();
        ItemStack stack = resolve(p.item(), level);
        // resolve gives an empty stack for ids it cannot find, and the slot is then skipped with
        // no drop chance set.
        if (stack.isEmpty()) {
            // A null npcId marks equipment for a rider or mount rather than a named entry.
            ExfilCraft.LOGGER.warn(
                "Quest NPC {}: equipment slot {} names '{}', which is not an item",
                npcId == null ? "(attached mob)" : npcId, slot.getName(), p.item());
            return;
        }
        mob.setItemSlot(slot, stack);
        mob.setDropChance(slot, p.drop());
    }

    private static ItemStack resolve(String id, ServerLevel level) {
        // Checked before the registry lookup, since this pseudo-id is not a registered item; the
        // banner is built from the level's banner pattern registry.
        if (OMINOUS_BANNER.equals(id))
            return Raid.getOminousBannerInstance(
                level.registryAccess().lookupOrThrow(Registries.BANNER_PATTERN));
        return BuiltInRegistries.ITEM.getOptional(Identifier.tryParse(id))
            .map(ItemStack::new).orElse(ItemStack.EMPTY);
    }
}
