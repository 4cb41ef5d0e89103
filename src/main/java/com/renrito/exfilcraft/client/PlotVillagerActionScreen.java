package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.network.ClosePlotShopPayload;
import com.renrito.exfilcraft.network.EvictPlotVillagerPayload;
import com.renrito.exfilcraft.network.OpenPlotVillagerEquipmentPayload;
import com.renrito.exfilcraft.network.OpenResidentQuestPayload;
import com.renrito.exfilcraft.network.ToggleResidentSquadPayload;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.villager.PlotJobs;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.jspecify.annotations.Nullable;

/**
 * The click menu on a resident: a stack of full-width buttons — a pending quest's offer (when it
 * has one), the inventory, the squad toggle (while the resident is loaded), Leave, then Evict in
 * the red. Evicting needs two clicks: the first arms it and shows a confirmation label, the second
 * evicts, and the armed state lapses after {@link #CONFIRM_TICKS}.
 */
public final class PlotVillagerActionScreen extends Screen {

    /**
     * Every button in the stack has the same width and height, and starts 4 pixels below the
     * previous one.
     */
    private static final int BTN_W = 160;
    private static final int BTN_H = 20;
    private static final int BTN_STEP = BTN_H + 4;
    /** How far above the button stack the job line is drawn. */
    private static final int JOB_ABOVE = 16;
    /** The title line draws one more line up still (JOB_ABOVE + one line). */
    private static final int TITLE_ABOVE = JOB_ABOVE + 16;
    /**
     * The armed eviction lapses after this many screen ticks, which is three seconds at 20 ticks a
     * second.
     */
    private static final int CONFIRM_TICKS = 60;

    private final int entityId;
    private final boolean hasQuest;
    private final String requestTitle;
    /**
     * Zero means eviction is not armed. evict() sets it to CONFIRM_TICKS, and tick() counts it
     * back down to zero.
     */
    private int armedTicksLeft;
    private Button evictButton;
    private @Nullable Button squadButton;
    private int firstButtonY;
    /**
     * This is set before onClose() on a hand-off, so removed() skips sending the close payload.
     */
    private boolean handingOff;
    private int noticeY;

    public PlotVillagerActionScreen(int entityId, boolean hasQuest, String requestTitle) {
        // The title is resolved once, here. If the resident is not loaded yet, the generic screen
        // title is used and is never refreshed.
        super(titleFor(entityId));
        this.entityId = entityId;
        this.hasQuest = hasQuest;
        this.requestTitle = requestTitle;
    }

    private static Component titleFor(int entityId) {
        ClientLevel level = Minecraft.getInstance().level;
        Entity entity = level == null ? null : level.getEntity(entityId);
        return entity instanceof PlotVillagerEntity resident
                ? PlotVillagerStatText.displayName(resident)
                : Component.translatable("screen.exfilcraft.plot_villager");
    }

    @Override
    public boolean isPauseScreen() {
        // The world keeps running while the menu is open.
        return false;
    }

    @Override
    protected void init() {
        // Start without a notice left over from before.
        ClientResidentNotice.clear();
        PlotVillagerEntity resident = villager();
        // Quest offer on top, then inventory, squad, Leave, and Evict last.
        int buttons = 3 + (resident == null ? 0 : 1) + (hasQuest ? 1 : 0);
        int x = width / 2 - BTN_W / 2;
        // This centres the stack. For a height of 240 and 5 buttons, y = 120 - 24*5/2 = 60.
        int y = height / 2 - BTN_STEP * buttons / 2;
        // The title and job lines are drawn relative to this y, so they follow the stack as its
        // size changes.
        firstButtonY = y;
        if (hasQuest) {
            // An empty request title falls back to the generic request label.
            Component label = requestTitle.isEmpty()
                    ? Component.translatable("screen.exfilcraft.plot_villager.request")
                    : Component.literal(requestTitle);
            addRenderableWidget(Button.builder(label, b -> openRequest())
                    .bounds(x, y, BTN_W, BTN_H).build());
            y += BTN_STEP;
        }
        addRenderableWidget(Button.builder(
                        Component.translatable("screen.exfilcraft.plot_villager.inventory"),
                        b -> openInventory())
                .bounds(x, y, BTN_W, BTN_H).build());
        y += BTN_STEP;
        // The squad button exists only if the resident resolved at init. Otherwise squadButton
        // stays null and tick() leaves it alone.
        if (resident != null) {
            squadButton = addRenderableWidget(Button.builder(squadLabel(resident), b -> toggleSquad())
                    .bounds(x, y, BTN_W, BTN_H).build());
            // The blocked reason is checked once at init. A disabled button stays disabled until
            // the screen is rebuilt.
            String why = squadBlockedReason();
            if (why != null) {
                squadButton.active = false;
                squadButton.setTooltip(Tooltip.create(Component.literal(why)));
            }
            y += BTN_STEP;
        }
        addRenderableWidget(Button.builder(
                        Component.translatable("screen.exfilcraft.plot_villager.leave"),
                        b -> onClose())
                .bounds(x, y, BTN_W, BTN_H).build());
        y += BTN_STEP;
        evictButton = addRenderableWidget(Button.builder(
                        Component.translatable("screen.exfilcraft.plot_villager.evict"),
                        b -> evict())
                .bounds(x, y, BTN_W, BTN_H)
                .build(DangerButton::of));
        noticeY = y + BTN_H + 8; // notice lines go below the last button
    }

    /** The resident this menu was opened on, looked up again each time; null once it is gone. */
    private @Nullable PlotVillagerEntity villager() {
        ClientLevel level = Minecraft.getInstance().level;
        Entity entity = level == null ? null : level.getEntity(entityId);
        return entity instanceof PlotVillagerEntity resident ? resident : null;
    }

    /** Why the squad button can't work from where you stand, or null when it can. */
    private @Nullable String squadBlockedReason() {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null) {
            // With no local player, nothing is reported as blocking.
            return null;
        }
        ResourceKey<Level> dim = player.level().dimension();
        // A raid level is checked first, so its reason wins over the plot-ownership checks.
        if (ModDimensions.isRaidLevel(dim)) {
            return "Your squad is set back home. A resident brought into a raid stays with you until you extract.";
        }
        UUID owner = ModDimensions.homeOwner(dim);
        // No home owner means the player is not standing on a home plot.
        if (owner == null) {
            return "You can only change your squad on your own plot.";
        }
        if (!owner.equals(player.getUUID())) {
            return "Only the plot owner can change who is in their squad.";
        }
        return null;
    }

    private static Component squadLabel(PlotVillagerEntity resident) {
        return Component.translatable(resident.isEnlisted()
                ? "exfilcraft.gui.resident.remove_from_squad" : "exfilcraft.gui.resident.add_to_squad");
    }

    private void toggleSquad() {
        // This only asks the server. The label catches up in tick() once the resident's squad
        // state changes.
        ClientPacketDistributor.sendToServer(new ToggleResidentSquadPayload(entityId));
    }

    private void evict() {
        // The first click only arms the button. A second click within CONFIRM_TICKS sends the
        // eviction.
        if (armedTicksLeft == 0) {
            armedTicksLeft = CONFIRM_TICKS;
            evictButton.setMessage(Component.translatable("screen.exfilcraft.plot_villager.evict.confirm")
                    .withStyle(ChatFormatting.YELLOW));
            return;
        }
        ClientPacketDistributor.sendToServer(new EvictPlotVillagerPayload(entityId));
        // handingOff is still false here, so removed() also tells the server the conversation is
        // over.
        onClose();
    }

    @Override
    public void tick() {
        super.tick();
        // The pre-decrement restores the label on the tick it reaches zero (1 becomes 0). An
        // unarmed count of zero is never decremented.
        if (armedTicksLeft > 0 && --armedTicksLeft == 0) {
            evictButton.setMessage(Component.translatable("screen.exfilcraft.plot_villager.evict"));
        }
        PlotVillagerEntity resident = villager();
        if (squadButton != null && resident != null) {
            // Keep the label in step with the resident's squad state.
            squadButton.setMessage(squadLabel(resident));
        }
    }

    private void openRequest() {
        handingOff = true; // the quest screen takes over, so removed() sends no close
        ClientPacketDistributor.sendToServer(new OpenResidentQuestPayload(entityId));
        onClose();
    }

    private void openInventory() {
        handingOff = true; // the equipment screen takes over, same as the quest
        ClientPacketDistributor.sendToServer(new OpenPlotVillagerEquipmentPayload(entityId));
        onClose();
    }

    @Override
    public void removed() {
        super.removed();
        // Closing for any reason other than a hand-off tells the server the conversation is over.
        if (!handingOff) {
            ClientPacketDistributor.sendToServer(new ClosePlotShopPayload());
        }
    }

    /** The resident's profession name, or null when the resident is gone or has no profession. */
    private @Nullable Component job() {
        Villager resident = villager();
        if (resident == null) {
            return null;
        }
        ResourceKey<VillagerProfession> key = PlotJobs.professionKey(resident);
        // The translation key is built from the profession path. A profession with the path
        // "farmer" gives "entity.minecraft.villager.farmer".
        return key == null ? null
                : Component.translatable("entity.minecraft.villager." + key.identifier().getPath());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // The backdrop is drawn first so the text lines and buttons sit on top of it.
        g.fill(0, 0, width, height, 0xC0101010);
        // Name and job above the buttons.
        g.centeredText(font, title, width / 2, firstButtonY - TITLE_ABOVE, 0xFFFFFFFF);
        Component job = job();
        if (job != null) {
            g.centeredText(font, job, width / 2, firstButtonY - JOB_ABOVE, 0xFFA0A0A0);
        }
        // The widgets are drawn after the title lines and before the notice.
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        // A resident notice shows under the buttons, wrapped to their width.
        String notice = ClientResidentNotice.message();
        if (!notice.isEmpty()) {
            int y = noticeY;
            for (FormattedCharSequence line : font.split(Component.literal(notice), BTN_W)) {
                g.centeredText(font, line, width / 2, y, ClientResidentNotice.color());
                // Each wrapped notice line is placed 11 pixels below the previous one.
                y += 11;
            }
        }
    }

    /** The inventory key closes the menu as well as Esc. */
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (Minecraft.getInstance().options.keyInventory.matches(event)) {
            onClose();
            // Returning true consumes the key here instead of passing it on to super.
            return true;
        }
        return super.keyPressed(event);
    }
}
