/*
 * Builds the Minecraft model-part trees for an armor piece, one MeshDefinition per equipment slot.
 * create picks a builder by slot. Each of the four slot builders starts from empty(), which lays
 * down six named root parts with no cubes. chest() then swaps the body and both arm parts for
 * versions that carry the armor geometry. Every tilted box sits in its own child part, because
 * rotation lives in a PartPose and not in a box. All texture offsets fall on the 128 by 128 sheet
 * that the two size constants give.
 */
package com.renrito.exfilcraft.client.armorskin.gen;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.EquipmentSlot;

/**
 * A holder of static members only. The private constructor below keeps it from being instantiated.
 */
public final class SapperChestplateArmorMeshes {
    /**
     * These give the size of the sheet that every texOffs below addresses. The largest offset used
     * is 124, so each box's UV origin falls inside the 128 by 128 range.
     */
    public static final int TEXTURE_WIDTH = 128;
    public static final int TEXTURE_HEIGHT = 128;

    private SapperChestplateArmorMeshes() {}

    /**
     * Lists the slots for which create yields visible cubes. Only CHEST appears here, and chest()
     * is the only builder that adds any boxes.
     */
    public static final EquipmentSlot[] SLOTS = new EquipmentSlot[]{EquipmentSlot.CHEST};

    /**
     * Builds a fresh tree on every call; nothing is cached. A null slot makes the enum switch
     * throw NullPointerException, as Java's switch does.
     */
    public static MeshDefinition create(EquipmentSlot slot) {
        return switch (slot) {
            case HEAD -> head();
            case CHEST -> chest();
            case LEGS -> legs();
            case FEET -> feet();
            // Any other slot, such as MAINHAND or OFFHAND, gets the bare skeleton. Such slots
            // receive parts with no cubes rather than an error.
            default -> empty();
        };
    }

    /** Base HumanoidModel skeleton: every part present and empty. */
    private static MeshDefinition empty() {
        // Each part starts with zero pose and no cubes. Callers add geometry by replacing an entry
        // under the same name. If chest() used a different name, it would add a seventh part and
        // leave the empty one in place.
        MeshDefinition md = new MeshDefinition();
        PartDefinition root = md.getRoot();
        root.addOrReplaceChild("head", CubeListBuilder.create(), PartPose.ZERO);
        root.addOrReplaceChild("body", CubeListBuilder.create(), PartPose.ZERO);
        root.addOrReplaceChild("right_arm", CubeListBuilder.create(), PartPose.ZERO);
        root.addOrReplaceChild("left_arm", CubeListBuilder.create(), PartPose.ZERO);
        root.addOrReplaceChild("right_leg", CubeListBuilder.create(), PartPose.ZERO);
        root.addOrReplaceChild("left_leg", CubeListBuilder.create(), PartPose.ZERO);
        return md;
    }

    /**
     * The head slot gets no armor geometry: the result is just the empty skeleton.
     */
    private static MeshDefinition head() {
        MeshDefinition md = empty();
        PartDefinition root = md.getRoot();
        return md;
    }

    private static MeshDefinition chest() {
        // Starting from the skeleton means head, right_leg and left_leg exist but stay empty. Only
        // body and the two arms are replaced below.
        MeshDefinition md = empty();
        PartDefinition root = md.getRoot();
        // Reusing the name "body" discards the skeleton's entry and gives a fresh, cube-less
        // parent at zero pose. All the visible chest cubes live in its children.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create(),
                PartPose.ZERO);
        // This group is offset 14 down in y, so box y values are relative to that point. The first
        // box spans y -15.01 to -0.99 here, which is -1.01 to 13.01 in body space. Each cube is
        // wrapped in mirror() and mirror(false), so it is UV-mirrored and the flag is reset before
        // the next one. The two 6.2-wide boxes span x -3.0..3.2 and -3.2..3.0, mirror images about
        // x 0. The 2 by 2 side boxes cover x -6.5..-4.5 and 4.5..6.5.
        PartDefinition chestplate = body.addOrReplaceChild("chestplate",
                CubeListBuilder.create()
                        .texOffs(0, 0).mirror().addBox(-5.0f, -15.01f, -2.5f, 10.0f, 14.02f, 5.5f).mirror(false)
                        .texOffs(31, 0).mirror().addBox(-4.0f, -10.5f, -3.0f, 8.0f, 10.0f, 6.6f).mirror(false)
                        .texOffs(61, 0).mirror().addBox(-3.0f, -14.1f, -1.7f, 6.2f, 10.0f, 6.6f).mirror(false)
                        .texOffs(14, 65).mirror().addBox(-4.0f, -14.5f, -3.0f, 8.0f, 3.0f, 0.6f).mirror(false)
                        .texOffs(0, 20).mirror().addBox(-5.35f, -9.5f, -2.8f, 10.75f, 9.0f, 6.2f).mirror(false)
                        .texOffs(86, 70).mirror().addBox(-6.5f, -3.8f, 1.6f, 2.0f, 2.0f, 0.6f).mirror(false)
                        .texOffs(92, 70).mirror().addBox(-6.5f, -3.8f, 0.9f, 2.0f, 2.0f, 0.6f).mirror(false)
                        .texOffs(98, 70).mirror().addBox(-6.5f, -3.8f, 0.2f, 2.0f, 2.0f, 0.6f).mirror(false)
                        .texOffs(104, 70).mirror().addBox(4.5f, -3.8f, 0.2f, 2.0f, 2.0f, 0.6f).mirror(false)
                        .texOffs(110, 70).mirror().addBox(4.5f, -3.8f, 1.6f, 2.0f, 2.0f, 0.6f).mirror(false)
                        .texOffs(116, 70).mirror().addBox(4.5f, -3.8f, 0.9f, 2.0f, 2.0f, 0.6f).mirror(false)
                        .texOffs(87, 0).mirror().addBox(-3.2f, -14.1f, -1.7f, 6.2f, 10.0f, 6.6f).mirror(false)
                        .texOffs(32, 65).mirror().addBox(-3.75f, -6.0f, -4.3f, 7.5f, 2.0f, 1.8f).mirror(false)
                        .texOffs(96, 74).mirror().addBox(-3.75f, -2.5f, -3.25f, 7.5f, 1.0f, 0.75f).mirror(false)
                        .texOffs(103, 65).mirror().addBox(2.0f, -3.75f, -3.5f, 1.25f, 2.75f, 1.0f).mirror(false)
                        .texOffs(108, 65).mirror().addBox(-3.25f, -3.75f, -3.5f, 1.25f, 2.75f, 1.0f).mirror(false),
                PartPose.offset(0.0f, 14.0f, 0.0f));
        // addBox takes no rotation, so each tilted box needs its own child part. This one pivots
        // at (0, 0.5, -2) in chestplate space and tips about x by -0.2007 radians, about -11.5
        // degrees.
        PartDefinition chestplate_r1 = chestplate.addOrReplaceChild("chestplate_r1",
                CubeListBuilder.create()
                        .texOffs(44, 46).mirror().addBox(-4.0f, -1.0f, -1.0f, 8.0f, 6.0f, 0.6f).mirror(false),
                PartPose.offsetAndRotation(0.0f, 0.5f, -2.0f, -0.2007f, 0.0f, 0.0f));
        // This pivot sits at z 5 rather than -2. It tilts the other way, by +0.3665 radians (about
        // 21 degrees), and carries a taller panel of 9 units.
        PartDefinition chestplate_r2 = chestplate.addOrReplaceChild("chestplate_r2",
                CubeListBuilder.create()
                        .texOffs(79, 20).mirror().addBox(-4.0f, -4.0f, -1.0f, 8.0f, 9.0f, 0.6f).mirror(false),
                PartPose.offsetAndRotation(0.0f, -0.5f, 5.0f, 0.3665f, 0.0f, 0.0f));
        // The pivot lies near the top of the group at y -12.7. The x tilt is 0.5236 radians, which
        // is pi/6 or 30 degrees. The 10.6-wide box runs from x -5.2 to 5.4.
        PartDefinition chestplate_r3 = chestplate.addOrReplaceChild("chestplate_r3",
                CubeListBuilder.create()
                        .texOffs(70, 54).mirror().addBox(-5.2f, -1.9f, -0.7f, 10.6f, 1.9f, 2.9f).mirror(false),
                PartPose.offsetAndRotation(0.0f, -12.7f, -2.7f, 0.5236f, 0.0f, 0.0f));
        // This box matches r23 in size, pivot y and z, and x rotation. Its pivot x and z rotation
        // have the opposite sign (4.45 against -4.45, -pi/2 against pi/2). Its box spans x
        // -1.05..0.95, against r23's -0.95..1.05.
        PartDefinition chestplate_r4 = chestplate.addOrReplaceChild("chestplate_r4",
                CubeListBuilder.create()
                        .texOffs(51, 65).mirror().addBox(-1.05f, -1.0f, -1.4f, 2.0f, 2.25f, 1.4f).mirror(false),
                PartPose.offsetAndRotation(4.45f, -3.4f, 1.05f, 1.5708f, 0.0f, -1.5708f));
        // r5 and r6 carry the same 7.5 by 2 by 1.8 box with an x tilt of -0.8029 radians, about
        // -46 degrees. Their pivots differ only in y (-4.2 against -2.2), so the two repeat 2
        // units apart.
        PartDefinition chestplate_r5 = chestplate.addOrReplaceChild("chestplate_r5",
                CubeListBuilder.create()
                        .texOffs(58, 65).mirror().addBox(-3.75f, -2.7f, -1.8f, 7.5f, 2.0f, 1.8f).mirror(false),
                PartPose.offsetAndRotation(0.0f, -4.2f, -3.5f, -0.8029f, 0.0f, 0.0f));
        PartDefinition chestplate_r6 = chestplate.addOrReplaceChild("chestplate_r6",
                CubeListBuilder.create()
                        .texOffs(77, 65).mirror().addBox(-3.75f, -2.7f, -1.8f, 7.5f, 2.0f, 1.8f).mirror(false),
                PartPose.offsetAndRotation(0.0f, -2.2f, -3.5f, -0.8029f, 0.0f, 0.0f));
        // r7 belongs to the group that pivots at (6.2, -2, 3.8) with a y rotation of -0.637
        // radians, along with r24 to r30. Its box spans x 1.3..1.6, the negation of r15's
        // -1.6..-1.3.
        PartDefinition chestplate_r7 = chestplate.addOrReplaceChild("chestplate_r7",
                CubeListBuilder.create()
                        .texOffs(122, 70).mirror().addBox(1.3f, -1.7f, -0.1f, 0.3f, 2.7f, 0.3f).mirror(false),
                PartPose.offsetAndRotation(6.2f, -2.0f, 3.8f, 0.0f, -0.637f, 0.0f));
        // r8 to r15 all share the pivot (-6.2, -2, 3.8) and a y rotation of +0.637 radians, about
        // 36.5 degrees. Sharing one pose keeps the eight boxes fixed relative to each other. The
        // r7 and r24 to r30 group uses the opposite signs for pivot x and rotation.
        PartDefinition chestplate_r8 = chestplate.addOrReplaceChild("chestplate_r8",
                CubeListBuilder.create()
                        .texOffs(106, 46).mirror().addBox(-1.0f, -2.0f, -1.0f, 2.0f, 4.0f, 2.0f).mirror(false),
                PartPose.offsetAndRotation(-6.2f, -2.0f, 3.8f, 0.0f, 0.637f, 0.0f));
        // Each box in this group has a partner in the +6.2 group whose x range is negated. For
        // example, r10 spans x -1.3..-0.4 and r28 spans 0.4..1.3. Boxes centered on x 0, such as
        // this one at -0.5..0.5, repeat unchanged.
        PartDefinition chestplate_r9 = chestplate.addOrReplaceChild("chestplate_r9",
                CubeListBuilder.create()
                        .texOffs(80, 74).mirror().addBox(-0.5f, -2.4f, -0.5f, 1.0f, 1.0f, 1.0f).mirror(false),
                PartPose.offsetAndRotation(-6.2f, -2.0f, 3.8f, 0.0f, 0.637f, 0.0f));
        PartDefinition chestplate_r10 = chestplate.addOrReplaceChild("chestplate_r10",
                CubeListBuilder.create()
                        .texOffs(121, 74).mirror().addBox(-1.3f, -2.6f, -0.1f, 0.9f, 0.3f, 0.3f).mirror(false),
                PartPose.offsetAndRotation(-6.2f, -2.0f, 3.8f, 0.0f, 0.637f, 0.0f));
        PartDefinition chestplate_r11 = chestplate.addOrReplaceChild("chestplate_r11",
                CubeListBuilder.create()
                        .texOffs(124, 74).mirror().addBox(-1.5f, -2.3f, -0.1f, 0.7f, 0.3f, 0.3f).mirror(false),
                PartPose.offsetAndRotation(-6.2f, -2.0f, 3.8f, 0.0f, 0.637f, 0.0f));
        PartDefinition chestplate_r12 = chestplate.addOrReplaceChild("chestplate_r12",
                CubeListBuilder.create()
                        .texOffs(0, 77).mirror().addBox(-0.9f, -2.9f, -0.1f, 1.2f, 0.3f, 0.3f).mirror(false),
                PartPose.offsetAndRotation(-6.2f, -2.0f, 3.8f, 0.0f, 0.637f, 0.0f));
        PartDefinition chestplate_r13 = chestplate.addOrReplaceChild("chestplate_r13",
                CubeListBuilder.create()
                        .texOffs(3, 77).mirror().addBox(-0.15f, -2.65f, -0.1f, 0.45f, 0.3f, 0.3f).mirror(false),
                PartPose.offsetAndRotation(-6.2f, -2.0f, 3.8f, 0.0f, 0.637f, 0.0f));
        PartDefinition chestplate_r14 = chestplate.addOrReplaceChild("chestplate_r14",
                CubeListBuilder.create()
                        .texOffs(5, 77).mirror().addBox(-1.6f, -2.0f, -0.1f, 0.5f, 0.3f, 0.3f).mirror(false),
                PartPose.offsetAndRotation(-6.2f, -2.0f, 3.8f, 0.0f, 0.637f, 0.0f));
        PartDefinition chestplate_r15 = chestplate.addOrReplaceChild("chestplate_r15",
                CubeListBuilder.create()
                        .texOffs(124, 70).mirror().addBox(-1.6f, -1.7f, -0.1f, 0.3f, 2.7f, 0.3f).mirror(false),
                PartPose.offsetAndRotation(-6.2f, -2.0f, 3.8f, 0.0f, 0.637f, 0.0f));
        // r16 to r18 share the pivot (-3.85, -1.1, -2.75), an x rotation of 1.0908 radians (about
        // 62.5 degrees) and a z rotation of pi/2. r31 to r33 mirror them with pivot x 3.85 and z
        // rotation -pi/2. Each x range is negated: r18 spans -2.95..1.75 and r33 spans
        // -1.75..2.95.
        PartDefinition chestplate_r16 = chestplate.addOrReplaceChild("chestplate_r16",
                CubeListBuilder.create()
                        .texOffs(84, 74).mirror().addBox(-1.35f, -0.3f, -2.2f, 1.3f, 0.75f, 0.3f).mirror(false),
                PartPose.offsetAndRotation(-3.85f, -1.1f, -2.75f, 1.0908f, 0.0f, 1.5708f));
        PartDefinition chestplate_r17 = chestplate.addOrReplaceChild("chestplate_r17",
                CubeListBuilder.create()
                        .texOffs(0, 74).mirror().addBox(-2.95f, -1.0f, -2.1f, 2.4f, 2.25f, 0.3f).mirror(false),
                PartPose.offsetAndRotation(-3.85f, -1.1f, -2.75f, 1.0908f, 0.0f, 1.5708f));
        PartDefinition chestplate_r18 = chestplate.addOrReplaceChild("chestplate_r18",
                CubeListBuilder.create()
                        .texOffs(97, 54).mirror().addBox(-2.95f, -1.0f, -1.8f, 4.7f, 2.25f, 1.8f).mirror(false),
                PartPose.offsetAndRotation(-3.85f, -1.1f, -2.75f, 1.0908f, 0.0f, 1.5708f));
        // r19 to r21 pivot at (-4.45, -1.4, -1.25), turned pi/2 about both x and z. r34 to r36
        // mirror them with x 4.45 and a z rotation of -pi/2. For example, r21 spans -2.25..1.45
        // and r34 spans -1.45..2.25.
        PartDefinition chestplate_r19 = chestplate.addOrReplaceChild("chestplate_r19",
                CubeListBuilder.create()
                        .texOffs(6, 74).mirror().addBox(-2.25f, -1.0f, -2.1f, 1.4f, 2.25f, 0.3f).mirror(false),
                PartPose.offsetAndRotation(-4.45f, -1.4f, -1.25f, 1.5708f, 0.0f, 1.5708f));
        PartDefinition chestplate_r20 = chestplate.addOrReplaceChild("chestplate_r20",
                CubeListBuilder.create()
                        .texOffs(88, 74).mirror().addBox(-1.35f, -0.3f, -2.2f, 1.3f, 0.75f, 0.3f).mirror(false),
                PartPose.offsetAndRotation(-4.45f, -1.4f, -1.25f, 1.5708f, 0.0f, 1.5708f));
        PartDefinition chestplate_r21 = chestplate.addOrReplaceChild("chestplate_r21",
                CubeListBuilder.create()
                        .texOffs(110, 54).mirror().addBox(-2.25f, -1.0f, -1.8f, 3.7f, 2.25f, 1.8f).mirror(false),
                PartPose.offsetAndRotation(-4.45f, -1.4f, -1.25f, 1.5708f, 0.0f, 1.5708f));
        // r22 and r37 form a single-box pair at pivot z 1.05. r22 spans x -0.95..1.75 and r37
        // spans -1.75..0.95.
        PartDefinition chestplate_r22 = chestplate.addOrReplaceChild("chestplate_r22",
                CubeListBuilder.create()
                        .texOffs(0, 60).mirror().addBox(-0.95f, -1.0f, -2.5f, 2.7f, 2.25f, 2.5f).mirror(false),
                PartPose.offsetAndRotation(-4.45f, -1.4f, 1.05f, 1.5708f, 0.0f, 1.5708f));
        // r23 sits 2 units above r22 in y (-3.4 against -1.4) with the same rotation. Its twin on
        // the other side is r4.
        PartDefinition chestplate_r23 = chestplate.addOrReplaceChild("chestplate_r23",
                CubeListBuilder.create()
                        .texOffs(96, 65).mirror().addBox(-0.95f, -1.0f, -1.4f, 2.0f, 2.25f, 1.4f).mirror(false),
                PartPose.offsetAndRotation(-4.45f, -3.4f, 1.05f, 1.5708f, 0.0f, 1.5708f));
        // This opens the +6.2 side group. r24 and r25 repeat the boxes of r8 and r9 exactly,
        // because those boxes are centered on x 0 (-1..1 and -0.5..0.5). Only the pivot x and the
        // rotation flip sign.
        PartDefinition chestplate_r24 = chestplate.addOrReplaceChild("chestplate_r24",
                CubeListBuilder.create()
                        .texOffs(114, 46).mirror().addBox(-1.0f, -2.0f, -1.0f, 2.0f, 4.0f, 2.0f).mirror(false),
                PartPose.offsetAndRotation(6.2f, -2.0f, 3.8f, 0.0f, -0.637f, 0.0f));
        PartDefinition chestplate_r25 = chestplate.addOrReplaceChild("chestplate_r25",
                CubeListBuilder.create()
                        .texOffs(92, 74).mirror().addBox(-0.5f, -2.4f, -0.5f, 1.0f, 1.0f, 1.0f).mirror(false),
                PartPose.offsetAndRotation(6.2f, -2.0f, 3.8f, 0.0f, -0.637f, 0.0f));
        PartDefinition chestplate_r26 = chestplate.addOrReplaceChild("chestplate_r26",
                CubeListBuilder.create()
                        .texOffs(7, 77).mirror().addBox(-0.3f, -2.65f, -0.1f, 0.45f, 0.3f, 0.3f).mirror(false),
                PartPose.offsetAndRotation(6.2f, -2.0f, 3.8f, 0.0f, -0.637f, 0.0f));
        PartDefinition chestplate_r27 = chestplate.addOrReplaceChild("chestplate_r27",
                CubeListBuilder.create()
                        .texOffs(9, 77).mirror().addBox(1.1f, -2.0f, -0.1f, 0.5f, 0.3f, 0.3f).mirror(false),
                PartPose.offsetAndRotation(6.2f, -2.0f, 3.8f, 0.0f, -0.637f, 0.0f));
        PartDefinition chestplate_r28 = chestplate.addOrReplaceChild("chestplate_r28",
                CubeListBuilder.create()
                        .texOffs(11, 77).mirror().addBox(0.4f, -2.6f, -0.1f, 0.9f, 0.3f, 0.3f).mirror(false),
                PartPose.offsetAndRotation(6.2f, -2.0f, 3.8f, 0.0f, -0.637f, 0.0f));
        PartDefinition chestplate_r29 = chestplate.addOrReplaceChild("chestplate_r29",
                CubeListBuilder.create()
                        .texOffs(14, 77).mirror().addBox(0.8f, -2.3f, -0.1f, 0.7f, 0.3f, 0.3f).mirror(false),
                PartPose.offsetAndRotation(6.2f, -2.0f, 3.8f, 0.0f, -0.637f, 0.0f));
        PartDefinition chestplate_r30 = chestplate.addOrReplaceChild("chestplate_r30",
                CubeListBuilder.create()
                        .texOffs(16, 77).mirror().addBox(-0.3f, -2.9f, -0.1f, 1.2f, 0.3f, 0.3f).mirror(false),
                PartPose.offsetAndRotation(6.2f, -2.0f, 3.8f, 0.0f, -0.637f, 0.0f));
        PartDefinition chestplate_r31 = chestplate.addOrReplaceChild("chestplate_r31",
                CubeListBuilder.create()
                        .texOffs(10, 74).mirror().addBox(0.55f, -1.0f, -2.1f, 2.4f, 2.25f, 0.3f).mirror(false),
                PartPose.offsetAndRotation(3.85f, -1.1f, -2.75f, 1.0908f, 0.0f, -1.5708f));
        PartDefinition chestplate_r32 = chestplate.addOrReplaceChild("chestplate_r32",
                CubeListBuilder.create()
                        .texOffs(113, 74).mirror().addBox(0.05f, -0.3f, -2.2f, 1.3f, 0.75f, 0.3f).mirror(false),
                PartPose.offsetAndRotation(3.85f, -1.1f, -2.75f, 1.0908f, 0.0f, -1.5708f));
        PartDefinition chestplate_r33 = chestplate.addOrReplaceChild("chestplate_r33",
                CubeListBuilder.create()
                        .texOffs(11, 60).mirror().addBox(-1.75f, -1.0f, -1.8f, 4.7f, 2.25f, 1.8f).mirror(false),
                PartPose.offsetAndRotation(3.85f, -1.1f, -2.75f, 1.0908f, 0.0f, -1.5708f));
        PartDefinition chestplate_r34 = chestplate.addOrReplaceChild("chestplate_r34",
                CubeListBuilder.create()
                        .texOffs(24, 60).mirror().addBox(-1.45f, -1.0f, -1.8f, 3.7f, 2.25f, 1.8f).mirror(false),
                PartPose.offsetAndRotation(4.45f, -1.4f, -1.25f, 1.5708f, 0.0f, -1.5708f));
        PartDefinition chestplate_r35 = chestplate.addOrReplaceChild("chestplate_r35",
                CubeListBuilder.create()
                        .texOffs(117, 74).mirror().addBox(0.05f, -0.3f, -2.2f, 1.3f, 0.75f, 0.3f).mirror(false),
                PartPose.offsetAndRotation(4.45f, -1.4f, -1.25f, 1.5708f, 0.0f, -1.5708f));
        PartDefinition chestplate_r36 = chestplate.addOrReplaceChild("chestplate_r36",
                CubeListBuilder.create()
                        .texOffs(16, 74).mirror().addBox(0.85f, -1.0f, -2.1f, 1.4f, 2.25f, 0.3f).mirror(false),
                PartPose.offsetAndRotation(4.45f, -1.4f, -1.25f, 1.5708f, 0.0f, -1.5708f));
        PartDefinition chestplate_r37 = chestplate.addOrReplaceChild("chestplate_r37",
                CubeListBuilder.create()
                        .texOffs(35, 60).mirror().addBox(-1.75f, -1.0f, -2.5f, 2.7f, 2.25f, 2.5f).mirror(false),
                PartPose.offsetAndRotation(4.45f, -1.4f, 1.05f, 1.5708f, 0.0f, -1.5708f));
        // Reusing the name replaces the skeleton's zero-pose arm. This gives an offset of -0.4 in
        // x and -0.2 in z. left_arm below uses +0.4 and -0.2, so the arm pieces sit symmetrically.
        PartDefinition right_arm = root.addOrReplaceChild("right_arm",
                CubeListBuilder.create(),
                PartPose.offset(-0.4f, 0.0f, -0.2f));
        // All unrotated right-arm cubes share this zero-pose part, so their coordinates are in
        // right_arm space. They span x -3.65..2.55 and y -4..11. The left arm negates each x
        // range: the first box here spans -3.25..2.55, and its left twin spans -2.55..3.25.
        PartDefinition right_arm_arm_plate = right_arm.addOrReplaceChild("arm_plate_right",
                CubeListBuilder.create()
                        .texOffs(46, 60).mirror().addBox(-3.25f, -3.0f, -2.5f, 5.8f, 4.0f, 0.8f).mirror(false)
                        .texOffs(60, 60).mirror().addBox(-3.35f, -3.0f, 1.7f, 5.9f, 4.0f, 0.8f).mirror(false)
                        .texOffs(32, 36).mirror().addBox(-2.65f, 8.0f, -2.7f, 3.4f, 3.0f, 5.4f).mirror(false)
                        .texOffs(34, 20).mirror().addBox(-3.25f, 1.0f, -2.5f, 4.9f, 7.0f, 5.0f).mirror(false)
                        .texOffs(71, 36).mirror().addBox(-3.45f, -3.0f, -1.7f, 6.0f, 4.0f, 3.4f).mirror(false)
                        .texOffs(15, 54).mirror().addBox(-3.65f, 3.0f, -1.7f, 6.2f, 2.0f, 3.4f).mirror(false)
                        .texOffs(93, 36).mirror().addBox(-3.35f, 3.0f, -2.7f, 5.4f, 2.0f, 5.4f).mirror(false)
                        .texOffs(62, 46).mirror().addBox(-2.65f, -2.0f, -2.7f, 5.3f, 1.0f, 5.4f).mirror(false)
                        .texOffs(84, 60).mirror().addBox(-3.65f, -2.0f, -1.7f, 1.0f, 1.0f, 3.4f).mirror(false)
                        .texOffs(0, 70).mirror().addBox(1.05f, -4.0f, -1.5f, 1.08f, 1.0f, 3.0f).mirror(false)
                        .texOffs(0, 36).mirror().addBox(-3.65f, 5.0f, -1.7f, 4.4f, 6.0f, 3.4f).mirror(false)
                        .texOffs(26, 70).mirror().addBox(-1.45f, -4.0f, -1.5f, 2.58f, 1.0f, 3.0f).mirror(false),
                PartPose.ZERO);
        // As in the chest, each tilted box gets its own part. This strip turns -1.1781 radians
        // about z, which is -3pi/8 or -67.5 degrees.
        PartDefinition right_arm_arm_plate_r1 = right_arm_arm_plate.addOrReplaceChild("arm_plate_right_r1",
                CubeListBuilder.create()
                        .texOffs(0, 54).mirror().addBox(0.0f, 0.6f, -0.399f, 2.1f, 0.9f, 4.998f).mirror(false),
                PartPose.offsetAndRotation(-0.6395f, 2.3661f, -2.1f, 0.0f, 0.0f, -1.1781f));
        // r2 and r3 have zero width in x, so each renders as a flat 6 by 1.4142 panel. Turned pi/4
        // about y, a depth of 1.4142 covers about 1.0 along both x and z, since 1.4142 times cos
        // 45 degrees is 1.0. The two use y rotations of opposite sign.
        PartDefinition right_arm_arm_plate_r2 = right_arm_arm_plate.addOrReplaceChild("arm_plate_right_r2",
                CubeListBuilder.create()
                        .texOffs(68, 36).mirror().addBox(-0.5f, -5.0f, 0.2858f, 0.0f, 6.0f, 1.4142f).mirror(false),
                PartPose.offsetAndRotation(-2.0944f, 10.0f, -2.5485f, 0.0f, -0.7854f, 0.0f));
        PartDefinition right_arm_arm_plate_r3 = right_arm_arm_plate.addOrReplaceChild("arm_plate_right_r3",
                CubeListBuilder.create()
                        .texOffs(90, 36).mirror().addBox(-0.5f, -5.0f, -0.7071f, 0.0f, 6.0f, 1.4142f).mirror(false),
                PartPose.offsetAndRotation(-2.7965f, 10.0f, 1.8464f, 0.0f, 0.7854f, 0.0f));
        // r4 and r5 share the pivot (0.8965, 10, 0) and differ only in the sign of the y rotation.
        // The -3.1416 about x and 3.1416 about z are half turns, in radians.
        PartDefinition right_arm_arm_plate_r4 = right_arm_arm_plate.addOrReplaceChild("arm_plate_right_r4",
                CubeListBuilder.create()
                        .texOffs(74, 60).mirror().addBox(-1.8056f, -2.0f, -2.0127f, 1.0f, 3.0f, 1.4142f).mirror(false),
                PartPose.offsetAndRotation(0.8965f, 10.0f, 0.0f, -3.1416f, 0.7854f, 3.1416f));
        PartDefinition right_arm_arm_plate_r5 = right_arm_arm_plate.addOrReplaceChild("arm_plate_right_r5",
                CubeListBuilder.create()
                        .texOffs(79, 60).mirror().addBox(-1.8056f, -2.0f, 0.5985f, 1.0f, 3.0f, 1.4142f).mirror(false),
                PartPose.offsetAndRotation(0.8965f, 10.0f, 0.0f, -3.1416f, -0.7854f, 3.1416f));
        // r6/r7 and r8/r9 reuse the x and z pivots and the rotations of r2/r3, at y 4 and -1.5
        // instead of 10. The three pairs therefore stack down the arm.
        PartDefinition right_arm_arm_plate_r6 = right_arm_arm_plate.addOrReplaceChild("arm_plate_right_r6",
                CubeListBuilder.create()
                        .texOffs(113, 65).mirror().addBox(-0.5f, -1.0f, 0.2858f, 1.0f, 2.0f, 1.4142f).mirror(false),
                PartPose.offsetAndRotation(-2.0944f, 4.0f, -2.5485f, 0.0f, -0.7854f, 0.0f));
        PartDefinition right_arm_arm_plate_r7 = right_arm_arm_plate.addOrReplaceChild("arm_plate_right_r7",
                CubeListBuilder.create()
                        .texOffs(118, 65).mirror().addBox(-0.5f, -1.0f, -0.7071f, 1.0f, 2.0f, 1.4142f).mirror(false),
                PartPose.offsetAndRotation(-2.7965f, 4.0f, 1.8464f, 0.0f, 0.7854f, 0.0f));
        PartDefinition right_arm_arm_plate_r8 = right_arm_arm_plate.addOrReplaceChild("arm_plate_right_r8",
                CubeListBuilder.create()
                        .texOffs(20, 74).mirror().addBox(-0.5f, -0.5f, 0.2858f, 1.0f, 1.0f, 1.4142f).mirror(false),
                PartPose.offsetAndRotation(-2.0944f, -1.5f, -2.5485f, 0.0f, -0.7854f, 0.0f));
        PartDefinition right_arm_arm_plate_r9 = right_arm_arm_plate.addOrReplaceChild("arm_plate_right_r9",
                CubeListBuilder.create()
                        .texOffs(25, 74).mirror().addBox(-0.5f, -0.5f, -0.7071f, 1.0f, 1.0f, 1.4142f).mirror(false),
                PartPose.offsetAndRotation(-2.7965f, -1.5f, 1.8464f, 0.0f, 0.7854f, 0.0f));
        // r10 and r11 share a pivot and turn about x by pi/4 and 3pi/4 (2.3562). Being 90 degrees
        // apart, the two 3.58-wide strips lie at right angles around that pivot.
        PartDefinition right_arm_arm_plate_r10 = right_arm_arm_plate.addOrReplaceChild("arm_plate_right_r10",
                CubeListBuilder.create()
                        .texOffs(30, 74).mirror().addBox(-2.35f, -3.3968f, 0.1442f, 3.58f, 1.0f, 1.4142f).mirror(false),
                PartPose.offsetAndRotation(0.9f, -0.4961f, -0.2f, 0.7854f, 0.0f, 0.0f));
        PartDefinition right_arm_arm_plate_r11 = right_arm_arm_plate.addOrReplaceChild("arm_plate_right_r11",
                CubeListBuilder.create()
                        .texOffs(40, 74).mirror().addBox(-2.35f, 2.6797f, -0.1387f, 3.58f, 1.0f, 1.4142f).mirror(false),
                PartPose.offsetAndRotation(0.9f, -0.4961f, -0.2f, 2.3562f, 0.0f, 0.0f));
        // r12 tilts -pi/8 about z (-0.3927, or -22.5 degrees) and r13 tilts -pi/4. The left arm's
        // r13 and r14 use the same sizes with positive sign and negated pivot x.
        PartDefinition right_arm_arm_plate_r12 = right_arm_arm_plate.addOrReplaceChild("arm_plate_right_r12",
                CubeListBuilder.create()
                        .texOffs(9, 70).mirror().addBox(0.16f, -0.5f, -1.5f, 1.84f, 1.0f, 3.0f).mirror(false),
                PartPose.offsetAndRotation(-3.1064f, -2.7727f, 0.0f, 0.0f, 0.0f, -0.3927f));
        PartDefinition right_arm_arm_plate_r13 = right_arm_arm_plate.addOrReplaceChild("arm_plate_right_r13",
                CubeListBuilder.create()
                        .texOffs(19, 70).mirror().addBox(-0.95f, -0.497f, -1.5f, 0.4214f, 0.4f, 3.0f).mirror(false),
                PartPose.offsetAndRotation(-2.4247f, -3.3182f, 0.0f, 0.0f, 0.0f, -0.7854f));
        // This mirrors right_arm, with an x offset of +0.4 instead of -0.4.
        PartDefinition left_arm = root.addOrReplaceChild("left_arm",
                CubeListBuilder.create(),
                PartPose.offset(0.4f, 0.0f, -0.2f));
        // These are the right arm's cubes with each x range negated, though listed in a different
        // order and with their own texture offsets. For example, the 4.4-wide lower box spans
        // -0.75..3.65 here and -3.65..0.75 on the right.
        PartDefinition left_arm_arm_plate = left_arm.addOrReplaceChild("arm_plate_left",
                CubeListBuilder.create()
                        .texOffs(93, 60).mirror().addBox(-2.55f, -3.0f, -2.5f, 5.8f, 4.0f, 0.8f).mirror(false)
                        .texOffs(107, 60).mirror().addBox(-2.55f, -3.0f, 1.7f, 5.9f, 4.0f, 0.8f).mirror(false)
                        .texOffs(50, 36).mirror().addBox(-0.75f, 8.0f, -2.7f, 3.4f, 3.0f, 5.4f).mirror(false)
                        .texOffs(54, 20).mirror().addBox(-1.65f, 1.0f, -2.5f, 4.9f, 7.0f, 5.0f).mirror(false)
                        .texOffs(16, 36).mirror().addBox(-0.75f, 5.0f, -1.7f, 4.4f, 6.0f, 3.4f).mirror(false)
                        .texOffs(0, 46).mirror().addBox(-2.55f, -3.0f, -1.7f, 6.0f, 4.0f, 3.4f).mirror(false)
                        .texOffs(50, 54).mirror().addBox(-2.55f, 3.0f, -1.7f, 6.2f, 2.0f, 3.4f).mirror(false)
                        .texOffs(22, 46).mirror().addBox(-2.05f, 3.0f, -2.7f, 5.4f, 2.0f, 5.4f).mirror(false)
                        .texOffs(84, 46).mirror().addBox(-2.65f, -2.0f, -2.7f, 5.3f, 1.0f, 5.4f).mirror(false)
                        .texOffs(5, 65).mirror().addBox(2.65f, -2.0f, -1.7f, 1.0f, 1.0f, 3.4f).mirror(false)
                        .texOffs(48, 70).mirror().addBox(-1.13f, -4.0f, -1.5f, 2.58f, 1.0f, 3.0f).mirror(false)
                        .texOffs(77, 70).mirror().addBox(-2.13f, -4.0f, -1.5f, 1.08f, 1.0f, 3.0f).mirror(false),
                PartPose.ZERO);
        // This is the same strip as the right arm's r1, mirrored. The box spans x -2.1..0 instead
        // of 0..2.1, the pivot x is 0.6395 instead of -0.6395, and the z rotation is +1.1781.
        PartDefinition left_arm_arm_plate_r1 = left_arm_arm_plate.addOrReplaceChild("arm_plate_left_r1",
                CubeListBuilder.create()
                        .texOffs(35, 54).mirror().addBox(-2.1f, 0.6f, -0.399f, 2.1f, 0.9f, 4.998f).mirror(false),
                PartPose.offsetAndRotation(0.6395f, 2.3661f, -2.1f, 0.0f, 0.0f, 1.1781f));
        PartDefinition left_arm_arm_plate_r2 = left_arm_arm_plate.addOrReplaceChild("arm_plate_left_r2",
                CubeListBuilder.create()
                        .texOffs(115, 36).mirror().addBox(0.5f, -5.0f, 0.2858f, 0.0f, 6.0f, 1.4142f).mirror(false),
                PartPose.offsetAndRotation(2.0944f, 10.0f, -2.5485f, 0.0f, 0.7854f, 0.0f));
        // No box on the right arm has this shape. It is 1.1314 wide and 11 tall, reaching y -10..1
        // in its own space. It is turned -pi/4 about y around the pivot (0.8157, 7, 0.6699).
        PartDefinition left_arm_arm_plate_r3 = left_arm_arm_plate.addOrReplaceChild("arm_plate_left_r3",
                CubeListBuilder.create()
                        .texOffs(74, 20).mirror().addBox(-2.5f, -10.0f, -1.7f, 1.1314f, 11.0f, 1.0f).mirror(false),
                PartPose.offsetAndRotation(0.8157f, 7.0f, 0.6699f, 0.0f, -0.7854f, 0.0f));
        PartDefinition left_arm_arm_plate_r4 = left_arm_arm_plate.addOrReplaceChild("arm_plate_left_r4",
                CubeListBuilder.create()
                        .texOffs(19, 46).mirror().addBox(0.5f, -5.0f, -0.7071f, 0.0f, 6.0f, 1.4142f).mirror(false),
                PartPose.offsetAndRotation(2.7965f, 10.0f, 1.8464f, 0.0f, -0.7854f, 0.0f));
        // Left r5 and r6 mirror right r4 and r5. The pivot x is -0.8965, the box spans x
        // 0.8056..1.8056 against -1.8056..-0.8056, and every rotation term has the opposite sign.
        PartDefinition left_arm_arm_plate_r5 = left_arm_arm_plate.addOrReplaceChild("arm_plate_left_r5",
                CubeListBuilder.create()
                        .texOffs(121, 60).mirror().addBox(0.8056f, -2.0f, -2.0127f, 1.0f, 3.0f, 1.4142f).mirror(false),
                PartPose.offsetAndRotation(-0.8965f, 10.0f, 0.0f, -3.1416f, -0.7854f, -3.1416f));
        PartDefinition left_arm_arm_plate_r6 = left_arm_arm_plate.addOrReplaceChild("arm_plate_left_r6",
                CubeListBuilder.create()
                        .texOffs(0, 65).mirror().addBox(0.8056f, -2.0f, 0.5985f, 1.0f, 3.0f, 1.4142f).mirror(false),
                PartPose.offsetAndRotation(-0.8965f, 10.0f, 0.0f, -3.1416f, 0.7854f, -3.1416f));
        PartDefinition left_arm_arm_plate_r7 = left_arm_arm_plate.addOrReplaceChild("arm_plate_left_r7",
                CubeListBuilder.create()
                        .texOffs(38, 70).mirror().addBox(-0.5f, -1.0f, 0.2858f, 1.0f, 2.0f, 1.4142f).mirror(false),
                PartPose.offsetAndRotation(2.0944f, 4.0f, -2.5485f, 0.0f, 0.7854f, 0.0f));
        PartDefinition left_arm_arm_plate_r8 = left_arm_arm_plate.addOrReplaceChild("arm_plate_left_r8",
                CubeListBuilder.create()
                        .texOffs(43, 70).mirror().addBox(-0.5f, -1.0f, -0.7071f, 1.0f, 2.0f, 1.4142f).mirror(false),
                PartPose.offsetAndRotation(2.7965f, 4.0f, 1.8464f, 0.0f, -0.7854f, 0.0f));
        PartDefinition left_arm_arm_plate_r9 = left_arm_arm_plate.addOrReplaceChild("arm_plate_left_r9",
                CubeListBuilder.create()
                        .texOffs(50, 74).mirror().addBox(-0.5f, -0.5f, 0.2858f, 1.0f, 1.0f, 1.4142f).mirror(false),
                PartPose.offsetAndRotation(2.0944f, -1.5f, -2.5485f, 0.0f, 0.7854f, 0.0f));
        PartDefinition left_arm_arm_plate_r10 = left_arm_arm_plate.addOrReplaceChild("arm_plate_left_r10",
                CubeListBuilder.create()
                        .texOffs(55, 74).mirror().addBox(-0.5f, -0.5f, -0.7071f, 1.0f, 1.0f, 1.4142f).mirror(false),
                PartPose.offsetAndRotation(2.7965f, -1.5f, 1.8464f, 0.0f, -0.7854f, 0.0f));
        // r11 and r12 mirror right r10 and r11. The box spans x -1.23..2.35 against -2.35..1.23,
        // and the pivot x is -0.9 against 0.9.
        PartDefinition left_arm_arm_plate_r11 = left_arm_arm_plate.addOrReplaceChild("arm_plate_left_r11",
                CubeListBuilder.create()
                        .texOffs(60, 74).mirror().addBox(-1.23f, -3.3968f, 0.1442f, 3.58f, 1.0f, 1.4142f).mirror(false),
                PartPose.offsetAndRotation(-0.9f, -0.4961f, -0.2f, 0.7854f, 0.0f, 0.0f));
        PartDefinition left_arm_arm_plate_r12 = left_arm_arm_plate.addOrReplaceChild("arm_plate_left_r12",
                CubeListBuilder.create()
                        .texOffs(70, 74).mirror().addBox(-1.23f, 2.6797f, -0.1387f, 3.58f, 1.0f, 1.4142f).mirror(false),
                PartPose.offsetAndRotation(-0.9f, -0.4961f, -0.2f, 2.3562f, 0.0f, 0.0f));
        // These use z rotations of +pi/8 and +pi/4, the positive counterparts of right r12 and
        // r13, at pivot x 3.1064 and 2.4247.
        PartDefinition left_arm_arm_plate_r13 = left_arm_arm_plate.addOrReplaceChild("arm_plate_left_r13",
                CubeListBuilder.create()
                        .texOffs(60, 70).mirror().addBox(-2.0f, -0.5f, -1.5f, 1.84f, 1.0f, 3.0f).mirror(false),
                PartPose.offsetAndRotation(3.1064f, -2.7727f, 0.0f, 0.0f, 0.0f, 0.3927f));
        PartDefinition left_arm_arm_plate_r14 = left_arm_arm_plate.addOrReplaceChild("arm_plate_left_r14",
                CubeListBuilder.create()
                        .texOffs(70, 70).mirror().addBox(0.5286f, -0.497f, -1.5f, 0.4214f, 0.4f, 3.0f).mirror(false),
                PartPose.offsetAndRotation(2.4247f, -3.3182f, 0.0f, 0.0f, 0.0f, 0.7854f));
        // The tree now has body and both arms filled. Head and both legs keep the skeleton's empty
        // parts.
        return md;
    }

    /**
     * The leg slot adds no cubes, so the result equals the empty skeleton.
     */
    private static MeshDefinition legs() {
        MeshDefinition md = empty();
        PartDefinition root = md.getRoot();
        return md;
    }

    /**
     * Same as legs(): the feet slot gets only the empty skeleton.
     */
    private static MeshDefinition feet() {
        MeshDefinition md = empty();
        PartDefinition root = md.getRoot();
        return md;
    }
}
