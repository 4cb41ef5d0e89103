package com.renrito.exfilcraft.raid;

import static com.renrito.exfilcraft.raid.RaidLevels.fresh;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Ticking;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.network.MapListPayload;
import com.renrito.exfilcraft.network.RequestMapListPayload;
import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** The map list names the build stage of a map that is preparing, and nothing once it is open. */
class BuildStageTest {
    private final Host host = Host.shared();

    @AfterAll
    static void handBack() {
        RaidLevels.restore(Host.shared(), "phoenix");
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private MapListPayload.Entry listed(ServerPlayer p, String mapId) {
        CustomPacketPayload ask = new RequestMapListPayload();
        PayloadRegistrar.Registration reg = PayloadRegistrar.serverboundRegistrations().get(ask.type());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), host.server().registryAccess());
        ((StreamCodec) reg.codec()).encode(buf, ask);
        assertTrue(PayloadRegistrar.handleOnServer((CustomPacketPayload) ((StreamCodec) reg.codec()).decode(buf), IPayloadContext.of(p)));
        MapListPayload list = (MapListPayload) p.getReceivedPayloads().stream()
                .filter(x -> x instanceof MapListPayload).reduce((a, b) -> b).orElseThrow();
        return list.entries().stream().filter(e -> e.id().equals(mapId)).findFirst().orElseThrow();
    }

    @Test
    void aMapArmedForWarmupIsListedAsPlanningThenWithoutAStageOnceOpen() {
        ServerPlayer p = host.login("stageWatcher", false);
        ServerLevel raid = fresh(host, "phoenix");
        BuildTimer.open("phoenix");
        assertEquals("", listed(p, "phoenix").stage(), "an open map has no build stage");
        assertTrue(RaidManager.armWarmupIfLayoutMissing(host.server(), raid));
        MapListPayload.Entry warming = listed(p, "phoenix");
        assertEquals("Planning the map", warming.stage());
        assertEquals(RaidPhase.WARMUP.ordinal(), warming.phase());
        RaidData data = RaidData.get(raid);
        Ticking.until(() -> data.phase() != RaidPhase.WARMUP);
        assertEquals(RaidPhase.OPEN, data.phase());
        assertEquals("", listed(p, "phoenix").stage());
    }
}
