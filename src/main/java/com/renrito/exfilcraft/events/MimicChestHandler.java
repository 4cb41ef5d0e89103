package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.raid.Mimics;
import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

/**
 * Springs an armed mimic chest when it is opened, hit, broken or caught in a
 * blast. Gated to the raid dimension.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class MimicChestHandler {

    private MimicChestHandler() {
    }

    /** The level as a raid level, or null outside the raid dimension. */
    private static ServerLevel raidLevel(LevelAccessor accessor) {
        // Only a server level can be a raid level, so client-side levels fall through to null and
        // every handler below acts on the server alone.
        if (accessor instanceof ServerLevel server) {
            return ModDimensions.isRaidLevel(server.dimension()) ? server : null;
        }
        return null;
    }

    @SubscribeEvent
    public static void onRightClick(PlayerInteractEvent.RightClickBlock event) {
        ServerLevel raid = raidLevel(event.getLevel());
        if (raid == null) return;

        // The position sprung is the one armedHalf returns, which may differ from the clicked one;
        // null means nothing here to spring.
        BlockPos armed = Mimics.armedHalf(raid, event.getPos());
        if (armed == null) return;

        // Cancel first so the vanilla chest-open is suppressed.
        event.setCanceled(true);
        // Report the cancelled click as handled, so the interaction counts as a success instead of
        // passing on to the held item.
        event.setCancellationResult(net.minecraft.world.InteractionResult.SUCCESS);
        Mimics.spring(raid, armed, event.getEntity());
    }

    @SubscribeEvent
    public static void onLeftClick(PlayerInteractEvent.LeftClickBlock event) {
        ServerLevel raid = raidLevel(event.getLevel());
        if (raid == null) return;
        if (!Mimics.isArmed(raid, event.getPos())) return;

        // Cancel the attack and spring the trap instead.
        event.setCanceled(true);
        Mimics.spring(raid, event.getPos(), event.getEntity());
    }

    @SubscribeEvent
    public static void onBreak(BreakBlockEvent event) {
        ServerLevel raid = raidLevel(event.getLevel());
        if (raid == null) return;
        BlockPos pos = event.getPos();
        if (!Mimics.isArmed(raid, pos)) return;

        // Cancel the break and spring the mimic instead.
        event.setCanceled(true);
        Player player = event.getPlayer();
        Mimics.spring(raid, pos, player);
    }

    /**
     * An explosion springs every armed mimic it would destroy, and those blocks
     * are spared from the blast.
     */
    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate event) {
        ServerLevel raid = raidLevel(event.getLevel());
        if (raid == null) return;
        // Cheap exits come before the RaidData lookup, so most explosions cost nothing here.
        if (event.getAffectedBlocks().isEmpty()) return;

        RaidData data = RaidData.get(raid);
        if (data.armedMimics().isEmpty()) return; // Common case: no traps in this raid.

        // Positions are matched by their packed long key, the form isArmedMimic takes.
        List<BlockPos> sprung = event.getAffectedBlocks().stream()
                .filter(p -> data.isArmedMimic(p.asLong()))
                .toList();
        if (sprung.isEmpty()) return;

        // Remove armed mimics from the blast and spring them instead.
        event.getAffectedBlocks().removeAll(sprung);
        for (BlockPos pos : sprung) {
            // An explosion has no interacting player, so spring gets null for the player.
            Mimics.spring(raid, pos, null);
        }
    }
}
