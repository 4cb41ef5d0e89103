package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Endermite;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/** In raid worlds, Endermen lose their nearest-attackable-target goals when they join the level,
    so they no longer seek out targets such as Endermites on their own. */
@EventBusSubscriber(modid = "exfilcraft")
public final class EndermiteTruceHandler {
    private EndermiteTruceHandler() {
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Goals live on the server, so client-side joins are skipped.
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof EnderMan enderman)) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!ModDimensions.isRaidLevel(level.dimension())) return;
        // Remove every nearest-attackable-target goal.
        enderman.targetSelector.removeAllGoals(goal -> goal instanceof NearestAttackableTargetGoal);
        // Forget an Endermite it already targets.
        if (enderman.getTarget() instanceof Endermite) enderman.setTarget(null);
    }
}
