/*
 * Runs the tree command with a configured feature registered under a test id, first over empty air
 * where the feature declines and then over a slab of end stone where it places obsidian. The
 * @BeforeAll hook registers the feature into the server's configured-feature registry, guarded by
 * containsKey so a second run on the same shared server does not register the key twice. Success
 * and failure are read from the translation keys of chat messages the operator received after a
 * recorded index, and the command's return value (1 placed, 0 refused) is checked alongside.
 */
package com.renrito.exfilcraft.events;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModFeatures;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * /exfilcraft tree places a configured feature the given distance ahead of the caller, and says when the feature
 * declines the spot. The stand-in has no vanilla configured features, so one of the mod's features is registered
 * under a test id, as a data pack's worldgen/configured_feature file would.
 */
class SpawnTreeCommandTest {
    private static final Host host = Host.shared();
    private static final String ID = "exfilcraft:test/obsidian_boulder";

    @BeforeAll
    static void registerFeature() {
        Registry<ConfiguredFeature<?, ?>> features = host.server().registryAccess().lookupOrThrow(Registries.CONFIGURED_FEATURE);
        ResourceKey<ConfiguredFeature<?, ?>> key = ResourceKey.create(Registries.CONFIGURED_FEATURE, Identifier.parse(ID));
        if (!features.containsKey(key)) {
            Registry.register(features, key, new ConfiguredFeature<>(ModFeatures.OBSIDIAN_BOULDER.get(), NoneFeatureConfiguration.INSTANCE));
        }
    }

    /**
     * Scans only messages received from index from onward, so replies to earlier commands are
     * ignored; matches on the translation key, not the rendered text.
     */
    private static boolean answered(ServerPlayer p, int from, String key) {
        return p.getReceivedMessages().subList(from, p.getReceivedMessages().size()).stream()
                .map(Component::getContents).anyMatch(c -> c instanceof TranslatableContents t && t.getKey().equals(key));
    }

    @Test
    void theFeatureIsPlacedAheadOnGroundItAcceptsAndRefusedOnBareAir() {
        ServerPlayer op = host.login("treeCommandOp", true);
        ServerLevel ow = host.server().overworld();
        // From x -8000.5, z -8000.5 facing +z, eight blocks ahead is z -7992.5, block column
        // (-8001, -7993), as the success message asserts.
        op.teleportTo(ow, -8000.5, 80, -8000.5, Set.of(), 0f, 0f, false); // yaw 0 looks south (+z)
        int from = op.getReceivedMessages().size();
        // Nothing is below this column at any height near y 80, so the feature declines and the
        // command returns 0.
        assertEquals(0, host.run(op, "exfilcraft tree " + ID + " 8"));
        assertTrue(answered(op, from, "commands.exfilcraft.tree.failed"), "nothing to stand on");

        // end stone under the chunk the target column lies in
        for (int x = -8016; x < -7984; x++)
            for (int z = -8016; z < -7968; z++)
                for (int y = 60; y < 70; y++) ow.setBlockAndUpdate(new BlockPos(x, y, z), Blocks.END_STONE.defaultBlockState());
        // Ground fills x -8016 to -7985, z -8016 to -7969 and y 60 to 69, so the top surface is y
        // 70, the height reported in the reply.
        from = op.getReceivedMessages().size();
        assertEquals(1, host.run(op, "exfilcraft tree " + ID + " 8"));
        assertTrue(answered(op, from, "commands.exfilcraft.tree.success"));
        assertTrue(op.getReceivedMessages().getLast().getString().endsWith(" at -8001, 70, -7993."),
                "eight blocks south, on top of the ground: " + op.getReceivedMessages().getLast().getString());
        // Counts obsidian over the same columns up to y 79 to prove blocks were really placed, not
        // only a message sent.
        int obsidian = 0;
        for (int x = -8016; x < -7984; x++)
            for (int z = -8016; z < -7968; z++)
                for (int y = 60; y < 80; y++) if (ow.getBlockState(new BlockPos(x, y, z)).is(Blocks.OBSIDIAN)) obsidian++;
        assertTrue(obsidian > 0, "a boulder now stands there");
        // 65 is refused with 0 where 8 succeeded, showing the upper bound on the distance.
        assertEquals(0, host.run(op, "exfilcraft tree " + ID + " 65"), "distance is capped at 64");
    }
}
