package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.auction.AuctionManager;
import com.renrito.exfilcraft.auction.PriceTemplates;
import com.renrito.exfilcraft.network.AuctionActionPayload;
import com.renrito.exfilcraft.network.AuctionDataPayload;
import com.renrito.exfilcraft.util.Emeralds;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/** Pick something to sell, name what you want in return, and post the listing to the server.
 *  The price can be emeralds, an item, both, or left open for offers.
 */
public final class CreateListingScreen extends Screen {
	private static final Identifier PANEL = Identifier.withDefaultNamespace("textures/gui/container/anvil.png");
	private static final int PANEL_W = 176;

	private static final int PANEL_H = 166;
	private static final int TEX = 256;

	private static final int C = 4;

	private static final int PRICE_EMERALDS = 0;

	private static final int PRICE_ITEM = 1;

	private static final int PRICE_OFFERS_ONLY = 2;
	private static final String EMERALD_ID = "minecraft:emerald";
	// heights of the stacked layout bands, top to bottom
	private static final int[] BANDS = {20, 18, 44, 20, 20, 20, 20, 20};
	private static final int BAND_GAP = 4;
	private static final int PRICE_ROW_H = 22;

	/**
	 * The game keeps running behind this screen.
	 */
	public boolean isPauseScreen() { return false; }

	private static final int BAND_SUM;
	static {
		// total height of all bands; the gaps are derived from whatever height remains
		int sum = 0;
		for (int b : BANDS) sum += b;
		BAND_SUM = sum;
	}

	private static final int TOP_FULL = C + 30;
	private static final int TOP_TIGHT = C + 22;
	private static final int FOOTER = C + 22 + 16;

	private final Screen parent;
	/**
	 * This is -1 until an item to sell has been chosen. Listing stays blocked meanwhile, since
	 * sellPreview is still empty.
	 */
	private int sellSlot = -1;
	private int sellCount = 1;
	private ItemStack sellPreview = ItemStack.EMPTY;
	private int priceMode = PRICE_EMERALDS;
	private int emeraldCount = 1;

	private boolean alsoEmeralds = false;
	private String priceItemId = "";
	/**
	 * priceSlot and priceItemId are never both set. Each picker clears the other, so an item term
	 * is either a copied slot or a picked id.
	 */
	private int priceSlot = -1;
	private int itemCount = 1;

	private AuctionActionPayload.Extras extras = AuctionActionPayload.Extras.NONE;
	private ItemStack copiedPreview = ItemStack.EMPTY;
	private boolean allowOffers = false;
	//approval is opt in, off by default: the seller set their price, a buyer who meets
	//it takes the item, and the shop sells by itself whether the seller is watching or not

	private boolean sellerApproval = false;
	private String error = "";

	public CreateListingScreen(Screen parent) {
		super(Component.literal("Sell an Item"));
		this.parent = parent;
	}

	@Override
	public void onClose() { minecraft.gui.setScreen(parent); }

	// The frame: every region below is laid out inside it
	private int winW() { return Math.min(width - 40, 400); }

	private int winH() { return Math.min(height - 8, 320); }

	private int winX() { return (width - winW()) / 2; }
	private int winY() { return (height - winH()) / 2; }

	private int left() { return winX() + 16; }

	private int rowW() { return winW() - 32; }
	private int right() { return left() + rowW(); }

	// Vertical layout. The bands stack from the top; the footer hangs off the frame's own bottom edge.
	// Spare height only opens the gaps between the bands, never stretches a band.
	private int slack(int top) { return winH() - FOOTER - top - BAND_SUM; }

	/** The full top margin when all bands fit below it, otherwise the tighter one. */
	private int top() {
		// At winH 250 the full top leaves a slack of -8. The tight top 26 leaves exactly 0, so the
		// bands just fit with no gaps.
		if (slack(TOP_FULL) >= 0) return TOP_FULL;
		return TOP_TIGHT;
	}

	/**
	 * Spare height is shared across the seven gaps between the eight bands, at most BAND_GAP each
	 * and never below zero. At the largest frame, winH 320, with the full top 34 and footer 42,
	 * the bands (182) leave a slack of 62. That is 8 per gap, capped to 4.
	 */
	private int bandGap() { return Math.max(0, Math.min(BAND_GAP, slack(top()) / (BANDS.length - 1))); }

	private int bandY(int i) {
		// Top of band i: the bands above it plus one gap after each.
		int y = winY() + top(); int gap = bandGap();
		for (int b = 0; b < i; b++) y += BANDS[b] + gap;
		return y;
	}

	private int textY(int band) { return bandY(band) + 4; }
	/**
	 * Band 2 (44 high) holds up to two price rows of PRICE_ROW_H (22) each. The +7 drops the text
	 * roughly to the middle of a row.
	 */
	private int rowTextY(int i) { return bandY(2) + i * PRICE_ROW_H + 7; }

	/** Top of the note area above the footer buttons. */
	private int noteY() { return winY() + winH() - FOOTER; }

	/** Where the content ends, used only to centre the Offers row in what is actually left below it. */
	private int contentBottom() {
		int last;
		switch (priceMode) {
			// Item mode fills bands 4 to 6 (pickers, details, also-emeralds). Offers only ends at
			// the mode buttons in band 3. Emerald mode reaches band 5 only when the details button
			// is shown.
			case PRICE_ITEM -> last = 6;
			case PRICE_OFFERS_ONLY -> last = 3;
			default -> last = hasItemTerm() ? 5 : 4;
		}
		return bandY(last) + BANDS[last];
	}

	/**
	 * An offer always needs approval, so the checkbox only exists when there is a set price.
	 */
	private boolean canRequireApproval() { return priceMode != PRICE_OFFERS_ONLY; }

	private int offersY() {
		// Centred between the last content band and the note, clamped to stay clear of both.
		int lo = Math.min(bandY(7), contentBottom() + bandGap());
		int hi = noteY() - 24; // Offers (20) plus its own gap to the note
		// Subtracting 10 centres the 20-high button. The upper clamp wins over centring, and the
		// lower clamp wins over both.
		return Math.max(lo, Math.min((contentBottom() + noteY()) / 2 - 10, hi));
	}

	private boolean hasItemTerm() { return priceSlot >= 0 || !priceItemId.isEmpty(); }

	private boolean hasEmeraldTerm() {
		if (priceMode == PRICE_OFFERS_ONLY) return false;
		return priceMode == PRICE_EMERALDS || alsoEmeralds;
	}

	// The price as request terms, in display order. An empty list means offers only.
	private List<AuctionActionPayload.PriceReq> terms() {
		List<AuctionActionPayload.PriceReq> out = new ArrayList<>(2);
		for (boolean emerald : termKinds()) out.add(emerald ? emeraldTerm() : itemTerm());
		return out;
	}

	// The price rows in display order, each true for its emerald term, false for its item term. One
	// source for the rows and their fields alike, so the steppers cannot drift from what commit() sends.
	private List<Boolean> termKinds() {
		List<Boolean> out = new ArrayList<>(2);
		if (priceMode == PRICE_OFFERS_ONLY) return out;
		if (priceMode == PRICE_EMERALDS) {
			out.add(true);
			// In emerald mode the emeralds come first. In item mode the item comes first and
			// emeralds follow only when asked for.
			if (hasItemTerm()) out.add(false);
		} else {
			if (hasItemTerm()) out.add(false);
			if (alsoEmeralds) out.add(true);
		}
		return out;
	}

	private AuctionActionPayload.PriceReq emeraldTerm() {
		// At least one emerald is always asked for, even if the count were somehow below 1.
		return AuctionActionPayload.PriceReq.item(EMERALD_ID, Math.max(1, emeraldCount), AuctionActionPayload.Extras.NONE);
	}

	private AuctionActionPayload.PriceReq itemTerm() {
		if (priceSlot >= 0) return AuctionActionPayload.PriceReq.copyOf(priceSlot, Math.max(1, itemCount));
		return AuctionActionPayload.PriceReq.item(priceItemId, Math.max(1, itemCount), extras);
	}

	// Each term as the finished stack, refinements applied, so the preview shows what was chosen
	private List<ItemStack> previewTerms() {
		List<ItemStack> out = new ArrayList<>(2);
		for (AuctionActionPayload.PriceReq req : terms()) {
			if (req.slot() >= 0) {
				// a copied term is shown as the copied stack itself, with its own components
				ItemStack copy = copiedPreview.copy(); copy.setCount(Math.max(1, req.count()));
				out.add(copy); continue;
			}
			ItemStack base = previewOf(req.itemId(), Math.max(1, req.count()));
			Minecraft mc = Minecraft.getInstance();
			// Without a level there are no registries to apply refinements with, so the plain
			// stack is shown.
			out.add(base.isEmpty() || mc.level == null
					? base : PriceTemplates.build(mc.level.registryAccess(), base, req.extras()));
		}
		return out;
	}

	/** Set by the first press of List It, cleared whenever the widgets are rebuilt. */
	private boolean confirmArmed;

	@Override
	protected void init() { rebuild(); }

	private void rebuild() {
		clearWidgets();
		// Any change that rebuilds the widgets also disarms List It, so a confirmation never
		// outlives an edit.
		confirmArmed = false;
		addRenderableWidget(Button.builder(Component.literal(
				sellPreview.isEmpty() ? "Choose an item to sell" : "Change item"), b -> minecraft.gui.setScreen(
				new InventoryPickScreen(this, "Item to Sell", "Click one of your items, then Choose.", true, true,
						(slot, count) -> {
					sellSlot = slot; sellCount = count;
					// The preview is a copy with the chosen count, not the whole slot.
					sellPreview = minecraft.player.getInventory().getItem(slot).copy(); sellPreview.setCount(count);
					error = ""; minecraft.gui.setScreen(this);
				})))
				.bounds(left(), bandY(0), rowW(), 20).build());
		// The three mode buttons share the row with 4 px gaps. The last one takes the remainder so
		// rounding leaves no gap: at a rowW of 367 they are 119, 119 and 121.
		int third = (rowW() - 8) / 3;
		addRenderableWidget(priceModeButton("Emeralds", PRICE_EMERALDS, left(), bandY(3), third));
		addRenderableWidget(priceModeButton("An Item", PRICE_ITEM, left() + third + 4, bandY(3), third));
		addRenderableWidget(priceModeButton("Offers Only", PRICE_OFFERS_ONLY, left() + 2 * (third + 4), bandY(3), rowW() - 2 * (third + 4)));

		buildPriceSteppers();

		// The rows below the mode buttons depend on the price mode.
		if (priceMode == PRICE_EMERALDS) {
			buildSecondTermItem(bandY(4));
			if (hasItemTerm()) {
				buildDetailsButton(bandY(5));
			}
		} else if (priceMode == PRICE_ITEM) {
			buildItemPickers(bandY(4)); 
			buildDetailsButton(bandY(5));
			buildSecondTermEmeralds(bandY(6));
		}

		// Offers toggle, with the approval checkbox beside it when approval applies.
		boolean approvable = canRequireApproval();
		int offersW = approvable ? (rowW() / 2 - 4) : rowW();
		// In offers-only mode the label always reads allowed. This matches commit(), which sends
		// offers as allowed whatever the toggle holds.
		addRenderableWidget(Button.builder(Component.literal(allowOffers || !(priceMode != PRICE_OFFERS_ONLY) ? "Offers: allowed" : "Offers: not allowed"),
				b -> { allowOffers = !allowOffers; rebuild(); })
				.bounds(left(), offersY(), offersW, 20).build());
		if (approvable) {
			FlatCheckbox approve = new FlatCheckbox(left() + rowW() / 2 + 4, offersY() + 1,
					Component.literal("Must approve each sale"), 0xFF3A3A3A, sellerApproval, on -> sellerApproval = on);
			approve.setTooltip(Tooltip.create(Component.literal(
					"Off. A buyer who meets your price gets the item right away.\n"
							+ "On. You must approve the transaction before the sale is completed.\n"
							+ "An offer will always require approval before completing.")));
			addRenderableWidget(approve);
		}

		// The footer buttons: List It then Cancel, equal widths.
		int by = winY() + winH() - C - 24;
		int bw = (rowW() - 8) / 2;
		// List It needs a second press to confirm; any rebuild disarms it.
		Button post = Button.builder(Component.literal("List It"), b -> {
			// The first press only arms and relabels the button. A second press without a rebuild
			// in between posts.
			if (!confirmArmed) { confirmArmed = true; b.setMessage(Component.literal("Confirm?")); return; }
			commit();
		}).bounds(left(), by, bw, 20).build();
		String blocked = whyCannotList();
		post.active = blocked == null;
		if (blocked != null) post.setTooltip(Tooltip.create(Component.literal(blocked)));
		addRenderableWidget(post);
		addRenderableWidget(Button.builder(Component.literal("Cancel"), b -> onClose())
				.bounds(left() + bw + 8, by, bw, 20).build());
	}

	/**
	 * One row of count steppers per price term, in the same order as termKinds().
	 */
	private void buildPriceSteppers() {
		List<Boolean> kinds = termKinds();
		for (int i = 0; i < kinds.size(); i++) {
			// The +1 sets the 20-high steppers inside the 22-high row so they line up with
			// rowTextY(i).
			int y = bandY(2) + i * PRICE_ROW_H + 1;
			// The four steppers span 108 px in total (20+4+20+4+28+4+28), so they end flush with
			// right().
			if (kinds.get(i)) emeraldSteppers(y, right() - 108);
			else itemCountSteppers(y, right() - 108);
		}
	}

	private void emeraldSteppers(int y, int x) {
		addRenderableWidget(Button.builder(Component.literal("-"), b -> adjustEmeralds(-1)).bounds(x, y, 20, 20).build());
		addRenderableWidget(Button.builder(Component.literal("+"), b -> adjustEmeralds(1)).bounds(x + 24, y, 20, 20).build());
		addRenderableWidget(Button.builder(Component.literal("+10"), b -> adjustEmeralds(10)).bounds(x + 48, y, 28, 20).build());
		addRenderableWidget(Button.builder(Component.literal("-10"), b -> adjustEmeralds(-10)).bounds(x + 80, y, 28, 20).build());
	}

	private void itemCountSteppers(int y, int x) {
		addRenderableWidget(Button.builder(Component.literal("-"), b -> adjustItemCount(-1)).bounds(x, y, 20, 20).build());
		addRenderableWidget(Button.builder(Component.literal("+"), b -> adjustItemCount(1)).bounds(x + 24, y, 20, 20).build());
		addRenderableWidget(Button.builder(Component.literal("+10"), b -> adjustItemCount(10)).bounds(x + 48, y, 28, 20).build());
		addRenderableWidget(Button.builder(Component.literal("-10"), b -> adjustItemCount(-10)).bounds(x + 80, y, 28, 20).build());
	}

	/**
	 * The count is held between 1 and 9999, so -10 from 5 gives 1 and +10 from 9995 gives 9999.
	 */
	private void adjustItemCount(int delta) { itemCount = Math.max(1, Math.min(9999, itemCount + delta)); error = ""; rebuild(); }

 
	private void buildItemPickers(int y) {
		int half = (rowW() - 8) / 2;
		// search the whole game list, or copy a stack from your own inventory
		addRenderableWidget(Button.builder(Component.literal("Pick from all items"),
				b -> minecraft.gui.setScreen(new ItemPickerScreen(this, (itemId, count, picked) -> {
			priceItemId = itemId; priceSlot = -1; copiedPreview = ItemStack.EMPTY; itemCount = count; extras = picked;
			error = ""; minecraft.gui.setScreen(this);
		}))).bounds(left(), y, half, 20).build());
		addRenderableWidget(Button.builder(Component.literal("Copy one of mine"),
				b -> minecraft.gui.setScreen(new InventoryPickScreen(this, "Asking Price",
						"Pick the exact item you want in return, enchantments and all.", true, (slot, count) -> {
					priceSlot = slot; priceItemId = ""; itemCount = count; extras = AuctionActionPayload.Extras.NONE;
					// The stack is captured here for the preview only. The listing sends the slot
					// index via PriceReq.copyOf.
					copiedPreview = minecraft.player.getInventory().getItem(slot).copy();
					error = ""; minecraft.gui.setScreen(this);
				})))
				.bounds(left() + half + 8, y, half, 20).build());
	}

	private void buildSecondTermItem(int y) {
		if (!hasItemTerm()) {
			addRenderableWidget(Button.builder(Component.literal("Also want an item…"),
					b -> minecraft.gui.setScreen(new ItemPickerScreen(this, (itemId, count, picked) -> {
				priceItemId = itemId; priceSlot = -1; copiedPreview = ItemStack.EMPTY; itemCount = count; extras = picked;
				error = ""; minecraft.gui.setScreen(this);
			}))).bounds(left(), y, rowW(), 20).build());
			return;
		}
		int half = (rowW() - 8) / 2;
		addRenderableWidget(Button.builder(Component.literal("Change the item"),
				b -> minecraft.gui.setScreen(new ItemPickerScreen(this, (itemId, count, picked) -> {
			priceItemId = itemId; priceSlot = -1; copiedPreview = ItemStack.EMPTY; itemCount = count; extras = picked;
			error = ""; minecraft.gui.setScreen(this);
		}))).bounds(left(), y, half, 20).build());
		addRenderableWidget(Button.builder(Component.literal("Emeralds only"), b -> { clearItemTerm(); rebuild(); })
				.bounds(left() + half + 8, y, half, 20).build());
	}


	private void buildSecondTermEmeralds(int y) {
		addRenderableWidget(Button.builder(Component.literal(
				alsoEmeralds ? "…and emeralds: yes" : "Also want emeralds"),
				b -> { alsoEmeralds = !alsoEmeralds; rebuild(); })
				.bounds(left(), y, rowW(), 20).build());
	}

	private void buildDetailsButton(int y) {
		ItemStack base = previewOf(priceItemId, 1);
		// Only a term picked by id can be refined. An empty id also fails here, so canRefine is
		// never asked about an empty stack.
		boolean picked = priceSlot < 0 && !priceItemId.isEmpty(); //a copied term carries its own
		boolean refinable = picked && PriceDetailsScreen.canRefine(base);
		Button details = Button.builder(
				Component.literal(extras.isEmpty() ? "Enchantments & Condition…" : "Enchantments & Condition: " + describeExtras()),
				b -> openDetails())
				.bounds(left(), y, rowW(), 20).build();
		details.active = refinable;
		if (!picked) details.setTooltip(Tooltip.create(Component.literal(
				"Pick from all items first. A copy of your own stack already carries its own enchantments.")));
		else if (!refinable) details.setTooltip(Tooltip.create(Component.literal(
				"Nothing can be added to " + base.getHoverName().getString() + ".")));
		addRenderableWidget(details);
	}


	private void clearItemTerm() {
		priceItemId = ""; priceSlot = -1; copiedPreview = ItemStack.EMPTY; itemCount = 1;
		extras = AuctionActionPayload.Extras.NONE; error = "";
	}

	private String whyCannotList() {
		if (sellPreview.isEmpty()) return "Choose something to sell first.";
		if (priceMode == PRICE_ITEM && !hasItemTerm()) return "Choose what you want in return.";
		AuctionDataPayload d = ClientAuctionState.data;
		// Until the auction state has arrived, only the local checks above apply.
		if (d == null) return null;
		if (!d.member()) return "Join a faction to trade here.";
		if (d.activeListings() >= d.maxListings()) return "You already have as many listings up as you are allowed.";
		int fee = d.postFee();
		// Emeralds being put up for sale cannot also pay the fee. With 10 held, 8 listed and a fee
		// of 3, only 2 remain, so listing is blocked.
		int listed = sellPreview.is(Items.EMERALD) ? sellPreview.getCount() : 0;
		if (d.emeralds() - listed < fee) {
			return "Listing costs " + Emeralds.count(fee) + " and you have "
					+ Math.max(0, d.emeralds() - listed) + " to spend.";
		}
		return null;
	}

	private void openDetails() {
		ItemStack base = previewOf(priceItemId, 1);
		// An unknown or unparsable id gives an empty stack, and the press then does nothing.
		if (base.isEmpty()) return;
		Minecraft mc = Minecraft.getInstance();
		if (mc.level != null) base = PriceTemplates.build(mc.level.registryAccess(), base, extras);
		minecraft.gui.setScreen(new PriceDetailsScreen(this, base, extras, picked -> {
			extras = picked; error = ""; minecraft.gui.setScreen(this);
		}));
	}

	private String describeExtras() {
		List<String> parts = new ArrayList<>(3);
		int n = extras.enchantments().size();
		if (n > 0) parts.add(n + " enchantment" + (n == 1 ? "" : "s"));
		if (extras.hasTrait()) parts.add("a trait");
		if (extras.hasFloor()) parts.add("a condition");
		return String.join(" + ", parts);
	}

	private Button priceModeButton(String label, int mode, int x, int y, int w) {
		Button b = Button.builder(Component.literal((priceMode == mode ? "> " : "") + label), btn -> {
			priceMode = mode;
			// Switching to emeralds drops the item term and switching to an item drops the extra
			// emeralds. Offers-only keeps both, but returning through either button resets as
			// above.
			if (mode == PRICE_EMERALDS) { clearItemTerm(); alsoEmeralds = false; }
			else if (mode == PRICE_ITEM) alsoEmeralds = false;
			error = ""; rebuild();
		}).bounds(x, y, w, 20).build();
		// The current mode's button is disabled and marked with "> ".
		b.active = priceMode != mode;
		return b;
	}

	private void adjustEmeralds(int delta) {
		// Same 1 to 9999 clamp as the item count.
		emeraldCount = Math.max(1, Math.min(9999, emeraldCount + delta));
		rebuild();
	}

	/**
	 * This returns EMPTY for an id that does not parse or is not in the item registry, including
	 * the empty string.
	 */
	private static ItemStack previewOf(String itemId, int count) {
		Identifier id = Identifier.tryParse(itemId);
		Item item = id == null ? null : BuiltInRegistries.ITEM.getOptional(id).orElse(null);
		return item == null ? ItemStack.EMPTY : new ItemStack(item, count);
	}

	private void commit() {
		String blocked = whyCannotList();
		if (blocked != null) { error = blocked; return; }
		// Enchantments travel with the price term, not the listing.
		boolean offersOnly = priceMode == PRICE_OFFERS_ONLY;
		ClientPacketDistributor.sendToServer(new AuctionActionPayload(
				1, "", sellSlot, sellCount, terms(), allowOffers || offersOnly, (sellerApproval && canRequireApproval())));
		minecraft.gui.setScreen(parent);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
		g.fill(0, 0, width, height, 0xB0101010);
		window(g, winX(), winY(), winW(), winH());
		g.text(font, this.title.getString(), left(), winY() + 12, 0xFF3A3A3A, false);

		ItemStack hover = ItemStack.EMPTY;
		int goodsY = textY(1);
		// Either the chosen stack with its name, or a placeholder line when nothing is chosen.
		if (sellPreview.isEmpty()) {
			g.text(font, "Nothing chosen yet.", left(), goodsY, 0xFF8A2A2A, false);
		} else if (labelled(g, "You're selling: ", sellPreview, AuctionManager.describe(sellPreview), goodsY, mouseX, mouseY)) {
			hover = sellPreview;
		}
		// Each price term, its text stopping short of the steppers on the right. Hovering an icon
		// shows its tooltip like the sell row does.
		int priceY = rowTextY(0);
		if (priceMode == PRICE_OFFERS_ONLY) {
			g.text(font, "No set price. Buyers make you an offer.", left(), priceY, 0xFF3A3A3A, false);
		} else {
			List<ItemStack> preview = previewTerms();
			if (preview.isEmpty()) {
				g.text(font, "No price chosen yet.", left(), priceY, 0xFF3A3A3A, false);
			} else {
				for (int i = 0; i < preview.size(); i++) {
					ItemStack term = preview.get(i);
					String label = i == 0 ? "You want: " : "…and: ";
					// The term text stops 6 px short of where the steppers begin, so a long
					// description never runs under them.
					if (labelled(g, label, term, AuctionManager.describe(term), rowTextY(i), right() - 108 - 6, mouseX, mouseY)) hover = term;
				}
			}
		}

		int noteY = noteY();
		if (!error.isEmpty()) {
			// The error wraps to the row width at 10 px per line and replaces the fee note while
			// it is set.
			for (FormattedCharSequence line : font.split(Component.literal(error), rowW())) {
				g.text(font, line, left(), noteY, 0xFF8A2A2A, false); noteY += 10;
			}
		} else {
			AuctionScreen.drawFeeNote(g, font, left(), noteY);
		}
		// Widgets are drawn after the texts so they sit on top, and the item tooltip is drawn last
		// so it covers everything.
		super.extractRenderState(g, mouseX, mouseY, partial);
		MarketTooltip.show(g, font, hover, mouseX, mouseY);
	}

	/** A label with the item icon beside it and its description after. Returns whether the cursor is on the icon. */
	private boolean labelled(GuiGraphicsExtractor g, String label, ItemStack stack, String value, int y, int mouseX, int mouseY) {
		return labelled(g, label, stack, value, y, right(), mouseX, mouseY);
	}

	private boolean labelled(GuiGraphicsExtractor g, String label, ItemStack stack, String value, int y, int textRight, int mouseX, int mouseY) {
		g.text(font, label, left(), y, 0xFF3A3A3A, false);
		int iconX = left() + font.width(label);
		g.fakeItem(stack, iconX, y - 4);
		g.text(font, trim(value, textRight - (iconX + 20)), iconX + 20, y, 0xFF3A3A3A, false);
		// The hit box is the 16x16 icon, which is drawn 4 px above the text line.
		return mouseX >= iconX && mouseX < iconX + 16 && mouseY >= y - 4 && mouseY < y + 12;
	}

	private String trim(String text, int maxWidth) {
		if (font.width(text) <= maxWidth) return text;
		// Room for the ellipsis is reserved before cutting, so the trimmed text plus "…" still
		// fits maxWidth.
		return font.plainSubstrByWidth(text, Math.max(0, maxWidth - font.width("…"))) + "…";
	}

	private void window(GuiGraphicsExtractor g, int x, int y, int w, int h) {
		RenderPipeline pipe = RenderPipelines.GUI_TEXTURED;
		// The grey fill covers the middle, which the blits leave empty.
		g.fill(x + 4, y + 4, x + w - 4, y + h - 4, 0xFFC6C6C6);
		// This is a nine-slice of the anvil panel. The four C-sized corners are copied as they
		// are, and the edges below stretch a single texel column or row from the middle.
		g.blit(pipe, PANEL, x, y, 0, 0, C, C, TEX, TEX);
		g.blit(pipe, PANEL, x + w - C, y, PANEL_W - C, 0, C, C, TEX, TEX);
		g.blit(pipe, PANEL, x, y + h - C, 0, PANEL_H - C, C, C, TEX, TEX);
		g.blit(pipe, PANEL, x + w - C, y + h - C, PANEL_W - C, PANEL_H - C, C, C, TEX, TEX);
		g.blit(pipe, PANEL, x + C, y, PANEL_W / 2, 0, w - 2 * C, C, 1, C, TEX, TEX);
		g.blit(pipe, PANEL, x + C, y + h - C, PANEL_W / 2, PANEL_H - C, w - 2 * C, C, 1, C, TEX, TEX);
		g.blit(pipe, PANEL, x, y + C, 0, PANEL_H / 2, C, h - 2 * C, C, 1, TEX, TEX);
		g.blit(pipe, PANEL, x + w - C, y + C, PANEL_W - C, PANEL_H / 2, C, h - 2 * C, C, 1, TEX, TEX);
	}
}
