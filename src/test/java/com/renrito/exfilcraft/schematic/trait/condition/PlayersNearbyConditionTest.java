/*
 * Checks PlayersNearbyCondition, a loot condition built with a radius, in a private test level.
 * The holder is added first, and a loot context names the holder as this entity and a point as
 * origin. The other player is then added and moved to probe the radius. A context with no
 * parameters and the codec's default radius close the test.
 */
package com.renrito.exfilcraft.schematic.trait.condition;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.serialization.JsonOps;
import com.renrito.exfilcraft.example.Host;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The exfilcraft:players_nearby loot condition that gates "crowded" traits. */
class PlayersNearbyConditionTest {

    @Test
    void trueOnlyForAnotherPlayerWithinTheRadius() {
        var server = Host.shared().server();
        // A fresh level under its own test key, so no players from the shared host are inside it.
        ServerLevel level = new ServerLevel(server, ResourceKey.create(Registries.DIMENSION,
                Identifier.fromNamespaceAndPath("exfilcraft", "test/players_nearby")));
        ServerPlayer holder = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "nearbyHolder"));
        ServerPlayer other = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "nearbyOther"));
        // other stands 20 blocks from the origin along x.
        holder.setPos(0, 64, 0);
        other.setPos(20, 64, 0);
        level.addNewPlayer(holder);
        Map<ContextKey<?>, Object> params = new HashMap<>();
        params.put(LootContextParams.ORIGIN, new Vec3(0, 64, 0));
        params.put(LootContextParams.THIS_ENTITY, holder);
        LootContext ctx = new LootContext(new LootParams(level, params, 0f), RandomSource.create(1));
        // At this point only the holder is in the level, and the holder is excluded.
        assertFalse(new PlayersNearbyCondition(32).test(ctx), "the holder alone does not count");
        level.addNewPlayer(other);
        assertTrue(new PlayersNearbyCondition(32).test(ctx));
        // A radius of 19 falls one block short of the 20-block gap.
        assertFalse(new PlayersNearbyCondition(19).test(ctx));
        other.setPos(20, 64, 20); // inside the 64-block box but outside the 24-block sphere
        assertFalse(new PlayersNearbyCondition(24).test(ctx));
        // A context with neither origin nor entity gives false even for a radius of 1000.
        LootContext nowhere = new LootContext(new LootParams(level, new HashMap<>(), 0f), RandomSource.create(1));
        assertFalse(new PlayersNearbyCondition(1000).test(nowhere));
        // An empty JSON object parses with the default radius of 32.
        assertEquals(32.0, PlayersNearbyCondition.MAP_CODEC.codec()
                .parse(JsonOps.INSTANCE, JsonParser.parseString("{}")).getOrThrow().radius());
    }
}
