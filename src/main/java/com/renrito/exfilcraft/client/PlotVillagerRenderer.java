package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.config.ServerRules;
import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.ArmorModelSet;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityAttachment;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Renders plot villagers on a humanoid body with armour and their skin, and — when the local
 * player aims at one — stat lines above its name.
 */
public class PlotVillagerRenderer
        extends HumanoidMobRenderer<PlotVillagerEntity, PlotVillagerRenderState, PlotVillagerModel> {

    private static final Identifier RESIDENT =
            Identifier.fromNamespaceAndPath("exfilcraft", "textures/entity/plot_villager.png");
    private static final Identifier TRADER =
            Identifier.fromNamespaceAndPath("exfilcraft", "textures/entity/plot_trader.png");

    /** Vertical step between stat lines. */
    private static final float LINE_STEP = 0.25875F;

    public PlotVillagerRenderer(EntityRendererProvider.Context context) {
        // 0.5F is the shadow radius.
        super(context, new PlotVillagerModel(context.bakeLayer(PlotVillagerModel.LAYER)), 0.5F);
        ArmorModelSet<PlotVillagerModel> armor =
                ArmorModelSet.bake(PlotVillagerModel.ARMOR, context.getModelSet(), PlotVillagerModel::new);
        // The same baked armour set serves as both the inner and the outer armour models.
        addLayer(new HumanoidArmorLayer<>(this,
                armor, armor, context.getEquipmentRenderer()));
    }

    @Override
    public PlotVillagerRenderState createRenderState() {
        return new PlotVillagerRenderState();
    }

    /**
     * A bow being drawn in the main hand gets the bow pose, and an item blocking in the hand in
     * use gets the block pose; the bow check comes first.
     */
    @Override
    protected HumanoidModel.ArmPose getArmPose(PlotVillagerEntity mob, HumanoidArm arm) {
        // Only the arm that holds the item in use changes pose. The other arm keeps its usual
        // pose.
        if (mob.isUsingItem() && arm == usingArm(mob)) {
            if (mob.getUsedItemHand() == InteractionHand.MAIN_HAND
                    && mob.getUseItem().getItem() instanceof BowItem) {
                return HumanoidModel.ArmPose.BOW_AND_ARROW;
            }
            if (mob.getUseItem().getUseAnimation() == ItemUseAnimation.BLOCK) {
                return HumanoidModel.ArmPose.BLOCK;
            }
        }
        return super.getArmPose(mob, arm);
    }

    /** The arm of the hand in use (the main arm for the main hand, the other one for the off hand). */
    private static HumanoidArm usingArm(PlotVillagerEntity mob) {
        return mob.getUsedItemHand() == InteractionHand.MAIN_HAND
                ? mob.getMainArm() : mob.getMainArm().getOpposite();
    }

    @Override
    public void extractRenderState(PlotVillagerEntity entity, PlotVillagerRenderState state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.isTrader = entity.isTraderLook();
        state.skin = PlotVillagerSkins.forVillager(entity, state.isTrader);
        // Render states are reused between extractions, so the flags read later are cleared first.
        // statTop and statBottom need no reset because showStats gates them.
        state.showStats = false;
        state.statDying = null;
        // Stat lines only for a non-trader resident the local player is aiming at.
        if (!entity.isTraderLook() && aimedByLocalPlayer(entity)) {
            state.showStats = true;
            // The name tag shows the job as well.
            state.nameTag = PlotVillagerStatText.nameWithJob(entity, PlotVillagerStatText.displayName(entity));
            // submitNameDisplay returns early when this attachment is null, so the stat lines need
            // it set here.
            state.nameTagAttachment = entity.getAttachments().getNullable(
                    EntityAttachment.NAME_TAG, 0, entity.getYRot(partialTicks));
            state.statTop = PlotVillagerStatText.healthAndFood(entity, 0xFFFFFF);
            state.statBottom = PlotVillagerStatText.attackAndDefence(entity, 0xFFFFFF);
            state.statStatus = PlotVillagerStatText.retreating(entity);
            // Only one extra line is shown. Retreating wins over trouble, and trouble wins over
            // needing sleep.
            if (state.statStatus == null) {
                state.statDying = PlotVillagerStatText.trouble(entity);
                if (state.statDying == null) {
                    state.statDying = PlotVillagerStatText.needsSleep(entity);
                }
            }
        }
        // Residents in the local player's squad get a squad badge on their name.
        if (state.nameTag != null && ownedByLocalPlayer(entity)) {
            state.nameTag = PlotVillagerStatText.nameWithSquadBadge(state.nameTag);
        }
    }

    /** Whether this resident is enlisted in the local player's squad. */
    private static boolean ownedByLocalPlayer(PlotVillagerEntity entity) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer self = minecraft.player;
        return self != null && entity.isEnlisted()
                && self.getUUID().equals(entity.squadOwner());
    }

    /**
     * Whether the local player's view ray hits this resident within the server's nametag reveal
     * distance while no screen is open. Outside home plots only enlisted residents count.
     */
    private static boolean aimedByLocalPlayer(PlotVillagerEntity entity) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer self = minecraft.player;
        // No stat lines are shown while any screen is open.
        if (self == null || minecraft.gui.screen() != null) {
            return false;
        }
        if (!ModDimensions.isHomeLevel(self.level().dimension())
                && !entity.isEnlisted()) {
            return false;
        }
        double reveal = ServerRules.d(ServerRules.Rule.SQUADMATE_NAMETAG_REVEAL_DISTANCE);
        if (reveal <= 0.0) {
            return false; // a reveal distance of zero or less hides the stat lines
        }
        Vec3 eye = self.getEyePosition();
        // The ray is exactly the reveal distance long. Inflating the box by half a block lets near
        // misses count as aiming.
        Vec3 end = eye.add(self.getViewVector(1.0f).scale(reveal));
        AABB box = entity.getBoundingBox().inflate(0.5);
        Optional<Vec3> hit = box.clip(eye, end);
        // The clip point is the box entry point. Its squared distance is compared with reveal²,
        // which is 64 for a reveal distance of 8.
        return hit.isPresent() && eye.distanceToSqr(hit.get()) <= reveal * reveal;
    }

    /** Draws the stat lines above the name tag, one line step apart. */
    @Override
    protected void submitNameDisplay(PlotVillagerRenderState state, PoseStack poseStack,
                                    SubmitNodeCollector collector, CameraRenderState camera) {
        super.submitNameDisplay(state, poseStack, collector, camera);
        if (!state.showStats || state.nameTagAttachment == null) {
            return;
        }
        poseStack.pushPose();
        poseStack.translate(0.0F, LINE_STEP, 0.0F); // the name tag itself is already drawn below
        // The lines are stacked upward from the name: bottom stats, top stats, then status and
        // dying when present. With all four, the dying line sits four steps above the name.
        submitLine(state, poseStack, collector, camera, state.statBottom);
        poseStack.translate(0.0F, LINE_STEP, 0.0F);
        submitLine(state, poseStack, collector, camera, state.statTop);
        if (state.statStatus != null) {
            poseStack.translate(0.0F, LINE_STEP, 0.0F);
            submitLine(state, poseStack, collector, camera, state.statStatus);
        }
        if (state.statDying != null) {
            poseStack.translate(0.0F, LINE_STEP, 0.0F);
            submitLine(state, poseStack, collector, camera, state.statDying);
        }
        poseStack.popPose();
    }

    /** One stat line in the name tag style; a null line is skipped. */
    private void submitLine(PlotVillagerRenderState state, PoseStack poseStack, SubmitNodeCollector collector,
                            CameraRenderState camera, Component line) {
        if (line == null) {
            return;
        }
        collector.submitNameTag(poseStack, state.nameTagAttachment, 0, line,
                !state.isDiscrete, state.lightCoords, camera);
    }

    @Override
    public Identifier getTextureLocation(PlotVillagerRenderState state) {
        // A resolved skin overrides both the trader and the resident default textures.
        if (state.skin != null) {
            return state.skin;
        }
        return state.isTrader ? TRADER : RESIDENT;
    }
}
