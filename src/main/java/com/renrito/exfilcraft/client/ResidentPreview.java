package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.registry.ModEntities;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/**
 * Renders the resident on the resident inventory by creating a {@code PlotVillagerEntity}
 * client-side and drawing it with the entity renderer. The GUI hands over the worn items and
 * villager look ({@link #render}).
 *
 * <p>The look and gear are applied every frame from the given arguments. The entity is aimed with
 * the preview's own drag and the cursor position. It exists only for drawing and is never added
 * to a level, so no tick runs on it.
 */
public final class ResidentPreview {

    /**
     * Head angle is atan(offset / 40) scaled by 20, so it stays within about ±31.4 (20 × π/2). A
     * cursor 40 px off centre gives atan(1) × 20 ≈ 15.7.
     */
    private static final float LOOK_DIVISOR = 40.0f;
    private static final float LOOK_DEGREES = 20.0f;

    /**
     * Share of the panel the figure may fill. The same 0.7 applies to both axes in the size
     * calculation below.
     */
    private static final float FILL = 0.7f;
    // Adult villager height (blocks) the scale fits, so every profession frames the same.
    private static final float VILLAGER_HEIGHT = 1.95f;

    // Head, chest, legs, feet, main hand, off hand: the order of the gear list.
    private static final EquipmentSlot[] WORN = {
        EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS,
        EquipmentSlot.FEET, EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND,
    };

    /**
     * One entity is shared by all previews. It is rebuilt when the client level changes and
     * dropped by clear().
     */
    private static @Nullable PlotVillagerEntity display;
    // The look the shared entity had when it was built, used as the base for every preview.
    private static @Nullable VillagerData defaultLook;

    private ResidentPreview() {}

    /** Draws the resident's village look and worn gear in the panel rectangle. */
    public static void render(
            GuiGraphicsExtractor g,
            List<ItemStack> gear,
            String professionId,
            String typeId,
            int x0,
            int y0,
            int x1,
            int y1,
            float dragYaw,
            float dragPitch,
            int mouseX,
            int mouseY) {
        Minecraft mc = Minecraft.getInstance();
        Level level = mc.level;
        if (level == null) {
            return;
        }
        PlotVillagerEntity villager = displayFor(level);
        if (villager == null) {
            return;
        }
        // Park the preview on the local player.
        AbstractClientPlayer player = mc.player;
        if (player != null) {
            // With no player the entity keeps its last position.
            villager.snapTo(player.getX(), player.getY(), player.getZ(), 0.0f, 0.0f);
        }
        // Keep old and current position/rotation equal so nothing interpolates between frames.
        villager.setOldPosAndRot();
        // Drive the animation clock from the level's day time.
        villager.tickCount = (int) (level.getGameTime() % 24000L);
        villager.setTraderLook(false);

        applyLook(villager, professionId, typeId);
        // Missing gear entries leave the slot empty.
        for (int i = 0; i < WORN.length; i++) {
            // Only the first six gear entries are used; any further entries are ignored.
            villager.setItemSlot(WORN[i], i < gear.size() ? gear.get(i) : ItemStack.EMPTY);
        }

        EntityRenderer<? super PlotVillagerEntity, ?> renderer =
                mc.getEntityRenderDispatcher().getRenderer(villager);
        // A partial tick of 1.0 is fine because the old and current position and rotation were
        // made equal above.
        EntityRenderState state = renderer.createRenderState(villager, 1.0f);
        // No shadow or outline in the GUI.
        state.shadowPieces.clear();
        state.outlineColor = 0;

        // Stand the villager up and seat it in the panel centre.
        Quaternionf rotation = new Quaternionf().rotateZ((float) Math.PI);
        // Drag pitch tilts the whole figure.
        Quaternionf tilt = new Quaternionf().rotateX(dragPitch * LOOK_DEGREES * Mth.DEG_TO_RAD);
        // The tilt is also passed separately to g.entity, as well as folded into the rotation
        // here.
        rotation.mul(tilt);

        // Turn the head toward the cursor relative to the panel centre.
        float centreX = (x0 + x1) / 2.0f;
        float centreY = (y0 + y1) / 2.0f;
        // A cursor left of centre gives a positive yaw.
        float headYaw = (float) Math.atan((centreX - mouseX) / LOOK_DIVISOR) * LOOK_DEGREES;
        // Negated so that a cursor above the centre gives a negative pitch.
        float headPitch = -(float) Math.atan((centreY - mouseY) / LOOK_DIVISOR) * LOOK_DEGREES;
        // Face the camera by default; the drag turns the body.
        float bodyRot = 180.0f + dragYaw * LOOK_DEGREES;
        // Head and body angles apply only to living render states; other states keep their
        // extracted values.
        if (state instanceof LivingEntityRenderState living) {
            living.bodyRot = bodyRot;
            living.yRot = headYaw;
            living.xRot = headPitch;
        }

        float widthScale = (x1 - x0) * FILL / 0.9f;
        float heightScale = (y1 - y0) * FILL / VILLAGER_HEIGHT;
        float size = Math.min(heightScale, widthScale);
        // The pivot sits at half the villager height.
        g.entity(state, size, new Vector3f(0.0f, VILLAGER_HEIGHT * 0.5f, 0.0f),
                rotation, tilt, x0, y0, x1, y1);
    }

    // Copies the stored look onto the shared preview entity. Empty or unparseable ids are
    // simply left off.
    private static void applyLook(PlotVillagerEntity villager, String professionId, String typeId) {
        VillagerData data = defaultLook != null ? defaultLook : villager.getVillagerData();
        // Malformed ids parse to null and are skipped like empty ones.
        Identifier prof = professionId.isEmpty() ? null : Identifier.tryParse(professionId);
        if (prof != null) {
            data = data.withProfession(villager.registryAccess(),
                    ResourceKey.create(Registries.VILLAGER_PROFESSION, prof));
        }
        Identifier type = typeId.isEmpty() ? null : Identifier.tryParse(typeId);
        if (type != null) {
            data = data.withType(villager.registryAccess(),
                    ResourceKey.create(Registries.VILLAGER_TYPE, type));
        }
        // Starts from the entity's look at creation, so a part left off shows the default look.
        villager.setVillagerData(data);
    }

    // Builds the shared preview entity, never added to a level, or null if creation fails.
    private static @Nullable PlotVillagerEntity displayFor(Level level) {
        // A level change forces a new entity, so the preview never holds a level the client has
        // left.
        if (display == null || display.level() != level) {
            PlotVillagerEntity made = ModEntities.PLOT_VILLAGER.get().create(level, EntitySpawnReason.LOAD);
            if (made == null) {
                return null;
            }
            made.setId(-1);
            defaultLook = made.getVillagerData();
            display = made;
        }
        return display;
    }

    /** Drops the preview entity so nothing outlives the world. */
    public static void clear() {
        // The next render builds a fresh entity.
        display = null;
    }
}
