/*
 * Client screen for a shop whose catalog comes from the server: the left list shows categories,
 * offers or raid maps, and the right panel shows the selected entry's details, a preview and its
 * action buttons. Navigation works by page: selectedCategory is null for the top-level category
 * list. Otherwise it names a category or a slash-separated sub-page whose offers are filtered from
 * the cached PlotShopDataPayload, except on raid_deploy, which lists entries from
 * ClientMapListState. Each state change goes through rebuild(), which clears and recreates the
 * widgets for the current mode. extractRenderState() redraws every panel each frame from the same
 * fields and records hit boxes that the mouse handlers read back. Button presses send purchase,
 * deploy or equipment packets to the server, and tick() polls the server once a second on the
 * deploy and Residents pages while it counts down the deploy confirm window and the re-roll
 * cooldown label.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.armorskin.ArmorSkins;
import com.renrito.exfilcraft.client.armorskin.ArmorSkinPreview;
import com.renrito.exfilcraft.config.ServerRules;
import com.renrito.exfilcraft.data.ArmorCosmeticsData;
import com.renrito.exfilcraft.entity.mini.MiniCatalog;
import com.renrito.exfilcraft.friend.FriendRow;
import com.renrito.exfilcraft.item.CapeItem;
import com.renrito.exfilcraft.item.Contract;
import com.renrito.exfilcraft.network.ClosePlotShopPayload;
import com.renrito.exfilcraft.network.DeployRequestPayload;
import com.renrito.exfilcraft.network.MapListPayload;
import com.renrito.exfilcraft.network.OpenResidentEquipmentPayload;
import com.renrito.exfilcraft.network.PlotPurchasePayload;
import com.renrito.exfilcraft.network.PlotShopDataPayload;
import com.renrito.exfilcraft.network.RequestMapListPayload;
import com.renrito.exfilcraft.network.RequestPlotShopDataPayload;
import com.renrito.exfilcraft.network.RequestResidentGearPayload;
import com.renrito.exfilcraft.network.ResidentGearPayload;
import com.renrito.exfilcraft.network.ServerPayloadHandlers;
import com.renrito.exfilcraft.network.SquadReadyHudPayload;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModItems;
import com.renrito.exfilcraft.shop.HomeBiomeCatalog;
import com.renrito.exfilcraft.util.Emeralds;
import com.renrito.exfilcraft.villager.ResidentRow;
import com.renrito.exfilcraft.villager.ResidentTraits;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.BannerItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * All state lives in instance fields shared by rebuild(), the render pass and the input handlers.
 * The catalog is never stored here; offers() reads it from ClientPlotShopState on each call, so
 * every derived list reflects the newest payload.
 */
public final class PlotShopScreen extends Screen {
    /**
     * Row height for every left-list page except the residents page. visibleRows() divides the
     * list height by it, so in a 340 px window the 282 px list holds 282 / 24 = 11 rows.
     */
    private static final int ROW_H           = 24;
    /** Taller rows for the resident roster so each row fits two lines. */
    private static final int ROW_H_RESIDENT  = 32;
    /**
     * Extra left offset, in pixels, for action-65 rows so they sit beneath the row above them in
     * the list.
     */
    private static final int RESIDENT_INDENT = 10;
    /**
     * Values compared against MapListPayload.Entry.phase(). Any phase other than these and
     * PHASE_WARMUP falls to the default Resetting text in deployStatus() and to the default status
     * colour.
     */
    private static final int PHASE_OPEN        = 0;
    private static final int PHASE_SUFFOCATION = 1;

    /** Phase ids read from the map list. */
    private static final int PHASE_WARMUP  = 3;

    /**
     * Index of the highlighted row in whatever list rowCount() currently counts: the category
     * list, the map entries or the current page's offers. clamp() pulls it back into range after
     * each data change.
     */
    private int selected = 0;
    /**
     * Index of the first visible list row. Valid values run from 0 to rowCount() - visibleRows(),
     * enforced by clamp() and by each scroll handler.
     */
    private int scroll   = 0;
    /**
     * Set by a press on the list scrollbar gutter and cleared on release. While it is true,
     * mouseDragged() maps the cursor y to a scroll position and the thumb draws in its pressed
     * colour.
     */
    private boolean draggingScrollbar = false;
    /** Right-panel text scroll for the scrolling detail panes. */
    private int deployDetailScroll = 0;
    /**
     * Maximum text scroll for the scrolling detail panes, recomputed by the render pass as the
     * wrapped text height minus the visible height. Every scrolling pane shares it, and the mouse
     * handlers read the value from the previous frame.
     */
    private int deployDetailMaxScroll = 0;
    /**
     * Top and bottom of the scrolling text area. Whichever pane rendered last writes them, and the
     * wheel and scrollbar hit-tests use them.
     */
    private int deployDetailTop = 0;
    private int deployDetailBottom = 0;
    /**
     * X of the detail scrollbar bar, which is contentRight() - 4. The click band runs from one
     * pixel left of it to four pixels right of it.
     */
    private int deployDetailBarX = 0;
    /**
     * Set when a press lands on the detail scrollbar. mouseDragged() then sends vertical motion to
     * detailScrollToMouse() until the button is released.
     */
    private boolean draggingDetailScrollbar = false;
    /**
     * Two-click arm for the {@code confirm} purchase path. When an
     * offer is {@code confirm}, the first Buy click arms the button
     * ({@code confirmArmed = true}) and the label flips to "Confirm?";
     * a second click commits. Selecting a different offer disarms.
     */
    private boolean confirmArmed      = false;
    /** Ticks left before the deploy double-confirm disarms. 0 = idle. */
    private int deployConfirmTicks = 0;
    /**
     * Live Deploy button on the raid-deploy page, kept so refreshMapList() can change its label
     * and enabled state in place. rebuild() sets it to null before removing the widgets.
     */
    private Button deployButton;
    /**
     * Records whether deployButton currently carries a block-reason tooltip. refreshMapList() uses
     * it to replace the tooltip only when a reason appears, disappears or changes text.
     */
    private boolean deployTooltipShown;
    private String deployTooltipText = "";
    /**
     * Solo half of the split deploy row. It is non-null only while the player is in a squad and a
     * non-lobby map is selected, and refreshMapList() rebuilds when its presence no longer matches
     * that.
     */
    private Button soloButton;
    /** Which button is armed: deploy-together vs solo. Meaningless while
     *  {@link #deployConfirmTicks} is 0. */
    private boolean confirmSolo;
    /**
     * Length of the deploy confirm window: 60 ticks, which is three seconds at the
     * 20-ticks-per-second pace that the once-a-second polls in tick() assume.
     */
    private static final int DEPLOY_CONFIRM_TICKS = 60;
    /** Ticks counter that paces the 1 Hz map-list poll. */
    private int deployTicks = 0;
    /** Ticks counter that paces the 1 Hz catalog poll on the Residents page. */
    private int residentTicks = 0;
    /** Wall-clock end of the re-roll cooldown (ms), or 0 for none. Anchored
     *  locally whenever a new payload arrives, then counted down by the
     *  client's own clock. */
    private long rerollCdEndMs = 0L;
    /** The data payload the deadline was last anchored from — anchoring
     *  refires only when a NEW payload object arrives. */
    private PlotShopDataPayload lastAnchoredData = null;
    /** The live re-roll button on the detail pane, kept so the timer can be
     *  stamped onto it without a rebuild. */
    private Button rerollButton = null;
    /** Set while a re-roll cooldown is being shown; when it elapses, one
     *  rebuild restores the button. */
    private boolean rerollWasOnCd = false;

    /**
     * Page-style navigation. {@code null} = top-level category list.
     * Non-null = drilled into a sub-page showing only offers whose
     * {@code category} matches this value.
     */
    private String selectedCategory = null;

    /**
     * Display order for top-level categories. Only categories with at
     * least one offer actually get rendered.
     */
    private static final List<String> CATEGORY_ORDER = List.of(
            "raid_deploy", "plot", "raid_gear", "daily", "auction", "dailies", "contracts", "wanted",
            "friends", "squads", "rebirth", "factions", "rewards");

    /** Category order for the faction-only screen: the auction house moves
     *  to the end. */
    private static final List<String> FACTION_CATEGORY_ORDER = List.of(
            "raid_deploy", "plot", "raid_gear", "daily", "dailies", "contracts", "wanted", "friends",
            "squads", "rebirth", "factions", "rewards", "auction");

    /**
     * Chooses the display order for the screen variant. categories() keeps only ids that appear in
     * this list, so a top-level category missing from it never shows.
     */
    private List<String> categoryOrder() {
        return factionOnly ? FACTION_CATEGORY_ORDER : CATEGORY_ORDER;
    }

    /** True when the loaded catalog carries the Raid Deployment page. */
    private boolean raidDeploy() {
        // Reads the flag from the shared payload cache. categories() uses it to add the Deployment
        // page even when no offer belongs to raid_deploy.
        PlotShopDataPayload d = ClientPlotShopState.data;
        return d != null && d.raidDeploy();
    }

    // ===== Biome picker state =====
    //
    // Opened from the "Select Biome" row. The detail-panel button flips to
    // "Re-roll · N lvl" while the picker is open and commits the selected
    // biome id.

    /** True while the biome list is showing in the detail panel. */
    private boolean biomePickerOpen = false;
    /** Selected row in the biome list. 0 = "Random", 1..N = catalog entries. */
    private int biomeSel = 0;
    /** Picker scroll offset when the list is longer than visible. */
    private int biomeScroll = 0;

    /** Friend-picker selection for the squad detail panel. Indexes into
     *  {@link #friendRows()}. */
    private int friendSel = 0;
    /** Scroll offset for the friend-picker list. */
    private int friendScroll = 0;

    /** Selection for the "Add Friends" detail-panel picker. Indexes into
     *  {@link #addFriendRows()}. */
    private int addFriendSel = 0;
    /** Scroll offset for the add-friends picker list. */
    private int addFriendScroll = 0;

    /** Selection for the "Remove Friends" detail-panel picker. Indexes into
     *  {@link #removeFriendRows()}. */
    private int removeFriendSel = 0;
    /** Scroll offset for the remove-friends picker list. */
    private int removeFriendScroll = 0;

    /** Selection and scroll for the season picker. Indexes into
     *  {@link #seasonPickRows()}. */
    private int seasonPickSel = 0;
    /**
     * Index of the first season-pick row shown. The render pass clamps it to the row count minus
     * the visible rows.
     */
    private int seasonPickScroll = 0;
    /**
     * Season-pick rows are 22 px tall so each fits its item icon, a name at y + 2 and the first
     * description line at y + 12.
     */
    private static final int SEASON_PICK_ROW_H = 22;

    /** Preview rotation around the Y axis, in radians. */
    private float previewYaw = 0f;
    /** Preview pitch for vertical drag; clamped to ±{@link #PREVIEW_PITCH_LIMIT}. */
    private float previewPitch = 0f;
    /** True while the mouse button is held inside the preview bbox. */
    private boolean draggingPreview = false;
    /** Preview region bbox — updated each frame so drag-rotate only
     *  fires inside the rendered model rectangle. All 0 when no
     *  preview is showing, which makes the hit-test fail naturally. */
    private int previewX0, previewY0, previewX1, previewY1;
    /** Size of one resident gear slot. */
    private static final int GEAR_SLOT = 26;
    /** Width of the model well between the rack columns. */
    private static final int WELL_W = 78;
    private static final int RACK_EDGE = -1;
    /** Resident uuid whose gear was last requested; empty for none. */
    private String gearRequestedFor = "";
    /** Drag sensitivity in radians per pixel. */
    private static final float PREVIEW_DRAG = 0.02f;
    /** Vertical rotation limit, in radians. */
    private static final float PREVIEW_PITCH_LIMIT = 1.75f;
    /** "Name this plot" overlay. */
    private boolean nameInputOpen = false;
    /** Editable field for the custom plot name. */
    private EditBox nameField = null;

    /** Fraction of the preview box height the model fills. */
    private static final float PREVIEW_FILL = 0.80f;
    /** Nominal player-entity height in blocks, used to scale the preview. */
    private static final float PLAYER_BLOCKS_TALL = 1.8f;
    /**
     * Fixed at construction. offers() ignores any payload whose own factionOnly flag differs, so
     * the screen shows nothing rather than the other variant's catalog.
     */
    private final boolean factionOnly;

    /**
     * Maps a category id to its display text. It tries exact nested ids first, then the
     * rebirth/minis/ prefix, then any other slashed id as an armor skin keyed by its last segment,
     * then the top-level names. The order matters: rebirth/minis must match exactly before the
     * prefix test runs, and every known nested id must be caught before the generic slash branch.
     * An unknown top-level id is shown as it is.
     */
    private static String categoryLabel(String id) {
        if (id.equals("plot/expansion")) return "Expansion";
        if (id.equals("plot/residents")) return "Residents";
        if (id.equals("rebirth/armors")) return "Armors";
        if (id.equals("rebirth/minis")) return "Minis";
        if (id.equals("rebirth/capes")) return "Capes";
        if (id.equals("rebirth/banners")) return "Banners";
        if (id.equals("factions/donations")) return "Donations";
        if (id.equals("factions/switch")) return "Change Faction";
        if (id.equals("factions/season")) return "Season Objectives";
        // A minis sub-page id such as rebirth/minis/x looks up group x. When the group is unknown,
        // the last path segment is shown instead.
        if (id.startsWith("rebirth/minis/")) {
            MiniCatalog.Group group = MiniCatalog.Group.byId(id.substring("rebirth/minis/".length()));
            return group != null ? group.displayName() : id.substring(id.lastIndexOf('/') + 1);
        }
        // Any other nested id is an armor-skin page.
        int slash = id.lastIndexOf('/');
        // For rebirth/armors/x the skin id is x. A missing skin falls back to x itself, so a label
        // is always produced.
        if (slash >= 0) {
            ArmorSkins.Skin skin = ArmorSkins.get(id.substring(slash + 1));
            return skin != null ? skin.displayName() : id.substring(slash + 1);
        }
        switch (id) {
            case "raid_deploy": return "Deployment";
            case "daily": return "Deals";
            case "dailies": return "Dailies";
            case "plot": return "Plot";
            case "factions": return "Factions";
            case "rewards": return "Rewards";
            case "raid_gear": return "Gear";
            case "auction": return "Auction House";
            case "contracts": return "Contracts";
            case "wanted": return "Wanted";
            case "squads": return "Squads";
            case "friends": return "Friends";
            case "rebirth": return "Rebirth";
            default: return id;
        }
    }

    /**
     * Formats a non-negative duration and drops the seconds once it reaches an hour. 3,725,000 ms
     * is 3725 s, shown as 1h 2m; 125,000 ms is shown as 2m 5s.
     */
    private static String formatResetCountdown(long ms) {
        long totalSec = ms / 1000L;
        long h = totalSec / 3600L;
        long m = totalSec % 3600L / 60L;
        long s = totalSec % 60L;
        if (h > 0L) return h + "h " + m + "m";
        return m + "m " + s + "s";
    }

    /** Top-level categories that have at least one offer, in display order. */
    private List<String> categories() {
        // Only categories without a slash count here; nested ids are reached by drilling in.
        // Helper categories such as squad_friends never list because they are absent from both
        // order lists.
        Set<String> present = new HashSet<>();
        for (PlotShopDataPayload.Offer o : offers()) {
            if (o.category().indexOf('/') < 0) present.add(o.category());
        }
        List<String> out = new ArrayList<>();
        for (String c : categoryOrder()) {
            if (present.contains(c)) out.add(c);
        }
        // The Deployment page lists map entries rather than offers. The payload flag can therefore
        // add it at the front even when no offer carries that category.
        if (raidDeploy() && !out.contains("raid_deploy")) out.add(0, "raid_deploy");
        return out;
    }

    /**
     * Matches the category exactly and keeps payload order, so a parent page never lists its
     * sub-pages' offers. A new list is built on every call, which keeps indices aligned with the
     * latest payload.
     */
    private List<PlotShopDataPayload.Offer> categoryOffers() {
        if (selectedCategory == null) return List.of();
        List<PlotShopDataPayload.Offer> out = new ArrayList<>();
        for (PlotShopDataPayload.Offer o : offers()) {
            if (selectedCategory.equals(o.category())) out.add(o);
        }
        return out;
    }

    /** The category's door offer (action 68) when it is the category's only
     *  offer; null otherwise. */
    private PlotShopDataPayload.Offer doorOffer(String category) {
        // Scans the category's offers: the first one must be action 68, and any second offer makes
        // the result null. For offers [68] the door is returned; for [68, 12] or [12] the result
        // is null.
        PlotShopDataPayload.Offer door = null;
        for (PlotShopDataPayload.Offer o : offers()) {
            if (!category.equals(o.category())) continue;
            if (door == null && o.action() == 68) {
                door = o;
                continue;
            }
            return null;
        }
        return door;
    }

    private void openCategory(String cat) {
        // A category that is only a door fires it straight away.
        PlotShopDataPayload.Offer door = doorOffer(cat);
        // A disabled or unavailable door is not fired. The category then opens as an ordinary page
        // that shows the door row with its reason.
        if (door != null && door.enabled() && !door.disabled()) {
            ClientPacketDistributor.sendToServer(new PlotPurchasePayload(door.action(), door.arg()));
            return;
        }
        // Every picker index, confirm arm and overlay is reset, so no selection from the previous
        // page can commit on the new one.
        selectedCategory = cat;
        selected = 0;
        scroll = 0;
        confirmArmed = false;
        deployConfirmTicks = 0;
        confirmSolo = false;
        deployDetailScroll = 0;
        biomePickerOpen = false;
        friendSel = 0;
        friendScroll = 0;
        addFriendSel = 0;
        addFriendScroll = 0;
        removeFriendSel = 0;
        removeFriendScroll = 0;
        nameInputOpen = false;
        nameField = null;
        // Asks for the map list at once instead of waiting up to a second for the tick() poll, so
        // the page fills sooner.
        if (inRaidDeploy()) {
            ClientPacketDistributor.sendToServer(new RequestMapListPayload());
        }
        rebuild();
    }

    /**
     * Row count for the current list mode. The same three-way split drives rendering, clicks and
     * scrolling, so they agree on which list is indexed.
     */
    private int rowCount() {
        if (selectedCategory == null) return categories().size();
        if (inRaidDeploy()) return mapEntries().size();
        return categoryOffers().size();
    }

    /**
     * Returns null on the top-level page, or when selected is outside the page's offers. The
     * second case happens briefly after the payload shrinks and before clamp() runs.
     */
    private PlotShopDataPayload.Offer selectedOffer() {
        if (selectedCategory == null) return null;
        List<PlotShopDataPayload.Offer> co = categoryOffers();
        return selected >= 0 && selected < co.size() ? co.get(selected) : null;
    }

    /**
     * Takes costLevels from the first action-0 offer anywhere in the payload, or 0 when there is
     * none. The biome picker's commit button shows this value.
     */
    private int rerollCostHint() {
        for (PlotShopDataPayload.Offer o : offers()) {
            if (o.action() == 0) return o.costLevels();
        }
        return 0;
    }

    /**
     * Rows for the squad picker. These offers live in their own category, which categories() never
     * lists, so they appear only through this picker.
     */
    private List<PlotShopDataPayload.Offer> friendRows() {
        List<PlotShopDataPayload.Offer> out = new ArrayList<>();
        for (PlotShopDataPayload.Offer o : offers()) {
            if ("squad_friends".equals(o.category())) out.add(o);
        }
        return out;
    }

    /**
     * Null when the list is empty or the saved index is past its end; the picker buttons are then
     * disabled.
     */
    private PlotShopDataPayload.Offer selectedFriend() {
        List<PlotShopDataPayload.Offer> fr = friendRows();
        return friendSel >= 0 && friendSel < fr.size() ? fr.get(friendSel) : null;
    }

    private List<PlotShopDataPayload.Offer> addFriendRows() {
        List<PlotShopDataPayload.Offer> out = new ArrayList<>();
        for (PlotShopDataPayload.Offer o : offers()) {
            if ("add_friends".equals(o.category())) out.add(o);
        }
        return out;
    }

    private PlotShopDataPayload.Offer selectedAddFriend() {
        List<PlotShopDataPayload.Offer> fr = addFriendRows();
        return addFriendSel >= 0 && addFriendSel < fr.size() ? fr.get(addFriendSel) : null;
    }

    /**
     * Rows for the remove-friend picker. Its index is reset after each commit because a row has
     * just been acted on.
     */
    private List<PlotShopDataPayload.Offer> removeFriendRows() {
        List<PlotShopDataPayload.Offer> out = new ArrayList<>();
        for (PlotShopDataPayload.Offer o : offers()) {
            if ("remove_friends".equals(o.category())) out.add(o);
        }
        return out;
    }

    private PlotShopDataPayload.Offer selectedRemoveFriend() {
        List<PlotShopDataPayload.Offer> fr = removeFriendRows();
        return removeFriendSel >= 0 && removeFriendSel < fr.size() ? fr.get(removeFriendSel) : null;
    }

    /** Season-pick offers belonging to the selected launcher row (their arg
     *  starts with the launcher's arg followed by ':'). */
    private List<PlotShopDataPayload.Offer> seasonPickRows() {
        // Only an action-82 launcher has picks. The colon in the prefix stops launcher arg a from
        // claiming the picks of launcher ab: a:1 matches, ab:1 does not.
        PlotShopDataPayload.Offer launcher = selectedOffer();
        if (launcher == null || launcher.action() != 82) return List.of();
        String prefix = launcher.arg() + ":";
        List<PlotShopDataPayload.Offer> out = new ArrayList<>();
        for (PlotShopDataPayload.Offer o : offers()) {
            if ("season_pick".equals(o.category()) && o.arg().startsWith(prefix)) out.add(o);
        }
        return out;
    }

    private PlotShopDataPayload.Offer selectedSeasonPick() {
        List<PlotShopDataPayload.Offer> fr = seasonPickRows();
        return seasonPickSel >= 0 && seasonPickSel < fr.size() ? fr.get(seasonPickSel) : null;
    }

    /**
     * True when the selected offer is a season-pick launcher. It switches the detail pane, the
     * commit button and the click and wheel handlers to the season picker.
     */
    private boolean seasonPickActive() {
        PlotShopDataPayload.Offer o = selectedOffer();
        return o != null && o.action() == 82;
    }

    /**
     * Action 42 selects the squad picker. The individual friend rows then carry 40, 41 or 42 to
     * say which of Add and Join they allow.
     */
    private boolean squadPickerActive() {
        PlotShopDataPayload.Offer o = selectedOffer();
        return o != null && o.action() == 42;
    }

    private boolean addFriendPickerActive() {
        PlotShopDataPayload.Offer o = selectedOffer();
        return o != null && o.action() == 43;
    }

    private boolean removeFriendPickerActive() {
        PlotShopDataPayload.Offer o = selectedOffer();
        return o != null && o.action() == 77;
    }

    /**
     * The Deployment page is identified only by its category id, so its rows index map entries
     * rather than offers.
     */
    private boolean inRaidDeploy() {
        return "raid_deploy".equals(selectedCategory);
    }

    private boolean inRebirthDetail() {
        PlotShopDataPayload.Offer o = selectedOffer();
        return o != null && o.action() == 60;
    }

    /**
     * Keyed on the arg rather than the action: any offer whose arg is season draws the objectives
     * pane.
     */
    private boolean inSeasonDetail() {
        PlotShopDataPayload.Offer o = selectedOffer();
        return o != null && "season".equals(o.arg());
    }

    private boolean inBoardDetail() {
        PlotShopDataPayload.Offer o = selectedOffer();
        return o != null && (o.action() == 27 || o.action() == 36);
    }

    /** Detail panes whose text scrolls inside the right panel. */
    private boolean detailPaneScrolls() {
        return inRaidDeploy() || inRebirthDetail() || inSeasonDetail() || inBoardDetail();
    }

    private List<MapListPayload.Entry> mapEntries() {
        return ClientMapListState.entries;
    }

    /**
     * Null off the deploy page, or when selected is past the current entries, for example while
     * the list is still loading.
     */
    private MapListPayload.Entry selectedMap() {
        if (!inRaidDeploy()) return null;
        List<MapListPayload.Entry> e = mapEntries();
        return selected >= 0 && selected < e.size() ? e.get(selected) : null;
    }

    /**
     * An empty key id means the map is free. Otherwise the count is pluralised: keyCost 3 gives 3
     * followed by the key name with an s, and 0 or 1 gives 1 and the plain name.
     */
    private static String deployCost(MapListPayload.Entry e) {
        if (e.keyItemId().isEmpty()) return "Free";
        String name = RaidKeyIcons.keyName(e.keyItemId());
        return e.keyCost() <= 1 ? "1 " + name : e.keyCost() + " " + name + "s";
    }

    /** True when the player currently shows the skin named by the offer's
     *  "skin:slot" arg on that armor slot. */
    private static boolean showingSkin(PlotShopDataPayload.Offer o) {
        // Splits the arg at the first colon into a skin id and a slot name, finds the armor piece
        // whose slot name matches, and compares the player's cosmetic for that slot with the skin
        // id. A missing player, an arg without a colon or an unmatched slot all give false.
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return false;
        String[] parts = o.arg() == null ? new String[0] : o.arg().split(":", 2);
        if (parts.length != 2) return false;
        ArmorCosmeticsData cosmetics = ModAttachments.getArmorCosmetics(player);
        for (EquipmentSlot slot : ArmorSkins.PIECES) {
            if (slot.getName().equals(parts[1])) return parts[0].equals(cosmetics.get(slot));
        }
        return false;
    }

    private static boolean isSkinRow(PlotShopDataPayload.Offer o) {
        return o.action() == 61 || o.action() == 62 || o.action() == 67;
    }

    private static boolean isMiniRow(PlotShopDataPayload.Offer o) {
        return o.action() == 66;
    }

    /**
     * Drill-in rows (action 63) may carry a cape icon, but they are excluded so they never open a
     * cape preview.
     */
    private static boolean isCapeRow(PlotShopDataPayload.Offer o) {
        return o.action() != 63 && o.stack().getItem() instanceof CapeItem;
    }

    private static boolean isBannerRow(PlotShopDataPayload.Offer o) {
        return o.action() != 63 && o.stack().getItem() instanceof BannerItem;
    }

    /** Offers priced in Rebirth Sigils rather than levels/emeralds. */
    private static boolean sigilPriced(PlotShopDataPayload.Offer o) {
        // For these actions costLevels holds the sigil count rather than levels, and the label and
        // icon helpers read it that way.
        return o.action() == 61 || o.action() == 66 || o.action() == 75 || o.action() == 76;
    }

    /**
     * Scale passed to the armor and cape previews: the box height times 0.80 divided by 1.8. A 120
     * px box gives 53, and small boxes never drop below 20.
     */
    private static int previewSize(int boxH) {
        return Math.max(20, (int) (boxH * PREVIEW_FILL / PLAYER_BLOCKS_TALL));
    }

    /** Whether a row shows a price at all. */
    private static boolean pricedRow(PlotShopDataPayload.Offer o) {
        if (o.action() == 67) return false;
        if (sigilPriced(o)) return o.costLevels() > 0;
        if (o.action() == 62 || o.action() == 63) return false;
        if (o.action() == 64) return false;
        if (o.action() == 68) return false;
        if (o.action() == 74) return false;
        if (o.action() == 73 && o.arg().isEmpty()) return false;
        switch (o.category()) {
            case "friends":
            case "squads":
            case "squad_friends":
            case "add_friends":
            case "remove_friends":
            case "rewards":
            case "rebirth":
            case "factions/season":
            case "season_pick":
                return false;
            case "factions":
            case "factions/donations":
            case "factions/switch":
                return o.costLevels() > 0 || emeraldCostOf(o) > 0;
            default:
                return true;
        }
    }

    /**
     * Works out the emerald price on the client. Some actions carry it in the arg, some have a
     * fixed price, and others read faction tier tables, the contract enum or a server rule. Any
     * arg that fails to parse yields 0, which the pricing helpers treat as no emerald cost.
     */
    private static int emeraldCostOf(PlotShopDataPayload.Offer o) {
        switch (o.action()) {
            case 13:
            case 14:
            case 15:
            case 45:
                try {
                    return Integer.parseInt(o.arg());
                } catch (NumberFormatException e) {
                    return 0;
                }
            case 23:
                return 32;
            case 24:
                return 64;
            case 25:
                return 1;
            case 38:
                return ServerPayloadHandlers.factionCapeCost(tierArg(o));
            case 46:
                try {
                    return Contract.valueOf(o.arg()).emeraldCost();
                } catch (IllegalArgumentException e) {
                    return 0;
                }
            case 73:
                return ServerRules.i(ServerRules.Rule.WANTED_CONTRACT_COST);
            case 79:
                return ServerPayloadHandlers.factionBannerCost(tierArg(o));
            default:
                return 0;
        }
    }

    /**
     * Tier number taken from the arg, or 0 when the arg is not an integer.
     */
    private static int tierArg(PlotShopDataPayload.Offer o) {
        try {
            return Integer.parseInt(o.arg());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Cost text drawn beside a cost icon (the icon names the currency). */
    private static String costLabelIcon(PlotShopDataPayload.Offer o) {
        // Text drawn beside a currency icon, which already names the currency. Sigil rows show the
        // bare count, and a mixed price of 5 levels and 10 emeralds reads 5 lvl + 10.
        if (sigilPriced(o)) return String.valueOf(o.costLevels());
        int em = emeraldCostOf(o);
        return o.costLevels() > 0 ? o.costLevels() + " lvl + " + em : String.valueOf(em);
    }

    /**
     * Full text price. Sigils read 1 Sigil, 3 Sigils or Free. Emeralds are formatted by
     * Emeralds.count with any levels appended, so 10 emeralds and 5 levels gives that text plus +
     * 5 lvl. Levels alone read 5 lvl, and no cost reads free.
     */
    private static String costLabel(PlotShopDataPayload.Offer o, String lvlWord) {
        if (sigilPriced(o)) {
            return o.costLevels() == 0 ? "Free" : o.costLevels() + " Sigil" + (o.costLevels() == 1 ? "" : "s");
        }
        int em = emeraldCostOf(o);
        if (em > 0) {
            String s = Emeralds.count(em);
            if (o.costLevels() > 0) s = s + " + " + o.costLevels() + " " + lvlWord;
            return s;
        }
        return o.costLevels() > 0 ? o.costLevels() + " " + lvlWord : "free";
    }

    /**
     * Converts ticks to M:SS at 20 ticks a second. 1300 ticks is 65 s, shown as 1:05, and negative
     * input shows 0:00.
     */
    private static String mmssTicks(int ticks) {
        int s = Math.max(0, ticks) / 20;
        return s / 60 + ":" + String.format("%02d", s % 60);
    }

    /**
     * Same clock face from seconds, with negative input clamped to 0:00; 75 gives 1:15.
     */
    private static String mmssSeconds(int seconds) {
        int s = Math.max(0, seconds);
        return s / 60 + ":" + String.format("%02d", s % 60);
    }

    /**
     * The lobby entry always shows its player count, whatever its phase. Other entries show the
     * phase, and during warm-up and reset they use the server's stage text when it has one.
     */
    private static String deployStatus(MapListPayload.Entry e) {
        if (e.id().equals("lobby")) return e.players() + (e.players() == 1 ? " player" : " players");
        switch (e.phase()) {
            case PHASE_OPEN: return "Open · " + mmssTicks(e.remainingTicks());
            case PHASE_SUFFOCATION: return "Closing…";
            case PHASE_WARMUP: return e.stage().isEmpty() ? "Preparing…" : e.stage() + "…";
            default: return e.stage().isEmpty() ? "Resetting…" : e.stage() + "…";
        }
    }

    /**
     * Colour for each phase, matching deployStatus(); the lobby has its own colour.
     */
    private static int deployStatusColor(MapListPayload.Entry e) {
        if (e.id().equals("lobby")) return 0xFF40C0FF;
        switch (e.phase()) {
            case PHASE_OPEN: return 0xFF40FF40;
            case PHASE_SUFFOCATION: return 0xFFFF5040;
            case PHASE_WARMUP: return 0xFFE0C040;
            default: return 0xFF808080;
        }
    }

    /**
     * Checks run in priority order and the first hit wins. An active deploy countdown beats
     * everything; the lobby then reads Join or Deploy; then come the contract and mob-cap blocks,
     * a closed window, a cooldown clock (75 s shows 1:15), the squad ready toggle and finally key
     * ownership.
     */
    private static String deployLabel(MapListPayload.Entry e) {
        if (ClientRaidHudState.countdownSeconds > 0) return "Deploying…";
        if (e.id().equals("lobby")) return e.players() > 0 ? "Join" : "Deploy";
        if (ClientMapListState.multipleContracts) return "Multiple contracts detected";
        if (!ClientMapListState.mobCapNote.isEmpty()) return "Too many mobs";
        // The window counts as open only while at least the lockout rule's number of ticks remain,
        // so a map about to close already reads Closed.
        boolean windowOpen = e.phase() == PHASE_OPEN
                && e.remainingTicks() >= ServerRules.i(ServerRules.Rule.DEPLOY_LOCKOUT_TICKS);
        if (!windowOpen) return "Closed";
        if (e.cooldownSeconds() > 0) return mmssSeconds(e.cooldownSeconds());
        SquadReadyHudPayload.Entry ready = ClientSquadReadyState.forMap(e.id());
        if (ready != null) return ready.youReady() ? "Un-ready" : "Ready Up";
        return e.playerHasKey() ? (e.players() > 0 ? "Join" : "Deploy") : "Locked";
    }

    /**
     * Follows the order of deployLabel() so the label and the enabled state agree. When a squad
     * ready entry exists for the map, the button toggles readiness and is gated by an empty lock
     * note instead of the player's own key.
     */
    private static boolean deployEnabled(MapListPayload.Entry e) {
        if (ClientRaidHudState.countdownSeconds > 0) return false;
        if (e.id().equals("lobby")) return true;
        if (ClientMapListState.multipleContracts) return false;
        if (!ClientMapListState.mobCapNote.isEmpty()) return false;
        boolean windowOpen = e.phase() == PHASE_OPEN
                && e.remainingTicks() >= ServerRules.i(ServerRules.Rule.DEPLOY_LOCKOUT_TICKS);
        if (windowOpen && e.cooldownSeconds() == 0) {
            if (ClientSquadReadyState.forMap(e.id()) != null) return e.lockNote().isEmpty();
            return e.playerHasKey();
        }
        return false;
    }

    /**
     * Solo deploy has no lobby exception and ignores the squad ready state. It needs the same open
     * window and zero cooldown as a normal deploy, plus the player's own key.
     */
    private static boolean soloEnabled(MapListPayload.Entry e) {
        if (ClientRaidHudState.countdownSeconds > 0) return false;
        if (ClientMapListState.multipleContracts) return false;
        if (!ClientMapListState.mobCapNote.isEmpty()) return false;
        boolean windowOpen = e.phase() == PHASE_OPEN
                && e.remainingTicks() >= ServerRules.i(ServerRules.Rule.DEPLOY_LOCKOUT_TICKS);
        if (windowOpen && e.cooldownSeconds() == 0) return e.playerHasKey();
        return false;
    }

    /** The full label when it fits the button, otherwise the short form. */
    private String fitLabel(String full, String shortForm, int buttonW) {
        return this.font.width(full) <= buttonW - 8 ? full : shortForm;
    }

    public PlotShopScreen() {
        this(false);
    }

    public boolean isFactionOnly() {
        return factionOnly;
    }

    /** @param factionOnly when true the screen opens as the Faction Officer
     *  and only shows the faction-only catalog. */
    public PlotShopScreen(boolean factionOnly) {
        // The title is drawn in the header, so the variant also decides the visible heading.
        super(Component.literal(factionOnly ? "Faction Officer" : "Plot Trader"));
        this.factionOnly = factionOnly;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Inventory keybind closes the shop, except while typing in the
     * plot-name field.
     */
    @Override
    public boolean keyPressed(KeyEvent event) {
        // While the name field has focus, the inventory key is passed on so it types into the
        // field instead of closing the screen.
        boolean editing = nameField != null && nameField.isFocused();
        if (!editing && Minecraft.getInstance().options.keyInventory.matches(event)) {
            onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    /** Closing tells the server the shop is gone and drops the client-side
     *  preview and gear caches. */
    @Override
    public void onClose() {
        // Tells the server first, then drops the preview and gear caches so the next opening
        // starts without old models or equipment.
        ClientPacketDistributor.sendToServer(new ClosePlotShopPayload());
        MiniPreview.clear();
        ResidentPreview.clear();
        ClientResidentGearState.clear();
        super.onClose();
    }

    /** Shop centered as a window, sized for the content (capped to the
     *  screen) rather than stretched to fill it. */
    private int shopWinW() { return Math.min(this.width - 40, 560); }
    private int shopWinH() { return Math.min(this.height - 40, 340); }
    /**
     * The window is capped at 560 by 340 and kept at least 20 px from each screen edge. On an 854
     * by 480 screen it is 560 by 340 at (147, 70).
     */
    private int shopWinX() { return (this.width - shopWinW()) / 2; }
    private int shopWinY() { return (this.height - shopWinH()) / 2; }
    /** The list/detail split is a fraction of the window's content width. */
    private int marginX() { return shopWinX() + 16; }
    private int contentRight() { return shopWinX() + shopWinW() - 16; }
    private int contentW() { return contentRight() - marginX(); }
    private int listLeft() { return marginX(); }
    /**
     * The list takes two fifths of the content width with a 120 px floor, and gap() takes a
     * twentieth with a 12 px floor. For a 528 px content width that gives a 211 px list, a 26 px
     * gap and a 291 px detail area.
     */
    private int listW() { return Math.max(120, contentW() * 2 / 5); }
    private int gap() { return Math.max(12, contentW() / 20); }
    private int detailLeft() { return listLeft() + listW() + gap(); }
    private int detailW() { return contentRight() - detailLeft(); }
    /** Inset of the right pane's text from the panel edge. */
    private static final int DETAIL_PAD = 7;
    /** Distance the panel frames sit outside their content. */
    private static final int PANEL_EDGE = 3;
    /**
     * Text edges of the detail pane, inset 7 px from the panel's content edges.
     */
    private int detailTx() { return detailLeft() + DETAIL_PAD; }
    private int detailTr() { return contentRight() - DETAIL_PAD; }
    /** Top of the right detail pane's text. */
    private int detailTy() { return listTop() + DETAIL_PAD; }
    /**
     * The list starts 44 px below the window top, leaving room for the header line and for the
     * back and levels line at 27 px.
     */
    private int listTop() { return shopWinY() + 44; }
    private int listBottom() { return shopWinY() + shopWinH() - 14; }
    /** Detail-panel bottom — room left under the panel for the button row. */
    private int detailBottom() { return listBottom() - 23; }
    /** Panel frame edges for the right detail area. */
    private int detailPanelLeft() { return detailLeft() - PANEL_EDGE; }
    private int detailPanelRight() { return contentRight() + PANEL_EDGE; }
    private int detailPanelW() { return detailPanelRight() - detailPanelLeft(); }
    /** Rows visible at the current window size. */
    private int visibleRows() {
        // Rows that fit between listTop() and listBottom() at the current row height. It is never
        // less than one, so the scroll maths always has at least one visible row.
        return Math.max(1, (listBottom() - listTop()) / rowHeight());
    }

    /** Taller rows on the drilled-in Residents page (two text lines). */
    private int rowHeight() {
        return residentsPage() ? ROW_H_RESIDENT : ROW_H;
    }

    /** True when the drilled-in page lists residents. */
    private boolean residentsPage() {
        // Any action-64 offer on the page switches every row on it to the 32 px height. Click
        // hit-tests divide by the same rowHeight(), so drawing and clicking stay aligned.
        if (selectedCategory == null || inRaidDeploy()) return false;
        for (PlotShopDataPayload.Offer o : categoryOffers())
            if (o.action() == 64) return true;
        return false;
    }

    /** Baseline of the drilled-in page's back line — the same y for the label
     *  render and its hover hit-test. */
    private int catBackY() { return shopWinY() + 27; }

    /**
     * Hit box for the back label: its text width plus 4 px, from 2 px above the baseline to 10 px
     * below it. It is never hit on the top-level page.
     */
    private boolean overCatBack(double mx, double my) {
        if (selectedCategory == null) return false;
        int x = listLeft(), y = catBackY();
        return mx >= x && mx < x + this.font.width(backLabel()) + 4
                && my >= y - 2 && my < y + 10;
    }

    /** Back-line label — targets the parent level: top page → "‹ Categories",
     *  sub-page → "‹ &lt;parent&gt;". */
    private String backLabel() {
        // For rebirth/armors/x the parent is rebirth/armors, labelled Armors. A top-level page has
        // no slash and points back to the category list.
        int slash = (selectedCategory == null) ? -1 : selectedCategory.lastIndexOf('/');
        return (slash < 0) ? "‹ Categories" : "‹ " + categoryLabel(selectedCategory.substring(0, slash));
    }

    /** Back button — climbs ONE level: sub-page → its parent, top page
     *  → the category list. Parent ids come from the nesting path. */
    private void backToRoot() {
        // Climbs one path segment per press: rebirth/armors/x, then rebirth/armors, then rebirth,
        // then the list. Climbing from a sub-page keeps the picker and deploy-confirm state; only
        // leaving a top-level page clears all of it.
        int slash = (selectedCategory == null) ? -1 : selectedCategory.lastIndexOf('/');
        if (slash >= 0) {
            selectedCategory = selectedCategory.substring(0, slash);
            selected = 0;
            scroll = 0;
            confirmArmed = false;
            rebuild();
            return;
        }
        selectedCategory = null;
        selected = 0;
        scroll = 0;
        confirmArmed = false;
        deployConfirmTicks = 0;
        confirmSolo = false;
        biomePickerOpen = false;
        nameInputOpen = false;
        nameField = null;
        friendSel = 0; friendScroll = 0;
        addFriendSel = 0; addFriendScroll = 0;
        removeFriendSel = 0; removeFriendScroll = 0;
        rebuild();
    }

    @Override
    protected void init() {
        // Ask the server for the current catalog.
        ClientPacketDistributor.sendToServer(new RequestPlotShopDataPayload());
        rebuild();
    }

    /** Rebuilds the widgets after fresh data lands, disarming any pending
     *  confirm. */
    public void refresh() {
        // Disarms first so an armed two-click confirm cannot carry over onto a different offer
        // that now sits at the same index.
        confirmArmed = false;
        rebuild();
    }

    /** Live update for the raid-deploy page: patches the Deploy/Solo
     *  buttons in place when possible, otherwise rebuilds. */
    public void refreshMapList() {
        // Without a Deploy button or a selected map there is nothing to patch, so a full rebuild
        // runs instead.
        MapListPayload.Entry e = inRaidDeploy() ? selectedMap() : null;
        if (deployButton == null || e == null) {
            refresh();
            return;
        }
        // Joining or leaving a squad changes the button count — rebuild.
        boolean wantSplit = ClientSquadState.inSquad() && !e.id().equals("lobby");
        if (wantSplit != (soloButton != null)) {
            refresh();
            return;
        }
        // Shows Confirm? only while the squad-side arm is live and deploying is still allowed.
        // Deploy and Join are then replaced by the squad wording that fits the button.
        String lbl = (deployConfirmTicks > 0 && !confirmSolo && deployEnabled(e))
                ? "Confirm?" : deployLabel(e);
        if (wantSplit && ("Deploy".equals(lbl) || "Join".equals(lbl)))
            lbl = fitLabel("Deploy with Squad", "Squad", deployButton.getWidth());
        deployButton.setMessage(Component.literal(lbl));
        deployButton.active = deployEnabled(e);
        if (soloButton != null) {
            soloButton.setMessage(Component.literal(
                    (deployConfirmTicks > 0 && confirmSolo && soloEnabled(e))
                    ? "Confirm?" : fitLabel("Deploy Solo", "Solo", soloButton.getWidth())));
            soloButton.active = soloEnabled(e);
        }
        // The lobby never shows a block reason. The contract message outranks the mob-cap note,
        // and an empty note means no tooltip.
        String blockReason = e.id().equals("lobby") ? ""
                : ClientMapListState.multipleContracts
                        ? "You can only take ONE contract into a raid at a time. Leave the rest at home."
                        : ClientMapListState.mobCapNote;
        boolean wantTooltip = !blockReason.isEmpty();
        // The tooltip is replaced only when it changes, so a new Tooltip is not created on every
        // map-list update.
        if (wantTooltip != deployTooltipShown
                || (wantTooltip && !blockReason.equals(deployTooltipText))) {
            deployButton.setTooltip(wantTooltip ? Tooltip.create(Component.literal(blockReason)) : null);
            deployTooltipText = blockReason;
            deployTooltipShown = wantTooltip;
        }
    }

    @Override
    public void tick() {
        super.tick();
        // While the raid-deploy page is open, re-ask for the map list once a
        // second.
        if (inRaidDeploy() && ++deployTicks % 20 == 0) {
            ClientPacketDistributor.sendToServer(new RequestMapListPayload());
        }
        // Same pacing for the Residents page: re-request the catalog and the
        // selected resident's gear each second.
        if ("plot/residents".equals(selectedCategory) && ++residentTicks % 20 == 0) {
            ClientPacketDistributor.sendToServer(new RequestPlotShopDataPayload());
            requestSelectedResidentGear(true);
        }
        // Unforced call on every tick. It sends only when the selected resident differs from the
        // one last requested, and it clears the gear cache once no resident is selected.
        requestSelectedResidentGear(false);
        // Deploy double-confirm auto-disarm.
        if (deployConfirmTicks > 0 && --deployConfirmTicks == 0) {
            confirmSolo = false;
            rebuild();
        }
        // Re-roll cooldown live timer: repaint the button from the wall
        // clock every tick instead of rebuilding.
        syncRerollDeadline();
        // While the cooldown runs, the live button is repainted in place from the wall clock. The
        // first tick that sees zero after a cooldown rebuilds once so the button gets back its
        // normal label and state.
        int cd = rerollCdSeconds();
        if (rerollButton != null && cd > 0) {
            applyRerollCooldown(rerollButton, cd);
            rerollWasOnCd = true;
        } else if (rerollWasOnCd && cd == 0) {
            // Cooldown just elapsed — rebuild once to restore the active
            // button state.
            rerollWasOnCd = false;
            rebuild();
        }
    }

    /** Anchor {@link #rerollCdEndMs} from a new payload — once per object. */
    private void syncRerollDeadline() {
        // Compares by reference: a new payload object sets the deadline again, and the same object
        // does nothing, so the countdown does not restart every tick. A payload with 90 s that
        // arrives at time t gives an end of t + 90,000 ms; 0 or no payload clears it.
        PlotShopDataPayload d = ClientPlotShopState.data;
        if (d == lastAnchoredData) return;
        lastAnchoredData = d;
        int s = (d == null) ? 0 : d.rerollCooldownSeconds();
        rerollCdEndMs = (s > 0) ? System.currentTimeMillis() + s * 1000L : 0L;
    }

    /** Re-roll cooldown seconds left (0 = none / elapsed), rounded up. */
    private int rerollCdSeconds() {
        // Rounds up so the label never shows 0 while time remains: 1500 ms left gives 2, and 1 ms
        // gives 1.
        if (rerollCdEndMs <= 0) return 0;
        long rem = rerollCdEndMs - System.currentTimeMillis();
        return rem <= 0 ? 0 : (int) Math.ceil(rem / 1000.0);
    }

    /** Cooldown label as an M:SS clock face (e.g. {@code 12:00}). */
    private static String formatCdSeconds(int seconds) {
        // 720 seconds shows as 12:00, and 65 as 1:05.
        int s = Math.max(0, seconds);
        return (s / 60) + ":" + String.format("%02d", s % 60);
    }

    /** Disable a re-roll button and stamp the cooldown onto its face. */
    private static void applyRerollCooldown(Button b, int cd) {
        // Disables the button as well as relabelling it. Only a rebuild brings back the original
        // label and active state.
        b.setMessage(Component.literal(formatCdSeconds(cd)));
        b.active = false;
        b.setTooltip(Tooltip.create(Component.literal("On cooldown from a recent re-roll")));
    }

    /**
     * Both actions are held back by the same cooldown in onBuy() and get the live timer in
     * rebuild().
     */
    private static boolean isRerollAction(int action) {
        return action == 0 || action == 5;
    }

    /** Offers of the current payload — empty until data lands, and empty
     *  when the payload belongs to the other screen variant. */
    private List<PlotShopDataPayload.Offer> offers() {
        // Empty before any payload arrives. Callers build their lists from this on each call
        // rather than keeping a copy.
        PlotShopDataPayload d = ClientPlotShopState.data;
        return (d != null && d.factionOnly() == factionOnly) ? d.offers() : List.of();
    }

    /** Keep the selection + scroll window inside the live row count. */
    private void clamp() {
        // Clamps selected to 0..n-1 and scroll to 0..n-rows; with 30 rows and 11 visible, scroll
        // stays within 0..19. An empty list resets both to 0.
        int n = rowCount();
        if (n == 0) {
            selected = 0;
            scroll = 0;
            return;
        }
        int rows = visibleRows();
        selected = Math.max(0, Math.min(selected, n - 1));
        scroll = Math.max(0, Math.min(scroll, Math.max(0, n - rows)));
    }

    /**
     * Recreates every widget for the current mode. The branches go from the deploy page through
     * the name overlay, the pickers and the biome picker to the selected-offer buttons and the
     * top-level Open button, and only the first matching mode adds buttons.
     */
    private void rebuild() {
        // Drop the old button references before clearWidgets() removes them.
        deployButton = null;
        soloButton = null;
        deployTooltipShown = false;
        this.clearWidgets();
        rerollButton = null;
        // Sets the cooldown deadline from the latest payload before any re-roll button is built,
        // then clamps the selection so the branches below see valid indices.
        syncRerollDeadline();
        clamp();
        // ▲/▼ scroll buttons, hidden when the whole list fits.
        int n = rowCount();
        int rows = visibleRows();
        // The arrow buttons appear only when the rows overflow. Each press moves one row and
        // rebuilds, and the next clamp() plus these active flags keep scroll within 0..n-rows.
        if (n > rows) {
            int ax = listLeft() + listW() - 16;
            Button up = Button.builder(Component.literal("▲"), b -> { scroll--; rebuild(); })
                    .bounds(ax, listTop(), 16, 16).build();
            up.active = scroll > 0;
            addRenderableWidget(up);
            Button dn = Button.builder(Component.literal("▼"), b -> { scroll++; rebuild(); })
                    .bounds(ax, listBottom() - 16, 16, 16).build();
            dn.active = scroll < n - rows;
            addRenderableWidget(dn);
        }
        if (inRaidDeploy()) {
            MapListPayload.Entry e = selectedMap();
            if (e != null) {
                // In a squad the button row splits into squad and solo deploy.
                int bw = detailPanelW(), by = listBottom() - 19;
                boolean split = ClientSquadState.inSquad() && !e.id().equals("lobby");
                int halfW = split ? (bw / 2) : bw;
                String lbl = (deployConfirmTicks > 0 && !confirmSolo && deployEnabled(e))
                        ? "Confirm?" : deployLabel(e);
                if (split && ("Deploy".equals(lbl) || "Join".equals(lbl)))
                    lbl = fitLabel("Deploy with Squad", "Squad", halfW);
                Button.Builder db = Button.builder(Component.literal(lbl),
                        b -> onDeploy(false)).bounds(detailPanelLeft(), by, halfW, 22);
                // The contract block reason is attached as a tooltip when the button is built.
                // deployTooltipShown records this so refreshMapList() can tell when the tooltip
                // must change.
                if (ClientMapListState.multipleContracts && !e.id().equals("lobby"))
                    db.tooltip(Tooltip.create(Component.literal(
                            "You can only take ONE contract into a raid at a time. Leave the rest at home.")));
                Button deploy = db.build();
                deploy.active = deployEnabled(e);
                addRenderableWidget(deploy);
                deployButton = deploy;
                deployTooltipShown = ClientMapListState.multipleContracts && !e.id().equals("lobby");
                if (split) {
                    String sl = (deployConfirmTicks > 0 && confirmSolo && soloEnabled(e))
                            ? "Confirm?" : fitLabel("Deploy Solo", "Solo", bw - halfW);
                    Button solo = Button.builder(Component.literal(sl),
                            b -> onDeploy(true)).bounds(detailPanelLeft() + halfW, by, bw - halfW, 22).build();
                    solo.active = soloEnabled(e);
                    // Explain a missing key on the locked solo button.
                    if (!solo.active && !e.playerHasKey() && !e.keyItemId().isEmpty()
                            && !ClientMapListState.multipleContracts)
                        solo.setTooltip(Tooltip.create(
                                Component.literal(e.lockNote().isEmpty()
                                        ? "Requires " + RaidKeyIcons.keyName(e.keyItemId())
                                        : e.lockNote())));
                    addRenderableWidget(solo);
                    soloButton = solo;
                }
            }
        } else if (nameInputOpen) {
            // "Name this plot" overlay: EditBox + Confirm/Cancel.
            int bw = detailPanelW();
            // The field is created once each time the overlay opens and reused across rebuilds, so
            // typed text survives layout changes. Names are capped at 32 characters.
            if (nameField == null) {
                nameField = new EditBox(
                        this.font, detailLeft(), listTop() + 20, detailW(), 18,
                        Component.literal("Plot name"));
                nameField.setMaxLength(32);
            } else {
                nameField.setPosition(detailLeft(), listTop() + 20);
            }
            addRenderableWidget(nameField);
            // Focus returns to the field on every rebuild, so typing continues after a button
            // press lays the screen out again.
            setFocused(nameField);
            nameField.setFocused(true);
            Button confirm = Button.builder(Component.literal("Confirm"),
                    b -> onNameCommit())
                    .bounds(detailPanelLeft(), listBottom() - 19, bw, 22)
                    .build();
            addRenderableWidget(confirm);
            // Cancel closes the overlay and discards the field along with its text.
            Button cancel = Button.builder(Component.literal("‹ Cancel"),
                    b -> { nameInputOpen = false; nameField = null; rebuild(); })
                    .bounds(detailLeft(), listBottom() - 52, 80, 20)
                    .build();
            addRenderableWidget(cancel);
        } else if (squadPickerActive()) {
            // Squad friend picker: the selected row's action says which of
            // Add/Join is enabled (42 allows both).
            int bw = detailPanelW();
            int halfW = bw / 2;
            // Add is enabled for rows with action 40 or 42, and Join for 41 or 42. Checking ok
            // first stops a null selection from being read.
            PlotShopDataPayload.Offer sel = selectedFriend();
            boolean ok = sel != null && sel.enabled() && !sel.disabled();
            Button addBtn = Button.builder(Component.literal("Add to Squad"),
                    b -> onFriendCommit(40))
                    .bounds(detailPanelLeft(), listBottom() - 19, halfW, 22).build();
            addBtn.active = ok && (sel.action() == 40 || sel.action() == 42);
            Button joinBtn = Button.builder(Component.literal("Join Squad"),
                    b -> onFriendCommit(41))
                    .bounds(detailPanelLeft() + halfW, listBottom() - 19, bw - halfW, 22).build();
            joinBtn.active = ok && (sel.action() == 41 || sel.action() == 42);
            addRenderableWidget(addBtn);
            addRenderableWidget(joinBtn);
        } else if (addFriendPickerActive()) {
            int bw = detailPanelW();
            PlotShopDataPayload.Offer sel = selectedAddFriend();
            boolean canCommit = sel != null && sel.enabled() && !sel.disabled();
            Button commit = Button.builder(Component.literal("Send Request"),
                    b -> onAddFriendCommit())
                    .bounds(detailPanelLeft(), listBottom() - 19, bw, 22).build();
            commit.active = canCommit;
            addRenderableWidget(commit);
        } else if (removeFriendPickerActive()) {
            int bw = detailPanelW();
            PlotShopDataPayload.Offer sel = selectedRemoveFriend();
            boolean canCommit = sel != null && sel.enabled() && !sel.disabled();
            // Two-click confirm: arms on first click, fires on second.
            Button commit = Button.builder(Component.literal(
                    (confirmArmed && canCommit && sel.confirm()) ? "Confirm?" : "Remove Friend"),
                    b -> onRemoveFriendCommit())
                    .bounds(detailPanelLeft(), listBottom() - 19, bw, 22).build();
            commit.active = canCommit;
            addRenderableWidget(commit);
        } else if (seasonPickActive()) {
            int bw = detailPanelW();
            PlotShopDataPayload.Offer sel = selectedSeasonPick();
            boolean canCommit = sel != null && sel.enabled() && !sel.disabled();
            Button commit = Button.builder(Component.literal(
                    (confirmArmed && canCommit && sel.confirm()) ? "Confirm?" : "Take"),
                    b -> onSeasonPickCommit())
                    .bounds(detailPanelLeft(), listBottom() - 19, bw, 22).build();
            commit.active = canCommit;
            addRenderableWidget(commit);
        } else if (biomePickerOpen) {
            // Biome picker: a single Re-roll button commits the selected
            // biome, Back closes the picker.
            int bw = detailPanelW();
            // Shows the level cost of the action-0 offer. During a cooldown the button is disabled
            // and stamped with the timer, and tick() keeps repainting it through rerollButton.
            Button commit = Button.builder(
                    Component.literal("Re-roll · " + rerollCostHint() + " lvl"),
                    b -> onBiomeCommit())
                    .bounds(detailPanelLeft(), listBottom() - 19, bw, 22)
                    .build();
            int cd = rerollCdSeconds();
            if (cd > 0) applyRerollCooldown(commit, cd);
            rerollButton = commit;
            addRenderableWidget(commit);
            Button back = Button.builder(Component.literal("‹ Back"),
                    b -> { biomePickerOpen = false; rebuild(); })
                    .bounds(detailLeft(), listBottom() - 52, 80, 20)
                    .build();
            addRenderableWidget(back);
        } else {
            PlotShopDataPayload.Offer sel = selectedOffer();
            // Resident rows carry their vitals in the arg. A row whose arg does not parse gets
            // only a Close button.
            if (sel != null && sel.action() == 64) {
                // Resident: Summon, plus Inventory when the resident has one.
                ResidentRow vitals = ResidentRow.parse(sel.arg());
                if (vitals == null) {
                    addRenderableWidget(Button.builder(Component.literal("Close"),
                            b -> onClose()).bounds(detailPanelLeft(), listBottom() - 19, detailPanelW(), 22).build());
                } else {
                    boolean withInventory = vitals.inventory();
                    // With an inventory, the row splits with a 2 px gap: a 302 px panel gives two
                    // 150 px buttons.
                    int half = withInventory ? (detailPanelW() - 2) / 2 : detailPanelW();
                    Button summon = Button.builder(
                            Component.literal(vitals.summoned() ? "Arriving soon" : "Summon"),
                            b -> onBuy()).bounds(detailPanelLeft(), listBottom() - 19, half, 22).build();
                    // Summon is disabled while the resident is already summoned, and Inventory is
                    // enabled only while the resident is nearby.
                    summon.active = !vitals.summoned();
                    addRenderableWidget(summon);
                    if (withInventory) {
                        Button inventory = Button.builder(Component.literal("Inventory"),
                                b -> openResidentInventory()).bounds(detailPanelLeft() + half + 2, listBottom() - 19,
                                detailPanelW() - half - 2, 22).build();
                        inventory.active = vitals.nearby();
                        if (!vitals.nearby()) inventory.setTooltip(Tooltip.create(
                                Component.literal("Too far away. Summon them over first.")));
                        addRenderableWidget(inventory);
                    }
                }
            } else if (sel != null && sel.action() == 71) {
                // Friend rows parse their arg into a FriendRow. Visit is disabled when the player
                // already stands on that plot, and the access button shows the current setting and
                // steps to the next one on each press.
                FriendRow friend = FriendRow.parse(sel.arg());
                if (friend == null) {
                    addRenderableWidget(Button.builder(Component.literal("Close"), b -> onClose())
                            .bounds(detailPanelLeft(), listBottom() - 19, detailPanelW(), 22).build());
                } else {
                    int half = (detailPanelW() - 2) / 2;
                    Button visit = Button.builder(Component.literal("Visit"),
                            b -> onFriendVisit(friend.uuid())).bounds(detailPanelLeft(), listBottom() - 19, half, 22).build();
                    visit.active = friend.canVisit();
                    if (!friend.canVisit()) visit.setTooltip(Tooltip.create(
                            Component.literal("You're already on their plot.")));
                    addRenderableWidget(visit);
                    Button access = Button.builder(Component.literal(friend.accessLabel()),
                            b -> onFriendAccessCycle(friend.uuid())).bounds(detailPanelLeft() + half + 2, listBottom() - 19,
                            detailPanelW() - half - 2, 22).build();
                    access.setTooltip(Tooltip.create(Component.literal(
                            "What " + friend.name() + " may do on your plot. Click to move to the next setting.")));
                    addRenderableWidget(access);
                }
            } else if (sel != null) {
                // The first matching case wins. A disabled offer shows its reason, or Unavailable,
                // instead of any action label, and two-click actions show Confirm? while armed.
                // Anything not listed falls through to the generic Confirm? or to Buy with its
                // price.
                String label = sel.disabled() ? (sel.reason().isEmpty() ? "Unavailable" : sel.reason())
                        : sel.action() == 17 ? "Visit"
                        : sel.action() == 19 ? "Teleport"
                        : (sel.action() == 27 || sel.action() == 36 || sel.action() == 83) ? "Refresh"
                        : sel.action() == 80 ? "Toggle"
                        : sel.action() == 18 ? (confirmArmed ? "Confirm?" : sel.name())
                        : sel.action() == 47 ? (confirmArmed ? "Confirm?" : "Kick")
                        : sel.action() == 65 ? (confirmArmed ? "Confirm?" : "Remove")
                        : sel.action() == 29 ? "Collect"
                        : sel.action() == 72 ? "Claim"
                        : sel.action() == 81 ? (confirmArmed ? "Confirm?" : "Take")
                        : sel.action() == 26 ? (confirmArmed ? "Confirm?" : "Donate · " + sel.costLevels() + " lvl")
                        : sel.action() == 45 ? (confirmArmed ? "Confirm?" : "Donate · " + costLabel(sel, "lvl"))
                        : sel.action() == 0 ? "Select Biome"
                        : sel.action() == 35 ? "Turn In"
                        : sel.action() == 50 ? "Turn In"
                        : sel.action() == 28 ? "Turn In"
                        : sel.action() == 51 ? "Accept"
                        : sel.action() == 60 ? (confirmArmed ? "Confirm Extraction?" : "Final Extraction")
                        : (sel.action() == 62 || sel.action() == 63) ? "Open"
                        : sel.action() == 68 ? "Open"
                        : sel.action() == 67 ? (showingSkin(sel) ? "Hide" : "Show")
                        : sel.action() == 61
                                ? (confirmArmed ? "Confirm?"
                                        : (sel.costLevels() == 0 ? "Claim" : "Buy · " + costLabel(sel, "lvl")))
                        : sel.action() == 66 ? (confirmArmed ? "Confirm?" : "Buy · " + costLabel(sel, "lvl"))
                        : (sel.action() == 75 || sel.action() == 76)
                                ? (confirmArmed ? "Confirm?"
                                        : (sel.costLevels() == 0 ? "Claim" : "Buy · " + costLabel(sel, "lvl")))
                        : sel.action() == 39 ? (sel.costLevels() > 0 ? "Set Home · " + sel.costLevels() + " lvl" : "Set Home")
                        : confirmArmed ? "Confirm?"
                        : (sel.costLevels() > 0 || emeraldCostOf(sel) > 0) ? "Buy · " + costLabel(sel, "lvl") : "Buy";
                int bw = detailPanelW();
                Button buy = Button.builder(Component.literal(label), b -> onBuy())
                        .bounds(detailPanelLeft(), listBottom() - 19, bw, 22).build();
                // Enabled only for offers the server marks enabled and not disabled; onBuy()
                // repeats the same check.
                buy.active = sel.enabled() && !sel.disabled();
                if (isRerollAction(sel.action())) {
                    // Stamp the cooldown at build time too, so the button
                    // never shows clickable before the next tick().
                    int cd = rerollCdSeconds();
                    if (cd > 0) applyRerollCooldown(buy, cd);
                    rerollButton = buy;
                }
                addRenderableWidget(buy);
            } else if (selectedCategory == null) {
                // On the top-level page, Open drills into the highlighted category, and Close
                // replaces it when there are no categories.
                int bw = detailPanelW();
                List<String> cats = categories();
                String target = (selected >= 0 && selected < cats.size()) ? cats.get(selected) : null;
                Button root = (target == null)
                        ? Button.builder(Component.literal("Close"), b -> onClose())
                                .bounds(detailPanelLeft(), listBottom() - 19, bw, 22).build()
                        : Button.builder(Component.literal("Open"), b -> {
                            playClick();
                            openCategory(target);
                        }).bounds(detailPanelLeft(), listBottom() - 19, bw, 22).build();
                addRenderableWidget(root);
            }
        }
    }

    /**
     * The order of the checks matters. The availability and cooldown checks come first. Actions
     * with their own handling (biome picker, drill-ins, resident summon, name overlay) return
     * before the confirm arm, so they never need two clicks. Only the remaining actions arm on a
     * confirm offer, and they are finally sent with their own action and arg.
     */
    private void onBuy() {
        PlotShopDataPayload.Offer o = selectedOffer();
        if (o == null || !o.enabled() || o.disabled()) return;
        // Ignore re-rolls while the cooldown is still running.
        if (isRerollAction(o.action()) && rerollCdSeconds() > 0) return;
        if (o.action() == 0) {
            // The biome re-roll opens the biome picker instead of
            // committing immediately.
            biomePickerOpen = true;
            // The picker opens on the Random row with the list scrolled to the top.
            biomeSel = 0;
            biomeScroll = 0;
            rebuild();
            return;
        }
        // Armor-skin drill-in.
        if (o.action() == 62) {
            // The armor drill-in builds the sub-page id from the skin id: arg x opens
            // rebirth/armors/x, whose back line then returns to Armors.
            selectedCategory = "rebirth/armors/" + o.arg();
            selected = 0;
            scroll = 0;
            confirmArmed = false;
            rebuild();
            return;
        }
        // Sub-category drill-in: the arg names the category to open.
        if (o.action() == 63) {
            // The arg is the full sub-page id, so any depth of nesting works, and backToRoot()
            // climbs it one slash at a time.
            selectedCategory = o.arg();
            selected = 0;
            scroll = 0;
            confirmArmed = false;
            rebuild();
            return;
        }
        // Resident: send the summon action (70) with the resident's uuid.
        if (o.action() == 64) {
            // The list offer itself is not sent. Action 70 goes out with the resident's uuid
            // instead, and nothing is sent when the arg does not parse.
            ResidentRow stats = ResidentRow.parse(o.arg());
            if (stats != null) ClientPacketDistributor.sendToServer(
                    new PlotPurchasePayload(70, stats.uuid()));
            return;
        }
        if (o.action() == 21) {
            // "Name this plot" overlay flow — show a text input
            // before committing the purchase.
            nameInputOpen = true;
            nameField = null;
            rebuild();
            return;
        }
        // Confirm offers need a second click before firing.
        if (o.confirm() && !confirmArmed) {
            confirmArmed = true;
            rebuild();
            return;
        }
        // After sending, the screen either closes or disarms and rebuilds from the cached payload.
        // Updated offers appear only once new data arrives.
        ClientPacketDistributor.sendToServer(new PlotPurchasePayload(o.action(), o.arg()));
        if (o.closesScreen()) onClose();
        else { confirmArmed = false; rebuild(); }
    }

    /**
     * Whitespace is trimmed, and an empty name sends nothing and leaves the overlay open. The name
     * goes out under action 21.
     */
    private void onNameCommit() {
        if (nameField == null) return;
        String v = nameField.getValue().trim();
        if (v.isEmpty()) return;
        ClientPacketDistributor.sendToServer(new PlotPurchasePayload(21, v));
        nameInputOpen = false;
        nameField = null;
        rebuild();
    }

    /**
     * The commit is blocked during a cooldown. Row 0 sends an empty arg for a random biome, and
     * row k sends the id of catalog entry k - 1. Both go out under action 8 rather than the list
     * offer's action 0, and the screen then closes.
     */
    private void onBiomeCommit() {
        if (rerollCdSeconds() > 0) return;
        // Empty arg means "random"; otherwise the selected catalog entry's id.
        String arg = (biomeSel == 0) ? "" : HomeBiomeCatalog.ENTRIES.get(biomeSel - 1).id();
        ClientPacketDistributor.sendToServer(new PlotPurchasePayload(8, arg));
        onClose();
    }

    /** Friend-picker commit for the squad panel: require a selected, enabled
     *  offer whose action matches the button's (or allows both), then send
     *  and keep the screen up. */
    private void onFriendCommit(int action) {
        PlotShopDataPayload.Offer sel = selectedFriend();
        if (sel == null || !sel.enabled() || sel.disabled()) return;
        if (sel.action() != action && sel.action() != 42) return;
        ClientPacketDistributor.sendToServer(new PlotPurchasePayload(action, sel.arg()));
        rebuild();
    }

    /** Visit a friend's plot, then close the screen. */
    private void onFriendVisit(String friendUuid) {
        ClientPacketDistributor.sendToServer(new PlotPurchasePayload(31, friendUuid));
        onClose();
    }

    /** Cycle what a friend may do on your plot. */
    private void onFriendAccessCycle(String friendUuid) {
        // Sent under action 32 with the friend's uuid. The rebuild shows the old access label
        // until a fresh payload arrives.
        ClientPacketDistributor.sendToServer(new PlotPurchasePayload(32, friendUuid));
        rebuild();
    }

    /** Send an add-friend request for the selected row and stay in this GUI. */
    private void onAddFriendCommit() {
        // Sends the row's own action and arg, and the picker stays open for more requests.
        PlotShopDataPayload.Offer sel = selectedAddFriend();
        if (sel == null || !sel.enabled() || sel.disabled()) return;
        ClientPacketDistributor.sendToServer(new PlotPurchasePayload(sel.action(), sel.arg()));
        rebuild();
    }

    /** Commit the selected season pick, with a two-click confirm when the
     *  offer asks for one. */
    private void onSeasonPickCommit() {
        // After a commit, the arm is cleared and the selection and scroll go back to the first
        // row.
        PlotShopDataPayload.Offer sel = selectedSeasonPick();
        if (sel == null || !sel.enabled() || sel.disabled()) return;
        if (sel.confirm() && !confirmArmed) { confirmArmed = true; rebuild(); return; }
        ClientPacketDistributor.sendToServer(new PlotPurchasePayload(sel.action(), sel.arg()));
        confirmArmed = false;
        seasonPickSel = 0;
        seasonPickScroll = 0;
        rebuild();
    }

    /** Remove a friend, with a two-click confirm when the offer asks for one. */
    private void onRemoveFriendCommit() {
        PlotShopDataPayload.Offer sel = selectedRemoveFriend();
        if (sel == null || !sel.enabled() || sel.disabled()) return;
        if (sel.confirm() && !confirmArmed) { confirmArmed = true; rebuild(); return; }
        ClientPacketDistributor.sendToServer(new PlotPurchasePayload(sel.action(), sel.arg()));
        confirmArmed = false;
        removeFriendSel = 0;
        removeFriendScroll = 0;
        rebuild();
    }

    /**
     * Click handlers are tried in order, and the first hit consumes the click: back label, the
     * active picker's rows, the preview, the detail scrollbar, the list scrollbar, then the list
     * rows. Anything else goes to the widgets through super.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mx = event.x();
        double my = event.y();
        // Back label — climbs one level.
        if (overCatBack(mx, my)) { playClick(); backToRoot(); return true; }
        // Biome picker click-to-select. Hit-test against the rows the
        // detail panel drew (top = listTop + 16, row height 14, ending
        // 60 px above listBottom).
        if (biomePickerOpen) {
            // Row index from the cursor: a click 30 px below top with 14 px rows is visible row 2,
            // plus biomeScroll. Index 0 is Random, and 1..N are the catalog entries.
            int dx = detailLeft();
            int top = listTop() + 16;
            int rowH = 14;
            int visible = Math.max(1, (listBottom() - 60 - top) / rowH);
            if (mx >= dx && mx < contentRight() && my >= top && my < top + visible * rowH) {
                int idx = biomeScroll + (int) ((my - top) / rowH);
                int total = 1 + HomeBiomeCatalog.ENTRIES.size();
                if (idx >= 0 && idx < total) {
                    biomeSel = idx;
                    playClick();
                    rebuild();
                    return true;
                }
            }
        }
        // Squad friend-picker click-to-select. Same geometry as above.
        if (squadPickerActive()) {
            int dx = detailLeft();
            int top = listTop() + 16;
            int rowH = 14;
            int visible = Math.max(1, (listBottom() - 60 - top) / rowH);
            if (mx >= dx && mx < contentRight() && my >= top && my < top + visible * rowH) {
                int idx = friendScroll + (int) ((my - top) / rowH);
                if (idx >= 0 && idx < friendRows().size()) {
                    friendSel = idx;
                    playClick();
                    rebuild();
                    return true;
                }
            }
        }
        // Add-friends picker click-to-select. Rows start at detailTy() + 16, as drawn.
        if (addFriendPickerActive()) {
            int dx = detailLeft();
            int top = detailTy() + 16;
            int rowH = 14;
            int visible = Math.max(1, (listBottom() - 60 - top) / rowH);
            if (mx >= dx && mx < contentRight() && my >= top && my < top + visible * rowH) {
                int idx = addFriendScroll + (int) ((my - top) / rowH);
                if (idx >= 0 && idx < addFriendRows().size()) {
                    addFriendSel = idx;
                    playClick();
                    rebuild();
                    return true;
                }
            }
        }
        // Remove-friends picker click-to-select. Resets the confirm arm since
        // the selection changed.
        if (removeFriendPickerActive()) {
            int dx = detailLeft();
            int top = detailTy() + 16;
            int rowH = 14;
            int visible = Math.max(1, (listBottom() - 60 - top) / rowH);
            if (mx >= dx && mx < contentRight() && my >= top && my < top + visible * rowH) {
                int idx = removeFriendScroll + (int) ((my - top) / rowH);
                if (idx >= 0 && idx < removeFriendRows().size()) {
                    removeFriendSel = idx;
                    confirmArmed = false;
                    playClick();
                    rebuild();
                    return true;
                }
            }
        }
        // Season picker click-to-select (row height 22). Resets the confirm
        // arm since the selection changed.
        if (seasonPickActive()) {
            int dx = detailLeft();
            int top = detailTy() + 16;
            int rowH = SEASON_PICK_ROW_H;
            int visible = Math.max(1, (listBottom() - 60 - top) / rowH);
            if (mx >= dx && mx < contentRight() && my >= top && my < top + visible * rowH) {
                int idx = seasonPickScroll + (int) ((my - top) / rowH);
                if (idx >= 0 && idx < seasonPickRows().size()) {
                    seasonPickSel = idx;
                    confirmArmed = false;
                    playClick();
                    rebuild();
                    return true;
                }
            }
        }
        // Drag-rotate the preview.
        if (previewX1 > previewX0 && mx >= previewX0 && mx < previewX1 && my >= previewY0 && my < previewY1) {
            draggingPreview = true;
            return true;
        }
        // Right-panel text scrollbar.
        if (detailPaneScrolls() && deployDetailMaxScroll > 0
                && mx >= deployDetailBarX - 1 && mx <= deployDetailBarX + 4
                && my >= deployDetailTop && my <= deployDetailBottom) {
            draggingDetailScrollbar = true;
            detailScrollToMouse(my);
            playClick();
            return true;
        }
        // Left-list scrollbar: click-to-jump and drag on the gutter.
        int n0 = rowCount();
        int rows0 = visibleRows();
        boolean overflow = n0 > rows0;
        // The gutter is the rightmost 16 px of the list between the arrow buttons, and it exists
        // only while the rows overflow.
        int gutterX = listLeft() + listW() - 16;
        if (overflow && mx >= gutterX && mx < listLeft() + listW() && my >= listTop() + 16 && my < listBottom() - 16) {
            draggingScrollbar = true;
            scrollToMouse(my);
            playClick();
            return true;
        }
        // Row hit-test — reserve the gutter only while a scrollbar shows.
        int rowRight = listLeft() + listW() - (overflow ? 16 : 0);
        if (mx >= listLeft() && mx < rowRight && my >= listTop() && my < listBottom()) {
            // Rows are counted from the list top in the page's row height: 50 px down with 24 px
            // rows is row 2, plus scroll.
            int row = (int) ((my - listTop()) / rowHeight()) + scroll;
            if (selectedCategory == null) {
                List<String> cats = categories();
                if (row >= 0 && row < cats.size()) {
                    playClick();
                    openCategory(cats.get(row));
                    return true;
                }
            } else if (inRaidDeploy()) {
                // Selecting a map disarms any pending deploy confirm and resets the description
                // scroll.
                if (row >= 0 && row < mapEntries().size()) {
                    selected = row;
                    deployConfirmTicks = 0;
                    confirmSolo = false;
                    deployDetailScroll = 0;
                    playClick();
                    rebuild();
                    return true;
                }
            } else if (row >= 0 && row < categoryOffers().size()) {
                playClick();
                PlotShopDataPayload.Offer clicked = categoryOffers().get(row);
                // Greyed drill-in rows are only selected, never opened.
                if ((clicked.action() == 62 || clicked.action() == 63) && clicked.disabled()) {
                    selected = row;
                    confirmArmed = false;
                    rebuild();
                    return true;
                }
                if (clicked.action() == 62 || clicked.action() == 63) {
                    // Works the same way as onBuy(): 62 opens rebirth/armors/ followed by the arg,
                    // and 63 opens the arg itself as the page id.
                    selectedCategory = (clicked.action() == 62)
                            ? "rebirth/armors/" + clicked.arg() : clicked.arg();
                    selected = 0; scroll = 0; confirmArmed = false;
                    rebuild();
                    return true;
                }
                // Choosing a new offer resets the friend pickers, the season picker, the biome
                // picker and the name overlay, so none of them carries an index over from another
                // launcher.
                selected = row;
                confirmArmed = false;
                biomePickerOpen = false;
                friendSel = 0;
                friendScroll = 0;
                addFriendSel = 0;
                addFriendScroll = 0;
                removeFriendSel = 0;
                removeFriendScroll = 0;
                seasonPickSel = 0;
                seasonPickScroll = 0;
                nameInputOpen = false;
                nameField = null;
                rebuild();
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        // Whichever drag began in mouseClicked() receives the motion, and the scrollbars are
        // checked before the preview.
        if (draggingScrollbar) {
            scrollToMouse(event.y());
            return true;
        }
        if (draggingDetailScrollbar) {
            detailScrollToMouse(event.y());
            return true;
        }
        if (draggingPreview) {
            // Horizontal drag turns the model, vertical drag tilts it within
            // ±PREVIEW_PITCH_LIMIT.
            previewYaw -= (float) dragX * PREVIEW_DRAG;
            previewPitch = Math.max(-PREVIEW_PITCH_LIMIT, Math.min(PREVIEW_PITCH_LIMIT, previewPitch - (float) dragY * PREVIEW_DRAG));
            return true;
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Release ends whichever drag is active. Only one flag is set at a time because
        // mouseClicked() returns right after setting it.
        if (draggingScrollbar) { draggingScrollbar = false; return true; }
        if (draggingDetailScrollbar) { draggingDetailScrollbar = false; return true; }
        if (draggingPreview) { draggingPreview = false; return true; }
        return super.mouseReleased(event);
    }

    /** Scroll the right-panel text from a click/drag on its scrollbar track. */
    private void detailScrollToMouse(double my) {
        // Maps the cursor's fraction of the track onto the scroll range: on a 100 px track with a
        // max scroll of 60, a point 25 px down scrolls 15 px.
        if (deployDetailMaxScroll <= 0) return;
        int visH = Math.max(1, deployDetailBottom - deployDetailTop);
        double frac = (my - deployDetailTop) / (double) visH;
        frac = Math.max(0.0, Math.min(1.0, frac));
        deployDetailScroll = (int) Math.round(frac * deployDetailMaxScroll);
    }

    /**
     * Same mapping for the list, in whole rows. With 30 rows, 11 visible and a 250 px track, a
     * click half way down gives round(0.5 × 19) = 10. A rebuild runs only when the value changes.
     */
    private void scrollToMouse(double my) {
        int n = rowCount();
        int rows = visibleRows();
        if (n <= rows) return;
        // Track spans the rows region between the two ▲/▼ arrow buttons.
        int trackTop = listTop() + 16;
        int trackBot = listBottom() - 16;
        double frac = (my - trackTop) / Math.max(1.0, trackBot - trackTop);
        frac = Math.max(0.0, Math.min(1.0, frac));
        int target = (int) Math.round(frac * (n - rows));
        if (target != scroll) {
            scroll = target;
            rebuild();
        }
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // Biome picker scrolls with the wheel when hovering the panel.
        if (biomePickerOpen && mx >= detailLeft()) {
            int total = 1 + HomeBiomeCatalog.ENTRIES.size();
            biomeScroll = Math.max(0, biomeScroll - (int) Math.signum(sy));
            biomeScroll = Math.min(biomeScroll, Math.max(0, total - 1));
            return true;
        }
        // Squad friend-picker scrolls with the wheel when hovering the panel.
        if (squadPickerActive() && mx >= detailLeft()) {
            int total = friendRows().size();
            friendScroll = Math.max(0, friendScroll - (int) Math.signum(sy));
            friendScroll = Math.min(friendScroll, Math.max(0, total - 1));
            return true;
        }
        // Add-friends picker scrolls with the wheel when hovering the panel.
        if (addFriendPickerActive() && mx >= detailLeft()) {
            int total = addFriendRows().size();
            addFriendScroll = Math.max(0, addFriendScroll - (int) Math.signum(sy));
            addFriendScroll = Math.min(addFriendScroll, Math.max(0, total - 1));
            return true;
        }
        // Remove-friends picker scrolls with the wheel when hovering the panel.
        if (removeFriendPickerActive() && mx >= detailLeft()) {
            int total = removeFriendRows().size();
            removeFriendScroll = Math.max(0, removeFriendScroll - (int) Math.signum(sy));
            removeFriendScroll = Math.min(removeFriendScroll, Math.max(0, total - 1));
            return true;
        }
        // Season picker scrolls with the wheel when hovering the panel.
        if (seasonPickActive() && mx >= detailLeft()) {
            int total = seasonPickRows().size();
            seasonPickScroll = Math.max(0, seasonPickScroll - (int) Math.signum(sy));
            seasonPickScroll = Math.min(seasonPickScroll, Math.max(0, total - 1));
            return true;
        }
        // Right-panel text scrolls with the wheel when hovering it (deploy,
        // rebirth, season and board details).
        if (detailPaneScrolls() && deployDetailMaxScroll > 0 && sy != 0
                && mx >= detailLeft() && my >= deployDetailTop && my <= deployDetailBottom) {
            deployDetailScroll = Math.max(0,
                    Math.min(deployDetailScroll - (int) Math.signum(sy) * 12, deployDetailMaxScroll));
            return true;
        }
        // Otherwise the wheel scrolls the left list by one row per notch, and only when the list
        // overflows.
        int n = rowCount();
        int rows = visibleRows();
        if (n > rows && sy != 0) {
            scroll = Math.max(0, Math.min(scroll - (int) Math.signum(sy), n - rows));
            rebuild();
            return true;
        }
        return super.mouseScrolled(mx, my, sx, sy);
    }

    private void onDeploy() { onDeploy(false); }

    /** @param forceSolo deploy without the squad ("Deploy Solo"). */
    private void onDeploy(boolean forceSolo) {
        MapListPayload.Entry e = selectedMap();
        if (e == null || !(forceSolo ? soloEnabled(e) : deployEnabled(e))) return;
        // Double-confirm: the first click arms the button (label flips to
        // "Confirm?"), a second click within DEPLOY_CONFIRM_TICKS commits.
        // Arming is per-mode, so switching between squad and solo re-arms.
        // A squad ready toggle fires without the confirm.
        boolean readyToggle = !forceSolo && ClientSquadReadyState.forMap(e.id()) != null;
        if (!readyToggle && (deployConfirmTicks == 0 || confirmSolo != forceSolo)) {
            deployConfirmTicks = DEPLOY_CONFIRM_TICKS;
            confirmSolo = forceSolo;
            rebuild();
            return;
        }
        deployConfirmTicks = 0;
        confirmSolo = false;
        ClientPacketDistributor.sendToServer(new DeployRequestPayload(e.id(), forceSolo));
        onClose();
    }

    /**
     * Shared icon stacks, created once and reused for every priced row.
     */
    private static final ItemStack EMERALD_ICON = new ItemStack(Items.EMERALD);
    private static final ItemStack SIGIL_ICON = new ItemStack(ModItems.REBIRTH_SIGIL.get());
    /** Height reserved under a detail pane for its price lines. */
    private static final int PRICE_BAND_H = 24;

    /** Currency icon for a priced row: sigil, emerald, or none. */
    private static ItemStack costIcon(PlotShopDataPayload.Offer o) {
        // Only actions 61 and 66 get the sigil icon. Other rows get the emerald icon when they
        // have an emerald cost and otherwise no icon, in which case the text-only price is drawn.
        if (!pricedRow(o)) return ItemStack.EMPTY;
        if (o.action() != 61 && o.action() != 66) {
            return emeraldCostOf(o) > 0 ? EMERALD_ICON : ItemStack.EMPTY;
        }
        return SIGIL_ICON;
    }

    /** Rows already owned or completed draw with a strikethrough name. */
    private static boolean strikeThrough(PlotShopDataPayload.Offer o) {
        // Only disabled rows whose reason starts with one of these prefixes, or equals Completed
        // today, are struck through; other disabled rows are only greyed.
        if (!o.disabled()) return false;
        String r = o.reason();
        return r.startsWith("Purchased") || r.startsWith("Bought") || r.startsWith("Owned") || r.startsWith("Unlocked")
                || r.equals("Completed today");
    }

    /** Right-aligned row price, with the currency icon when there is one. */
    private void drawRowCost(GuiGraphicsExtractor g, PlotShopDataPayload.Offer o, int rightX, int y, int color) {
        // Text is centred vertically for an 8 px font, for example (24 - 8) / 2 = 8 px down a 24
        // px row. With an icon, the 16 px icon sits against the right edge and the text ends 2 px
        // to its left.
        ItemStack icon = costIcon(o);
        if (icon.isEmpty()) {
            String cost = !pricedRow(o) ? "" : costLabel(o, "lvl");
            g.text(this.font, cost, rightX - this.font.width(cost), y + (rowHeight() - 8) / 2, color);
            return;
        }
        int iconX = rightX - 16;
        g.fakeItem(icon, iconX, y + (rowHeight() - 16) / 2);
        String text = costLabelIcon(o);
        g.text(this.font, text, iconX - this.font.width(text) - 2, y + (rowHeight() - 8) / 2, color);
    }

    /** Informational rows keep full color regardless of enabled state. */
    private static boolean infoRow(PlotShopDataPayload.Offer o) {
        // Rows whose arg is season keep full colour and show no item tooltip in the list.
        return "season".equals(o.arg());
    }

    /**
     * True reserves the 24 px price band under the text; false reserves only the 7 px padding.
     */
    private int detailContentBottom(boolean reservePriceBand) {
        return detailBottom() - (reservePriceBand ? PRICE_BAND_H : DETAIL_PAD);
    }

    private static int parseIntOr(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Right-aligned ". . ." run filling the space between xStart and xEnd. */
    private void dotLeader(GuiGraphicsExtractor g, int xStart, int xEnd, int y, int color) {
        // Counts n dots so that n dots and n - 1 spaces fit. With a 2 px dot and a 6 px
        // dot-plus-space, a 40 px gap gives (40 + 4) / 6 = 7 dots, 38 px wide, drawn against xEnd.
        // Gaps narrower than one dot draw nothing.
        int dotW = this.font.width(".");
        int unitW = this.font.width(". ");
        if (dotW <= 0 || unitW <= 0 || xEnd - xStart < dotW) return;
        int n = (xEnd - xStart + (unitW - dotW)) / unitW;
        if (n <= 0) return;
        StringBuilder dots = new StringBuilder(n * 2);
        for (int i = 0; i < n; i++) {
            if (i > 0) dots.append(' ');
            dots.append('.');
        }
        String run = dots.toString();
        g.text(this.font, run, xEnd - this.font.width(run), y, color);
    }

    // ===== Styling helper =====

    private void panel(GuiGraphicsExtractor g, int x1, int y1, int x2, int y2) {
        Panels.panel(g, x1, y1, x2, y2);
    }

    /**
     * Source texture for the frame: the 176 by 166 panel inside a 256 by 256 sheet, cut into 4 px
     * corners (C) and edges.
     */
    private static final Identifier PANEL = Identifier.withDefaultNamespace("textures/gui/container/anvil.png");
    private static final int PANEL_W = 176;
    private static final int PANEL_H = 166;
    private static final int TEX = 256;
    private static final int C = 4;
    private static final int RESIDENT_LINE_GAP = 3;

    /** Window frame nine-sliced from the anvil texture's border. */
    private void window(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        // Fills the interior and copies the four 4 px corners from the panel's corners. It then
        // stretches a 1 px strip from the middle of each edge (x 88, y 83) across w - 8 or h - 8
        // pixels, so the frame fits any size.
        RenderPipeline pipe = RenderPipelines.GUI_TEXTURED;
        g.fill(x + C, y + C, x + w - C, y + h - C, 0xFFC6C6C6);
        g.blit(pipe, PANEL, x, y, 0.0F, 0.0F, C, C, TEX, TEX);
        g.blit(pipe, PANEL, x + w - C, y, 172.0F, 0.0F, C, C, TEX, TEX);
        g.blit(pipe, PANEL, x, y + h - C, 0.0F, 162.0F, C, C, TEX, TEX);
        g.blit(pipe, PANEL, x + w - C, y + h - C, 172.0F, 162.0F, C, C, TEX, TEX);
        g.blit(pipe, PANEL, x + C, y, 88.0F, 0.0F, w - 8, C, 1, C, TEX, TEX);
        g.blit(pipe, PANEL, x + C, y + h - C, 88.0F, 162.0F, w - 8, C, 1, C, TEX, TEX);
        g.blit(pipe, PANEL, x, y + C, 0.0F, 83.0F, C, h - 8, C, 1, TEX, TEX);
        g.blit(pipe, PANEL, x + w - C, y + C, 172.0F, 83.0F, C, h - 8, C, 1, TEX, TEX);
    }

    /**
     * Draws one frame in a fixed order: backdrop and window, header, list panel and rows inside a
     * scissor, the list thumb, the detail pane for the current mode, then the widgets through
     * super and the tooltips last. Several panes also record hit boxes (preview box, detail track,
     * max scroll) that the input handlers read until the next frame.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        // Reset the preview bbox every frame; a pane that draws a preview
        // sets it again.
        previewX1 = 0;
        previewX0 = 0;
        g.fill(0, 0, this.width, this.height, 0xB0101010);
        window(g, shopWinX(), shopWinY(), shopWinW(), shopWinH());
        g.text(this.font, this.title.getString(), detailLeft(), shopWinY() + 10, 0xFF3A3A3A, false);
        PlotShopDataPayload d = ClientPlotShopState.data;
        // Without a payload, only the loading text and the widgets are drawn. super still runs, so
        // the buttons from rebuild() stay visible.
        if (d == null) {
            g.centeredText(this.font, "Loading…", shopWinX() + shopWinW() / 2, listTop() + 20, 0xFF505050);
            super.extractRenderState(g, mouseX, mouseY, partial);
            return;
        }
        int ll = listLeft(), lw = listW(), lt = listTop(), lb = listBottom();
        // The faction variant has no plot, so only the normal shop shows the plot size and
        // population.
        if (!factionOnly) {
            // Plot summary line in the header.
            String plotLabel = "Plot " + d.plotSize() + "×" + d.plotSize();
            g.text(this.font, plotLabel, ll, shopWinY() + 10, 0xFF3A3A3A, false);
            g.text(this.font, "Population " + d.population() + "/" + d.populationCap(),
                    ll + this.font.width(plotLabel) + 8, shopWinY() + 10, 0xFF3A3A3A, false);
        }
        g.text(this.font, "Levels: " + d.playerLevels(),
                detailLeft(), catBackY(), 0xFF1F7A1F, false);
        // Sigils follow the levels label on the same line.
        String levelsLabel = "Levels: " + d.playerLevels();
        g.text(this.font, "Sigils: " + d.sigilBalance(),
                detailLeft() + this.font.width(levelsLabel) + 10,
                catBackY(), 0xFF9A4FCF, false);

        int rows = visibleRows();
        // Tooltips are collected during the pass and drawn last.
        String hoverReason = null;
        ItemStack hoverStack = ItemStack.EMPTY;
        panel(g, ll - PANEL_EDGE, lt - PANEL_EDGE, ll + lw + PANEL_EDGE, lb + PANEL_EDGE);
        panel(g, detailPanelLeft(), lt - PANEL_EDGE, detailPanelRight(), detailBottom());

        if (selectedCategory != null) {
            boolean hov = overCatBack(mouseX, mouseY);
            g.text(this.font, backLabel(), ll, catBackY(),
                    hov ? 0xFF3060B0 : 0xFF3A3A3A, false);
        }

        // Clip the row area so scrolled rows can't paint outside the list.
        g.enableScissor(ll, lt, ll + lw, lb);
        if (selectedCategory == null) {
            List<String> cats = categories();
            for (int vis = 0; vis < rows; vis++) {
                int idx = scroll + vis;
                if (idx >= cats.size()) break;
                int y = lt + vis * rowHeight();
                // Highlight for the selected row; the same selection index drives the detail pane.
                if (idx == selected) g.fill(ll, y, ll + lw, y + rowHeight(), 0x80407090);
                g.text(this.font, categoryLabel(cats.get(idx)) + " ›", ll + 4, y + (rowHeight() - 8) / 2, 0xFFFFFFFF);
            }
        } else if (inRaidDeploy()) {
            List<MapListPayload.Entry> maps = mapEntries();
            // Each row: map name on the left, cost on the right.
            int n = rowCount();
            for (int vis = 0; vis < rows; vis++) {
                int idx = scroll + vis;
                int y = lt + vis * rowHeight();
                if (idx >= maps.size()) break;
                MapListPayload.Entry e = maps.get(idx);
                if (idx == selected) g.fill(ll, y, ll + lw, y + rowHeight(), 0x80407090);
                g.text(this.font, e.displayName(), ll + 4, y + (rowHeight() - 8) / 2, 0xFFFFFFFF);
                // Leaves 20 px on the right when the scrollbar gutter is present and 6 px
                // otherwise, so prices never sit under the thumb.
                int costPad = (n > rows) ? 20 : 6;
                if (e.keyItemId().isEmpty()) {
                    String cost = "free";
                    g.text(this.font, cost,
                            ll + lw - this.font.width(cost) - costPad,
                            y + (rowHeight() - 8) / 2,
                            0xFF40FF40);
                } else {
                    int spriteX = ll + lw - 16 - costPad;
                    ItemStack keyIcon = RaidKeyIcons.keyStack(e.keyItemId());
                    if (!keyIcon.isEmpty()) {
                        g.fakeItem(keyIcon, spriteX, y + (rowHeight() - 16) / 2);
                    } else {
                        Identifier tex = RaidKeyIcons.keyTexture(e.keyItemId());
                        if (tex != null) {
                            g.blit(RenderPipelines.GUI_TEXTURED, tex,
                                    spriteX, y + (rowHeight() - 16) / 2, 0.0f, 0.0f, 16, 16, 16, 16);
                        }
                    }
                    // Key count: green when the player has the key, red otherwise.
                    String count = String.valueOf(Math.max(1, e.keyCost()));
                    g.text(this.font, count,
                            spriteX - this.font.width(count) - 2,
                            y + (rowHeight() - 8) / 2,
                            e.playerHasKey() ? 0xFF40FF40 : 0xFFFF6060);
                }
            }
        } else {
            List<PlotShopDataPayload.Offer> co = categoryOffers();
            int n = rowCount();
            for (int vis = 0; vis < rows; vis++) {
                int idx = scroll + vis;
                int rowH = rowHeight();
                int y = lt + vis * rowH;
                if (idx >= co.size()) break;
                PlotShopDataPayload.Offer o = co.get(idx);
                if (idx == selected) g.fill(ll, y, ll + lw, y + rowH, 0x80407090);
                // A hovered disabled row shows its reason as a tooltip.
                if (o.disabled() && !o.reason().isEmpty()
                        && mouseX >= ll && mouseX < ll + lw
                        && mouseY >= y && mouseY < y + rowH) {
                    hoverReason = o.reason();
                }
                // Resident rows that parse use the two-line layout. A 64 row that fails to parse
                // falls back to the ordinary row drawn below.
                ResidentRow resident = o.action() == 64 ? ResidentRow.parse(o.arg()) : null;
                if (resident != null) {
                    drawResidentRow(g, o, resident, ll, lw, y, rowH, (n > rows) ? 20 : 6);
                } else {
                    // Action-65 rows are indented beneath their parent row.
                    int indent = (o.action() == 65) ? RESIDENT_INDENT : 0;
                    int textX = ll + 4 + indent;
                    // An item stack takes precedence over a texture icon. Either one moves the
                    // name to 24 px from the list edge, plus any indent.
                    if (!o.stack().isEmpty()) {
                        g.fakeItem(o.stack(), ll + 4 + indent, y + (rowH - 16) / 2);
                        if (o.action() == 64 || o.action() == 65)
                            g.itemDecorations(this.font, o.stack(),
                                    ll + 4 + indent, y + (rowH - 16) / 2);
                        textX = ll + 24 + indent;
                        // In the list, item tooltips are offered only for ordinary rows, not for
                        // drill-in, resident or season rows.
                        if (o.action() != 62 && o.action() != 63 && o.action() != 64 && o.action() != 65
                                && !"season".equals(o.arg())
                                && mouseX >= ll && mouseX < ll + lw && mouseY >= y && mouseY < y + rowH)
                            hoverStack = o.stack();
                    } else if (!o.iconTexture().isEmpty()) {
                        Identifier tex = Identifier.tryParse(o.iconTexture());
                        if (tex != null) g.blit(RenderPipelines.GUI_TEXTURED,
                                tex, ll + 4 + indent, y + (rowH - 16) / 2, 0.0f, 0.0f, 16, 16, 16, 16);
                        textX = ll + 24 + indent;
                    }
                    // Disabled or unavailable rows are greyed unless they are info rows.
                    int nameColor = (!infoRow(o) && (!o.enabled() || o.disabled()))
                            ? 0xFF808080
                            : 0xFFFFFFFF;
                    boolean struck = strikeThrough(o);
                    if (struck) {
                        g.text(this.font,
                                Component.literal(o.name()).withStyle(s -> s.withStrikethrough(true)),
                                textX, y + (rowH - 8) / 2, nameColor);
                    } else {
                        String rowText = (o.action() == 62 || o.action() == 63)
                                ? o.name() + " ›" : o.name();
                        g.text(this.font, rowText, textX, y + (rowH - 8) / 2, nameColor);
                    }
                    int costPad = (n > rows) ? 20 : 6;
                    // Armor drill-in rows never show a price here.
                    if (o.action() != 62) {
                        drawRowCost(g, o, ll + lw - costPad, y,
                                struck ? nameColor : o.affordable() ? 0xFF40FF40 : 0xFFFF6060);
                    }
                }
            }
        }
        g.disableScissor();

        // Thin scrollbar thumb — only when the list overflows.
        int n = rowCount();
        if (n > rows) {
            int trackTop = lt + 16;
            int trackBot = lb - 16;
            int trackH = Math.max(1, trackBot - trackTop);
            int thumbH = Math.max(10, Math.min(trackH, trackH * rows / n));
            int maxScroll = n - rows;
            int thumbY = trackTop + (maxScroll == 0 ? 0 : (trackH - thumbH) * scroll / maxScroll);
            g.fill(ll + lw - 13, thumbY, ll + lw - 3, thumbY + thumbH,
                    draggingScrollbar ? 0xFFE0E0E0 : 0xFFAAAAAA);
        }

        // ===== Raid-deploy detail pane =====
        if (inRaidDeploy()) {
            // Deploy detail: the map name and live status, a scrolling description and note, and
            // cost lines fixed at the bottom.
            int dx = detailTx();
            panel(g, detailPanelLeft(), lt - PANEL_EDGE, detailPanelRight(), detailBottom());
            MapListPayload.Entry e = selectedMap();
            if (e == null) {
                g.text(this.font, mapEntries().isEmpty() ? "Loading maps…" : "Select a dimension",
                        dx, detailTy(), 0xFFC0C0C0);
            } else {
                g.text(this.font, e.displayName(), dx, detailTy(), 0xFFFFFFFF);
                g.text(this.font, deployStatus(e), dx, detailTy() + 16, deployStatusColor(e));
                // Body text wraps to the panel width, then scrolls to fit.
                int top = detailTy() + 30;
                int bottom = detailBottom() - 40;
                deployDetailTop = top;
                deployDetailBottom = bottom;
                deployDetailBarX = contentRight() - 4;
                // Leave room for the scrollbar only when it exists (last
                // frame's max scroll).
                boolean hasBar = deployDetailMaxScroll > 0;
                int dw = detailTr() - dx - (hasBar ? 6 : 0);
                List<FormattedCharSequence> lines = new ArrayList<>();
                List<Integer> colors = new ArrayList<>();
                if (e.description() != null && !e.description().isEmpty()) {
                    for (FormattedCharSequence dl : this.font.split(Component.literal(e.description()), dw)) {
                        lines.add(dl);
                        colors.add(0xFFB8B8B8);
                    }
                    // A blank spacer follows the description. Its colour 0 marks it to be skipped
                    // when drawing.
                    lines.add(FormattedCharSequence.EMPTY);
                    colors.add(0);
                }
                // The map's live note follows the description in its own color.
                String eventsNote = e.note();
                if (eventsNote != null && !eventsNote.isEmpty()) {
                    for (FormattedCharSequence bl : this.font.split(Component.literal(eventsNote), dw)) {
                        lines.add(bl);
                        colors.add(0xFFFFD040);
                    }
                }
                int lineH = 11;
                int totalH = lines.size() * lineH;
                int visH = Math.max(0, bottom - top);
                // With 20 lines of 11 px and a 150 px view, the max scroll is 70. The stored
                // scroll is clamped so a shrinking description cannot leave it past the end.
                deployDetailMaxScroll = Math.max(0, totalH - visH);
                deployDetailScroll = Math.max(0, Math.min(deployDetailScroll, deployDetailMaxScroll));
                // Clip the scrolling text and skip lines wholly outside it;
                // color 0 marks a blank spacer line.
                g.enableScissor(dx, top, detailTr(), bottom);
                int ty = top - deployDetailScroll;
                for (int i = 0; i < lines.size(); i++) {
                    // Lines wholly outside the view are skipped, and the scissor trims the ones
                    // that are partly visible.
                    if (colors.get(i) != 0 && ty + lineH >= top && ty <= bottom)
                        g.text(this.font, lines.get(i), dx, ty, colors.get(i));
                    ty += lineH;
                }
                g.disableScissor();
                if (deployDetailMaxScroll > 0) {
                    g.fill(deployDetailBarX, top, deployDetailBarX + 3, bottom, 0x40FFFFFF);
                    // The thumb height is the visible fraction of the track with a 12 px floor:
                    // 150 × 150 / 220 = 102 px. The long arithmetic keeps the product from
                    // overflowing int.
                    int thumbH = Math.max(12, (int) ((long) visH * visH / totalH));
                    int thumbY = top + (int) ((long) (visH - thumbH)
                            * deployDetailScroll / deployDetailMaxScroll);
                    g.fill(deployDetailBarX, thumbY, deployDetailBarX + 3, thumbY + thumbH,
                            draggingDetailScrollbar ? 0xFFE0E0E0 : 0xFFAAAAAA);
                }
                // Cost line pinned at the detail pane's bottom edge.
                int bottomLine = detailBottom() - DETAIL_PAD - 9;
                String costLine = "Cost: " + deployCost(e);
                int costColor = (!e.keyItemId().isEmpty() && !e.playerHasKey()) ? 0xFFFF6060 : 0xFF40FF40;
                if (e.keyItemId().isEmpty()) {
                    g.text(this.font, costLine, dx, bottomLine, costColor);
                } else {
                    // Keyed maps: cost line with the key icon, and a key
                    // status line below it.
                    int costY = bottomLine - 15;
                    g.text(this.font, costLine, dx, costY, costColor);
                    int iconX = dx + this.font.width(costLine) + 4;
                    ItemStack costIcon = RaidKeyIcons.keyStack(e.keyItemId());
                    if (!costIcon.isEmpty()) {
                        g.fakeItem(costIcon, iconX, costY - 4);
                    } else {
                        Identifier tex = RaidKeyIcons.keyTexture(e.keyItemId());
                        if (tex != null) {
                            g.blit(RenderPipelines.GUI_TEXTURED, tex,
                                    iconX, costY - 4, 0.0f, 0.0f, 16, 16, 16, 16);
                        }
                    }
                    // A lock note replaces the ownership message, and a cost of several keys reads
                    // You can pay this instead of You have this key.
                    String have = !e.lockNote().isEmpty() ? e.lockNote()
                            : (e.playerHasKey() ? (e.keyCost() > 1 ? "You can pay this" : "You have this key")
                                    : "You don't have this key");
                    g.text(this.font, have, dx, bottomLine,
                            e.playerHasKey() ? 0xFF40FF40 : 0xFFFF6060);
                }
            }
        } else if (nameInputOpen) {
            // Naming-overlay panel — title above the EditBox plus a hint.
            // The EditBox and buttons are added by rebuild().
            int dx = detailTx();
            int lt2 = listTop();
            panel(g, detailPanelLeft(), lt2 - PANEL_EDGE, detailPanelRight(), detailBottom());
            g.text(this.font, "Name this plot:", dx, lt2, 0xFFFFFFFF);
            g.text(this.font, "Type a name, then Confirm.", dx, lt2 + 42, 0xFFB0B0B0);
        } else if (biomePickerOpen) {
            // Scrollable biome list; "Random" is always the first row.
            int dx = detailTx();
            int lt2 = listTop();
            int lb2 = listBottom();
            panel(g, detailPanelLeft(), lt2 - PANEL_EDGE, detailPanelRight(), detailBottom());
            g.text(this.font, "Choose a biome", dx, lt2, 0xFFFFFFFF);
            int top = lt2 + 16;
            int rowH = 14;
            // Visible rows are those that fit between top and 60 px above the list bottom, at
            // least one; a 230 px span holds 16 rows.
            int visible = Math.max(1, (lb2 - 60 - top) / rowH);
            int total = 1 + HomeBiomeCatalog.ENTRIES.size();
            // Clamps biomeScroll to total - visible. This is tighter than the wheel handler's
            // limit, so the list never scrolls past its last full page.
            biomeScroll = Math.max(0, Math.min(biomeScroll, Math.max(0, total - visible)));
            g.enableScissor(dx, top, detailTr(), top + visible * rowH);
            for (int v = 0; v < visible; v++) {
                int idx = biomeScroll + v;
                if (idx >= total) break;
                int y = top + v * rowH;
                String label = (idx == 0) ? "Random" : HomeBiomeCatalog.ENTRIES.get(idx - 1).displayName();
                if (idx == biomeSel) g.fill(dx, y, detailTr(), y + rowH, 0x80407090);
                g.text(this.font, label, dx + 4, y + 3, 0xFFFFFFFF);
            }
            g.disableScissor();
        } else if (squadPickerActive()) {
            // Squad friend picker above the Add/Join buttons; unavailable
            // friends are greyed with their reason.
            int dx = detailTx();
            int lt2 = listTop();
            int lb2 = listBottom();
            panel(g, detailPanelLeft(), lt2 - PANEL_EDGE, detailPanelRight(), detailBottom());
            g.text(this.font, "Squad up with…", dx, lt2, 0xFFFFFFFF);
            List<PlotShopDataPayload.Offer> fr = friendRows();
            int top = lt2 + 16;
            int rowH = 14;
            int visible = Math.max(1, (lb2 - 60 - top) / rowH);
            if (fr.isEmpty()) {
                g.text(this.font, "No friends available.", dx + 4, top + 3, 0xFF808080);
            } else {
                // The stored scroll is clamped here each frame, so the click handler's index
                // arithmetic uses a value already fitted to the list.
                friendScroll = Math.max(0, Math.min(friendScroll, Math.max(0, fr.size() - visible)));
                g.enableScissor(dx, top, detailTr(), top + visible * rowH);
                for (int v = 0; v < visible; v++) {
                    int idx = friendScroll + v;
                    if (idx >= fr.size()) break;
                    int y = top + v * rowH;
                    PlotShopDataPayload.Offer o = fr.get(idx);
                    boolean ok = o.enabled() && !o.disabled();
                    if (idx == friendSel) g.fill(dx, y, detailTr(), y + rowH, 0x80407090);
                    g.text(this.font, o.name(), dx + 4, y + 3, ok ? 0xFFFFFFFF : 0xFF808080);
                    // Available rows show which buttons apply: 41 shows Join, 42 shows Add/Join
                    // and anything else shows Add. Unavailable rows show the server's reason, and
                    // an empty reason draws nothing.
                    String hint = ok ? ((o.action() == 41) ? "Join"
                            : (o.action() == 42) ? "Add/Join" : "Add")
                            : o.reason();
                    if (!hint.isEmpty())
                        g.text(this.font, hint,
                                detailTr() - this.font.width(hint), y + 3,
                                ok ? 0xFF40FF40 : 0xFFFF6060);
                }
                g.disableScissor();
            }
        } else if (addFriendPickerActive()) {
            // Add-friends picker: click a row, then Send Request.
            int dx = detailTx();
            int lb2 = listBottom();
            panel(g, detailPanelLeft(), listTop() - PANEL_EDGE, detailPanelRight(), detailBottom());
            g.text(this.font, "Add a friend…", dx, detailTy(), 0xFFFFFFFF);
            List<PlotShopDataPayload.Offer> fr = addFriendRows();
            int top = detailTy() + 16;
            int rowH = 14;
            int visible = Math.max(1, (lb2 - 60 - top) / rowH);
            if (fr.isEmpty()) {
                g.text(this.font, "No players online.", dx, top, 0xFFB0B0B0);
            } else {
                addFriendScroll = Math.max(0, Math.min(addFriendScroll, Math.max(0, fr.size() - visible)));
                g.enableScissor(dx, top, detailTr(), top + visible * rowH);
                for (int v = 0; v < visible; v++) {
                    int idx = addFriendScroll + v;
                    if (idx >= fr.size()) break;
                    int y = top + v * rowH;
                    PlotShopDataPayload.Offer o = fr.get(idx);
                    boolean ok = o.enabled() && !o.disabled();
                    if (idx == addFriendSel) g.fill(dx, y, detailTr(), y + rowH, 0x80407090);
                    g.text(this.font, o.name(), dx + 4, y + 3, ok ? 0xFFFFFFFF : 0xFF808080);
                    String hint = ok ? "Add" : o.reason();
                    if (!hint.isEmpty())
                        g.text(this.font, hint, detailTr() - this.font.width(hint), y + 3,
                                ok ? 0xFF40FF40 : 0xFFFF6060);
                }
                g.disableScissor();
            }
        } else if (removeFriendPickerActive()) {
            // Remove-friends picker: click a row, then Remove Friend.
            int dx = detailTx();
            int lb2 = listBottom();
            panel(g, detailPanelLeft(), listTop() - PANEL_EDGE, detailPanelRight(), detailBottom());
            g.text(this.font, "Remove a friend…", dx, detailTy(), 0xFFFFFFFF);
            List<PlotShopDataPayload.Offer> fr = removeFriendRows();
            int top = detailTy() + 16;
            int rowH = 14;
            int visible = Math.max(1, (lb2 - 60 - top) / rowH);
            if (fr.isEmpty()) {
                g.text(this.font, "You have no friends.", dx, top, 0xFFB0B0B0);
            } else {
                removeFriendScroll = Math.max(0, Math.min(removeFriendScroll, Math.max(0, fr.size() - visible)));
                g.enableScissor(dx, top, detailTr(), top + visible * rowH);
                for (int v = 0; v < visible; v++) {
                    int idx = removeFriendScroll + v;
                    if (idx >= fr.size()) break;
                    int y = top + v * rowH;
                    PlotShopDataPayload.Offer o = fr.get(idx);
                    boolean ok = o.enabled() && !o.disabled();
                    if (idx == removeFriendSel) g.fill(dx, y, detailTr(), y + rowH, 0x80407090);
                    g.text(this.font, o.name(), dx + 4, y + 3, ok ? 0xFFFFFFFF : 0xFF808080);
                    String hint = ok ? "Remove" : o.reason();
                    if (!hint.isEmpty())
                        g.text(this.font, hint, detailTr() - this.font.width(hint), y + 3, 0xFFFF6060);
                }
                g.disableScissor();
            }
        } else if (seasonPickActive()) {
            // Season picker: each row shows the item, its name and the first
            // line of its description.
            PlotShopDataPayload.Offer launcher = selectedOffer();
            int dx = detailTx();
            int lb2 = listBottom();
            panel(g, detailPanelLeft(), listTop() - PANEL_EDGE, detailPanelRight(), detailBottom());
            g.text(this.font, launcher.name(), dx, detailTy(), 0xFFFFFFFF);
            List<PlotShopDataPayload.Offer> pk = seasonPickRows();
            int top = detailTy() + 16;
            int rowH = SEASON_PICK_ROW_H;
            int visible = Math.max(1, (lb2 - 60 - top) / rowH);
            if (pk.isEmpty()) {
                g.text(this.font, "Nothing left to choose.", dx, top, 0xFFB0B0B0);
            } else {
                seasonPickScroll = Math.max(0, Math.min(seasonPickScroll, Math.max(0, pk.size() - visible)));
                g.enableScissor(dx, top, detailTr(), top + visible * rowH);
                for (int v = 0; v < visible; v++) {
                    int idx = seasonPickScroll + v;
                    if (idx >= pk.size()) break;
                    int y = top + v * rowH;
                    PlotShopDataPayload.Offer o = pk.get(idx);
                    if (idx == seasonPickSel) g.fill(dx, y, detailTr(), y + rowH, 0x80407090);
                    g.fakeItem(o.stack(), dx + 2, y + 2);
                    // The item's styled name is preferred, and a row without a stack uses the
                    // offer name.
                    g.text(this.font, o.stack().isEmpty()
                                    ? Component.literal(o.name()) : o.stack().getStyledHoverName(),
                            dx + 22, y + 2, 0xFFFFFFFF);
                    // Only the first wrapped description line fits in a 22 px row, so the loop
                    // draws it and stops.
                    for (FormattedCharSequence wl : this.font.split(
                            Component.literal(o.description()), detailTr() - dx - 24)) {
                        g.text(this.font, wl, dx + 22, y + 12, 0xFFB0B0B0);
                        break;
                    }
                    if (mouseX >= dx && mouseX < detailTr() && mouseY >= y && mouseY < y + rowH)
                        hoverStack = o.stack();
                }
                g.disableScissor();
            }
        } else {
            PlotShopDataPayload.Offer detail = selectedOffer();
            // A line is scored when the text after its last ': ' is all digits. Label: 12 draws
            // Label with a dot leader out to a right-aligned 12, while Note: soon or a tail such
            // as 1,200 stays plain wrapped text.
            if (detail != null && (detail.action() == 27 || detail.action() == 36)) {
                // Board detail: lines ending in ": <digits>" get the number
                // right-aligned with a dot leader.
                int dx = detailTx(), right = detailTr();
                panel(g, detailPanelLeft(), lt - PANEL_EDGE, detailPanelRight(), detailBottom());
                g.text(this.font, detail.name(), dx, detailTy(), 0xFFFFFFFF);
                int top = detailTy() + 16, bottom = detailContentBottom(false);
                deployDetailTop = top;
                deployDetailBottom = bottom;
                deployDetailBarX = contentRight() - 4;
                boolean hasBar = deployDetailMaxScroll > 0;
                int rightEdge = right - (hasBar ? 6 : 0);
                List<FormattedCharSequence> lines = new ArrayList<>();
                List<String> nums = new ArrayList<>();
                for (String line : detail.description().split("\n")) {
                    int sep = line.lastIndexOf(": ");
                    String score = sep >= 0 ? line.substring(sep + 2) : "";
                    boolean scored = sep >= 0 && !score.isEmpty() && score.chars().allMatch(Character::isDigit);
                    // Scored lines wrap narrower by the number's width plus 6 px so the label
                    // never runs under the number, and the wrap width never drops below 20 px.
                    int wrapW = scored ? rightEdge - dx - this.font.width(score) - 6 : rightEdge - dx;
                    String text = scored ? line.substring(0, sep) : line;
                    boolean first = true;
                    for (FormattedCharSequence wl : this.font.split(Component.literal(text), Math.max(20, wrapW))) {
                        lines.add(wl);
                        // Only the first wrapped line of a scored entry carries the number;
                        // continuation lines hold null.
                        nums.add(scored && first ? score : null);
                        first = false;
                    }
                }
                int lineH = 11;
                int totalH = lines.size() * lineH;
                int visH = Math.max(0, bottom - top);
                deployDetailMaxScroll = Math.max(0, totalH - visH);
                deployDetailScroll = Math.max(0, Math.min(deployDetailScroll, deployDetailMaxScroll));
                g.enableScissor(dx, top, right, bottom);
                int ty = top - deployDetailScroll;
                for (int i = 0; i < lines.size(); i++) {
                    if (ty + lineH >= top && ty <= bottom) {
                        g.text(this.font, lines.get(i), dx, ty, 0xFFFFFFFF);
                        String num = nums.get(i);
                        if (num != null) {
                            int numX = rightEdge - this.font.width(num);
                            g.text(this.font, num, numX, ty, 0xFF40FF40);
                            dotLeader(g, dx + this.font.width(lines.get(i)) + 2, numX - 2, ty, 0xFFB0B0B0);
                        }
                    }
                    ty += lineH;
                }
                g.disableScissor();
                if (deployDetailMaxScroll > 0) {
                    g.fill(deployDetailBarX, top, deployDetailBarX + 3, bottom, 0x40FFFFFF);
                    int thumbH = Math.max(12, (int) ((long) visH * visH / totalH));
                    int thumbY = top + (int) ((long) (visH - thumbH)
                            * deployDetailScroll / deployDetailMaxScroll);
                    g.fill(deployDetailBarX, thumbY, deployDetailBarX + 3, thumbY + thumbH,
                            draggingDetailScrollbar ? 0xFFE0E0E0 : 0xFFAAAAAA);
                }
            } else if (detail != null && detail.action() == 60) {
                // Final-extraction breakdown: indented item lines, a points
                // total, and an "Earn …"/"Need …" verdict pinned at the bottom.
                int C_LABEL = 0xFFFFFFFF;
                int C_AMOUNT = 0xFFFFE060;
                int C_MUTED = 0xFFB0B0B0;
                int C_GOOD = 0xFF57C24A;
                int C_WARN = 0xFFE0A020;
                int dx = detailTx(), right = detailTr();
                panel(g, detailPanelLeft(), lt - PANEL_EDGE, detailPanelRight(), detailBottom());
                g.text(this.font, detail.name(), dx, detailTy(), 0xFFFFFFFF);
                int top = detailTy() + 16, bottom = detailContentBottom(true);
                deployDetailTop = top;
                deployDetailBottom = bottom;
                deployDetailBarX = contentRight() - 4;
                boolean hasBar = deployDetailMaxScroll > 0;
                int rightEdge = right - (hasBar ? 6 : 0);
                int dw = rightEdge - dx - 12;
                List<FormattedCharSequence> left = new ArrayList<>();
                List<Integer> leftCol = new ArrayList<>();
                List<Integer> leftX = new ArrayList<>();
                List<String> amt = new ArrayList<>();
                String verdict = null;
                int verdictColor = C_GOOD;
                for (String line : detail.description().split("\n")) {
                    if (line.isBlank()) {
                        left.add(FormattedCharSequence.EMPTY);
                        leftCol.add(0);
                        leftX.add(0);
                        amt.add(null);
                    } else if (line.startsWith("  ")) {
                        String body = line.trim();
                        int sep = body.lastIndexOf(": ");
                        left.add(Component.literal(sep >= 0 ? body.substring(0, sep) : body).getVisualOrderText());
                        leftCol.add(C_MUTED);
                        leftX.add(24);
                        amt.add(sep >= 0 ? body.substring(sep + 2) : null);
                    } else if (line.startsWith("Total points:")) {
                        int sep = line.lastIndexOf(": ");
                        left.add(Component.literal(line.substring(0, sep)).getVisualOrderText());
                        leftCol.add(C_LABEL);
                        leftX.add(0);
                        amt.add(line.substring(sep + 2));
                    } else if (!line.startsWith("Earn ") && !line.startsWith("Need ")) {
                        int sep = line.lastIndexOf(": ");
                        String tail = sep >= 0 ? line.substring(sep + 2) : "";
                        if (sep >= 0 && !tail.isEmpty()) {
                            left.add(Component.literal(line.substring(0, sep)).getVisualOrderText());
                            leftCol.add(C_AMOUNT);
                            leftX.add(12);
                            amt.add(tail);
                        } else {
                            for (FormattedCharSequence wl : this.font.split(Component.literal(line), dw)) {
                                left.add(wl);
                                leftCol.add(C_MUTED);
                                leftX.add(0);
                                amt.add(null);
                            }
                        }
                    } else {
                        verdict = line;
                        verdictColor = line.startsWith("Earn ") ? C_GOOD : C_WARN;
                    }
                }
                // Drop trailing blank lines.
                while (!left.isEmpty() && left.get(left.size() - 1) == FormattedCharSequence.EMPTY) {
                    left.remove(left.size() - 1);
                    leftCol.remove(leftCol.size() - 1);
                    leftX.remove(leftX.size() - 1);
                    amt.remove(amt.size() - 1);
                }
                int lineH = 11;
                int totalH = left.size() * lineH;
                int visH = Math.max(0, bottom - top);
                deployDetailMaxScroll = Math.max(0, totalH - visH);
                deployDetailScroll = Math.max(0, Math.min(deployDetailScroll, deployDetailMaxScroll));
                g.enableScissor(dx, top, right, bottom);
                int ty = top - deployDetailScroll;
                for (int i = 0; i < left.size(); i++) {
                    if (leftCol.get(i) != 0 && ty + lineH >= top && ty <= bottom) {
                        int lx = dx + leftX.get(i);
                        g.text(this.font, left.get(i), lx, ty, leftCol.get(i));
                        String a = amt.get(i);
                        if (a != null) {
                            int amtX = rightEdge - this.font.width(a);
                            g.text(this.font, a, amtX, ty, leftCol.get(i));
                            dotLeader(g, lx + this.font.width(left.get(i)) + 2,
                                    amtX - 2, ty, C_MUTED);
                        }
                    }
                    ty += lineH;
                }
                g.disableScissor();
                if (deployDetailMaxScroll > 0) {
                    g.fill(deployDetailBarX, top, deployDetailBarX + 3, bottom, 0x40FFFFFF);
                    int thumbH = Math.max(12, (int) ((long) visH * visH / totalH));
                    int thumbY = top + (int) ((long) (visH - thumbH)
                            * deployDetailScroll / deployDetailMaxScroll);
                    g.fill(deployDetailBarX, thumbY, deployDetailBarX + 3, thumbY + thumbH,
                            draggingDetailScrollbar ? 0xFFE0E0E0 : 0xFFAAAAAA);
                }
                if (verdict != null) {
                    // The verdict sits inside the reserved price band, 11 px above the padding,
                    // and does not scroll.
                    g.text(this.font, verdict, dx, detailBottom() - DETAIL_PAD - 11, verdictColor);
                }
            } else if (detail != null && "season".equals(detail.arg())) {
                // Season objectives: "label: done/needed" lines turn green
                // once the quota is met.
                int C_NAME = 0xFFFFE060;
                int C_COUNT = 0xFFFFFFFF;
                int C_MUTED = 0xFFB0B0B0;
                int C_DONE = 0xFF57C24A;
                int dx = detailTx(), right = detailTr();
                panel(g, detailPanelLeft(), lt - PANEL_EDGE, detailPanelRight(), detailBottom());
                g.text(this.font, detail.name(), dx, detailTy(), 0xFFFFFFFF);
                int top = detailTy() + 16, bottom = detailContentBottom(false);
                deployDetailTop = top;
                deployDetailBottom = bottom;
                deployDetailBarX = contentRight() - 4;
                boolean hasBar = deployDetailMaxScroll > 0;
                int rightEdge = right - (hasBar ? 6 : 0);
                int dw = rightEdge - dx;
                List<FormattedCharSequence> left = new ArrayList<>();
                List<Integer> leftCol = new ArrayList<>();
                List<String> amt = new ArrayList<>();
                List<Integer> amtCol = new ArrayList<>();
                for (String line : detail.description().split("\n")) {
                    if (line.isBlank()) {
                        left.add(FormattedCharSequence.EMPTY);
                        leftCol.add(0);
                        amt.add(null);
                        amtCol.add(0);
                    } else {
                        int sep = line.lastIndexOf(": ");
                        String tail = sep >= 0 ? line.substring(sep + 2) : "";
                        int slash = tail.indexOf('/');
                        boolean quota = slash > 0 && tail.chars().allMatch(ch -> Character.isDigit(ch) || ch == '/');
                        if (quota) {
                            boolean full = parseIntOr(tail.substring(0, slash), 0)
                                    >= parseIntOr(tail.substring(slash + 1), Integer.MAX_VALUE);
                            left.add(Component.literal(line.substring(0, sep)).getVisualOrderText());
                            leftCol.add(full ? C_DONE : C_NAME);
                            amt.add(tail);
                            amtCol.add(full ? C_DONE : C_COUNT);
                        } else {
                            for (FormattedCharSequence wl : this.font.split(Component.literal(line), dw)) {
                                left.add(wl);
                                leftCol.add(C_MUTED);
                                amt.add(null);
                                amtCol.add(0);
                            }
                        }
                    }
                }
                int lineH = 11;
                int totalH = left.size() * lineH;
                int visH = Math.max(0, bottom - top);
                deployDetailMaxScroll = Math.max(0, totalH - visH);
                deployDetailScroll = Math.max(0, Math.min(deployDetailScroll, deployDetailMaxScroll));
                g.enableScissor(dx, top, right, bottom);
                int ty = top - deployDetailScroll;
                for (int i = 0; i < left.size(); i++) {
                    if (leftCol.get(i) != 0 && ty + lineH >= top && ty <= bottom) {
                        g.text(this.font, left.get(i), dx, ty, leftCol.get(i));
                        String a = amt.get(i);
                        if (a != null) {
                            int amtX = rightEdge - this.font.width(a);
                            g.text(this.font, a, amtX, ty, amtCol.get(i));
                            dotLeader(g, dx + this.font.width(left.get(i)) + 2, amtX - 2, ty,
                                    leftCol.get(i) == C_DONE ? C_DONE : C_MUTED);
                        }
                    }
                    ty += lineH;
                }
                g.disableScissor();
                if (deployDetailMaxScroll > 0) {
                    g.fill(deployDetailBarX, top, deployDetailBarX + 3, bottom, 0x40FFFFFF);
                    int thumbH = Math.max(12, (int) ((long) visH * visH / totalH));
                    int thumbY = top + (int) ((long) (visH - thumbH)
                            * deployDetailScroll / deployDetailMaxScroll);
                    g.fill(deployDetailBarX, thumbY, deployDetailBarX + 3, thumbY + thumbH,
                            draggingDetailScrollbar ? 0xFFE0E0E0 : 0xFFAAAAAA);
                }
            } else if (detail != null) {
                // Generic detail: name, wrapped description, price and status
                // lines at the bottom, and a model preview in between.
                int dx = detailTx();
                int dw = detailTr() - detailTx();
                panel(g, detailPanelLeft(), lt - PANEL_EDGE, detailPanelRight(), detailBottom());
                g.text(this.font, detail.name(), dx, detailTy(), 0xFFFFFFFF);
                int ty = detailTy() + 16;
                for (FormattedCharSequence line : this.font.split(Component.literal(detail.description()), dw)) {
                    g.text(this.font, line, dx, ty, 0xFFB0B0B0);
                    ty += 11;
                }
                // Deal and daily pages add a countdown to the shared reset time, clamped at zero
                // once that time passes.
                if ("daily".equals(detail.category()) || "dailies".equals(detail.category())) {
                    long remMs = Math.max(0L, ClientPlotShopState.dailyResetAtMs - System.currentTimeMillis());
                    String what = "daily".equals(detail.category()) ? "New deals in " : "New dailies in ";
                    g.text(this.font, what + formatResetCountdown(remMs), dx, ty + 2, 0xFFFFD040);
                }
                // bl and bc hold the bottom lines and their colours; costLine records which line
                // gets the currency icon.
                List<String> bl = new ArrayList<>();
                List<Integer> bc = new ArrayList<>();
                ItemStack detailIcon = costIcon(detail);
                int costLine = -1;
                if (pricedRow(detail)) {
                    costLine = bl.size();
                    bl.add("Cost: " + (detailIcon.isEmpty() ? costLabel(detail, "lvl") : costLabelIcon(detail)));
                    bc.add(detail.affordable() ? 0xFF40FF40 : 0xFFFF6060);
                }
                if (detail.disabled() && !detail.reason().isEmpty()) {
                    bl.add(detail.reason());
                    bc.add(0xFFFF6060);
                }
                // Resident rows list their base traits, each coloured by PlotVillagerStatText with
                // the alpha byte forced opaque.
                if (detail.action() == 64) {
                    ResidentRow rolled = ResidentRow.parse(detail.arg());
                    if (rolled != null) {
                        for (ResidentTraits.Trait trait : rolled.baseTraits()) {
                            bl.add(PlotVillagerStatText.traitText(trait).getString());
                            bc.add(0xFF000000 | PlotVillagerStatText.traitColor(trait, false));
                        }
                    }
                }
                if (detail.action() == 64) {
                    ResidentRow sleepless = ResidentRow.parse(detail.arg());
                    if (sleepless != null && sleepless.needsSleep()) {
                        bl.add("Desperately needs sleep");
                        bc.add(0xFFFF5555);
                    }
                }
                int blH = 11;
                int blBottom = detailBottom() - DETAIL_PAD;
                // Lines stack upward so the last one sits just above the padding: with two lines,
                // the first is 22 px and the second 11 px above blBottom.
                for (int i = 0; i < bl.size(); i++) {
                    int lineY = blBottom - (bl.size() - i) * blH;
                    g.text(this.font, bl.get(i), dx, lineY, bc.get(i));
                    if (i == costLine && !detailIcon.isEmpty()) {
                        g.fakeItem(detailIcon, dx + this.font.width(bl.get(i)) + 2, lineY - 4);
                    }
                }
                // Previews fill the space from 6 px below the description to 26 px plus the status
                // lines above the bottom. They draw only when that space is taller than 40 px.
                if (isSkinRow(detail)) {
                    int boxTop = ty + 6;
                    int boxBottom = detailBottom() - 26 - bl.size() * blH;
                    // The skin id is the whole arg for 62, else the part before ':'.
                    String skinId = detail.action() == 62 ? detail.arg()
                            : detail.arg().contains(":") ? detail.arg().substring(0, detail.arg().indexOf(':'))
                            : detail.arg();
                    if (boxBottom - boxTop > 40) {
                        // Recording the box lets mouseClicked() start a drag-rotate over the
                        // model.
                        previewX0 = detailLeft() + 4;
                        previewY0 = boxTop;
                        previewX1 = contentRight() - 4;
                        previewY1 = boxBottom;
                        ArmorSkinPreview.render(g, skinId, previewX0, previewY0, previewX1, previewY1,
                                previewSize(boxBottom - boxTop), previewYaw, previewPitch, mouseX, mouseY);
                    }
                }
                if (isMiniRow(detail)) {
                    int boxTop = ty + 6;
                    int boxBottom = detailBottom() - 26 - bl.size() * blH;
                    if (boxBottom - boxTop > 40) {
                        previewX0 = detailLeft() + 4;
                        previewY0 = boxTop;
                        previewX1 = contentRight() - 4;
                        previewY1 = boxBottom;
                        MiniPreview.render(g, detail.stack(), previewX0, previewY0, previewX1, previewY1, previewYaw,
                                previewPitch, mouseX, mouseY);
                    }
                }
                if (isCapeRow(detail)) {
                    int boxTop = ty + 6;
                    int boxBottom = detailBottom() - 26 - bl.size() * blH;
                    if (boxBottom - boxTop > 40) {
                        previewX0 = detailLeft() + 4;
                        previewY0 = boxTop;
                        previewX1 = contentRight() - 4;
                        previewY1 = boxBottom;
                        ArmorSkinPreview.renderCape(g, detail.stack(), previewX0, previewY0, previewX1, previewY1,
                                previewSize(boxBottom - boxTop), previewYaw, previewPitch, mouseX, mouseY);
                    }
                }
                // The banner preview records no box, so it cannot be dragged.
                if (isBannerRow(detail)) {
                    int boxTop = ty + 6;
                    int boxBottom = detailBottom() - 26 - bl.size() * blH;
                    if (boxBottom - boxTop > 40) {
                        BannerPreview.render(g, detail.stack(), detailLeft() + 4, boxTop, contentRight() - 4, boxBottom);
                    }
                }
                if (detail.action() == 64) {
                    ResidentRow vitals = ResidentRow.parse(detail.arg());
                    int boxTop = ty + 6;
                    int boxBottom = detailBottom() - 26 - bl.size() * blH;
                    // The rack is four 26 px slots tall, 104 px, so it draws only when the space
                    // is taller than that.
                    if (vitals != null && boxBottom - boxTop > 104) {
                        ItemStack overGear = drawResidentRack(g, vitals.uuid(), boxTop, boxBottom, mouseX, mouseY);
                        if (!overGear.isEmpty()) hoverStack = overGear;
                    }
                }
            }
        }

        // super draws the widgets after the panels, so the buttons appear on top.
        super.extractRenderState(g, mouseX, mouseY, partial);
        // Tooltips last so they sit on top: an item tooltip wins over a
        // disabled-row reason.
        if (!hoverStack.isEmpty())
            g.setTooltipForNextFrame(this.font, hoverStack, mouseX, mouseY);
        else if (hoverReason != null)
            g.setTooltipForNextFrame(this.font, Component.literal(hoverReason), mouseX, mouseY);
    }

    /** A resident row: level, icon and name on the first line, vitals on the
     *  second. Falls back to the short vitals line when the full one does
     *  not fit. */
    private void drawResidentRow(GuiGraphicsExtractor g, PlotShopDataPayload.Offer o,
                                 ResidentRow stats, int ll, int lw, int y, int rowH, int costPad) {
        // Lays out two 8 px lines with a 3 px gap, 19 px in all, centred in the row. In a 32 px
        // row the first line starts 6 px down and the second 17 px down.
        int nameColor = (o.enabled() && !o.disabled()) ? 0xFFFFFFFF : 0xFF808080;
        // Two 8px lines with a gap, centred vertically in the row.
        int top = (y + (rowH - 19) / 2), second = top + 8 + RESIDENT_LINE_GAP;
        int x = ll + 4;
        Component lv = PlotVillagerStatText.level(stats.level());
        g.text(this.font, lv, x, top, 0xFFFFFFFF, false);
        x += this.font.width(lv) + 3;
        if (!o.stack().isEmpty()) {
            // Centres the 16 px icon on the 8 px first line by starting it 4 px above that line.
            int iconY = top + 4 - 8;
            g.fakeItem(o.stack(), x, iconY);
            g.itemDecorations(this.font, o.stack(), x, iconY);
            x += 20;
        }
        g.text(this.font, o.name(), x, top, nameColor);
        // The full stat line is used when it fits the row width minus the padding and the price
        // gutter; otherwise the shorter form without the speed stats is used.
        int room = lw - 8 - costPad;
        Component line = PlotVillagerStatText.oneLineFull(stats.health(), stats.food(), stats.attack(),
                stats.defence(), stats.tiredness(), stats.attackSpeed(), stats.moveSpeed(), 0xFFFFFFFF);
        if (this.font.width(line) > room)
            line = PlotVillagerStatText.oneLine(stats.health(), stats.food(), stats.attack(),
                    stats.defence(), stats.tiredness(), 0xFFFFFFFF);
        g.text(this.font, line, ll + 4, second, 0xFFFFFFFF, false);
    }

    /** Request the selected resident's equipment when the selection changes
     *  (or always when {@code force}); clears the cache once no resident is
     *  selected. */
    private void requestSelectedResidentGear(boolean force) {
        // Leaving a resident clears the cache and forgets the last uuid, so selecting that
        // resident again requests afresh. Switching residents clears the cache before the request,
        // and a forced call requests the same uuid again without clearing.
        PlotShopDataPayload.Offer sel = selectedOffer();
        if (sel == null || sel.action() != 64) {
            if (!gearRequestedFor.isEmpty()) { gearRequestedFor = ""; ClientResidentGearState.clear(); }
            return;
        }
        ResidentRow vitals = ResidentRow.parse(sel.arg());
        if (vitals == null) return;
        if (!force && vitals.uuid().equals(gearRequestedFor)) return;
        if (!vitals.uuid().equals(gearRequestedFor)) ClientResidentGearState.clear();
        gearRequestedFor = vitals.uuid();
        ClientPacketDistributor.sendToServer(new RequestResidentGearPayload(vitals.uuid()));
    }

    /** Draws the resident gear rack: two columns of four slots around a
     *  centered model well holding the resident preview. Returns the hovered
     *  stack so the caller can draw its tooltip last. */
    private ItemStack drawResidentRack(GuiGraphicsExtractor g, String uuid, int boxTop,
                                       int boxBottom, int mouseX, int mouseY) {
        // The rack is 26 + 78 + 26 = 130 px wide, centred in the detail area, and 104 px tall,
        // centred between boxTop and boxBottom.
        int rows = 4, rackH = rows * GEAR_SLOT, groupW = GEAR_SLOT + WELL_W + GEAR_SLOT;
        int left = detailLeft() + Math.max(0, (contentRight() - detailLeft() - groupW) / 2);
        int right = left + GEAR_SLOT + WELL_W;
        int top = boxTop + Math.max(0, (boxBottom - boxTop - rackH) / 2);
        // Left column shows slots 0-3; the right column these slots.
        int[] rightColumn = {6, 4, 5, 7};
        ItemStack hovered = ItemStack.EMPTY;
        for (int r = 0; r < rows; r++) {
            hovered = pickIfHovered(hovered, drawGearSlot(g, uuid, r, left, top + r * GEAR_SLOT, mouseX, mouseY));
            hovered = pickIfHovered(hovered, drawGearSlot(g, uuid, rightColumn[r], right, top + r * GEAR_SLOT, mouseX, mouseY));
        }
        // The well's inner rectangle becomes the preview bbox.
        int[] floor = Panels.well(g, left + GEAR_SLOT, top, right - 1, top + rackH - 1);
        previewX0 = floor[0];
        previewY0 = floor[1];
        previewX1 = floor[2];
        previewY1 = floor[3];
        ResidentGearPayload gear = ClientResidentGearState.forResident(uuid);
        // The model is drawn only when the well is more than 16 px wide and 32 px tall. Without
        // cached gear, it renders with no equipment and empty ids.
        if (previewX1 - previewX0 > 16 && previewY1 - previewY0 > 32) {
            ResidentPreview.render(g, gear == null ? List.of() : gear.gear(),
                    gear == null ? "" : gear.professionId(), gear == null ? "" : gear.typeId(), previewX0, previewY0,
                    previewX1, previewY1, previewYaw, previewPitch, mouseX, mouseY);
        }
        // One-pixel lines along the rack's top and left edges.
        g.fill(left, top, right + GEAR_SLOT, top + 1, 0xFFFFFFFF); // top
        g.fill(left, top, left + 1, top + rackH, 0xFFFFFFFF);      // left
        return hovered;
    }

    /** One sunken gear slot; returns its stack when hovered. */
    private ItemStack drawGearSlot(GuiGraphicsExtractor g, String uuid, int slot, int x, int y, int mouseX, int mouseY) {
        // Each slot is a 26 px sunken square, and a 16 px item inset by 5 px sits centred in it.
        boolean over = mouseX >= x && mouseX < x + GEAR_SLOT && mouseY >= y && mouseY < y + GEAR_SLOT;
        Panels.sunken(g, x, y, x + GEAR_SLOT - 1, y + GEAR_SLOT - 1, 0xFF8B8B8B);
        ItemStack stack = ClientResidentGearState.slot(uuid, slot);
        if (!stack.isEmpty()) {
            int ix = x + 5;
            int iy = y + 5;
            g.fakeItem(stack, ix, iy);
            g.itemDecorations(this.font, stack, ix, iy);
        }
        return over ? stack : ItemStack.EMPTY;
    }

    /**
     * Keeps the current pick unless the candidate is non-empty, so an empty slot never clears a
     * hovered one.
     */
    private static ItemStack pickIfHovered(ItemStack current, ItemStack candidate) {
        return candidate.isEmpty() ? current : candidate;
    }

    /**
     * Sends the resident's uuid to the server. Nothing is sent when the selection is not a
     * resident or its arg does not parse.
     */
    private void openResidentInventory() {
        PlotShopDataPayload.Offer sel = selectedOffer();
        if (sel == null || sel.action() != 64) return;
        ResidentRow vitals = ResidentRow.parse(sel.arg());
        if (vitals == null) return;
        ClientPacketDistributor.sendToServer(new OpenResidentEquipmentPayload(vitals.uuid()));
    }

    /**
     * UI click sound at normal pitch.
     */
    private static void playClick() {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
    }
}
