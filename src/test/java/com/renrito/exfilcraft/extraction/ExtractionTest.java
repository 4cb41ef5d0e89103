package com.renrito.exfilcraft.extraction;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.config.ServerRules;
import com.renrito.exfilcraft.Hits;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.registry.ModDimensions;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Leaving a raid: the portal cast, the admin extract, and the tunnel key and descent. */
class ExtractionTest {
    private final Host host = Host.shared();

    private static String said(ServerPlayer p) {
        StringBuilder sb = new StringBuilder();
        for (Component c : p.getReceivedMessages()) sb.append(c.getString()).append('\n');
        return sb.toString();
    }

    private ServerPlayer inRaid(String name, boolean op, BlockPos at) {
        // A warmup another test left running would carve its crater over this ground mid-cast.
        ServerLevel raid = com.renrito.exfilcraft.raid.RaidLevels.fresh(host, "overworld");
        ServerPlayer p = host.login(name, op);
        p.teleportTo(raid, at.getX() + 0.5, at.getY(), at.getZ() + 0.5, Set.of(), 0f, 0f, false);
        return p;
    }

    private boolean isHome(ServerPlayer p) {
        return p.level().dimension().equals(ModDimensions.homeLevelKey(p.getUUID()));
    }

    @Test
    void standingOnThePortalForTheCastTimeExtractsHome() {
        BlockPos at = new BlockPos(10, 70, 10);
        ServerPlayer p = inRaid("exfilCaster", false, at);
        ServerLevel raid = p.level();
        raid.setBlock(at, ModBlocks.EXTRACTION_PORTAL.get().defaultBlockState(), 3);
        ExtractionManager.begin(p);
        int cast = ServerRules.i(ServerRules.Rule.CAST_TIME_TICKS);
        for (int i = 0; i < cast - 2; i++) host.tick();
        assertTrue(ExtractionManager.isExtracting(p.getUUID()));
        assertFalse(isHome(p));
        for (int i = 0; i < 4; i++) host.tick();
        assertFalse(ExtractionManager.isExtracting(p.getUUID()));
        assertTrue(isHome(p), p.level().dimension().toString());
    }

    @Test
    void steppingOffThePortalCancelsTheCast() {
        BlockPos at = new BlockPos(20, 70, 20);
        ServerPlayer p = inRaid("exfilQuitter", false, at);
        ServerLevel raid = p.level();
        raid.setBlock(at, ModBlocks.EXTRACTION_PORTAL.get().defaultBlockState(), 3);
        ExtractionManager.begin(p);
        host.tick();
        raid.setBlock(at, Blocks.AIR.defaultBlockState(), 3);
        host.tick();
        assertFalse(ExtractionManager.isExtracting(p.getUUID()));
        assertTrue(said(p).contains("Extraction cancelled. You left the portal."), said(p));
        assertEquals(raid, p.level());
    }

    @Test
    void opExtractSendsHomeAtOnceButOnlyFromARaid() {
        ServerPlayer op = inRaid("exfilAdmin", true, new BlockPos(30, 70, 30));
        ServerPlayer other = host.login("exfilBystander", false);
        assertEquals(0, host.run(op, "exfilcraft extract exfilBystander"));
        assertTrue(said(op).contains("exfilBystander isn't in a raid."));
        assertEquals(1, host.run(op, "exfilcraft extract"));
        assertTrue(isHome(op));
        assertTrue(said(op).contains("Safely extracted home."));
    }

    @Test
    void theTunnelDescentIsInvulnerable() {
        ServerPlayer p = inRaid("exfilTunnel", false, new BlockPos(40, 70, 40));
        assertTrue(ExtractionManager.beginTunnelDescent(p, p.blockPosition()));
        assertFalse(ExtractionManager.beginTunnelDescent(p, p.blockPosition()), "already descending");
        assertFalse(Hits.lands(p, p.damageSources().source(DamageTypes.FALL), 20f));
        assertEquals(p.getMaxHealth(), p.getHealth());
        ExtractionManager.extractNow(p);
        assertFalse(ExtractionManager.isDescendingTunnel(p.getUUID()));
        assertTrue(isHome(p));
    }
}
