/*
 * Carries one client-to-server auction action as a record and defines the stream codecs that write
 * and read it field by field. The top-level codec writes the action, target id, slot and count,
 * then up to MAX_TERMS price terms, then the two flags. Each price term nests an Extras block,
 * which in turn nests a list of up to 16 enchantments. No field is tagged, so encoder and decoder
 * must keep exactly the same order. The price slot and maxPriorWork are shifted by one on the wire
 * so that their -1 sentinel travels as 0.
 */
package com.renrito.exfilcraft.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * C→S: one auction action. {@code targetId} names the target, {@code slot}/{@code count}
 * an inventory slot and amount, {@code prices} the requested payments (up to
 * {@link #MAX_TERMS}); {@code offersEnabled} / {@code sellerApproval} are the listing flags.
 */
public record AuctionActionPayload(
        int action,
        String targetId,
        int slot,
        int count,
        List<PriceReq> prices,
        boolean offersEnabled,
        boolean sellerApproval
) implements CustomPacketPayload {

    /**
     * Identifier under the exfilcraft namespace that names this payload type on the custom-payload
     * channel.
     */
    public static final Type<AuctionActionPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("exfilcraft", "auction_action"));

    /**
     * Enchantment entry on the wire: id string, then level varint. The decoder relies on Java
     * evaluating constructor arguments left to right to read them back in that order.
     */
    private static final StreamCodec<ByteBuf, Extras.Ench> ENCH = StreamCodec.of(
            (buf, e) -> {
                ByteBufCodecs.STRING_UTF8.encode(buf, e.id());
                ByteBufCodecs.VAR_INT.encode(buf, e.level());
            },
            buf -> new Extras.Ench(ByteBufCodecs.STRING_UTF8.decode(buf), ByteBufCodecs.VAR_INT.decode(buf))
    );
    /**
     * ByteBufCodecs.list(16) caps the enchantment list at 16 entries.
     */
    private static final StreamCodec<ByteBuf, List<Extras.Ench>> ENCH_LIST = ENCH.apply(ByteBufCodecs.list(16));

    /**
     * Writes the ten Extras fields in a fixed order, and the decoder reads them into locals in
     * that same order before building the record. Adding or reordering a field means changing both
     * lambdas identically.
     */
    private static final StreamCodec<ByteBuf, Extras> EXTRAS = StreamCodec.of(
            (buf, e) -> {
                ENCH_LIST.encode(buf, e.enchantments());
                ByteBufCodecs.STRING_UTF8.encode(buf, e.traitStat());
                ByteBufCodecs.STRING_UTF8.encode(buf, e.traitCondition());
                ByteBufCodecs.VAR_INT.encode(buf, e.traitTier());
                ByteBufCodecs.VAR_INT.encode(buf, e.minDurabilityPct());
                // Sentinel maxPriorWork: -1 (no floor) ↔ wire 0, a real floor n ↔ n+1.
                ByteBufCodecs.VAR_INT.encode(buf, e.maxPriorWork() + 1);
                ByteBufCodecs.STRING_UTF8.encode(buf, e.banner());
                ByteBufCodecs.STRING_UTF8.encode(buf, e.schematicCategory());
                ByteBufCodecs.VAR_INT.encode(buf, e.schematicTier());
                ByteBufCodecs.VAR_INT.encode(buf, e.minUsesLeft());
            },
            buf -> {
                List<Extras.Ench> enchantments = ENCH_LIST.decode(buf);
                String traitStat = ByteBufCodecs.STRING_UTF8.decode(buf);
                String traitCondition = ByteBufCodecs.STRING_UTF8.decode(buf);
                int traitTier = ByteBufCodecs.VAR_INT.decode(buf);
                int minDurabilityPct = ByteBufCodecs.VAR_INT.decode(buf);
                // This is still the shifted wire value. The constructor call below subtracts one,
                // so wire 0 gives -1 (no floor) and wire 4 gives a floor of 3.
                int maxPriorWorkWire = ByteBufCodecs.VAR_INT.decode(buf);
                String banner = ByteBufCodecs.STRING_UTF8.decode(buf);
                String schematicCategory = ByteBufCodecs.STRING_UTF8.decode(buf);
                int schematicTier = ByteBufCodecs.VAR_INT.decode(buf);
                int minUsesLeft = ByteBufCodecs.VAR_INT.decode(buf);
                return new Extras(enchantments, traitStat, traitCondition, traitTier,
                        minDurabilityPct, maxPriorWorkWire - 1, banner, schematicCategory, schematicTier,
                        minUsesLeft);
            }
    );

    /**
     * Price term on the wire: shifted slot, item id, count, then its Extras block. The decoder
     * subtracts one from the first varint, so an item term with slot -1 travels as 0 and reads
     * back as -1, and slot 5 travels as 6.
     */
    private static final StreamCodec<ByteBuf, PriceReq> PRICE_REQ = StreamCodec.of(
            (buf, p) -> {
                ByteBufCodecs.VAR_INT.encode(buf, p.slot() + 1); // -1 (item) → 0, slot s → s+1
                ByteBufCodecs.STRING_UTF8.encode(buf, p.itemId());
                ByteBufCodecs.VAR_INT.encode(buf, p.count());
                EXTRAS.encode(buf, p.extras());
            },
            buf -> new PriceReq(
                    ByteBufCodecs.VAR_INT.decode(buf) - 1,
                    ByteBufCodecs.STRING_UTF8.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf),
                    EXTRAS.decode(buf))
    );

    /** At most two price terms per action. */
    public static final int MAX_TERMS = 2;

    /**
     * The list codec limits price terms to MAX_TERMS (2) entries.
     */
    private static final StreamCodec<ByteBuf, List<PriceReq>> PRICE_LIST = PRICE_REQ.apply(ByteBufCodecs.list(MAX_TERMS));

    /**
     * Wire order is action, targetId, slot, count, prices, offersEnabled, sellerApproval. Unlike
     * PriceReq.slot, this slot is written without the +1 shift, so the -1 default goes out as a
     * raw negative varint.
     */
    public static final StreamCodec<ByteBuf, AuctionActionPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        ByteBufCodecs.VAR_INT.encode(buf, p.action());
                        ByteBufCodecs.STRING_UTF8.encode(buf, p.targetId());
                        ByteBufCodecs.VAR_INT.encode(buf, p.slot());
                        ByteBufCodecs.VAR_INT.encode(buf, p.count());
                        PRICE_LIST.encode(buf, p.prices());
                        ByteBufCodecs.BOOL.encode(buf, p.offersEnabled());
                        ByteBufCodecs.BOOL.encode(buf, p.sellerApproval());
                    },
                    buf -> new AuctionActionPayload(
                            ByteBufCodecs.VAR_INT.decode(buf),
                            ByteBufCodecs.STRING_UTF8.decode(buf),
                            ByteBufCodecs.VAR_INT.decode(buf),
                            ByteBufCodecs.VAR_INT.decode(buf),
                            PRICE_LIST.decode(buf),
                            ByteBufCodecs.BOOL.decode(buf),
                            ByteBufCodecs.BOOL.decode(buf))
            );

    /**
     * Builds an action with no target: empty id, slot -1, count 0, no prices and both flags false.
     */
    public static AuctionActionPayload of(int action) {
        return new AuctionActionPayload(action, "", -1, 0, List.of(), false, false);
    }

    /**
     * Same defaults as of, but carries a target id.
     */
    public static AuctionActionPayload target(int action, String id) {
        return new AuctionActionPayload(action, id, -1, 0, List.of(), false, false);
    }

    /**
     * Carries a target, slot and count but no price terms and no listing flags.
     */
    public static AuctionActionPayload escrow(int action, String id, int slot, int count) {
        return new AuctionActionPayload(action, id, slot, count, List.of(), false, false);
    }

    @Override
    public Type<AuctionActionPayload> type() {
        return TYPE;
    }

    /** One price term: an ITEM (by id, slot -1) or a held STACK (by inventory slot),
     *  with a {@code count} and optional {@code extras}. */
    public record PriceReq(int slot, String itemId, int count, Extras extras) {
        /** An item term by id. */
        public static PriceReq item(String itemId, int count, Extras extras) {
            // A slot of -1 marks the term as an item named by id rather than a held stack.
            return new PriceReq(-1, itemId, count, extras);
        }
        /**
         * A stack term points at an inventory slot with an empty item id and no extra
         * requirements.
         */
        public static PriceReq copyOf(int slot, int count) { return new PriceReq(slot, "", count, Extras.NONE); }
        /**
         * A term is empty when its count is zero or negative, or when it is an item term (negative
         * slot) with no id. For example, slot -1 with id "" and count 3 is empty, while slot 2
         * with id "" and count 1 is not.
         */
        public boolean isEmpty() { return count <= 0 || (slot < 0 && itemId.isEmpty()); }
    }

    /** Stack attributes a price can require: enchantments (with levels), a trait stat
     *  ({@link #ANY_STAT} = any) with condition and tier, durability / prior-work /
     *  uses-left floors ({@code maxPriorWork} -1 = none), a banner, and a sealed
     *  schematic category and tier. {@link #NONE} = no requirements. */
    public record Extras(List<Ench> enchantments, String traitStat, String traitCondition, int traitTier,
                         int minDurabilityPct, int maxPriorWork, String banner, String schematicCategory, int schematicTier,
                         int minUsesLeft) {
        /**
         * Sentinel traitStat that anyStat matches; hasTrait is also true for it because the string
         * is non-empty.
         */
        public static final String ANY_STAT = "*";

        public record Ench(String id, int level) {}

        /**
         * maxPriorWork -1 keeps hasFloor false, and every other field is empty or zero, so
         * NONE.isEmpty() is true.
         */
        public static final Extras NONE = new Extras(List.of(), "", "", 0, 0, -1, "", "", 0, 0);

        public static Extras banner(String capeId) {
            // A null cape id becomes an empty string, so hasBanner stays false.
            return new Extras(List.of(), "", "", 0, 0, -1, capeId == null ? "" : capeId, "", 0, 0);
        }

        public static Extras sealedSchematic(String category, int tier) {
            // A null category becomes an empty string and a negative tier is clamped to 0, e.g.
            // tier -3 is stored as 0.
            return new Extras(List.of(), "", "", 0, 0, -1, "", category == null ? "" : category, Math.max(0, tier), 0);
        }

        /** Trait stat and condition with the tier set as both trait and schematic tier. */
        public static Extras schematicTemplate(String stat, String condition, int tier) {
            // Null stat or condition become empty strings, and the tier is clamped with Math.max,
            // so -2 stores 0 in both traitTier and schematicTier.
            return new Extras(List.of(), stat == null ? "" : stat, condition == null ? "" : condition, Math.max(0, tier), 0, -1, "", "", Math.max(0, tier), 0);
        }

        public boolean hasSealedSchematic() { return !schematicCategory.isEmpty(); }

        public boolean hasBanner() { return !banner.isEmpty(); }

        public boolean isEmpty() {
            // Checks enchantments, trait stat, floors, banner, schematic category and
            // schematicTier. traitCondition and traitTier are not consulted, so a condition with
            // no stat still counts as empty.
            return enchantments.isEmpty() && traitStat.isEmpty() && !hasFloor() && !hasBanner()
                    && !hasSealedSchematic() && schematicTier == 0;
        }

        public boolean hasTrait() { return !traitStat.isEmpty(); }

        /** A stat is named but no condition. */
        public boolean anyCondition() { return hasTrait() && traitCondition.isEmpty(); }

        public boolean anyStat() {
            // Exact string match on "*", so any other stat name, including an empty one, returns
            // false.
            return ANY_STAT.equals(traitStat);
        }

        /** Any durability, prior-work or uses-left floor is set. */
        public boolean hasFloor() { return minDurabilityPct > 0 || maxPriorWork >= 0 || minUsesLeft > 0; }
    }
}
