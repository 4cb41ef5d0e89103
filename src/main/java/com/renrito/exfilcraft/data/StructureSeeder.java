package com.renrito.exfilcraft.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.config.ExfilCraftConfig;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.Resource;
import net.neoforged.fml.loading.FMLPaths;

/**
 * Default-structure seeder. It copies the default structure files bundled under the
 * {@code exfilcraft} namespace in {@code seed_structures/} into
 * {@code config/exfilcraft/structures/}.
 *
 * <p>Idempotent: the set of copied relative paths is recorded in
 * {@code config/exfilcraft/structures/.seeded}. Anything already recorded is never
 * overwritten, so an admin who edits or deletes a default keeps their change.
 * Seeding only happens when the {@code SEED_DEFAULT_STRUCTURES} config is on, and
 * only files not yet recorded get copied.
 */
public final class StructureSeeder {

    /**
     * Static-only utility; never instantiated.
     */
    private StructureSeeder() {}

    /** Resource folder holding the bundled defaults. */
    private static final String SEED_ROOT = "seed_structures";
    /** Sidecar file that tracks which default definition entries have already been delivered. */
    private static final String ENTRY_MANIFEST = ".seeded_entries";

    /**
     * resetTemplates filters separately and leaves out .json, so definitions files are only reset
     * through resetDefinitions.
     */
    private static boolean isSeedable(String path) {
        return path.endsWith(".nbt") || path.endsWith(".schem") || path.endsWith(".json");
    }

    /**
     * Copy any default structure files not yet seeded into the structures folder.
     *
     * @param server the running server (for the resource manager)
     */
    public static void seed(MinecraftServer server) {
        // Returning here also skips mergeDefinitions, so with the config off nothing is seeded or
        // merged.
        if (!ExfilCraftConfig.SEED_DEFAULT_STRUCTURES.get()) return;

        Path structuresRoot = FMLPaths.CONFIGDIR.get().resolve("exfilcraft").resolve("structures");
        Path manifestFile = structuresRoot.resolve(".seeded");
        // A missing or unreadable manifest comes back empty, so every bundled file is copied
        // again, replacing whatever is on disk.
        Set<String> seeded = readManifest(manifestFile);

        Map<Identifier, Resource> found = server.getResourceManager().listResources(
                SEED_ROOT,
                id -> id.getNamespace().equals("exfilcraft") && isSeedable(id.getPath()));

        int copied = 0;
        for (Map.Entry<Identifier, Resource> e : found.entrySet()) {
            String full = e.getKey().getPath();                       // seed_structures/co_example/loot_cache.json
            // Strips "seed_structures/" (15 characters plus the slash, so substring(16)). The key
            // is then relative to structuresRoot.
            String rel = full.substring(SEED_ROOT.length() + 1);      // co_example/loot_cache.json
            if (seeded.contains(rel)) continue;                        // already delivered - never overwrite
            Path target = structuresRoot.resolve(rel);
            try {
                // Relative paths may nest, as in "co_example/loot_cache.json", so intermediate
                // folders must exist before the stream opens.
                Files.createDirectories(target.getParent());
                try (InputStream in = e.getValue().open();
                     OutputStream out = Files.newOutputStream(target)) {
                    in.transferTo(out);
                }
                // A path is recorded only after a successful copy, so a file that failed is tried
                // again on the next boot.
                seeded.add(rel);
                copied++;
            } catch (Exception ex) {
                ExfilCraft.LOGGER.warn("StructureSeeder: failed to seed {}: {}", rel, ex.toString());
            }
        }

        // The manifest is rewritten only when something new was copied; a no-op boot leaves it
        // alone.
        if (copied > 0) writeManifest(manifestFile, seeded);
        ExfilCraft.LOGGER.info("StructureSeeder: {} bundled default(s) found, {} new structure(s) seeded to {}",
                found.size(), copied, structuresRoot.toAbsolutePath());

        // Merge new default definition entries into existing definitions files.
        mergeDefinitions(server);
    }

    /**
     * Admin recovery: re-copy only default-structure files that are missing from disk, leaving
     * existing files untouched. Covers files that were deleted while the .seeded manifest
     * still records them, so the regular seeder never re-delivers them.
     *
     * Ignores the SEED_DEFAULT_STRUCTURES config.
     */
    public static void restoreMissing(MinecraftServer server) {
        Path structuresRoot = FMLPaths.CONFIGDIR.get().resolve("exfilcraft").resolve("structures");
        Path manifestFile = structuresRoot.resolve(".seeded");
        // The manifest is read here only so restored paths can be added to it. It does not decide
        // what gets restored.
        Set<String> seeded = readManifest(manifestFile);

        Map<Identifier, Resource> found = server.getResourceManager().listResources(
                SEED_ROOT,
                id -> id.getNamespace().equals("exfilcraft") && isSeedable(id.getPath()));

        int restored = 0;
        for (Map.Entry<Identifier, Resource> e : found.entrySet()) {
            String rel = e.getKey().getPath().substring(SEED_ROOT.length() + 1);
            Path target = structuresRoot.resolve(rel);
            // Presence on disk decides, not the manifest, so deleted-but-recorded files come back
            // while edited ones stay.
            if (Files.exists(target)) continue;                    // present - never touch an existing file
            try {
                Files.createDirectories(target.getParent());
                try (InputStream in = e.getValue().open();
                     OutputStream out = Files.newOutputStream(target)) {
                    in.transferTo(out);
                }
                // Recording the restored path stops the regular seeder from overwriting it later.
                seeded.add(rel);
                restored++;
            } catch (Exception ex) {
                ExfilCraft.LOGGER.warn("StructureSeeder.restoreMissing: failed {}: {}", rel, ex.toString());
            }
        }
        if (restored > 0) writeManifest(manifestFile, seeded);
        ExfilCraft.LOGGER.info("StructureSeeder.restoreMissing: {} missing structure(s) restored to {}",
                restored, structuresRoot.toAbsolutePath());

        // Also merge any missing default definition entries.
        mergeDefinitions(server);
    }

    // =====================================================================================
    //  Default definition entries (merge).
    //
    //  The seeder above only delivers whole files, so new default entries shipped later would
    //  never reach a definitions file that already exists. Entries are merged additively and
    //  keyed by "<rel>#<id>": a shipped entry is appended only if its id is not already present
    //  in the live file and it has not been delivered before. The live file stays authoritative,
    //  so an entry the admin deleted is not re-added.
    //
    //  `.seeded_entries` persists the delivered "<rel>#<id>" rows. A top-level object in a
    //  definitions file is treated as a one-element list.
    // =====================================================================================

    private static final Gson PRETTY = new GsonBuilder().setPrettyPrinting().create();
    private static final String DEFINITIONS_DIR =
            "definitions"; // path segment that marks definitions files

    /**
     * Append any bundled default definition entries that are not already present in the live
     * files. Safe to call every boot: only ever adds missing entries; never edits an existing
     * entry, never deletes one, never re-adds one that was delivered before.
     *
     * @return the number of entries appended (for logging)
     */
    public static int mergeDefinitions(MinecraftServer server) {
        Path structuresRoot = FMLPaths.CONFIGDIR.get().resolve("exfilcraft").resolve("structures");
        // This is a separate manifest from ".seeded". It holds "<rel>#<id>" rows, such as
        // "co_example/definitions/x.json#cache".
        Path manifestFile = structuresRoot.resolve(ENTRY_MANIFEST);
        Set<String> delivered = readManifest(manifestFile);

        // Matches any bundled .json with a "definitions" folder somewhere in its path below
        // seed_structures/.
        Map<Identifier, Resource> found = server.getResourceManager().listResources(
                SEED_ROOT, id ->
                        id.getNamespace().equals("exfilcraft")
                                && id.getPath().endsWith(".json")
                                && id.getPath().contains("/" + DEFINITIONS_DIR + "/"));

        int added = 0;
        boolean manifestDirty = false;
        for (Map.Entry<Identifier, Resource> e : found.entrySet()) {
            String rel = e.getKey().getPath().substring(SEED_ROOT.length() + 1);  // <dir>/definitions/x.json
            Path target = structuresRoot.resolve(rel);
            // Files not yet on disk are skipped, so first delivery of a whole definitions file
            // comes only from the file seed.
            if (!Files.isRegularFile(target)) continue;       // no live file yet - the whole-file seed owns first delivery

            JsonArray defaults = readEntries(e.getValue());              // bundled default entries
            JsonArray current = readEntries(target);                     // live file (authoritative)
            if (defaults == null || current == null) continue;           // unreadable - leave the file untouched

            Set<String> haveIds = new LinkedHashSet<>();
            // Entries without an id are ignored. Repeated ids collapse to one.
            for (JsonElement el : current) { String id = idOf(el); if (id != null) haveIds.add(id); }

            List<String> appended = new ArrayList<>();
            for (JsonElement el : defaults) {
                String id = idOf(el);
                if (id == null) continue;                                // skip id-less entries
                String key = rel + "#" + id;
                // An id already live is recorded as delivered. If the admin later deletes it, the
                // merge will not re-add it. The flag is set only when the key is new.
                if (haveIds.contains(id)) { manifestDirty |= delivered.add(key); continue; }  // already live - just record it
                if (delivered.contains(key)) continue;               // delivered before and since removed - respect that
                // New entries go at the end of the live array, in their bundled order.
                current.add(el);                                         // new default -> additive merge into the live file
                delivered.add(key);
                manifestDirty = true;
                appended.add(id);
            }

            if (appended.isEmpty()) continue;                            // nothing new for this file
            // writeEntries makes the .bak before writing. On failure the file and the count are
            // left as they were.
            if (!writeEntries(target, current)) continue;                // .bak written inside; on write failure leave it
            added += appended.size();
            ExfilCraft.LOGGER.info("StructureSeeder: added {} new definition(s) to {}: {}",
                    appended.size(), rel, String.join(", ", appended));
        }

        // The manifest is written whenever a key was added, even if no file changed.
        if (manifestDirty) writeManifest(manifestFile, delivered);
        ExfilCraft.LOGGER.info("StructureSeeder: {} bundled definition entry/entries merged under {}",
                added, structuresRoot);
        return added;
    }

    /**
     * Admin reset (companion to {@link #resetTemplates}): restore the definitions files to the
     * version bundled in the jar, backing up each overwritten file to `<file>.json.bak`. Rebases
     * the delivered manifest to exactly the shipped entries so the additive merge works off the
     * fresh defaults.
     *
     * @return the number of definitions files reset
     */
    public static int resetDefinitions(MinecraftServer server) {
        Path structuresRoot = FMLPaths.CONFIGDIR.get().resolve("exfilcraft").resolve("structures");
        Path manifestFile = structuresRoot.resolve(ENTRY_MANIFEST);
        Set<String> delivered = readManifest(manifestFile);

        Map<Identifier, Resource> found = server.getResourceManager().listResources(
                SEED_ROOT, id ->
                        id.getNamespace().equals("exfilcraft")
                                && id.getPath().endsWith(".json")
                                && id.getPath().contains("/" + DEFINITIONS_DIR + "/"));

        int reset = 0;
        for (Map.Entry<Identifier, Resource> e : found.entrySet()) {
            String rel = e.getKey().getPath().substring(SEED_ROOT.length() + 1);
            Path target = structuresRoot.resolve(rel);
            JsonArray defaults = readEntries(e.getValue());
            if (defaults == null) continue;                              // unreadable bundled file - skip it
            try {
                Files.createDirectories(target.getParent());
                // A backup is made only when a live file exists. A fresh target gets no .bak.
                if (Files.isRegularFile(target)) {
                    Files.copy(target, target.resolveSibling(target.getFileName() + ".bak"),
                            StandardCopyOption.REPLACE_EXISTING);
                }
                // Writes the bundled bytes verbatim rather than re-serializing them, so the file
                // matches the jar exactly.
                try (InputStream in = e.getValue().open();
                     OutputStream out = Files.newOutputStream(target)) {
                    in.transferTo(out);
                }
            } catch (Exception ex) {
                ExfilCraft.LOGGER.warn("StructureSeeder.resetDefinitions: failed writing {}: {}", rel, ex.toString());
                // A failed write leaves this file's manifest rows untouched.
                continue;
            }
            String prefix = rel + "#";
            // Every row for this file is replaced with exactly the shipped ids. Ids the admin
            // added stay in the file only until the next merge, which is harmless because merge
            // only looks at shipped ids.
            delivered.removeIf(key -> key.startsWith(prefix));           // rebase off the reset defaults
            for (JsonElement el : defaults) {
                String id = idOf(el);
                if (id != null) delivered.add(prefix + id);
            }
            reset++;
            ExfilCraft.LOGGER.info("StructureSeeder.resetDefinitions: {} restored to the shipped default ({} entry/entries)",
                    rel, defaults.size());
        }

        // The manifest is written unconditionally, even when no file was reset.
        writeManifest(manifestFile, delivered);
        ExfilCraft.LOGGER.info("StructureSeeder.resetDefinitions: {} definitions file(s) reset under {}",
                reset, structuresRoot.toAbsolutePath());
        return reset;
    }

    /**
     * Admin reset: overwrite the bundled structure files (.nbt/.schem) with this jar's copies,
     * backing up whatever was there to `<name>.nbt.bak`/`<name>.schem.bak`. The regular seeder
     * never touches files already recorded in the .seeded manifest, so this is how updated
     * defaults reach an existing server.
     *
     * <p>A bundled file is only written when its bytes differ from the existing file
     * (byte-identical means it is already the shipped version).
     *
     * @return the number of templates written (for logging)
     */
    public static int resetTemplates(MinecraftServer server) {
        Path structuresRoot = FMLPaths.CONFIGDIR.get().resolve("exfilcraft").resolve("structures");
        Path manifestFile = structuresRoot.resolve(".seeded");
        Set<String> seeded = readManifest(manifestFile);

        // Only binary templates are covered. Definitions .json files are reset by
        // resetDefinitions.
        Map<Identifier, Resource> found = server.getResourceManager().listResources(
                SEED_ROOT, id ->
                        id.getNamespace().equals("exfilcraft")
                                && (id.getPath().endsWith(".nbt") || id.getPath().endsWith(".schem")));

        int written = 0;
        int unchanged = 0;
        for (Map.Entry<Identifier, Resource> e : found.entrySet()) {
            String rel = e.getKey().getPath().substring(SEED_ROOT.length() + 1);
            Path target = structuresRoot.resolve(rel);
            try {
                byte[] shipped;
                try (InputStream in = e.getValue().open()) {
                    // The whole shipped file is held in memory for the byte comparison and the
                    // write.
                    shipped = in.readAllBytes();
                }
                boolean exists = Files.isRegularFile(target);
                // A byte-identical file counts as current: no backup, no write, no manifest
                // change.
                if (exists && Arrays.equals(shipped, Files.readAllBytes(target))) {
                    unchanged++;   // already the shipped version - nothing to swap
                    continue;
                }
                Files.createDirectories(target.getParent());
                if (exists) {      // back up the current file before overwriting
                    // REPLACE_EXISTING means only the most recent previous version survives as
                    // .bak.
                    Files.copy(target, target.resolveSibling(target.getFileName() + ".bak"),
                            StandardCopyOption.REPLACE_EXISTING);
                }
                Files.write(target, shipped);   // write the shipped bytes
                // Recording the path keeps the regular seeder from treating a restored file as
                // new.
                seeded.add(rel);                // it IS seeded now; keep the manifest honest
                written++;
                ExfilCraft.LOGGER.info("StructureSeeder.resetTemplates: {} {} the shipped version",
                        rel, exists ? "replaced with" : "restored to");
            } catch (Exception ex) {
                ExfilCraft.LOGGER.warn("StructureSeeder.resetTemplates: failed writing {}: {}", rel, ex.toString());
            }
        }

        if (written > 0) writeManifest(manifestFile, seeded);
        ExfilCraft.LOGGER.info("StructureSeeder.resetTemplates: {} template(s) written, {} already current, under {}",
                written, unchanged, structuresRoot.toAbsolutePath());
        return written;
    }

    /** The entry's "id", or null if it has none. */
    private static String idOf(JsonElement el) {
        if (el == null || !el.isJsonObject()) return null;
        JsonElement id = el.getAsJsonObject().get("id");
        // getAsString turns a numeric id into its text, so 5 and "5" are the same id.
        return (id == null || !id.isJsonPrimitive()) ? null : id.getAsString();
    }

    /** Parse a live definitions file as a JSON array, or null if unreadable. A top-level
     *  object comes back as a one-element array. */
    private static JsonArray readEntries(Path file) {
        try (Reader reader = Files.newBufferedReader(file)) {
            return asArray(JsonParser.parseReader(reader));
        } catch (Exception ex) {
            ExfilCraft.LOGGER.warn("StructureSeeder: unreadable definitions {} ({}); leaving it untouched", file, ex.toString());
            return null;
        }
    }

    /** Parse a bundled resource as a JSON array, or null if unreadable. */
    private static JsonArray readEntries(Resource resource) {
        try (Reader reader = resource.openAsReader()) {
            return asArray(JsonParser.parseReader(reader));
        } catch (Exception ex) {
            ExfilCraft.LOGGER.warn("StructureSeeder: unreadable bundled definitions ({})", ex.toString());
            return null;
        }
    }

    private static JsonArray asArray(JsonElement root) {
        // A JSON null or a bare primitive also ends up as null, which callers treat as unreadable.
        if (root == null) return null;
        if (root.isJsonArray()) return root.getAsJsonArray();
        if (root.isJsonObject()) {           // a lone entry written without brackets - coerce to a one-element list
            JsonArray one = new JsonArray();
            one.add(root);
            return one;
        }
        return null;
    }

    /**
     * Write the merged array back, backing up the previous file to `<name>.bak` first so an admin
     * can recover the pre-merge version. Returns false on failure.
     */
    private static boolean writeEntries(Path file, JsonArray entries) {
        try {
            // The backup is taken first. If it fails, the live file is not rewritten.
            Files.copy(file, file.resolveSibling(file.getFileName() + ".bak"), StandardCopyOption.REPLACE_EXISTING);
            // Pretty-printing reformats the whole live file, not just the appended entries.
            Files.writeString(file, PRETTY.toJson(entries) + "\n");
            return true;
        } catch (Exception ex) {
            ExfilCraft.LOGGER.warn("StructureSeeder: failed writing merged definitions {}: {}", file, ex.toString());
            return false;
        }
    }

    private static Set<String> readManifest(Path file) {
        // LinkedHashSet keeps file order and drops duplicate lines.
        Set<String> out = new LinkedHashSet<>();
        try {
            if (Files.exists(file)) {
                for (String line : Files.readAllLines(file)) {
                    String s = line.trim();
                    // Lines are trimmed and blank ones are skipped, so stray whitespace or empty
                    // lines do not become keys.
                    if (!s.isEmpty()) out.add(s);
                }
            }
        } catch (Exception ex) {
            ExfilCraft.LOGGER.warn("StructureSeeder: unreadable .seeded manifest ({}); treating as empty", ex.toString());
        }
        return out;
    }

    private static void writeManifest(Path file, Set<String> seeded) {
        try {
            Files.createDirectories(file.getParent());
            // Writes one entry per line, replacing the previous manifest contents.
            Files.write(file, seeded);
        } catch (Exception ex) {
            ExfilCraft.LOGGER.warn("StructureSeeder: failed to write .seeded manifest: {}", ex.toString());
        }
    }
}
