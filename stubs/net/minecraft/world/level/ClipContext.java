// Stand-in for Minecraft's class ClipContext: the ends and rules of a ray trace.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.jetbrains.annotations.Nullable;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;
    @Nullable
    private final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, @Nullable Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.entity = entity;
    }

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, CollisionContext context) {
        this(from, to, block, fluid, (Entity) null);
    }

    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    public Block block() {
        return block;
    }

    public Fluid fluid() {
        return fluid;
    }

    @Nullable
    public Entity entity() {
        return entity;
    }

    /** The shape of a block the ray meets, as the block mode picks it: its outline, what it looks like, or what
     *  stops movement. */
    public VoxelShape getBlockShape(BlockState state, BlockGetter level, BlockPos pos) {
        CollisionContext context = entity == null ? CollisionContext.empty() : CollisionContext.of(entity);
        return switch (block) {
            case OUTLINE -> state.getShape(level, pos, context);
            case VISUAL -> state.getVisualShape(level, pos, context);
            case COLLIDER, FALLDAMAGE_RESETTING -> state.getCollisionShape(level, pos, context);
        };
    }

    public enum Block {
        COLLIDER,
        OUTLINE,
        VISUAL,
        FALLDAMAGE_RESETTING
    }

    public enum Fluid {
        NONE,
        SOURCE_ONLY,
        ANY,
        WATER
    }
}
