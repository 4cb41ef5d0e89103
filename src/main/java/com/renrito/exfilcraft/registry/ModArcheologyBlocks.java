/*
 * Declares the archaeology blocks as deferred entries in ModBlocks.BLOCKS. Each entry is built
 * from a name, a factory that receives block properties, and a properties value made by one of the
 * helper methods at the bottom. Static fields are initialized in declaration order when
 * bootstrap() first touches the class, so each register call runs then and only queues its block.
 * The factory runs later, when the register creates its blocks, and the stairs factories read
 * another entry with get() at that point. Each helper returns a fresh Properties, so tweaks
 * chained on one block never reach another.
 */
package com.renrito.exfilcraft.registry;

import com.renrito.exfilcraft.archeology.block.FossilBaseBodyBlock;
import com.renrito.exfilcraft.archeology.block.LootVaseBlock;
import com.renrito.exfilcraft.archeology.block.OcelotFossilBodyBlock;
import com.renrito.exfilcraft.archeology.block.VillagerFossilBlock;
import com.renrito.exfilcraft.archeology.entity.SusBlockEntity;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BrushableBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.PressurePlateBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredBlock;

/**
 * The archaeology blocks: suspicious ground, vases, fossils, the rotten wood set and the mud
 * brick ruins. They go into ModBlocks' register, so they are created with the other blocks.
 */
public final class ModArcheologyBlocks {
    private ModArcheologyBlocks() {}

    /**
     * Calling this empty method forces class initialization, so every register call below runs
     * before the block register is filled.
     */
    public static void bootstrap() {}

    // ---- Brushable ground ----
    public static final DeferredBlock<Block> FOSSILIFEROUS_DIRT = register("fossiliferous_dirt",
            suspicious(Blocks.DIRT, SoundEvents.BRUSH_GRAVEL, SoundEvents.BRUSH_GRAVEL_COMPLETED), brushable(MapColor.DIRT, SoundType.GRAVEL));
    public static final DeferredBlock<Block> SUSPICIOUS_RED_SAND = register("suspicious_red_sand",
            suspicious(Blocks.RED_SAND, SoundEvents.BRUSH_SAND, SoundEvents.BRUSH_SAND_COMPLETED), brushable(MapColor.COLOR_ORANGE, SoundType.SAND));
    /**
     * Built exactly like FOSSILIFEROUS_DIRT, with the same ground, sounds and properties, so the
     * two differ here only by their registry name.
     */
    public static final DeferredBlock<Block> SUSPICIOUS_DIRT = register("suspicious_dirt",
            suspicious(Blocks.DIRT, SoundEvents.BRUSH_GRAVEL, SoundEvents.BRUSH_GRAVEL_COMPLETED), brushable(MapColor.DIRT, SoundType.GRAVEL));

    // ---- Vases: the loot vases hold a loot table, the plain ones are decoration ----
    public static final DeferredBlock<Block> LOOT_VASE = register("loot_vase", LootVaseBlock::new, vase());
    /**
     * Each loot vase is paired with a plain twin that uses the same vase() properties, so the pair
     * looks and breaks alike and only the block class differs.
     */
    public static final DeferredBlock<Block> VASE = register("vase", Block::new, vase());
    public static final DeferredBlock<Block> LOOT_VASE_CREEPER =
            register("loot_vase_creeper", LootVaseBlock::new, vase());
    public static final DeferredBlock<Block> VASE_CREEPER = register("vase_creeper", Block::new, vase());
    public static final DeferredBlock<Block> LOOT_VASE_GREEN = register("loot_vase_green", LootVaseBlock::new, vase());
    public static final DeferredBlock<Block> VASE_GREEN = register("vase_green", Block::new, vase());
    /**
     * Takes vase() properties but has no loot counterpart in this list.
     */
    public static final DeferredBlock<Block> BLACK_URN = register("black_urn", Block::new, vase());

    // ---- Fossils: whole skeletons and their separate heads and bodies ----
    public static final DeferredBlock<Block> VILLAGER_FOSSIL =
            register("villager_fossil", VillagerFossilBlock::new, fossil());
    public static final DeferredBlock<Block> VILLAGER_FOSSIL_HEAD =
            register("villager_fossil_head", FossilBaseBodyBlock::new, fossil());
    public static final DeferredBlock<Block> VILLAGER_FOSSIL_BODY =
            register("villager_fossil_body", FossilBaseBodyBlock::new, fossil());
    /**
     * Unlike the villager skeleton above, which uses VillagerFossilBlock, the whole ocelot uses
     * FossilBaseBodyBlock, as every other whole skeleton here does.
     */
    public static final DeferredBlock<Block> OCELOT_FOSSIL = register("ocelot_fossil", FossilBaseBodyBlock::new, fossil());
    public static final DeferredBlock<Block> OCELOT_FOSSIL_HEAD =
            register("ocelot_fossil_head", FossilBaseBodyBlock::new, fossil());
    /**
     * OcelotFossilBodyBlock is the one head or body piece with a class of its own; every other
     * piece uses FossilBaseBodyBlock.
     */
    public static final DeferredBlock<Block> OCELOT_FOSSIL_BODY =
            register("ocelot_fossil_body", OcelotFossilBodyBlock::new, fossil());
    public static final DeferredBlock<Block> GUARDIAN_FOSSIL =
            register("guardian_fossil", FossilBaseBodyBlock::new, fossil());
    public static final DeferredBlock<Block> GUARDIAN_FOSSIL_HEAD =
            register("guardian_fossil_head", FossilBaseBodyBlock::new, fossil());
    public static final DeferredBlock<Block> GUARDIAN_FOSSIL_BODY =
            register("guardian_fossil_body", FossilBaseBodyBlock::new, fossil());
    public static final DeferredBlock<Block> SHEEP_FOSSIL = register("sheep_fossil", FossilBaseBodyBlock::new, fossil());
    public static final DeferredBlock<Block> SHEEP_FOSSIL_HEAD =
            register("sheep_fossil_head", FossilBaseBodyBlock::new, fossil());
    public static final DeferredBlock<Block> SHEEP_FOSSIL_BODY =
            register("sheep_fossil_body", FossilBaseBodyBlock::new, fossil());
    public static final DeferredBlock<Block> CHICKEN_FOSSIL =
            register("chicken_fossil", FossilBaseBodyBlock::new, fossil());
    public static final DeferredBlock<Block> CHICKEN_FOSSIL_HEAD =
            register("chicken_fossil_head", FossilBaseBodyBlock::new, fossil());
    public static final DeferredBlock<Block> CHICKEN_FOSSIL_BODY =
            register("chicken_fossil_body", FossilBaseBodyBlock::new, fossil());
    public static final DeferredBlock<Block> CREEPER_FOSSIL =
            register("creeper_fossil", FossilBaseBodyBlock::new, fossil());
    public static final DeferredBlock<Block> CREEPER_FOSSIL_HEAD =
            register("creeper_fossil_head", FossilBaseBodyBlock::new, fossil());
    public static final DeferredBlock<Block> CREEPER_FOSSIL_BODY =
            register("creeper_fossil_body", FossilBaseBodyBlock::new, fossil());
    public static final DeferredBlock<Block> WOLF_FOSSIL = register("wolf_fossil", FossilBaseBodyBlock::new, fossil());
    public static final DeferredBlock<Block> WOLF_FOSSIL_HEAD =
            register("wolf_fossil_head", FossilBaseBodyBlock::new, fossil());
    public static final DeferredBlock<Block> WOLF_FOSSIL_BODY =
            register("wolf_fossil_body", FossilBaseBodyBlock::new, fossil());
    /**
     * Shares the fossils' color, 2.0 strength and bone sound but keeps full occlusion. As a
     * RotatedPillarBlock it can lie along any axis, and requiresCorrectToolForDrops means breaking
     * it without the right tool drops nothing.
     */
    public static final DeferredBlock<Block> CHISELED_BONE_BLOCK = register("chiseled_bone_block",
            RotatedPillarBlock::new, BlockBehaviour.Properties.of().mapColor(MapColor.SAND)
                    .requiresCorrectToolForDrops().strength(2.0F).sound(SoundType.BONE_BLOCK));

    // ---- Rotten wood set (wood family "rotten") ----
    public static final DeferredBlock<Block> ROTTEN_LOG = register("rotten_log", RotatedPillarBlock::new, rotten());
    /**
     * rotten() gives destroy time 1.5 and explosion resistance 2.0, and ignitedByLava lets nearby
     * lava set these blocks alight.
     */
    public static final DeferredBlock<Block> ROTTEN_PLANKS = register("rotten_planks", Block::new, rotten());
    public static final DeferredBlock<Block> ROTTEN_SLAB = register("rotten_slab", SlabBlock::new, rotten());
    /** The stairs copy the planks' state, so the planks are registered first. */
    public static final DeferredBlock<Block> ROTTEN_STAIRS = register("rotten_stairs",
            p -> new StairBlock(ROTTEN_PLANKS.get().defaultBlockState(), p), rotten());
    public static final DeferredBlock<Block> ROTTEN_FENCE = register("rotten_fence", FenceBlock::new, rotten());
    /**
     * The fence gate takes a wood type, while the trapdoor, door and pressure plate take a block
     * set type; all four look theirs up under the same "rotten" key.
     */
    public static final DeferredBlock<Block> ROTTEN_FENCE_GATE = register("rotten_fence_gate",
            p -> new FenceGateBlock(ModWoodTypes.woodType("rotten"), p), rotten());
    public static final DeferredBlock<Block> ROTTEN_TRAPDOOR = register("rotten_trapdoor",
            p -> new TrapDoorBlock(ModWoodTypes.setType("rotten"), p), rotten().noOcclusion());
    /**
     * Starts from rotten() and adds noOcclusion and PushReaction.DESTROY, so a piston breaks the
     * door instead of moving it.
     */
    public static final DeferredBlock<Block> ROTTEN_DOOR = register("rotten_door",
            p -> new DoorBlock(ModWoodTypes.setType("rotten"), p),
            rotten().noOcclusion().pushReaction(PushReaction.DESTROY));
    /**
     * strength(0.5F) replaces rotten()'s 1.5 and 2.0 with 0.5 for both destroy time and
     * resistance, and noCollision lets entities pass through the plate's space.
     */
    public static final DeferredBlock<Block> ROTTEN_PRESSURE_PLATE = register("rotten_pressure_plate",
            p -> new PressurePlateBlock(ModWoodTypes.setType("rotten"), p),
            rotten().noCollision().strength(0.5F).pushReaction(PushReaction.DESTROY));

    // ---- Mud brick ruins ----
    /** Its silverfish come from its loot table (the exfilcraft:silverfish loot entry). */
    public static final DeferredBlock<Block> INFESTED_MUD_BRICKS =
            register("infested_mud_bricks", Block::new, mudBricks().strength(0.75F, 0.75F));
    /**
     * The infested bricks above override mudBricks() with 0.75 for both values: half the 1.5
     * destroy time and a quarter of the 3.0 resistance these cracked bricks keep.
     */
    public static final DeferredBlock<Block> CRACKED_MUD_BRICKS =
            register("cracked_mud_bricks", Block::new, mudBricks());
    public static final DeferredBlock<Block> CRACKED_MUD_BRICK_SLAB =
            register("cracked_mud_brick_slab", SlabBlock::new, mudBricks());
    /**
     * CRACKED_MUD_BRICKS.get() runs only when the register builds these stairs, so the bricks
     * field must stay declared above this one or its holder is not yet bound.
     */
    public static final DeferredBlock<Block> CRACKED_MUD_BRICK_STAIRS = register("cracked_mud_brick_stairs",
            p -> new StairBlock(CRACKED_MUD_BRICKS.get().defaultBlockState(), p), mudBricks());

    /**
     * A plain Block whose properties give wooden hardness 2.5 and wood sound, and let lava ignite
     * it.
     */
    public static final DeferredBlock<Block> ARCHEOLOGY_TABLE = register("archeology_table", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.5F).sound(SoundType.WOOD)
                    .ignitedByLava());

    /**
     * Every entry goes through here, and the register later calls the factory with the props built
     * by the caller, so that Properties object belongs to exactly this one block.
     */
    private static DeferredBlock<Block> register(String name,
            Function<BlockBehaviour.Properties, ? extends Block> factory, BlockBehaviour.Properties props) {
        // The supplier hands back the already built props rather than making new ones, which is
        // why each field calls a helper anew instead of sharing a single Properties.
        return ModBlocks.BLOCKS.registerBlock(name, factory, () -> props);
    }

    /** Brushed clean, the block becomes plain ground; its block entity is the mod's own (SUS_BLOCK). */
    private static Function<BlockBehaviour.Properties, Block> suspicious(Block turnsInto, SoundEvent brush, SoundEvent done) {
        // Each call makes a new anonymous BrushableBlock subclass: turnsInto is the block left
        // once brushing finishes, and brush and done are the sounds played while brushing and on
        // completion.
        return p -> new BrushableBlock(turnsInto, brush, done, p) {
            @Override
            public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
                // Overriding newBlockEntity gives each placed block a SusBlockEntity at its own
                // position, instead of the block entity BrushableBlock creates by default.
                return new SusBlockEntity(pos, state);
            }
        };
    }

    /**
     * strength(0.25F) sets destroy time and resistance both to 0.25, so this ground breaks almost
     * at once, and PushReaction.DESTROY makes pistons break it rather than move it.
     */
    private static BlockBehaviour.Properties brushable(MapColor color, SoundType sound) {
        return BlockBehaviour.Properties.of().mapColor(color).strength(0.25F).sound(sound)
                .pushReaction(PushReaction.DESTROY);
    }

    /**
     * Vases break at 0.5 and use the decorated pot sound. They don't hide neighbouring faces, and
     * pistons destroy them.
     */
    private static BlockBehaviour.Properties vase() {
        return BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_RED).strength(0.5F)
                .sound(SoundType.DECORATED_POT).noOcclusion().pushReaction(PushReaction.DESTROY);
    }

    /**
     * Fossils share the bone block sound and 2.0 strength but, unlike CHISELED_BONE_BLOCK, set
     * noOcclusion and have no tool requirement for drops.
     */
    private static BlockBehaviour.Properties fossil() {
        return BlockBehaviour.Properties.of().mapColor(MapColor.SAND).strength(2.0F)
                .sound(SoundType.BONE_BLOCK).noOcclusion();
    }

    private static BlockBehaviour.Properties rotten() {
        return BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BROWN).strength(1.5F, 2.0F)
                .sound(SoundType.WOOD).ignitedByLava();
    }

    /**
     * Mud bricks drop only with the correct tool and take destroy time 1.5 with resistance 3.0;
     * the cracked blocks, slab and stairs keep these values unchanged.
     */
    private static BlockBehaviour.Properties mudBricks() {
        return BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_LIGHT_GRAY)
                .requiresCorrectToolForDrops().strength(1.5F, 3.0F).sound(SoundType.MUD_BRICKS);
    }
}
