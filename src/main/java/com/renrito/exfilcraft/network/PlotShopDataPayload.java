/*
 * Carries everything a plot shop screen shows in one packet: plot size and its limit, the player's
 * levels, two timers in seconds, population figures, a sigil balance, and a list of offers. Each
 * Offer describes one entry: an action code, its text and level cost, flags for affordability,
 * confirmation and closing, the menu page it sits on, a free-form argument and an optional item
 * icon. The static factories on Offer fill the fields a given kind of entry doesn't use with fixed
 * defaults, so callers pass only what matters. Offers are encoded inline as a count-prefixed list
 * after the scalar fields.
 */
package com.renrito.exfilcraft.network;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/** Data for the plot shop screen. */
public record PlotShopDataPayload(
        int plotSize,
        int maxSize,
        int playerLevels,
        boolean raidDeploy,
        int rerollCooldownSeconds,
        int dailyResetSeconds,
        boolean factionOnly,
        int population,
        int populationCap,
        int sigilBalance,
        List<Offer> offers
) implements CustomPacketPayload {

    /**
     * Payload id exfilcraft:plot_shop_data; type() returns this one instance.
     */
    public static final Type<PlotShopDataPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("exfilcraft", "plot_shop_data"));

    /**
     * Fourteen components, matched one to one by the codec below. Adding a component means
     * updating the encoder, the decoder and every factory that calls the canonical constructor.
     */
    public record Offer(
            int action,
            String name,
            String description,
            int costLevels,
            boolean affordable,
            boolean enabled,
            boolean confirm,
            boolean closesScreen,
            String iconTexture,
            boolean disabled,
            String reason,
            /** Menu page the offer belongs to, e.g. "plot". */
            String category,
            String arg,
            net.minecraft.world.item.ItemStack stack
    ) {
        /**
         * Needs a RegistryFriendlyByteBuf because the ItemStack codec at the end resolves items
         * through registries; the scalar codecs work on any ByteBuf.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Offer> STREAM_CODEC = StreamCodec.of(
                (buf, o) -> {
                    // The encoder writes fields in declaration order and the decoder reads them in
                    // the same order. Reordering either side shifts every later field.
                    ByteBufCodecs.VAR_INT.encode(buf, o.action());
                    ByteBufCodecs.STRING_UTF8.encode(buf, o.name());
                    ByteBufCodecs.STRING_UTF8.encode(buf, o.description());
                    // VarInt cost: one byte below 128, and up to five bytes for larger or negative
                    // values.
                    ByteBufCodecs.VAR_INT.encode(buf, o.costLevels());
                    ByteBufCodecs.BOOL.encode(buf, o.affordable());
                    ByteBufCodecs.BOOL.encode(buf, o.enabled());
                    ByteBufCodecs.BOOL.encode(buf, o.confirm());
                    ByteBufCodecs.BOOL.encode(buf, o.closesScreen());
                    ByteBufCodecs.STRING_UTF8.encode(buf, o.iconTexture());
                    ByteBufCodecs.BOOL.encode(buf, o.disabled());
                    ByteBufCodecs.STRING_UTF8.encode(buf, o.reason());
                    ByteBufCodecs.STRING_UTF8.encode(buf, o.category());
                    ByteBufCodecs.STRING_UTF8.encode(buf, o.arg());
                    // The optional codec accepts ItemStack.EMPTY, so text-only and folder offers
                    // can be sent without an icon item.
                    net.minecraft.world.item.ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, o.stack());
                },
                buf -> new Offer(
                        ByteBufCodecs.VAR_INT.decode(buf),
                        ByteBufCodecs.STRING_UTF8.decode(buf),
                        ByteBufCodecs.STRING_UTF8.decode(buf),
                        ByteBufCodecs.VAR_INT.decode(buf),
                        ByteBufCodecs.BOOL.decode(buf),
                        ByteBufCodecs.BOOL.decode(buf),
                        ByteBufCodecs.BOOL.decode(buf),
                        ByteBufCodecs.BOOL.decode(buf),
                        ByteBufCodecs.STRING_UTF8.decode(buf),
                        ByteBufCodecs.BOOL.decode(buf),
                        ByteBufCodecs.STRING_UTF8.decode(buf),
                        ByteBufCodecs.STRING_UTF8.decode(buf),
                        ByteBufCodecs.STRING_UTF8.decode(buf),
                        net.minecraft.world.item.ItemStack.OPTIONAL_STREAM_CODEC.decode(buf)
                )
        );

        /** Copy of this offer, marked disabled with the given reason. */
        public Offer locked(String reason) {
            // Keeps every field, including enabled and affordable, and only forces disabled to
            // true and swaps in the reason. For example, an affordable, enabled offer locked("Max
            // size") still reports affordable and enabled but carries disabled=true and reason
            // "Max size".
            return new Offer(action, name, description, costLevels, affordable,
                    enabled, confirm, closesScreen, iconTexture, true, reason,
                    category, arg, stack);
        }

        /** Plot-category offer with an icon. */
        public static Offer plot(int action, String name, String description, int costLevels,
                                 boolean affordable, boolean enabled, boolean confirm,
                                 boolean closesScreen, String iconTexture, boolean disabled,
                                 String reason) {
            // Delegates with category "plot", so the result differs from plotIn only in that fixed
            // page name.
            return plotIn("plot", action, name, description, costLevels, affordable, enabled,
                    confirm, closesScreen, iconTexture, disabled, reason);
        }

        /** Same offer under an explicit {@code category}. */
        public static Offer plotIn(String category, int action, String name,
                                   String description, int costLevels, boolean affordable,
                                   boolean enabled, boolean confirm, boolean closesScreen,
                                   String iconTexture, boolean disabled, String reason) {
            // Plot-style offers carry no argument and no item: arg is "" and the stack is
            // ItemStack.EMPTY.
            return new Offer(action, name, description, costLevels, affordable,
                    enabled, confirm, closesScreen, iconTexture, disabled, reason,
                    category, "", net.minecraft.world.item.ItemStack.EMPTY);
        }

        /** Folder entry that opens another menu page. */
        public static Offer folder(int action, String name, String description,
                                   String category, String openCategory) {
            // A folder that is never disabled and has an empty reason.
            return folder(action, name, description, category, openCategory, false, "");
        }

        /**
         * Folder entry that may be shown disabled with a reason.
         */
        public static Offer folder(int action, String name, String description,
                                   String category, String openCategory, boolean disabled,
                                   String reason) {
            // Folders cost 0 and are always affordable and enabled, with no confirm and no screen
            // close. The target page name is stored in the arg field: folder(a, n, d, "plot",
            // "upgrades") gives category "plot" and arg "upgrades".
            return new Offer(action, name, description, 0, true, true, false,
                    false, "", disabled, reason, category, openCategory,
                    net.minecraft.world.item.ItemStack.EMPTY);
        }

        /** Item-icon offer. */
        public static Offer item(String category, int action, String name, String description,
                                 int costLevels, boolean affordable, boolean enabled,
                                 boolean disabled, String reason,
                                 net.minecraft.world.item.ItemStack stack) {
            // Delegates with an empty arg, so the only difference from itemPriced is that no
            // argument is carried.
            return itemPriced(category, action, name, description, costLevels, "",
                    affordable, enabled, disabled, reason, stack);
        }

        /**
         * Item offer whose extra string travels in arg alongside the stack.
         */
        public static Offer itemPriced(String category, int action, String name,
                                       String description, int costLevels, String arg,
                                       boolean affordable, boolean enabled, boolean disabled,
                                       String reason, net.minecraft.world.item.ItemStack stack) {
            // Item offers never confirm or close the screen and have no texture path; the stack
            // serves as the icon instead.
            return new Offer(action, name, description, costLevels, affordable, enabled,
                    false, false, "", disabled, reason, category, arg, stack);
        }
    }

    /**
     * Ten scalar fields, then the offer list, read back in exactly this order into the canonical
     * constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PlotShopDataPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                ByteBufCodecs.VAR_INT.encode(buf, p.plotSize());
                ByteBufCodecs.VAR_INT.encode(buf, p.maxSize());
                ByteBufCodecs.VAR_INT.encode(buf, p.playerLevels());
                ByteBufCodecs.BOOL.encode(buf, p.raidDeploy());
                ByteBufCodecs.VAR_INT.encode(buf, p.rerollCooldownSeconds());
                ByteBufCodecs.VAR_INT.encode(buf, p.dailyResetSeconds());
                ByteBufCodecs.BOOL.encode(buf, p.factionOnly());
                ByteBufCodecs.VAR_INT.encode(buf, p.population());
                ByteBufCodecs.VAR_INT.encode(buf, p.populationCap());
                ByteBufCodecs.VAR_INT.encode(buf, p.sigilBalance());
                // Written as a VarInt count followed by each Offer; an empty list takes one byte.
                Offer.STREAM_CODEC.apply(ByteBufCodecs.list()).encode(buf, p.offers());
            },
            buf -> new PlotShopDataPayload(
                    ByteBufCodecs.VAR_INT.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf),
                    ByteBufCodecs.BOOL.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf),
                    ByteBufCodecs.BOOL.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf),
                    Offer.STREAM_CODEC.apply(ByteBufCodecs.list()).decode(buf)
            )
    );

    /**
     * Returns the shared TYPE that pairs this payload with its codec.
     */
    @Override
    public Type<PlotShopDataPayload> type() {
        return TYPE;
    }
}
