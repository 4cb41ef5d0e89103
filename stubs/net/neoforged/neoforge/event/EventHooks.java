// Stand-in for NeoForge's class EventHooks: small helpers that post an event and return its answer.
package net.neoforged.neoforge.event;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityMobGriefingEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;

public final class EventHooks {
    private EventHooks() {
    }

    // Mob griefing is allowed unless a handler says otherwise.
    public static boolean canEntityGrief(ServerLevel level, Entity entity) {
        return NeoForge.EVENT_BUS.post(new EntityMobGriefingEvent(entity, level, true)).canGrief();
    }

    /**
     * Finalises a mob's spawn as the game does: FinalizeSpawnEvent (cancel: the mob's own finalizeSpawn is skipped;
     * spawn-cancelled: the mob is kept out of the level by the caller), then the mob's finalizeSpawn.
     */
    public static SpawnGroupData finalizeMobSpawn(Mob mob, ServerLevelAccessor level, DifficultyInstance difficulty,
            EntitySpawnReason reason, SpawnGroupData data) {
        FinalizeSpawnEvent event = NeoForge.EVENT_BUS.post(new FinalizeSpawnEvent(mob, level, mob.getX(), mob.getY(),
                mob.getZ(), difficulty, reason, data, null));
        if (event.isSpawnCancelled()) mob.setSpawnCancelled(true);
        return event.isCanceled() ? event.getSpawnData()
                : mob.finalizeSpawn(level, event.getDifficulty(), reason, event.getSpawnData());
    }

    public static boolean onEntityDestroyBlock(LivingEntity entity, BlockPos pos, BlockState state) {
        return true;
    }
}
