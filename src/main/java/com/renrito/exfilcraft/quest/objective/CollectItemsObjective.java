package com.renrito.exfilcraft.quest.objective;

import com.renrito.exfilcraft.quest.QuestObjective;
import com.renrito.exfilcraft.raid.RaidVillagerQuests;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Collect item requirements. {@link #satisfied} means "could turn in now" from what the
 * player carries; {@link #consumeOnTurnIn} removes the items only when every requirement
 * is met. Progress can also be banked in batches (see {@link BankedObjective}).
 *
 * <p>Three matching modes per entry:
 * <ul>
 *   <li>Exact {@code item} with an optional {@code ominous} flag.</li>
 *   <li>{@code tag} — matches any item in the tag.</li>
 *   <li>{@code factionBanner} — matches a faction banner by its faction.</li>
 * </ul>
 */
public record CollectItemsObjective(List<Entry> items, Optional<String> description) implements BankedObjective {

    /**
     * No authored description, so describe() builds the text from the entries.
     */
    public CollectItemsObjective(List<Entry> items) {
        this(items, Optional.empty());
    }

    /**
     * An accept requirement — an {@code item} id, an item {@code tag}, or a faction banner.
     *
     * <p>{@code ominous} (item-only) means the item must be an ominous banner.
     *
     * <p>{@code factionBanner}: an exact faction id matches that faction only; literal
     * {@code "own"} matches the holder's own faction; literal {@code "foreign"} matches any
     * faction banner that is NOT the holder's own.
     */
    public record Entry(
            Optional<Item> item,
            int count,
            boolean ominous,
            Optional<String> label,
            Optional<String> factionBanner,
            Optional<TagKey<Item>> tag
    ) {
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i.group(
                BuiltInRegistries.ITEM.byNameCodec().optionalFieldOf("item").forGetter(Entry::item),
                Codec.INT.fieldOf("count").forGetter(Entry::count),
                Codec.BOOL.optionalFieldOf("ominous", false).forGetter(Entry::ominous),
                Codec.STRING.optionalFieldOf("label").forGetter(Entry::label),
                Codec.STRING.optionalFieldOf("factionBanner").forGetter(Entry::factionBanner),
                TagKey.codec(net.minecraft.core.registries.Registries.ITEM).optionalFieldOf("tag").forGetter(Entry::tag)
        ).apply(i, Entry::new));

        /**
         * Item-only form: no faction banner and no tag.
         */
        public Entry(Item item, int count, boolean ominous, Optional<String> label) {
            this(Optional.of(item), count, ominous, label, Optional.empty(), Optional.empty());
        }

        /**
         * Null for tag and faction-banner entries.
         */
        @Nullable public Item displayItem() { return item.orElse(null); }
    }

    public static final MapCodec<CollectItemsObjective> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Entry.CODEC.listOf().fieldOf("items").forGetter(CollectItemsObjective::items),
            Codec.STRING.optionalFieldOf("description").forGetter(CollectItemsObjective::description)
    ).apply(i, CollectItemsObjective::new));

    @Override
    public int required() { return 1; }  // single boolean task; per-entry counts are internal

    @Override
    public boolean satisfied(ServerPlayer player, int progress) {
        // "Still missing" = any requirement whose carried count is below target.
        for (Entry e : items) {
            // An empty items list is satisfied at once.
            if (countHeld(player, e) < e.count()) return false;
        }
        return true;
    }

    @Override
    // All-or-nothing: nothing is taken unless every requirement is met.
    public boolean consumeOnTurnIn(ServerPlayer player) {
        // Passing 0 is fine because satisfied ignores progress.
        if (!satisfied(player, 0)) return false;
        // Entries are removed in list order, each taking exactly its count from the first matching
        // carried stacks.
        for (Entry e : items) removeHeld(player, e, e.count());
        return true;
    }

    @Override
    public String describe() {
        if (description.isPresent()) return description.get();
        StringBuilder sb = new StringBuilder("Collect ");
        for (int i = 0; i < items.size(); i++) {
            Entry e = items.get(i);
            // For example, "Collect 3x Raid Bottle, 2x Ominous Bottle".
            sb.append(e.count()).append("x ").append(nameOf(e));
            if (i < items.size() - 1) sb.append(", ");
        }
        return sb.toString();
    }

    /** Live "Collect Raid Bottle 2/3, Ominous Bottle 1/2" — count progress from what the
     * player carries. Caps each entry's display at its target count so over-collecting
     * still reads "3/3", matching {@link #satisfied}'s gate. */
    @Override
    public String progressText(ServerPlayer player, int progress) {
        StringBuilder sb = new StringBuilder("Collect ");
        for (int i = 0; i < items.size(); i++) {
            Entry e = items.get(i);
            int have = Math.min(countHeld(player, e), e.count());
            sb.append(nameOf(e)).append(" ").append(have).append("/").append(e.count());
            if (i < items.size() - 1) sb.append(", ");
        }
        return sb.toString();
    }

    @Override
    // One bar per requirement, counting what the player carries, capped at its target.
    public java.util.List<Bar> progressBars(ServerPlayer player, int progress) {
        java.util.List<Bar> out = new java.util.ArrayList<>();
        for (Entry e : items) {
            int have = Math.min(countHeld(player, e), e.count());
            out.add(new Bar("Collect " + nameOf(e), have, e.count(),
                    RaidVillagerQuests.plural(nameOf(e), e.count()) + " collected"));
        }
        return out;
    }

    @Override
    public MapCodec<? extends QuestObjective> codec() { return MAP_CODEC; }

    private static String nameOf(Entry e) {
        // Label first, then the item's display name, then "Item" for a tag entry, otherwise
        // "Faction Banner".
        return e.label().orElseGet(() -> e.item().map(it -> it.getName(new ItemStack(it)).getString())
                .orElse(e.tag().isPresent() ? "Item" : "Faction Banner"));
    }

    /**
     * Banked contributions are recorded per REQUIREMENT with a stable key (faction banner
     * mode, tag id, or item id plus optional ominous flag) so two requirements with the same
     * name don't collide. The {@code #} prefix distinguishes banner and tag keys from item keys.
     */
    private static String keyOf(Entry e) {
        // Same precedence as matches(): faction banner first, then tag, then item.
        if (e.factionBanner().isPresent()) return "#factionBanner/" + e.factionBanner().get();
        if (e.tag().isPresent()) return "#tag/" + e.tag().get().location();
        // An entry with no item, tag or faction banner gets the key "#none".
        String id = e.item().map(it -> BuiltInRegistries.ITEM.getKey(it).toString()).orElse("#none");
        // An ominous entry for minecraft:white_banner keys as "minecraft:white_banner#ominous",
        // kept apart from a plain white-banner entry.
        return e.ominous() ? id + "#ominous" : id;
    }

    @Override
    public int bankHeld(ServerPlayer player, Map<String, Integer> banked) {
        int total = 0;
        for (Entry e : items) {
            String id = keyOf(e);
            // With count 5 and 3 already banked, remaining is 2, so at most 2 are taken even if 10
            // are held. A tally at or above count is skipped.
            int remaining = e.count() - banked.getOrDefault(id, 0);
            if (remaining <= 0) continue;
            int take = Math.min(remaining, countHeld(player, e));
            if (take > 0) {
                removeHeld(player, e, take);
                // Adds to any existing tally, or creates the key at take when it is absent.
                banked.merge(id, take, Integer::sum);
                total += take;
            }
        }
        return total;
    }

    @Override
    public boolean fullyBanked(Map<String, Integer> banked) {
        for (Entry e : items) {
            // Missing keys count as zero. An empty items list is fully banked.
            if (banked.getOrDefault(keyOf(e), 0) < e.count()) return false;
        }
        return true;
    }

    @Override
    public boolean completableNow(ServerPlayer player, Map<String, Integer> banked) {
        for (Entry e : items) {
            // Banked 2 plus holding 1 against a count of 3 passes; nothing is consumed here.
            if (banked.getOrDefault(keyOf(e), 0) + countHeld(player, e) < e.count()) return false;
        }
        return true;
    }

    // A requirement still short of its target with matching items on person can be banked.
    @Override
    public boolean canBank(ServerPlayer player, Map<String, Integer> banked) {
        for (Entry e : items) {
            if (banked.getOrDefault(keyOf(e), 0) >= e.count()) continue;
            if (countHeld(player, e) > 0) return true;
        }
        return false;
    }

    // Banked plus what's still on person, capped at the target.
    @Override
    public java.util.List<Bar> progressBarsBanked(ServerPlayer player, Map<String, Integer> banked) {
        java.util.List<Bar> out = new java.util.ArrayList<>();
        for (Entry e : items) {
            // For example, 2 banked plus 5 held against a count of 4 shows 4/4.
            int have = Math.min(e.count(), banked.getOrDefault(keyOf(e), 0) + countHeld(player, e));
            out.add(new Bar("Collect " + nameOf(e), have, e.count(),
                    RaidVillagerQuests.plural(nameOf(e), e.count()) + " collected"));
        }
        return out;
    }

    @Override
    public String remainingText(Map<String, Integer> banked) {
        StringBuilder sb = new StringBuilder();
        for (Entry e : items) {
            // With count 4 and 1 banked, this adds "3 Raid Bottle". Fully banked entries are left
            // out, and the result is empty once everything is banked.
            int left = e.count() - banked.getOrDefault(keyOf(e), 0);
            if (left <= 0) continue;
            if (sb.length() > 0) sb.append(", ");
            sb.append(left).append(" ").append(nameOf(e));
        }
        return sb.toString();
    }

    private static int countHeld(ServerPlayer player, Entry e) {
        int n = 0;
        var ra = player.level().registryAccess();
        // Only stacks returned by QuestItems.carried are counted.
        for (ItemStack s : QuestItems.carried(player)) {
            if (matches(e, s, ra, player)) n += s.getCount();
        }
        return n;
    }

    private static void removeHeld(ServerPlayer player, Entry e, int count) {
        int left = count;
        var ra = player.level().registryAccess();
        for (ItemStack s : QuestItems.carried(player)) {
            // Stops as soon as the count is met, so later matching stacks are left untouched.
            if (left <= 0) break;
            if (matches(e, s, ra, player)) {
                int take = Math.min(left, s.getCount());
                // Removal happens by shrinking the stacks carried() returned, so those have to be
                // the inventory's own stacks for it to take effect.
                s.shrink(take);
                left -= take;
            }
        }
    }

    private static boolean matches(Entry e, ItemStack s, net.minecraft.core.RegistryAccess ra,
            ServerPlayer holder) {
        // Faction-banner mode: matched by the banner's faction.
        if (e.factionBanner().isPresent()) {
            // When set, faction-banner mode decides alone; item, tag and ominous are not
            // consulted.
            return matchesFactionBanner(e.factionBanner().get(), s, holder);
        }
        if (e.tag().isPresent()) {
            return s.is(e.tag().get());
        }
        if (e.item().isEmpty() || !s.is(e.item().get())) return false;
        // The ominous flag applies only to item entries.
        if (!e.ominous()) return true;
        // Ominous: the banner's patterns must be those of an ominous banner.
        return com.renrito.exfilcraft.events.PillagerBannerHandler.isOminousBanner(
                s.get(net.minecraft.core.component.DataComponents.BANNER_PATTERNS), ra);
    }

    /** A faction banner matched by its faction. {@code mode} is an exact faction id,
     * {@code "own"} (the holder's own faction) or {@code "foreign"} (any faction banner that
     * is NOT the holder's own). A holder with no faction matches no "own" but every
     * "foreign". */
    private static boolean matchesFactionBanner(String mode, ItemStack s, ServerPlayer holder) {
        var fid = com.renrito.exfilcraft.faction.FactionBanners.factionOfItem(s);
        // An item with no faction matches no mode.
        if (fid == null) return false;
        String mine = com.renrito.exfilcraft.registry.ModAttachments.get(holder).faction;
        return switch (mode) {
            case "own" -> mine != null && fid.id().equals(mine);
            // A null or empty holder faction makes every faction banner foreign.
            case "foreign" -> mine == null || mine.isEmpty() || !fid.id().equals(mine);
            // Any other mode is compared as an exact faction id, so "own" and "foreign" can never
            // name a faction.
            default -> fid.id().equals(mode);
        };
    }
}
