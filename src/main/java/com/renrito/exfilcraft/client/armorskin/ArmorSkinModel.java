package com.renrito.exfilcraft.client.armorskin;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

/**
 * One baked armor-skin piece: the six humanoid parts of its mesh plus the sheet it is drawn with.
 * It takes the wearer's pose through {@link #poseFrom} rather than posing itself.
 */
public class ArmorSkinModel extends Model<HumanoidRenderState> {
    private final Identifier texture;
    private final ModelPart head;
    private final ModelPart body;
    private final ModelPart rightArm;
    private final ModelPart leftArm;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;

    public ArmorSkinModel(ModelPart root, Identifier texture) {
        super(root, RenderTypes::armorCutoutNoCull);
        this.texture = texture;
        this.head = root.getChild("head");
        this.body = root.getChild("body");
        this.rightArm = root.getChild("right_arm");
        this.leftArm = root.getChild("left_arm");
        this.rightLeg = root.getChild("right_leg");
        this.leftLeg = root.getChild("left_leg");
    }

    /** The sheet this piece is drawn with. */
    public Identifier texture() {
        return texture;
    }

    /** Copies the wearer model's current part poses onto this piece. */
    public void poseFrom(HumanoidModel<?> wearer) {
        head.copyFrom(wearer.head);
        body.copyFrom(wearer.body);
        rightArm.copyFrom(wearer.rightArm);
        leftArm.copyFrom(wearer.leftArm);
        rightLeg.copyFrom(wearer.rightLeg);
        leftLeg.copyFrom(wearer.leftLeg);
    }

    @Override
    public void setupAnim(HumanoidRenderState state) {
        // Posed from the wearer in poseFrom; resetting here would undo that.
    }
}
