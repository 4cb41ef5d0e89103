/*
 * Builds the battlemage armor models as Minecraft mesh definitions, producing a new mesh on every
 * call. create picks a per-slot builder. Each builder first calls empty() to get a root holding
 * the six standard humanoid parts with no cubes and zero poses. It then uses addOrReplaceChild to
 * swap in the parts its slot covers, adding cubes and nested, rotated sub-parts. Parts a slot does
 * not cover stay empty, so every mesh has the same six root children. The public constants give
 * the texture size and the four slots that have builders.
 */
package com.renrito.exfilcraft.client.armorskin.gen;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.EquipmentSlot;

/**
 * Armor meshes for the battlemage armorskin, one {@link MeshDefinition} per
 * equipment slot. Every mesh carries the six humanoid parts; each slot's
 * pieces replace the matching empty parts.
 */
public final class BattlemageArmorMeshes {

    /**
     * The private constructor keeps this a holder of static builders and constants only.
     */
    private BattlemageArmorMeshes() {}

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
        // A null slot makes this enum switch throw NullPointerException. Every slot other than the
        // four armor slots falls to default and gets a mesh whose six parts are all empty.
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
        // Registering all six names up front means the slot builders' addOrReplaceChild calls
        // replace an existing part instead of adding a new one. Parts a builder leaves alone stay
        // present, with no cubes, at the origin.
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
     * HEAD — parts {@code bone} and {@code hat} under {@code head}.
     */
    private static MeshDefinition head() {
        MeshDefinition mesh = empty();
        PartDefinition root = mesh.getRoot();

        // empty() does not return its part handles, so head is replaced with an identical
        // cubeless, zero-pose part just to get a handle that bone can be attached to.
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create(), PartPose.ZERO);

        // part "bone"
        PartDefinition bone = head.addOrReplaceChild("bone", CubeListBuilder.create()
                .texOffs(0, 30).mirror().addBox(-4.0f, -10.0f, -4.6f, 8.0f, 10.0f, 8.6f, new CubeDeformation(0.5f)).mirror(false)
                .texOffs(70, 106).mirror().addBox(-4.1f, -5.1f, -5.0f, 8.2f, 4.0f, 9.7f, new CubeDeformation(0.5f)).mirror(false),
                PartPose.offsetAndRotation(0.0f, -5.5f, -0.8f, -0.1309f, 0.0f, 0.0f));

        // "hat" nested under "bone"
        PartDefinition hat = bone.addOrReplaceChild("hat", CubeListBuilder.create()
                .texOffs(32, 38).mirror().addBox(-4.1f, -2.0f, -4.0f, 8.2f, 1.9f, 9.4f, new CubeDeformation(0.51f)).mirror(false)
                .texOffs(0, 18).mirror().addBox(-5.1f, -3.1f, -5.1f, 10.2f, 1.0f, 11.5f).mirror(false),
                PartPose.offsetAndRotation(0.0f, 0.0f, 0.0f, 0.3054f, 0.0f, 0.0f));

        // hat_r1 is a flat 17 by 17 square turned -0.7854 rad (45 degrees) about Y inside hat's
        // frame. Because bone and hat rotate only about X, their tilts add: -0.1309 + 0.3054 =
        // 0.1745 rad relative to head, and this square inherits that net tilt.
        hat.addOrReplaceChild("hat_r1", CubeListBuilder.create()
                .texOffs(0, 96).mirror().addBox(-8.0f, -2.4f, -8.0f, 17.0f, 2.0f, 17.0f).mirror(false),
                PartPose.offsetAndRotation(0.0f, 0.0f, 0.0f, 0.0f, -0.7854f, 0.0f));
        return mesh;
    }

    /**
     * CHEST — {@code body}, {@code right_arm}, {@code left_arm} with their sub-parts.
     */
    private static MeshDefinition chest() {
        // Builds body and both arms with their sub-parts, while head and legs keep their empty
        // parts. The two body boxes at texOffs(0, 48) sample the same texture area and differ only
        // in y start (0 versus 2) and inflation (0.55 versus 0.51).
        MeshDefinition mesh = empty();
        PartDefinition root = mesh.getRoot();

        // part "body"
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 48).mirror().addBox(-4.0f, 0.0f, -1.9f, 8.0f, 9.0f, 4.0f, new CubeDeformation(0.55f)).mirror(false)
                .texOffs(0, 48).mirror().addBox(-4.0f, 2.0f, -1.9f, 8.0f, 9.0f, 4.0f, new CubeDeformation(0.51f)).mirror(false)
                .texOffs(0, 64).mirror().addBox(-5.0f, 0.0f, -2.0f, 3.0f, 8.0f, 4.0f, new CubeDeformation(0.75f)).mirror(false)
                .texOffs(42, 18).mirror().addBox(-7.0f, 0.0f, -2.0f, 14.0f, 3.0f, 4.0f, new CubeDeformation(0.85f)).mirror(false)
                .texOffs(64, 0).mirror().addBox(2.0f, 0.0f, -2.0f, 3.0f, 8.0f, 4.0f, new CubeDeformation(0.75f)).mirror(false),
                PartPose.ZERO);

        // A single thin slab pivoted at (0, 2.5, -2) and rolled -1.0472 rad (60 degrees) about Z,
        // so its 13-unit side runs diagonally across the body instead of upright.
        body.addOrReplaceChild("body_r1", CubeListBuilder.create()
                .texOffs(86, 0).mirror().addBox(-0.3f, -7.0f, -1.0f, 1.3f, 13.0f, 6.0f, new CubeDeformation(0.25f)).mirror(false),
                PartPose.offsetAndRotation(0.0f, 2.5f, -2.0f, 0.0f, 0.0f, -1.0472f));

        // "seg" nested under "body"
        PartDefinition seg = body.addOrReplaceChild("seg", CubeListBuilder.create(),
                PartPose.offset(0.0f, 3.0f, -2.0f));

        // seg is a cubeless group at (0, 3, -2). Its three children share one texture patch and a
        // -0.3054 rad Z roll. Pivots at x 4.7, 5.5, 4.7 and y 1.0, 0.7, 3.0 place two 3-wide
        // horizontal strips with a 1-wide upright between them.
        seg.addOrReplaceChild("seg_r1", CubeListBuilder.create()
                .texOffs(94, 86).mirror().addBox(-2.0f, 0.0f, -1.0f, 3.0f, 1.0f, 6.0f).mirror(false),
                PartPose.offsetAndRotation(4.7f, 1.0f, 0.0f, 0.0f, 0.0f, -0.3054f));

        seg.addOrReplaceChild("seg_r2", CubeListBuilder.create()
                .texOffs(94, 86).mirror().addBox(-2.0f, 0.0f, -1.0f, 1.0f, 3.0f, 6.0f, new CubeDeformation(0.01f)).mirror(false),
                PartPose.offsetAndRotation(5.5f, 0.7f, 0.0f, 0.0f, 0.0f, -0.3054f));

        seg.addOrReplaceChild("seg_r3", CubeListBuilder.create()
                .texOffs(94, 86).mirror().addBox(-2.0f, 0.0f, -1.0f, 3.0f, 1.0f, 6.0f).mirror(false),
                PartPose.offsetAndRotation(4.7f, 3.0f, 0.0f, 0.0f, 0.0f, -0.3054f));

        // "seg2" nested under "body"
        PartDefinition seg2 = body.addOrReplaceChild("seg2", CubeListBuilder.create(),
                PartPose.offset(0.0f, 3.0f, -2.0f));

        // seg2 mirrors seg across x = 0. Pivots are negated, the Z roll flips to +0.3054, and each
        // box's x range is reflected: seg_r1 spans -2..1, while seg2_r1 spans -1..2. These boxes
        // do not set the mirror() UV flag that seg's children use.
        seg2.addOrReplaceChild("seg2_r1", CubeListBuilder.create()
                .texOffs(94, 86).addBox(-1.0f, 0.0f, -1.0f, 3.0f, 1.0f, 6.0f),
                PartPose.offsetAndRotation(-4.7f, 1.0f, 0.0f, 0.0f, 0.0f, 0.3054f));

        // This is the reflection of seg_r2: x runs 1..2 instead of -2..-1, with the same 0.01
        // inflation.
        seg2.addOrReplaceChild("seg2_r2", CubeListBuilder.create()
                .texOffs(94, 86).addBox(1.0f, 0.0f, -1.0f, 1.0f, 3.0f, 6.0f, new CubeDeformation(0.01f)),
                PartPose.offsetAndRotation(-5.5f, 0.7f, 0.0f, 0.0f, 0.0f, 0.3054f));

        seg2.addOrReplaceChild("seg2_r3", CubeListBuilder.create()
                .texOffs(94, 86).addBox(-1.0f, 0.0f, -1.0f, 3.0f, 1.0f, 6.0f),
                PartPose.offsetAndRotation(-4.7f, 3.0f, 0.0f, 0.0f, 0.0f, 0.3054f));

        // part "right_arm"
        PartDefinition right_arm = root.addOrReplaceChild("right_arm", CubeListBuilder.create()
                .texOffs(56, 48).mirror().addBox(-3.0f, -1.0f, -2.0f, 4.0f, 10.0f, 4.0f, new CubeDeformation(0.501f)).mirror(false)
                .texOffs(32, 74).mirror().addBox(-2.0f, -1.0f, -2.0f, 3.0f, 5.0f, 4.0f, new CubeDeformation(0.7f)).mirror(false),
                PartPose.offset(0.0f, -1.0f, 0.0f));

        // "bone3" nested under "right_arm"
        PartDefinition bone3 = right_arm.addOrReplaceChild("bone3", CubeListBuilder.create(),
                PartPose.offset(0.0f, -2.0f, 0.0f));

        // bone3 sits 2 units above right_arm's pivot, which is itself offset -1 from the root, so
        // these plates pivot near y = -3 in root space. All three share the -0.48 rad Z roll and
        // differ in length, pivot and inflation (1.0, 0.99, 0.8).
        bone3.addOrReplaceChild("bone3_r1", CubeListBuilder.create()
                .texOffs(108, 64).addBox(-4.0f, -2.0f, -2.0f, 5.9f, 2.0f, 4.0f, new CubeDeformation(1.0f)),
                PartPose.offsetAndRotation(-1.6f, 0.7f, 0.0f, 0.0f, 0.0f, -0.48f));

        bone3.addOrReplaceChild("bone3_r2", CubeListBuilder.create()
                .texOffs(102, 13).addBox(-3.0f, -1.0f, -2.0f, 4.0f, 1.0f, 4.0f, new CubeDeformation(0.99f)),
                PartPose.offsetAndRotation(-1.3f, 0.6f, 0.0f, 0.0f, 0.0f, -0.48f));

        // Unlike the two plates above, which are shifted left by 1.6 and 1.3, this one pivots on
        // bone3's x origin, one unit down.
        bone3.addOrReplaceChild("bone3_r3", CubeListBuilder.create()
                .texOffs(99, 31).addBox(-4.0f, -1.0f, -2.0f, 5.0f, 1.0f, 4.0f, new CubeDeformation(0.8f)),
                PartPose.offsetAndRotation(0.0f, 1.0f, 0.0f, 0.0f, 0.0f, -0.48f));

        // part "left_arm"
        PartDefinition left_arm = root.addOrReplaceChild("left_arm", CubeListBuilder.create()
                .texOffs(56, 62).mirror().addBox(-1.0f, -1.0f, -2.0f, 4.0f, 10.0f, 4.0f, new CubeDeformation(0.501f)).mirror(false)
                .texOffs(0, 76).mirror().addBox(-1.0f, -1.0f, -2.0f, 3.0f, 5.0f, 4.0f, new CubeDeformation(0.7f)).mirror(false),
                PartPose.offset(0.0f, -1.0f, 0.0f));

        // empty "bone2" nested under "left_arm"
        left_arm.addOrReplaceChild("bone2", CubeListBuilder.create(),
                PartPose.offset(0.0f, -2.0f, 0.0f));
        // left_arm gets the arm boxes but no shoulder plates. Its bone2 group has bone3's -2
        // offset but holds no cubes.
        return mesh;
    }

    /**
     * LEGS — {@code body}, {@code right_leg}, {@code left_leg}.
     */
    private static MeshDefinition legs() {
        // Most leg-slot cubes go on body: boxes from y 7 down, plus four rotated sub-parts. Each
        // leg gets a single 4x5x4 box. The body pivot moves 0.1 in z, and its sub-parts move with
        // it.
        MeshDefinition mesh = empty();
        PartDefinition root = mesh.getRoot();

        // part "body"
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(32, 30).mirror().addBox(-6.0f, 7.0f, -3.0f, 12.0f, 2.0f, 6.0f).mirror(false)
                .texOffs(46, 76).mirror().addBox(-1.0f, 8.0f, -2.1f, 2.0f, 4.0f, 4.0f, new CubeDeformation(0.95f)).mirror(false),
                PartPose.offset(0.0f, 0.0f, 0.1f));

        // body_r1 and body_r2 are mirror images at x -3.5 and 3.5, with Z rolls of 0.1745 and
        // -0.1745 rad (10 degrees). The -0.05 inflation shrinks each box slightly. They use
        // neighbouring texture patches, (99, 51) and (101, 51).
        body.addOrReplaceChild("body_r1", CubeListBuilder.create()
                .texOffs(99, 51).mirror().addBox(-2.5f, -2.0f, -3.0f, 3.0f, 3.0f, 6.0f, new CubeDeformation(-0.05f)).mirror(false),
                PartPose.offsetAndRotation(-3.5f, 10.0f, 0.0f, 0.0f, 0.0f, 0.1745f));

        body.addOrReplaceChild("body_r2", CubeListBuilder.create()
                .texOffs(101, 51).addBox(-0.5f, -2.0f, -3.0f, 3.0f, 3.0f, 6.0f, new CubeDeformation(-0.05f)),
                PartPose.offsetAndRotation(3.5f, 10.0f, 0.0f, 0.0f, 0.0f, -0.1745f));

        // body_r3 and body_r4 repeat the same mirrored pivots and rolls, 1.5 units lower at y 11.5
        // and 0.1 toward -z, with separate patches at (72, 47) and (72, 58).
        body.addOrReplaceChild("body_r3", CubeListBuilder.create()
                .texOffs(72, 47).mirror().addBox(-1.5f, -3.5f, -2.0f, 3.0f, 7.0f, 4.0f, new CubeDeformation(0.8f)).mirror(false),
                PartPose.offsetAndRotation(-3.5f, 11.5f, -0.1f, 0.0f, 0.0f, 0.1745f));

        body.addOrReplaceChild("body_r4", CubeListBuilder.create()
                .texOffs(72, 58).mirror().addBox(-1.5f, -3.5f, -2.0f, 3.0f, 7.0f, 4.0f, new CubeDeformation(0.8f)).mirror(false),
                PartPose.offsetAndRotation(3.5f, 11.5f, -0.1f, 0.0f, 0.0f, -0.1745f));

        // part "right_leg"
        root.addOrReplaceChild("right_leg", CubeListBuilder.create()
                .texOffs(68, 25).mirror().addBox(-2.1f, 0.0f, -2.0f, 4.0f, 5.0f, 4.0f, new CubeDeformation(0.7f)).mirror(false),
                PartPose.ZERO);

        // part "left_leg"
        root.addOrReplaceChild("left_leg", CubeListBuilder.create()
                .texOffs(66, 38).mirror().addBox(-1.9f, 0.0f, -2.0f, 4.0f, 5.0f, 4.0f, new CubeDeformation(0.7f)).mirror(false),
                PartPose.ZERO);
        return mesh;
    }

    /**
     * FEET — {@code right_leg}, {@code left_leg}.
     */
    private static MeshDefinition feet() {
        // Boots replace both legs, with boxes starting at y 6.1 on each leg. The 5-deep sole box
        // spans z -3..2, so it reaches one unit further toward -z than the 4-deep box above it (z
        // -2..2). The leg pivots are nudged to x -0.1 and 0.1.
        MeshDefinition mesh = empty();
        PartDefinition root = mesh.getRoot();

        // part "right_leg"
        root.addOrReplaceChild("right_leg", CubeListBuilder.create()
                .texOffs(14, 64).mirror().addBox(-2.0f, 6.1f, -2.0f, 4.0f, 6.0f, 4.0f, new CubeDeformation(0.51f)).mirror(false)
                .texOffs(14, 74).mirror().addBox(-2.0f, 10.1f, -3.0f, 4.0f, 2.0f, 5.0f, new CubeDeformation(0.511f)).mirror(false),
                PartPose.offset(-0.1f, 0.0f, 0.0f));

        // part "left_leg"
        root.addOrReplaceChild("left_leg", CubeListBuilder.create()
                .texOffs(30, 64).mirror().addBox(-2.0f, 6.1f, -2.0f, 4.0f, 6.0f, 4.0f, new CubeDeformation(0.51f)).mirror(false)
                .texOffs(72, 69).mirror().addBox(-2.0f, 10.1f, -3.0f, 4.0f, 2.0f, 5.0f, new CubeDeformation(0.511f)).mirror(false),
                PartPose.offset(0.1f, 0.0f, 0.0f));
        return mesh;
    }
}
