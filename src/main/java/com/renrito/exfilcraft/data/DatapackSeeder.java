package com.renrito.exfilcraft.data;

import com.renrito.exfilcraft.ExfilCraft;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.SharedConstants;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.metadata.pack.PackFormat;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.fml.ModList;
import net.neoforged.fml.jarcontents.JarContents;

/**
 * Seeds the ExfilCraft data tables into a world datapack on first load, and overwrites
 * on demand, so server operators get a complete, editable copy of every default table.
 */
public final class DatapackSeeder {
    public static final String PACK_NAME = "exfilcraft_defaults";

    private DatapackSeeder() {}

    /** The data folders to seed. */
    private static final List<String> FOLDERS = List.of(
            "loot_table", "lobby_trades", "zone_loot", "starter_kit",
            "end_reward", "bunker_bosses", "air_drops",
            "quests", "quest_actors", "quest_npcs");

    private static final String DATA_PREFIX = "data/";

    /**
     * Copies missing defaults; for a file the operator has not edited (on-disk hash equals
     * the shipped hash it was seeded from), updates it in place when the jar ships different
     * content. Hand-edited files are never touched.
     */
    public static void seed(MinecraftServer server) {
        apply(server, false);
    }

    /**
     * Same as seeding except EVERY shipped default is force-written, discarding operator
     * edits.
     */
    public static void resetToDefaults(MinecraftServer server) {
        apply(server, true);
    }

    private static void apply(MinecraftServer server, boolean overwrite) {
        Path packRoot = server.getWorldPath(LevelResource.DATAPACK_DIR).resolve(PACK_NAME);
        Path dataRoot = packRoot.resolve("data");

        // Manifest of data/-relative path -> SHA-256 of the shipped content it was last
        // written from; an empty hash marks a legacy row without a recorded hash. A file is
        // only updated while its on-disk hash still equals the recorded one, so operator
        // edits are kept. A reset starts from an empty manifest and rewrites it whole.
        Path manifestFile = packRoot.resolve(".seeded");
        Map<String, String> previous = readManifest(manifestFile);
        Map<String, String> seeded = overwrite ? new LinkedHashMap<>() : previous;

        JarContents contents;
        try {
            contents = ModList.get().getModFileById("exfilcraft")
                    .getFile().getContents();
        } catch (Exception ex) {
            ExfilCraft.LOGGER.warn("DatapackSeeder: cannot access mod jar contents: {}", ex.toString());
            return;
        }

        Set<String> shipped = new HashSet<>();
        int[] counts = copyDefaults(contents, dataRoot, seeded, overwrite, shipped);
        int retired = retire(dataRoot, previous, shipped);
        writePackMeta(packRoot);
        writeManifest(manifestFile, seeded);

        ExfilCraft.LOGGER.info("DatapackSeeder: {} file(s) {}{}{} to {}",
                counts[0], overwrite ? "reset" : "seeded",
                counts[1] > 0 ? ", " + counts[1] + " changed default(s) updated" : "",
                retired > 0 ? ", " + retired + " retired default(s) removed" : "",
                packRoot);

        // Only a non-reset seed that updated or retired defaults reloads the datapacks.
        if (!overwrite && (counts[1] > 0 || retired > 0)) {
            ExfilCraft.LOGGER.info("DatapackSeeder: reloading datapacks so the updated defaults take effect now");
            server.reloadResources(server.getPackRepository().getSelectedIds())
                    .exceptionally(ex -> {
                        ExfilCraft.LOGGER.warn("DatapackSeeder: datapack reload failed ({}); restart to pick up the updated defaults", ex.toString());
                        return null;
                    });
        }
    }

    /**
     * The deletion side of reconciliation. A manifest entry whose relpath is no longer
     * shipped in the jar is a retired default. An unmodified (hash-equal) retired file is
     * deleted; an edited one is kept, warned about and dropped from the manifest; a missing
     * file is simply forgotten. Skipped entirely when a folder scan failed, because the
     * {@code shipped} set is then incomplete. Returns the number of files deleted.
     */
    private static int retire(Path dataRoot, Map<String, String> seeded, Set<String> shipped) {
        if (shipped.contains(SCAN_FAILED)) {
            ExfilCraft.LOGGER.warn("DatapackSeeder: a folder failed to scan, so nothing is being retired this boot");
            return 0;
        }
        int removed = 0;
        Iterator<Map.Entry<String, String>> it = seeded.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> row = it.next();
            String rel = row.getKey();
            if (shipped.contains(rel)) {
                continue; // still shipped -> normal seed/update territory
            }
            Path target = dataRoot.resolve(rel);
            if (!Files.isRegularFile(target)) {
                it.remove(); // already gone: forget it
                continue;
            }
            String diskHash = hashOf(target);
            if (diskHash != null && !diskHash.equals(row.getValue()) && !row.getValue().isEmpty()) {
                ExfilCraft.LOGGER.warn("DatapackSeeder: '{}' is no longer shipped but you have edited it, "
                        + "so it is left in place; delete it yourself if its content has moved elsewhere", rel);
                it.remove(); // edited: stop tracking, hand ownership to the operator
                continue;
            }
            try {
                Files.delete(target);
                ExfilCraft.LOGGER.info("DatapackSeeder: retired '{}' (no longer shipped)", rel);
                removed++;
            } catch (IOException ex) {
                ExfilCraft.LOGGER.warn("DatapackSeeder: cannot remove retired '{}': {}", rel, ex.toString());
            }
            it.remove();
        }
        return removed;
    }

    /**
     * Sentinel stored in the shipped set when a folder scan throws: the scan is not
     * trustworthy, so {@link #retire} must not run and delete files on partial knowledge.
     */
    private static final String SCAN_FAILED = "\u0000scan-failed";

    /**
     * Copy the mod jar's shipped default tables into {@code dataRoot}, one decision per file:
     * <ul>
     * <li>{@code overwrite} — force-write every shipped file and record its hash.</li>
     * <li>no manifest entry yet — write it, record the shipped hash.</li>
     * <li>manifest entry but file missing from disk — leave it missing.</li>
     * <li>on-disk hash equals the shipped hash — identical content; just record the current
     *     hash (this is how legacy empty-hash rows heal).</li>
     * <li>hashes differ and on-disk still equals the {@code recorded} hash — untouched default
     *     from an older jar: update it in place to the new shipped content.</li>
     * <li>hashes differ on a legacy empty-hash row — back the file up as {@code .bak}, then
     *     update it.</li>
     * <li>hashes differ and on-disk equals neither — the operator edited the file: leave it alone.</li>
     * </ul>
     * Every shipped relpath that could be read is added to {@code shipped}, so {@link #retire}
     * can tell a removed default from a still-shipped one. Returns
     * {@code {#written (seed + reset), #updated-default}}.
     */
    static int[] copyDefaults(JarContents contents, Path dataRoot,
                              Map<String, String> seeded, boolean overwrite) {
        return copyDefaults(contents, dataRoot, seeded, overwrite, new HashSet<>());
    }

    static int[] copyDefaults(JarContents contents, Path dataRoot,
                              Map<String, String> seeded, boolean overwrite,
                              Set<String> shipped) {
        int[] counts = {0, 0};
        for (String folder : FOLDERS) {
            String prefix = "data/exfilcraft/" + folder;
            try {
                contents.visitContent(prefix, (name, resource) -> {
                    if (!name.endsWith(".json") || !name.startsWith(DATA_PREFIX)) return;
                    // Relative to data/ (e.g. "exfilcraft/quests/x.json"), resolved under dataRoot.
                    String rel = name.substring(DATA_PREFIX.length());
                    byte[] bundled;
                    try (InputStream in = resource.open()) {
                        bundled = in.readAllBytes();
                    } catch (IOException ex) {
                        ExfilCraft.LOGGER.warn("DatapackSeeder: failed reading '{}': {}", name, ex.toString());
                        return;
                    }
                    String jarHash = hash(bundled);
                    shipped.add(rel);
                    Path target = dataRoot.resolve(rel);
                    if (overwrite) {
                        if (write(target, bundled, rel)) {
                            seeded.put(rel, jarHash);
                            counts[0]++;
                        }
                        return;
                    }
                    String recorded = seeded.get(rel); // null = not under management yet
                    if (recorded == null) {
                        if (write(target, bundled, rel)) { // first time seed
                            seeded.put(rel, jarHash);
                            counts[0]++;
                        }
                        return;
                    }
                    if (!Files.isRegularFile(target)) return; // operator removed it: respect that
                    String diskHash = hashOf(target);
                    if (diskHash == null || diskHash.equals(jarHash)) {
                        // Can't read, or already current (e.g. operator reverted to stock, or a
                        // legacy row healing): record the shipped hash so future edits are detected.
                        if (diskHash != null) seeded.put(rel, jarHash);
                        return;
                    }
                    boolean legacyRow = recorded.isEmpty(); // no hash was recorded for this row
                    if (!legacyRow && !recorded.equals(diskHash)) {
                        return; // operator edited it: never overwrite, not even to refresh
                    }
                    // Untouched default from an older jar: refresh it. For a legacy row we can't
                    // prove the stock content, so keep the old copy as a .bak first.
                    if (legacyRow) {
                        try {
                            Files.copy(target, target.resolveSibling(target.getFileName() + ".bak"),
                                    StandardCopyOption.REPLACE_EXISTING);
                            ExfilCraft.LOGGER.info("DatapackSeeder: '{}' predates the content manifest "
                                    + "and differs from the shipped default; previous copy saved as {}.bak",
                                    rel, target.getFileName());
                        } catch (IOException ex) {
                            ExfilCraft.LOGGER.warn("DatapackSeeder: cannot back up '{}' ({}); leaving it alone", rel, ex.toString());
                            return;
                        }
                    }
                    if (write(target, bundled, rel)) {
                        seeded.put(rel, jarHash);
                        counts[1]++;
                    }
                });
            } catch (Exception ex) {
                // A partial scan must not license retirement: some shipped paths went unvisited.
                shipped.add(SCAN_FAILED);
                ExfilCraft.LOGGER.warn("DatapackSeeder: failed copying folder '{}': {}", folder, ex.toString());
            }
        }
        return counts;
    }

    /** Write {@code bundled} to {@code target}, creating parent dirs. Returns success. */
    private static boolean write(Path target, byte[] bundled, String rel) {
        try {
            Files.createDirectories(target.getParent());
            Files.write(target, bundled);
            return true;
        } catch (IOException ex) {
            ExfilCraft.LOGGER.warn("DatapackSeeder: failed writing '{}': {}", rel, ex.toString());
            return false;
        }
    }

    /** SHA-256 hex of a file's bytes, or null if it can't be read. */
    private static String hashOf(Path file) {
        try {
            return hash(Files.readAllBytes(file));
        } catch (IOException ex) {
            ExfilCraft.LOGGER.warn("DatapackSeeder: cannot read '{}': {}", file, ex.toString());
            return null;
        }
    }

    /** SHA-256 hex digest of {@code bytes}. */
    private static String hash(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(bytes);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16))
                  .append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException("SHA-256 unavailable", ex); // every Java platform must provide it
        }
    }

    /**
     * Write {@code pack.mcmeta} declaring SERVER_DATA support at the running game's own
     * pack-format version. Always overwritten, so it follows the current game version.
     */
    private static void writePackMeta(Path packRoot) {
        try {
            PackFormat fmt = SharedConstants.getCurrentVersion().packVersion(PackType.SERVER_DATA);
            String json = "{\n"
                    + "  \"pack\": {\n"
                    + "    \"description\": \"ExfilCraft default datapack (editable; /exfilcraft reset restores)\",\n"
                    + "    \"min_format\": [" + fmt.major() + ", " + fmt.minor() + "],\n"
                    + "    \"max_format\": [" + fmt.major() + ", " + fmt.minor() + "]\n"
                    + "  }\n}\n";
            Files.createDirectories(packRoot);
            Files.writeString(packRoot.resolve("pack.mcmeta"), json);
        } catch (Exception ex) {
            ExfilCraft.LOGGER.warn("DatapackSeeder: failed writing pack.mcmeta: {}", ex.toString());
        }
    }

    /**
     * Read the {@code .seeded} manifest into relpath -> shipped-hash. Rows are written as
     * {@code <relpath>\t<sha256>}. A row with no tab is a legacy entry and maps to an empty
     * recorded hash (see the legacy branch in {@link #copyDefaults}). A missing or unreadable
     * manifest yields an empty map.
     */
    private static Map<String, String> readManifest(Path file) {
        Map<String, String> out = new LinkedHashMap<>();
        try {
            if (!Files.exists(file)) return out;
            for (String line : Files.readAllLines(file)) {
                String s = line.trim();
                if (s.isEmpty()) continue;
                int tab = s.indexOf('\t');
                if (tab < 0) {
                    out.put(s, ""); // legacy row without a hash
                } else {
                    out.put(s.substring(0, tab), s.substring(tab + 1));
                }
            }
        } catch (Exception ex) {
            ExfilCraft.LOGGER.warn("DatapackSeeder: unreadable .seeded manifest ({}); treating as empty", ex.toString());
        }
        return out;
    }

    /**
     * Persist the management map as {@code <relpath>\t<sha256>} rows. A legacy empty-hash
     * entry is written as a bare relpath so a future read keeps treating it as legacy.
     */
    private static void writeManifest(Path file, Map<String, String> seeded) {
        try {
            Files.createDirectories(file.getParent());
            List<String> rows = new java.util.ArrayList<>(seeded.size());
            seeded.forEach((rel, sha) -> rows.add(sha.isEmpty() ? rel : rel + "\t" + sha));
            Files.write(file, rows);
        } catch (Exception ex) {
            ExfilCraft.LOGGER.warn("DatapackSeeder: failed to write .seeded manifest: {}", ex.toString());
        }
    }
}
