/*
 * Checks StructureSeeder's copy of the shipped schematics into config/exfilcraft/structures, the
 * structures reload and restoredefaults commands, and the handle pack registered for server data.
 * Files are compared byte for byte with the classpath copies under
 * data/exfilcraft/seed_structures. The main test edits one default and deletes another, and puts
 * both back in finally because the config folder is shared.
 */
package com.renrito.exfilcraft.data;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.example.Host;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import org.junit.jupiter.api.Test;

/** The default structures exported to config/exfilcraft/structures, their admin restores, and the built-in handle pack. */
class StructureSeederTest {
    private final Host host = Host.shared();
    private final MinecraftServer server = host.server();

    private static Path structures() {
        return FMLPaths.CONFIGDIR.get().resolve("exfilcraft").resolve("structures");
    }

    /**
     * getResourceAsStream returns null for a missing resource, so a wrong path fails with a
     * NullPointerException at readAllBytes.
     */
    private static byte[] shipped(String rel) throws Exception {
        try (InputStream in = StructureSeederTest.class.getClassLoader()
                .getResourceAsStream("data/exfilcraft/seed_structures/" + rel)) {
            return in.readAllBytes();
        }
    }

    @Test
    void defaultsAreCopiedOnceAndAdminsRestoreThem() throws Exception {
        Path edited = structures().resolve("world/templates/crane1.schem");
        Path deleted = structures().resolve("world/templates/crane2.schem");
        assertArrayEquals(shipped("world/templates/crane1.schem"), Files.readAllBytes(edited), "seeded at server start");
        // The manifest records crane2 as seeded, which is what lets a later boot seed tell that it
        // was deleted.
        assertTrue(Files.readString(structures().resolve(".seeded")).contains("world/templates/crane2.schem"));
        try {
            // Stands in for an admin editing one default and deleting another.
            Files.write(edited, new byte[] {1, 2, 3});
            Files.delete(deleted);
            StructureSeeder.seed(server);
            assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(edited), "an edit survives the boot seed");
            assertFalse(Files.exists(deleted), "a deleted default stays deleted");

            ServerPlayer guest = host.login("structSeedGuest", false);
            // A non-operator's reload returns 0 and restores nothing.
            assertEquals(0, host.run(guest, "exfilcraft structures reload"));
            assertFalse(Files.exists(deleted));
            ServerPlayer op = host.login("structSeedOp", true);
            // An operator's reload returns 1, brings back the missing file, and leaves the edited
            // one as it is.
            assertEquals(1, host.run(op, "exfilcraft structures reload"));
            assertArrayEquals(shipped("world/templates/crane2.schem"), Files.readAllBytes(deleted), "reload restores the missing file");
            assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(edited), "but leaves the edited one");

            // restoredefaults overwrites the edit with the shipped bytes and keeps the edited
            // bytes in crane1.schem.bak.
            assertEquals(1, host.run(op, "exfilcraft structures restoredefaults"));
            assertArrayEquals(shipped("world/templates/crane1.schem"), Files.readAllBytes(edited));
            assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(edited.resolveSibling("crane1.schem.bak")), "the edit is kept as .bak");
        } finally {
            // Rewrites both files and removes the backup, so later tests see the shipped defaults.
            Files.write(edited, shipped("world/templates/crane1.schem"));
            Files.write(deleted, shipped("world/templates/crane2.schem"));
            Files.deleteIfExists(edited.resolveSibling("crane1.schem.bak"));
        }
    }

    @Test
    void handlePackIsARequiredServerPackOnTop() {
        AddPackFindersEvent data = new AddPackFindersEvent(PackType.SERVER_DATA);
        // Posting the event on the mod bus lets the registered listeners add their pack finders.
        host.modBus().post(data);
        // orElseThrow fails the test if no finder has the exfilcraft:handle_pack location.
        var handle = data.getPackFinders().stream()
                .filter(f -> f.packLocation().toString().equals("exfilcraft:handle_pack")).findFirst().orElseThrow();
        // An always-active pack at Pack.Position.TOP cannot be turned off, and it sits above the
        // other packs.
        assertTrue(handle.alwaysActive());
        assertEquals(Pack.Position.TOP, handle.packPosition());
    }
}
