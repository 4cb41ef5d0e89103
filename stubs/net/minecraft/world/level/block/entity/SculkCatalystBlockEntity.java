// Stand-in for Minecraft's class SculkCatalystBlockEntity: a sculk catalyst (it spreads nothing here).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class SculkCatalystBlockEntity extends BlockEntity {
    public SculkCatalystBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.SCULK_CATALYST, pos, state);
    }

    /** Listens for deaths near the catalyst (hooked by the mod's mixin; it absorbs nothing here). */
    public static class CatalystListener {
        public boolean handleGameEvent(net.minecraft.server.level.ServerLevel level,
                                       net.minecraft.core.Holder<net.minecraft.world.level.gameevent.GameEvent> event,
                                       net.minecraft.world.level.gameevent.GameEvent.Context context,
                                       net.minecraft.world.phys.Vec3 sourcePosition) {
            return false;
        }
    }
}
