/*
 * Checks DatapackSeeder's export of the default pack into the world's datapacks folder, and how
 * later calls to seed and resetToDefaults treat the files found there. The .seeded manifest lists
 * each seeded path, followed by a tab and a hex value. The tests change files and manifest rows to
 * drive seed through the edited, deleted, retired and legacy cases. The shared server keeps these
 * files between tests, so each test puts the pack back with resetToDefaults in finally.
 */
package com.renrito.exfilcraft.data;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.example.Host;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;
import org.junit.jupiter.api.Test;

/** The default datapack export run at server start, and its reconciliation on later seeds. */
class DatapackSeederTest {

    @Test
    void defaultsAreExportedAndOperatorEditsSurvive() throws Exception {
        MinecraftServer server = Host.shared().server();
        Path pack = server.getWorldPath(LevelResource.DATAPACK_DIR).resolve(DatapackSeeder.PACK_NAME);
        Path bread = pack.resolve("data/exfilcraft/starter_kit/bread.json");
        assertTrue(Files.isRegularFile(bread), "seeded at server start");
        assertTrue(Files.isRegularFile(pack.resolve("pack.mcmeta")));
        // A manifest row is the pack-relative path followed by a tab, so this checks that
        // bread.json was recorded.
        assertTrue(Files.readString(pack.resolve(".seeded")).contains("exfilcraft/starter_kit/bread.json\t"));
        assertFalse(Files.exists(pack.resolve("data/exfilcraft/shop")), "shop is not a seeded folder");
        String shipped = Files.readString(bread);
        try {
            // Stands in for an operator editing a seeded default.
            Files.writeString(bread, "{\"item\":\"minecraft:apple\",\"count\":2}");
            DatapackSeeder.seed(server);
            assertTrue(Files.readString(bread).contains("apple"), "an edited default is left alone");
            DatapackSeeder.resetToDefaults(server);
            assertEquals(shipped, Files.readString(bread));
            // Once a default is deleted, a later seed must not recreate it. Only resetToDefaults
            // does.
            Files.delete(bread);
            DatapackSeeder.seed(server);
            assertFalse(Files.exists(bread), "a default the operator deleted stays deleted");
        } finally {
            // Restores the shipped pack even when an assertion above fails.
            DatapackSeeder.resetToDefaults(server);
        }
        assertEquals(shipped, Files.readString(bread));
    }

    @Test
    void legacyRowsAreRetiredOrBackedUp() throws Exception {
        MinecraftServer server = Host.shared().server();
        Path pack = server.getWorldPath(LevelResource.DATAPACK_DIR).resolve(DatapackSeeder.PACK_NAME);
        Path retired = pack.resolve("data/exfilcraft/starter_kit/retired.json");
        Path air = pack.resolve("data/exfilcraft/air_drops/tier1.json");
        String shipped = Files.readString(air);
        try {
            Files.writeString(retired, "{}");
            Files.writeString(air, "{\"tier\":9,\"loot_table\":\"x:y\"}");
            // Strips the tab and hex value from the tier1 row so it looks like a legacy row, then
            // appends a row for a path with no tab, written as "{}" beforehand.
            String manifest = Files.readString(pack.resolve(".seeded"))
                    .replaceAll("exfilcraft/air_drops/tier1.json\t[0-9a-f]+", "exfilcraft/air_drops/tier1.json");
            Files.writeString(pack.resolve(".seeded"), manifest + "exfilcraft/starter_kit/retired.json\n");
            DatapackSeeder.seed(server);
            assertFalse(Files.exists(retired), "a retired unedited default is removed");
            assertEquals(shipped, Files.readString(air), "a legacy row is updated to the shipped default");
            // The replaced legacy content is kept beside the file as tier1.json.bak.
            assertTrue(Files.readString(air.resolveSibling("tier1.json.bak")).contains("\"tier\":9"));
        } finally {
            // The retired file and the backup are removed first. resetToDefaults then puts the
            // shipped files back.
            Files.deleteIfExists(retired);
            Files.deleteIfExists(air.resolveSibling("tier1.json.bak"));
            DatapackSeeder.resetToDefaults(server);
        }
    }
}
