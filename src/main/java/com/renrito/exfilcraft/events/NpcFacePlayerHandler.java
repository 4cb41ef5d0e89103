package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.quest.QuestActors;
import com.renrito.exfilcraft.repair.RepairsmithManager;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Turns the mod's own NPCs to face a player the moment the player interacts
 * with them.
 *
 * <p>Runs at HIGHEST priority on {@link PlayerInteractEvent.EntityInteract},
 * server-side only. Sleeping NPCs and mobs that are not ours are left alone.
 *
 * <p>An NPC counts as ours if it has a quest actor id, is a repairsmith, or
 * carries one of the trapped-villager / rescue-prisoner persistent flags.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class NpcFacePlayerHandler {

    private static final String TRAPPED = "exfilcraft:trapped_villager";
    private static final String RESCUE = "exfilcraft:rescue_prisoner";

    private NpcFacePlayerHandler() {
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onInteract(PlayerInteractEvent.EntityInteract event) {
        // Only the server changes the rotation; client copies of the event leave here.
        if (event.getLevel().isClientSide()) {
            return;
        }
        // Sleeping NPCs are skipped so a click does not turn a body lying in a bed.
        if (!(event.getTarget() instanceof Mob npc) || npc.isSleeping() || !isOurNpc(npc)) {
            return;
        }
        faceToward(npc, event.getEntity());
    }

    /**
     * One marker is enough. The flags are read with a false default, so a mob without them is not
     * ours.
     */
    private static boolean isOurNpc(Mob npc) {
        if (QuestActors.idOf(npc) != null) {
            return true;
        }
        if (npc instanceof Villager v && RepairsmithManager.isRepairsmith(v)) {
            return true;
        }
        CompoundTag pd = npc.getPersistentData();
        return pd.getBooleanOr(TRAPPED, false)
                || pd.getBooleanOr(RESCUE, false);
    }

    /** Sets the yaw, head and body rotations (current and previous) toward the player. */
    private static void faceToward(Mob npc, Player player) {
        double dx = player.getX() - npc.getX();
        double dz = player.getZ() - npc.getZ();
        // Below 0.001 blocks of horizontal offset the angle from atan2 means nothing, so the NPC
        // keeps its facing.
        if (dx * dx + dz * dz < 1.0e-6) {
            return; // standing on them — no meaningful direction
        }
        // Radians to degrees, minus 90 because Minecraft yaw 0 faces +Z. Example: player due
        // south, dx 0, dz 1: atan2 gives 90°, so yaw 0.
        float yaw = (float) (Mth.atan2(dz, dx) * 57.29577951308232) - 90.0F;
        npc.setYRot(yaw);
        npc.setYHeadRot(yaw);
        npc.setYBodyRot(yaw);
        // Also set the previous-tick rotations so the turn is a snap rather
        // than an interpolation from the old facing.
        npc.yRotO = yaw;
        npc.yHeadRotO = yaw;
        npc.yBodyRotO = yaw;
    }
}
