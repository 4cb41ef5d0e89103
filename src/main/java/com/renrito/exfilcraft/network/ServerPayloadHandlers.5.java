package com.renrito.exfilcraft.network;
import com.renrito.exfilcraft.armorskin.ArmorSkins;
import com.renrito.exfilcraft.auction.AuctionManager;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.item.Contract;
import com.renrito.exfilcraft.item.CosmeticBanners;
import com.renrito.exfilcraft.item.CosmeticCapes;
import com.renrito.exfilcraft.rebirth.Rebirth;
import com.renrito.exfilcraft.rebirth.RebirthScoring;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModItems;
import com.renrito.exfilcraft.util.Emeralds;
import com.renrito.exfilcraft.wanted.WantedData;
import com.renrito.exfilcraft.wanted.WantedHead;
import com.renrito.exfilcraft.wanted.WantedManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ServerPayloadHandlers {
    private record PricedRow(PlotShopDataPayload.Offer offer, long price) {}

    private static void addAuctionOffer(List<PlotShopDataPayload.Offer> offers, ServerPlayer player) {
        if (!AuctionManager.enabled()) return;
        // Membership drives both the enable flag and the reason, so non-members see "Join a
        // faction first".
        boolean member = AuctionManager.isMember(player);
        int hours = ExfilCraftConfig.AUCTION_LISTING_HOURS.get();
        // Singular "hour" only when the configured length is exactly 1.
        String desc = "Buy and sell with other players. Put your own gear up for a price, for offers, "
                + "or both. Listings run for " + hours + " hour" + (hours == 1 ? "" : "s") + ", a buyer's "
                + "payment waits for you to accept it, and anything that comes back to you waits in your "
                + "Claims tab.";
        offers.add(new PlotShopDataPayload.Offer(68,
                "Auction House", desc, 0, true, member, false, false, "", !member,
                member ? "" : "Join a faction first", "auction", "",
                new ItemStack(Items.EMERALD)));
    }

    private static void addContractOffers(List<PlotShopDataPayload.Offer> offers, ServerPlayer player) {
        int emeralds = countEmeralds(player);
        for (Contract c : Contract.values()) {
            int cost = c.emeraldCost();
            // The emerald count is read once and every contract is judged against it. The reason
            // text is empty when the player can afford it.
            boolean affordable = emeralds >= cost;
            String gain = c.isFaction()
                    ? "+" + c.bonusPercent() + "% faction points from raid actions"
                    : "Mobs drop +" + c.bonusPercent() + "% experience";
            String desc = "Mobs deal +" + c.bonusPercent() + "% damage to you. " + gain
                    + ". Signed when you deploy and worn as a status effect until you extract or die.";
            String reason = affordable ? "" : "Need " + Emeralds.count(cost);
            offers.add(new PlotShopDataPayload.Offer(46,
                    c.displayName(), desc, 0, affordable, affordable, false, false, "", false,
                    reason, "contracts", c.name(), new ItemStack(ModItems.contractItem(c))));
        }
    }

    private static void addWantedOffers(List<PlotShopDataPayload.Offer> offers, ServerPlayer player) {
        if (!WantedManager.enabled()) return;
        MinecraftServer server = player.level().getServer();
        // With no server there is nothing to look targets up in, so the section adds no rows at
        // all.
        if (server == null) return;

        int emeralds = countEmeralds(player);
        // Size before this section, so the placeholder depends only on rows added here and not on
        // earlier rows in the list.
        int before = offers.size();

        // Turn in a wanted head the player is carrying. The trader pays for the head itself,
        // whether or not this player ever held a contract on it.
        LinkedHashMap<java.util.UUID, WantedHead.Info> held = new LinkedHashMap<>();
        // Every inventory slot is scanned. putIfAbsent keeps the first head found per target, so
        // several heads of one player give a single turn-in row.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            WantedHead.Info info = WantedHead.infoOf(player.getInventory().getItem(i));
            if (info != null) held.putIfAbsent(info.target(), info);
        }
        for (WantedHead.Info info : held.values()) {
            // A zero reward still lists the head, but with that flag off.
            int reward = WantedManager.reward(info.capturedLevel());
            offers.add(new PlotShopDataPayload.Offer(74,
                    "Turn In: " + info.targetName(),
                    "Their head, taken at Wanted level " + info.capturedLevel() + ". The trader pays "
                            + Emeralds.count(reward) + " for it, whether or not you ever held a contract on them.",
                    0, true, reward > 0, false, false, "", false, "", "wanted",
                    info.target().toString(), WantedHead.icon(info.target(), info.targetName())));
        }

        int cost = WantedManager.contractCost();
        // The contract price is the same for every target, so affordability is worked out once.
        boolean afford = emeralds >= cost;
        for (WantedData.Marked target : WantedManager.purchasableTargets(player)) {
            int reward = WantedManager.reward(target.level());
            String where = WantedManager.raidLocationOf(server, target.player());
            // Tells the buyer how the target will be shown on the raid map at this Wanted level.
            String tracking;
            // Exact tracking is checked first so it takes precedence over the radius ring, which
            // covers any level from 3 up.
            if (WantedManager.tracksExactly(target.level())) {
                tracking = " No circle left at this level: your raid map shows their face at the exact spot"
                        + " they were last seen, moved on every " + WantedManager.trackRefreshSeconds6()
                        + " seconds.";
            } else if (target.level() >= 3) {
                tracking = " Your raid map will ring the area their head was last seen in, within "
                        + WantedManager.trackRadius(target.level()) + " blocks.";
            } else {
                tracking = " Too cold to track: a circle on your raid map starts at Wanted level 3.";
            }
            // An empty location string means the target cannot be found right now.
            String status = where.isEmpty()
                    ? " They cannot be located right now."
                    : " Out in the " + where + " right now.";
            offers.add(new PlotShopDataPayload.Offer(73,
                    target.name() + " (Wanted " + target.level() + ")",
                    "Buy the lead on this raider. Their head pays " + Emeralds.count(reward)
                            + " when somebody turns it in." + status + tracking
                            + " The price is the same at every level, several people can hold one at once,"
                            + " and it is never refunded.",
                    0, afford, afford, false, false, "", false,
                    afford ? "" : "Need " + Emeralds.count(cost), "wanted", target.player().toString(),
                    new ItemStack(ModItems.WANTED_CONTRACT.get())));
        }

        // With no rows added, show a placeholder that explains the folder instead of leaving it empty.
        if (offers.size() == before) {
            // Only reached when there are neither heads to turn in nor targets to buy.
            offers.add(new PlotShopDataPayload.Offer(73, "No Wanted Players",
                    "Nobody is wanted right now, so there are no contracts to buy. A player who kills another"
                            + " player out in a raid is marked here until their Wanted status is settled or"
                            + " wears off. You will never see a contract on yourself or on a friend.",
                    0, false, false, false, false, "", true, "Nobody is wanted", "wanted", "",
                    new ItemStack(ModItems.WANTED_CONTRACT.get())));
        }
    }

    private static void setShownSkin(ServerPlayer player, EquipmentSlot slot, String skinId) {
        com.renrito.exfilcraft.data.ArmorCosmeticsData c =
                com.renrito.exfilcraft.registry.ModAttachments.getArmorCosmetics(player);
        // The modified cosmetics are stored back with setData so the change is kept on the player.
        c.set(slot, skinId);
        player.setData(com.renrito.exfilcraft.registry.ModAttachments.ARMOR_COSMETICS.get(), c);
    }

    private static void addCapeOffers(List<PlotShopDataPayload.Offer> offers, ServerPlayer player) {
        // The balance is a long and is compared against int costs without narrowing.
        long held = com.renrito.exfilcraft.registry.ModAttachments.get(player).getSigilBalance();
        for (CosmeticCapes.Cape cape : CosmeticCapes.sold()) {
            // Capes the player may not have are left out entirely, not shown locked.
            if (!CosmeticCapes.availableTo(cape, player)) continue;
            int cost = cape.sigilCost();
            boolean affordable = held >= cost;
            offers.add(new PlotShopDataPayload.Offer(75,
                    cape.itemName(),
                    "A cape worn in your cape slot, over any armour. It changes nothing but the look.",
                    cost, affordable, affordable, false, false, "", false,
                    affordable ? "" : "Need " + cost + " Rebirth Sigils",
                    "rebirth/capes", cape.id(), new ItemStack(CosmeticCapes.itemFor(cape))));
        }
    }

    private static void addBannerOffers(List<PlotShopDataPayload.Offer> offers, ServerPlayer player) {
        long held = com.renrito.exfilcraft.registry.ModAttachments.get(player).getSigilBalance();
        for (CosmeticCapes.Cape cape : CosmeticBanners.sold()) {
            if (!CosmeticCapes.availableTo(cape, player)) continue;
            int cost = CosmeticBanners.costFor(cape);
            boolean affordable = held >= cost;
            ItemStack icon = CosmeticBanners.create(cape, player.level().registryAccess());
            // A banner that cannot be built is skipped. Its cost has already been read, but no row
            // is added.
            if (icon == null) continue;
            offers.add(new PlotShopDataPayload.Offer(76,
                    CosmeticBanners.itemName(cape),
                    "A banner carrying the " + cape.displayName() + " design. Hang it anywhere.",
                    cost, affordable, affordable, false, false, "", false,
                    affordable ? "" : "Need " + cost + " Rebirth Sigil" + (cost == 1 ? "" : "s"),
                    "rebirth/banners", cape.id(), icon));
        }
    }

    private static void addArmorSkinOffers(List<PlotShopDataPayload.Offer> offers, ServerPlayer player) {
        var d = com.renrito.exfilcraft.registry.ModAttachments.get(player);
        long held = d.getSigilBalance();
        Set<String> unlocked = d.unlockedArmorSkins;
        com.renrito.exfilcraft.data.ArmorCosmeticsData cosmetics =
                com.renrito.exfilcraft.registry.ModAttachments.getArmorCosmetics(player);

        // Folder entry for the armor skin sets.
        offers.add(new PlotShopDataPayload.Offer(63,
                "Armors", "Cosmetic armor skins earned with Rebirth Sigils. Open to browse the sets.",
                0, true, true, false, false, "", false, "", "rebirth", "rebirth/armors",
                new ItemStack(net.minecraft.world.item.Items.IRON_CHESTPLATE)));
        // Folder entry for the mini companions.
        com.renrito.exfilcraft.entity.mini.MiniCatalog.Shop preview =
                com.renrito.exfilcraft.entity.mini.MiniCatalog.shopRow("mini_creeper");
        // If the mini_creeper row is missing from the catalogue, the folder uses the ender dragon
        // mini as its icon.
        offers.add(new PlotShopDataPayload.Offer(63,
                "Minis", "Tiny, harmless companion pets bought with Rebirth Sigils. Open to browse them.",
                0, true, true, false, false, "", false, "", "rebirth", "rebirth/minis",
                preview != null
                        ? preview.stack().get()
                        : new ItemStack(ModItems.MINI_ENDER_DRAGON.get())));
        // Folder entry for the cosmetic capes bought with Rebirth Sigils.
        offers.add(new PlotShopDataPayload.Offer(63,
                "Capes", "Capes bought with Rebirth Sigils and worn in your cape slot. Open to browse them.",
                0, true, true, false, false, "", false, "", "rebirth", "rebirth/capes",
                new ItemStack(CosmeticCapes.itemFor(CosmeticCapes.DRAGON_RAIN))));
        ItemStack bannerFolderIcon = CosmeticBanners.create(CosmeticCapes.DRAGON_RAIN, player.level().registryAccess());
        offers.add(new PlotShopDataPayload.Offer(63,
                "Banners", "Banners bought with Rebirth Sigils, carrying the same designs as the capes. Open to browse them.",
                0, true, true, false, false, "", false, "", "rebirth", "rebirth/banners",
                bannerFolderIcon == null ? ItemStack.EMPTY : bannerFolderIcon));
        // Folder row for each armour set.
        for (ArmorSkins.Skin skin : ArmorSkins.all()) {
            offers.add(new PlotShopDataPayload.Offer(62,
                    skin.displayName() + " Set",
                    "Cosmetic " + skin.displayName() + " armor. Open to see the four pieces and preview "
                            + "the look. Each piece costs the same in Rebirth Sigils as its material would "
                            + "(boots cheapest, chestplate dearest), and is yours to show or hide free "
                            + "after that.",
                    0, true, true, false, false, "", false, "", "rebirth/armors",
                    skin.id(), ArmorSkins.icon(skin, EquipmentSlot.CHEST)));
            // One row per piece: buy once, then toggle with the button.
            for (EquipmentSlot slot : ArmorSkins.PIECES) {
                String piece = ArmorSkins.pieceName(slot);
                int cost = ArmorSkins.sigilCost(slot);
                // Once a piece is unlocked it is always affordable and shows cost 0. It then
                // becomes a toggle row (67) instead of a purchase row (61).
                boolean unlockedPiece = unlocked.contains(ArmorSkins.unlockKey(skin, slot));
                // "Showing" means this skin is the one currently set for that slot.
                boolean showing = skin.id().equals(cosmetics.get(slot));
                boolean affordable = unlockedPiece || held >= cost;
                String desc = "A cosmetic " + skin.displayName() + " look worn over whatever " + piece.toLowerCase(java.util.Locale.ROOT)
                        + " you have on, of any material. It changes nothing but the look, and it stays "
                        + "with you through death, breakage and every change of gear."
                        + (unlockedPiece
                        ? (showing ? " Showing now. Hide it any time, free." : " Unlocked. Show it any time, free.")
                        : "");
                offers.add(new PlotShopDataPayload.Offer(
                        unlockedPiece ? 67
                                : 61,
                        skin.displayName() + " " + piece + (showing ? " (showing)" : ""),
                        desc, unlockedPiece ? 0 : cost, affordable, affordable, false, false,
                        "", false, affordable ? "" : "Need " + cost + " Rebirth Sigils",
                        "rebirth/armors/" + skin.id(), skin.id() + ":" + slot.getName(),
                        ArmorSkins.icon(skin, slot)));
            }
        }
    }

    private static void addMiniOffers(List<PlotShopDataPayload.Offer> offers, ServerPlayer player) {
        var d = com.renrito.exfilcraft.registry.ModAttachments.get(player);
        long held = d.getSigilBalance();
        for (com.renrito.exfilcraft.entity.mini.MiniCatalog.Group group :
                com.renrito.exfilcraft.entity.mini.MiniCatalog.populatedGroups()) {
            // Folder row for the group, shown before the minis inside it.
            ItemStack icon = ItemStack.EMPTY;
            // The group icon is the first mini found in that group. count feeds the pluralised
            // description, e.g. 1 gives "1 companion pet" and 3 gives "3 companion pets".
            int count = 0;
            for (com.renrito.exfilcraft.entity.mini.MiniCatalog.Shop mini :
                    com.renrito.exfilcraft.entity.mini.MiniCatalog.shopRows()) {
                if (mini.group() != group) continue;
                if (icon.isEmpty()) icon = mini.stack().get();
                count++;
            }
            offers.add(new PlotShopDataPayload.Offer(63,
                    group.displayName(),
                    count + " companion pet" + (count == 1 ? "" : "s")
                            + " from the " + group.displayName() + ". Open to browse them.",
                    0, true, true, false, false, "", false, "", "rebirth/minis",
                    "rebirth/minis/" + group.id(), icon));
        }
        // All group folders come first and all minis after. Each mini's category puts it inside
        // its group's folder.
        for (com.renrito.exfilcraft.entity.mini.MiniCatalog.Shop mini :
                com.renrito.exfilcraft.entity.mini.MiniCatalog.shopRows()) {
            boolean affordable = held >= mini.cost();
            offers.add(new PlotShopDataPayload.Offer(66,
                    mini.displayName(), mini.description(),
                    mini.cost(), affordable, affordable, true, false, "", false,
                    affordable ? "" : "Need " + mini.cost() + " Rebirth Sigils",
                    "rebirth/minis/" + mini.group().id(), mini.id(),
                    mini.stack().get()));
        }
    }

    /**
     * Re-orders the Rebirth rows in place, within each folder, so the most sigil-expensive
     * sits highest. A folder row is priced at the most expensive thing it contains, counting
     * its subfolders. The Final Extraction row always sorts first, and the pieces inside an
     * armor set keep their order.
     */
    private static void sortRebirthOffersByPrice(List<PlotShopDataPayload.Offer> offers) {
        // Group each row's slot indexes by folder, plus each folder's rows for the pricing.
        Map<String, List<Integer>> buckets = new LinkedHashMap<>();
        // byCategory is filled before any reordering. Sorting only permutes rows within a folder,
        // so folder contents and prices stay valid throughout.
        Map<String, List<PlotShopDataPayload.Offer>> byCategory = new HashMap<>();
        for (int i = 0; i < offers.size(); i++) {
            PlotShopDataPayload.Offer o = offers.get(i);
            String cat = o.category();
            if ("rebirth".equals(cat) || cat.startsWith("rebirth/")) {
                buckets.computeIfAbsent(cat, k -> new ArrayList<>()).add(i);
                byCategory.computeIfAbsent(cat, k -> new ArrayList<>()).add(o);
            }
        }
        if (buckets.isEmpty()) return;

        // Pieces inside an armor set are left in their order.
        Map<String, Long> folderPrices = new HashMap<>();
        for (Map.Entry<String, List<Integer>> bucket : buckets.entrySet()) {
            // Armor set pieces stay in their order, and their folder still counts towards the set
            // row's price through byCategory.
            if (bucket.getKey().startsWith("rebirth/armors/")) continue;
            List<Integer> slots = bucket.getValue();
            // A folder with zero or one row has nothing to reorder.
            if (slots.size() < 2) continue;
            List<PricedRow> rows = new ArrayList<>(slots.size());
            for (int idx : slots) {
                PlotShopDataPayload.Offer o = offers.get(idx);
                // Each top-level row gets a fresh seen set so only the current recursion path
                // counts as a cycle. folderPrices is shared across every bucket, so each folder is
                // priced once per sort.
                rows.add(new PricedRow(o, rebirthRowPrice(o, byCategory, folderPrices, new HashSet<>())));
            }
            // List.sort is stable, so rows with equal prices keep the order they were added in,
            // even with the reversed comparator.
            rows.sort(Comparator.comparingLong(PricedRow::price).reversed());
            // Sorted rows go back into the same slot indexes the folder held, so rows of other
            // categories never move and folders never interleave.
            for (int i = 0; i < slots.size(); i++) offers.set(slots.get(i), rows.get(i).offer());
        }
    }

    private static long rebirthRowPrice(PlotShopDataPayload.Offer o,
            Map<String, List<PlotShopDataPayload.Offer>> byCategory,
            Map<String, Long> folderPrices, Set<String> seen) {
        // A folder containing Final Extraction is priced at Long.MAX_VALUE too, so it also sorts
        // to the top of its parent.
        return switch (o.action()) {
            // Final Extraction always sorts first.
            case 60 -> Long.MAX_VALUE;
            // A set row's arg is the skin id, and its pieces live in "rebirth/armors/" plus that
            // id.
            case 62 ->
                    rebirthCategoryTopPrice("rebirth/armors/" + o.arg(),
                            byCategory, folderPrices, seen);
            // A plain folder row's arg is already the full category path it opens.
            case 63 ->
                    rebirthCategoryTopPrice(o.arg(), byCategory, folderPrices, seen);
            case 67 -> {
                // Unlocked piece: priced by its slot's cost rather than the zero it shows.
                EquipmentSlot slot = armorSkinSlotOf(o.arg());
                // An arg with no recognisable slot falls back to the cost the row shows.
                yield slot == null ? o.costLevels() : ArmorSkins.sigilCost(slot);
            }
            default -> o.costLevels();
        };
    }

    /** The costliest thing a folder contains, recursing into subfolders; guarded against cycles. */
    private static long rebirthCategoryTopPrice(String category,
            Map<String, List<PlotShopDataPayload.Offer>> byCategory,
            Map<String, Long> folderPrices, Set<String> seen) {
        // A cached price short-circuits before the cycle check, so finished folders are never
        // walked again.
        Long cached = folderPrices.get(category);
        if (cached != null) return cached;
        // A category already on the current path counts as 0, which ends a cycle instead of
        // recursing forever.
        if (!seen.add(category)) return 0;
        long best = 0;
        // An unknown or empty category is priced 0.
        for (PlotShopDataPayload.Offer child : byCategory.getOrDefault(category, List.of())) {
            best = Math.max(best, rebirthRowPrice(child, byCategory, folderPrices, seen));
        }
        // Removed again so a sibling branch may still reach this category without it counting as a
        // cycle.
        seen.remove(category);
        folderPrices.put(category, best);
        return best;
    }

    /** The piece slot named by an armor piece row's "skinId:slot" argument, or null. */
    private static EquipmentSlot armorSkinSlotOf(String arg) {
        // Splitting at the last colon takes the slot from the end. For "skinId:chest" the slot
        // name is "chest"; a colon inside the skin id does not affect it.
        int colon = arg.lastIndexOf(':');
        if (colon < 0) return null;
        String slotName = arg.substring(colon + 1);
        for (EquipmentSlot slot : ArmorSkins.PIECES) {
            if (slot.getName().equals(slotName)) return slot;
        }
        return null;
    }

    /** The Rebirth offer: per-category stats, the total score and the Final Extraction button. */
    private static void addRebirthOffer(List<PlotShopDataPayload.Offer> offers, ServerPlayer player) {
        if (!ExfilCraftConfig.REBIRTH_ENABLED.get()) return;
        RebirthScoring.Result r = Rebirth.preview(player);

        StringBuilder desc = new StringBuilder();
        desc.append("Wipe your character for a fresh start and earn Rebirth Sigils for this play ")
                .append("through. Your Sigils are kept. You keep your home plot, cleared back to its ")
                .append("starting size, and give up any extra plots you bought.\n\n");
        desc.append("Total points: ").append(Math.round(r.score())).append('\n');
        if (r.categories().isEmpty()) {
            desc.append("Nothing scored yet this play through.\n");
        } else {
            // One line per category; a category with children shows its points, then each
            // child's count indented below it.
            for (RebirthScoring.Node cat : r.categories()) {
                // A category with no children shows its stat count. A parent shows its points,
                // with each child's count indented under it.
                if (cat.children().isEmpty()) {
                    desc.append(cat.label()).append(": ").append(fmtStatCount(cat.count())).append('\n');
                    continue;
                }
                desc.append(cat.label()).append(": ").append(Math.round(cat.points())).append(" pts").append('\n');
                for (RebirthScoring.Node child : cat.children()) {
                    desc.append("  ").append(child.label()).append(": ").append(fmtStatCount(child.count())).append('\n');
                }
            }
        }
        desc.append('\n');
        boolean eligible = r.eligible();
        if (eligible) {
            desc.append(String.format("Earn %d Sigil%s (%s)", r.sigils(),
                    r.sigils() == 1 ? "" : "s", r.rank()));
        } else {
            desc.append(String.format("Need %.0f points for Rebirth", r.minScore()));
        }

        // Clamped at zero so the shortfall never goes negative, e.g. minScore 500 and score 320
        // give "Need 180 more points".
        String reason = eligible ? "" : String.format("Need %.0f more points",
                Math.max(0.0, r.minScore() - r.score()));
        offers.add(new PlotShopDataPayload.Offer(60,
                "Final Extraction", desc.toString(), 0, true, eligible, true, true,
                "", !eligible, reason, "rebirth", "", new ItemStack(ModItems.REBIRTH_SIGIL.get())));
    }

    /** Thousands separators for stat values, so 5261 reads as 5,261. */
    private static String fmtStatCount(double count) {
        // The value is rounded to a whole number first, e.g. 5261.4 gives "5,261". The separator
        // follows the default locale.
        return String.format("%,d", Math.round(count));
    }

    public static void sendFactionShopData(ServerPlayer player) {
        int levels = player.experienceLevel;
        int max = ExfilCraftConfig.MAX_ISLAND_SIZE.get();

        int current = ModAttachments.get(player).plotSize;
        List<PlotShopDataPayload.Offer> offers = new ArrayList<>();
        addFlagRewardOffer(offers, player);
        addAuctionOffer(offers, player);
        addSeasonObjectiveOffers(offers, player);
        addFactionOffers(offers, player, levels);
        addPillagerBannerTradeIn(offers, player);
        addBountyTurnInOffer(offers, player);
        // Sigil balance, clamped to fit an int.
        int sigilBalance = (int) Math.min(Integer.MAX_VALUE,
                ModAttachments.get(player).getSigilBalance());

        // This runs after every row has been added, so it sees the full list.
        lockRowsWithNoRoom(offers, player);

        PacketDistributor.sendToPlayer(player, new PlotShopDataPayload(
                current, max, levels, false, 0, 0, true, 0, 0,
                sigilBalance, offers));
    }
}
