/*
 * Builds the primalist armor models as Minecraft mesh definitions, producing a new mesh on every
 * call. create picks a per-slot builder. Each builder starts from empty(), which registers the six
 * humanoid parts with no cubes, and then replaces only the parts its slot covers, so every mesh
 * keeps all six root children. The head and leg pieces each fill a single part with plain boxes.
 * The chest and feet pieces also hang rotated sub-parts off the arms and legs.
 */
package com.renrito.exfilcraft.client.armorskin.gen;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.EquipmentSlot;

/**
 * Armor meshes for the primalist armorskin, one {@link MeshDefinition} per
 * equipment slot. Every mesh carries the six humanoid parts; each slot's
 * pieces replace the matching empty parts.
 */
public final class PrimalistArmorMeshes {

    private PrimalistArmorMeshes() {}

    /** Texture size. */
    public static final int TEXTURE_WIDTH = 128;
    /**
     * Every texOffs coordinate in the builders below is a pixel position on a sheet of this size.
     */
    public static final int TEXTURE_HEIGHT = 128;

    /** The four armor pieces this armorskin covers. */
    public static final EquipmentSlot[] SLOTS =
            {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    /** Build the mesh for one armor piece's slot. */
    public static MeshDefinition create(EquipmentSlot slot) {
        // Slots other than the four armor slots fall to default and get the all-empty mesh. A null
        // slot makes the switch throw NullPointerException.
        return switch (slot) {
            case HEAD  -> head();
            case CHEST -> chest();
            case LEGS  -> legs();
            case FEET  -> feet();
            default    -> empty();
        };
    }

    /** Empty humanoid mesh with all six parts. */
    private static MeshDefinition empty() {
        // Creating every part here lets the slot builders use addOrReplaceChild as a pure replace.
        // Parts a builder does not touch stay present but cubeless.
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("head",      CubeListBuilder.create(), PartPose.ZERO);
        root.addOrReplaceChild("body",      CubeListBuilder.create(), PartPose.ZERO);
        root.addOrReplaceChild("right_arm", CubeListBuilder.create(), PartPose.ZERO);
        root.addOrReplaceChild("left_arm",  CubeListBuilder.create(), PartPose.ZERO);
        root.addOrReplaceChild("right_leg", CubeListBuilder.create(), PartPose.ZERO);
        root.addOrReplaceChild("left_leg",  CubeListBuilder.create(), PartPose.ZERO);
        return mesh;
    }

    /**
     * HEAD — {@code head}.
     */
    private static MeshDefinition head() {
        // head gets one box: an 8x10x8 shell starting at y -9.5002 and inflated by 1.1 on every
        // side. Each dimension grows by 2.2, so the shell spans 10.2 by 12.2 by 10.2 units.
        MeshDefinition mesh = empty();
        PartDefinition root = mesh.getRoot();

        // part "head"
        root.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(0, 0).mirror().addBox(-4.0f, -9.5002f, -4.0109f, 8.0f, 10.0f, 8.0f, new CubeDeformation(1.1f)).mirror(false),
                PartPose.ZERO);
        return mesh;
    }

    /**
     * CHEST — {@code body}, {@code right_arm}, {@code left_arm}.
     */
    private static MeshDefinition chest() {
        // body gets a torso box and a 12 by 9 panel only 0.3 units thick starting at z 2.5. Each
        // arm gets a lower box starting at y 5 plus two rotated sub-parts.
        MeshDefinition mesh = empty();
        PartDefinition root = mesh.getRoot();

        // part "body"
        root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(77, 57).mirror().addBox(-4.0f, -1.5f, -2.0f, 8.0f, 12.0f, 4.0f, new CubeDeformation(0.8f)).mirror(false)
                .texOffs(97, 109).mirror().addBox(-6.0f, -1.5f, 2.5f, 12.0f, 9.0f, 0.3f, new CubeDeformation(1.0f)).mirror(false),
                PartPose.ZERO);

        // part "right_arm" with rotated sub-parts
        PartDefinition right_arm = root.addOrReplaceChild("right_arm", CubeListBuilder.create()
                .texOffs(32, 60).mirror().addBox(-3.0f, 5.0f, -2.0f, 4.0f, 5.0f, 4.0f, new CubeDeformation(0.5f)).mirror(false),
                PartPose.ZERO);

        // Both right-arm sub-parts share the pivot (-1, -0.75, 0) and a -0.3054 rad Z roll, so
        // they tilt as one piece. The 1x1x7 strip in r2 spans x -4.75..-3.75, directly beside r1's
        // box, which spans -3.75..2.25.
        right_arm.addOrReplaceChild("right_arm_r1", CubeListBuilder.create()
                .texOffs(0, 41).mirror().addBox(-3.75f, -4.0f, -3.5f, 6.0f, 5.0f, 7.0f).mirror(false),
                PartPose.offsetAndRotation(-1.0f, -0.75f, 0.0f, 0.0f, 0.0f, -0.3054f));

        right_arm.addOrReplaceChild("right_arm_r2", CubeListBuilder.create()
                .texOffs(0, 65).mirror().addBox(-4.75f, 0.0f, -3.5f, 1.0f, 1.0f, 7.0f).mirror(false),
                PartPose.offsetAndRotation(-1.0f, -0.75f, 0.0f, 0.0f, 0.0f, -0.3054f));

        // part "left_arm" with rotated sub-parts
        PartDefinition left_arm = root.addOrReplaceChild("left_arm", CubeListBuilder.create()
                .texOffs(32, 60).addBox(-1.0f, 5.0f, -2.0f, 4.0f, 5.0f, 4.0f, new CubeDeformation(0.5f)),
                PartPose.ZERO);

        // This is the left-arm mirror. Pivot x and roll change sign, and box x ranges are
        // reflected: r1 spans -2.25..3.75 here against -3.75..2.25 on the right. The same texture
        // patches are reused without the mirror() flag.
        left_arm.addOrReplaceChild("left_arm_r1", CubeListBuilder.create()
                .texOffs(0, 41).addBox(-2.25f, -4.0f, -3.5f, 6.0f, 5.0f, 7.0f),
                PartPose.offsetAndRotation(1.0f, -0.75f, 0.0f, 0.0f, 0.0f, 0.3054f));

        // The strip spans x 3.75..4.75, the reflection of right_arm_r2's -4.75..-3.75.
        left_arm.addOrReplaceChild("left_arm_r2", CubeListBuilder.create()
                .texOffs(0, 65).addBox(3.75f, 0.0f, -3.5f, 1.0f, 1.0f, 7.0f),
                PartPose.offsetAndRotation(1.0f, -0.75f, 0.0f, 0.0f, 0.0f, 0.3054f));
        return mesh;
    }

    /**
     * LEGS — {@code body}.
     */
    private static MeshDefinition legs() {
        // All seven leg-slot boxes go on body, from y 6 downward, and both legs stay empty. Two
        // boxes share texOffs(46, 111) but differ in y (11 versus 9), z and inflation. The side
        // boxes at x 1 and x -5 use separate patches, and only the one at x 1 sets mirror().
        MeshDefinition mesh = empty();
        PartDefinition root = mesh.getRoot();

        // part "body"
        root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 29).mirror().addBox(-5.0f, 6.0f, -3.5f, 10.0f, 5.0f, 7.0f, new CubeDeformation(-0.09f)).mirror(false)
                .texOffs(0, 18).mirror().addBox(-5.5f, 7.5f, -3.5f, 11.0f, 4.0f, 7.0f).mirror(false)
                .texOffs(48, 80).mirror().addBox(-3.5f, 11.5f, 2.9f, 7.0f, 6.0f, 0.6f, new CubeDeformation(-0.1f)).mirror(false)
                .texOffs(46, 111).mirror().addBox(-3.0f, 11.0f, -2.9f, 6.0f, 7.0f, 1.0f).mirror(false)
                .texOffs(46, 111).mirror().addBox(-3.0f, 9.0f, -3.2f, 6.0f, 7.0f, 1.0f, new CubeDeformation(0.25f)).mirror(false)
                .texOffs(97, 116).mirror().addBox(1.0f, 10.0f, -2.5f, 4.0f, 6.0f, 5.0f, new CubeDeformation(0.125f)).mirror(false)
                .texOffs(75, 117).addBox(-5.0f, 10.0f, -2.5f, 4.0f, 6.0f, 5.0f, new CubeDeformation(0.125f)),
                PartPose.ZERO);
        return mesh;
    }

    /**
     * FEET — {@code right_leg}, {@code left_leg}.
     */
    private static MeshDefinition feet() {
        // Feet replace both legs with cubeless parts that only anchor rotated sub-parts pivoted 8
        // units down each leg.
        MeshDefinition mesh = empty();
        PartDefinition root = mesh.getRoot();

        // part "right_leg" holding only rotated sub-parts
        PartDefinition right_leg = root.addOrReplaceChild("right_leg", CubeListBuilder.create(),
                PartPose.ZERO);

        // A half-turn (about 3.1416 rad) about both X and Z amounts to a half-turn about Y: x and
        // z flip sign and y is kept. For example, this box's x range of -2..3 ends up as -3..2
        // around its pivot.
        right_leg.addOrReplaceChild("right_leg_r1", CubeListBuilder.create()
                .texOffs(52, 16).mirror().addBox(-2.0f, -1.8f, -2.75f, 5.0f, 6.0f, 5.0f, new CubeDeformation(0.1f)).mirror(false),
                PartPose.offsetAndRotation(0.15f, 8.0f, 0.0f, -3.1416f, 0.0f, 3.1416f));

        right_leg.addOrReplaceChild("right_leg_r2", CubeListBuilder.create()
                .texOffs(46, -5).addBox(-1.25f, 2.2f, -1.5f, 4.0f, 2.0f, 6.0f, new CubeDeformation(0.75f)),
                PartPose.offsetAndRotation(0.35f, 8.0f, 1.25f, -3.1416f, 0.0f, -3.1416f));

        right_leg.addOrReplaceChild("right_leg_r3", CubeListBuilder.create()
                .texOffs(52, 27).addBox(-2.0f, -2.8f, -1.5f, 5.0f, 2.0f, 5.0f, new CubeDeformation(0.5f)),
                PartPose.offsetAndRotation(0.15f, 8.0f, 1.25f, -3.1416f, 0.0f, -3.1416f));

        // part "left_leg" holding only rotated sub-parts
        PartDefinition left_leg = root.addOrReplaceChild("left_leg", CubeListBuilder.create(),
                PartPose.ZERO);

        // The left side mirrors the right. Pivot x values are negated (-0.15, -0.35), and the
        // boxes sit at reflected x offsets: r1 starts at -3 with width 5, while right_leg_r1
        // starts at -2. All three left boxes set mirror(), while on the right only r1 does.
        left_leg.addOrReplaceChild("left_leg_r1", CubeListBuilder.create()
                .texOffs(52, 27).mirror().addBox(-3.0f, -1.8f, -1.5f, 5.0f, 6.0f, 5.0f, new CubeDeformation(0.1f)).mirror(false),
                PartPose.offsetAndRotation(-0.15f, 8.0f, 1.25f, -3.1416f, 0.0f, 3.1416f));

        left_leg.addOrReplaceChild("left_leg_r2", CubeListBuilder.create()
                .texOffs(46, -5).mirror().addBox(-2.75f, 2.2f, -1.5f, 4.0f, 2.0f, 6.0f, new CubeDeformation(0.75f)).mirror(false),
                PartPose.offsetAndRotation(-0.35f, 8.0f, 1.25f, -3.1416f, 0.0f, 3.1416f));

        left_leg.addOrReplaceChild("left_leg_r3", CubeListBuilder.create()
                .texOffs(52, 27).mirror().addBox(-3.0f, -2.8f, -1.5f, 5.0f, 2.0f, 5.0f, new CubeDeformation(0.5f)).mirror(false),
                PartPose.offsetAndRotation(-0.15f, 8.0f, 1.25f, -3.1416f, 0.0f, 3.1416f));
        return mesh;
    }
}
