// Stand-in for NeoForge's class EventHooks: small helpers that post an event and return its answer.
package net.neoforged.neoforge.event;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityMobGriefingEvent;

public final class EventHooks {
    private EventHooks() {
    }

    // Mob griefing is allowed unless a handler says otherwise.
    public static boolean canEntityGrief(ServerLevel level, Entity entity) {
        return NeoForge.EVENT_BUS.post(new EntityMobGriefingEvent(entity, level, true)).canGrief();
    }

    public static boolean onEntityDestroyBlock(LivingEntity entity, BlockPos pos, BlockState state) {
        return true;
    }
}
