/*
 * Checks that ExfilCraftConfig's COMMON spec is registered with readable defaults, and how
 * ServerRules reads its values. ServerRules.capture turns the local config into doubles, one per
 * Rule in declaration order. acceptFromServer stores a pushed list that i and flag then read in
 * place of local values. A list that is rejected leaves them reading the local config. localRules
 * clears any pushed list before and after each test, so every test starts from the local config.
 */
package com.renrito.exfilcraft.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.example.Host;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The COMMON config read before any file is loaded, and the rules the server syncs to clients. */
class ConfigTest {

    /**
     * Carries both annotations, so it clears before and after each test.
     */
    @AfterEach
    @org.junit.jupiter.api.BeforeEach
    void localRules() {
        ServerRules.clearClient();
    }

    @Test
    void commonConfigIsRegisteredAndValuesReadTheirDefaultsBeforeLoad() {
        Host host = Host.shared();
        // The spec is matched by identity, so this passes only if this exact spec object is
        // registered as COMMON.
        assertTrue(host.container().getConfigs().stream()
                .anyMatch(c -> c.getType() == ModConfig.Type.COMMON && c.getSpec() == ExfilCraftConfig.SPEC));
        Set<String> paths = new HashSet<>();
        for (ModConfigSpec.ConfigValue<?> value : ExfilCraftConfig.SPEC.getValues()) {
            // Set.add returns false for a path seen before, so a value defined twice fails here.
            // The path is joined with dots.
            assertTrue(paths.add(String.join(".", value.getPath())), "defined twice: " + value.getPath());
            // Passing a supplier means the message is built only when the check fails.
            assertTrue(value.getDefault() != null, value.getPath()::toString);
        }
        assertTrue(paths.size() > 300, "values: " + paths.size());
        // (other areas' tests may set values in the same JVM; these are the ones this area reads)
        for (ModConfigSpec.ConfigValue<?> value : List.of(ExfilCraftConfig.BENCH_COST_PER_LEVEL,
                ExfilCraftConfig.UNIDENTIFIED_BOOK_DISCOUNT_PERCENT, ExfilCraftConfig.REMOVE_RIPTIDE,
                ExfilCraftConfig.SLOTS_IRON, ExfilCraftConfig.STRONGHOLD_END_KEY_COUNT,
                ExfilCraftConfig.RAID_DEATH_LOOT_DESPAWN_SECONDS, ExfilCraftConfig.BOOK_MERGE_COST_PER_LEVEL)) {
            // No config file has been loaded, so each value read must still equal its default.
            assertEquals(value.getDefault(), value.get(), value.getPath()::toString);
        }
        assertEquals(4, ExfilCraftConfig.BENCH_COST_PER_LEVEL.get());
        assertEquals(25.0, ExfilCraftConfig.UNIDENTIFIED_BOOK_DISCOUNT_PERCENT.get());
        assertEquals(300, ExfilCraftConfig.RAID_DEATH_LOOT_DESPAWN_SECONDS.get());
        assertTrue(ExfilCraftConfig.REMOVE_RIPTIDE.get());
    }

    @Test
    void serverRulesCaptureTheLocalConfigInDeclarationOrder() {
        // Booleans come out as 1.0 or 0.0, so the default-true REMOVE_RIPTIDE captures as 1.0. The
        // list size must match the number of rules.
        List<Double> captured = ServerRules.capture();
        assertEquals(ServerRules.Rule.values().length, captured.size());
        assertEquals(2.0, captured.get(ServerRules.Rule.SLOTS_IRON.ordinal()));
        assertEquals(0.0, captured.get(ServerRules.Rule.SLOTS_WOOD.ordinal()));
        assertEquals(1.0, captured.get(ServerRules.Rule.REMOVE_RIPTIDE.ordinal()));
        assertEquals(10.0, captured.get(ServerRules.Rule.UNBURDENED_PERCENT_PER_LEVEL.ordinal()));
    }

    @Test
    void aPushedSnapshotOverridesTheLocalConfigAndABadOneFallsBack() {
        List<Double> pushed = new ArrayList<>(ServerRules.capture());
        // 3.6 reads back from i as 4, so integer rules round rather than truncate.
        pushed.set(ServerRules.Rule.SLOTS_IRON.ordinal(), 3.6);
        // -1.0 reads back as a true flag, and the later 0.0 reads as false.
        pushed.set(ServerRules.Rule.REMOVE_RIPTIDE.ordinal(), -1.0);
        ServerRules.acceptFromServer(pushed);
        assertEquals(4, ServerRules.i(ServerRules.Rule.SLOTS_IRON));
        assertTrue(ServerRules.flag(ServerRules.Rule.REMOVE_RIPTIDE));
        pushed.set(ServerRules.Rule.REMOVE_RIPTIDE.ordinal(), 0.0);
        ServerRules.acceptFromServer(pushed);
        assertFalse(ServerRules.flag(ServerRules.Rule.REMOVE_RIPTIDE));
        // capture always reads the local config, never the snapshot
        assertEquals(2.0, ServerRules.capture().get(ServerRules.Rule.SLOTS_IRON.ordinal()));
        // A list one shorter than the rule count is not used, so SLOTS_IRON reads the local 2
        // again instead of the 4 pushed before.
        ServerRules.acceptFromServer(pushed.subList(0, pushed.size() - 1));
        assertEquals(2, ServerRules.i(ServerRules.Rule.SLOTS_IRON));
        // After an all-1.0 list, null is pushed. SLOTS_WOOD then reads the local 0 rather than 1,
        // which shows that null also falls back to the local config.
        ServerRules.acceptFromServer(Collections.nCopies(pushed.size(), 1.0));
        ServerRules.acceptFromServer(null);
        assertTrue(ServerRules.flag(ServerRules.Rule.REMOVE_RIPTIDE));
        assertEquals(0, ServerRules.i(ServerRules.Rule.SLOTS_WOOD));
    }
}
