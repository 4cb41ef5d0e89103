/*
 * Loads quad geometry for a chest model from a JSON client resource and groups the faces by
 * texture key. `byTexture` parses the file once, on the first call, through double-checked locking
 * on a volatile field, and every later call reuses that map. Each `Face` holds a texture key, a
 * lid flag, a normal and four vertices, with position and UV stored in parallel arrays indexed
 * 0–3. A missing or malformed resource is logged and yields whatever faces were parsed, possibly
 * none, and that result is cached like a successful load.
 */
package com.renrito.exfilcraft.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renrito.exfilcraft.ExfilCraft;

import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;

public final class NetherChestGeometry {
    private NetherChestGeometry() {}

    /**
     * One quad; vertex `i` is `(px[i], py[i], pz[i])` with texture coordinates `(u[i], v[i])`.
     */
    public static final class Face {
        public final String tex;
        public final boolean lid;
        public final float nx, ny, nz;
        public final float[] px = new float[4];
        public final float[] py = new float[4];
        public final float[] pz = new float[4];
        public final float[] u = new float[4];
        public final float[] v = new float[4];

        Face(String tex, boolean lid, float nx, float ny, float nz) {
            this.tex = tex; this.lid = lid;
            this.nx = nx; this.ny = ny; this.nz = nz;
        }
    }

    private static final Identifier GEO = Identifier.fromNamespaceAndPath(
            "exfilcraft", "models/netherchest_geo.json");

    /**
     * Null until the first `byTexture` call; volatile so a thread on the unlocked fast path sees a
     * fully built map.
     */
    private static volatile Map<String, List<Face>> byTexture;

    public static Map<String, List<Face>> byTexture() {
        Map<String, List<Face>> cached = byTexture;
        if (cached != null) return cached;
        synchronized (NetherChestGeometry.class) {
            // Checked again under the lock so that only one of several racing threads runs `load`.
            if (byTexture == null) byTexture = load();
            return byTexture;
        }
    }

    /**
     * Expects a root object with a `faces` array; each face has `tex`, `lid`, `n` as `[x, y, z]`,
     * and `v` as four arrays of `[x, y, z, u, v]`.
     */
    private static Map<String, List<Face>> load() {
        Map<String, List<Face>> grouped = new LinkedHashMap<>();
        try {
            Optional<Resource> res = Minecraft.getInstance().getResourceManager().getResource(GEO);
            if (res.isEmpty()) {
                ExfilCraft.LOGGER.error("netherchest geometry resource missing: {}", GEO);
                // Returns an empty map, which the caller caches, so the lookup is not retried.
                return grouped;
            }
            try (Reader reader = res.get().openAsReader()) {
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                JsonArray faces = root.getAsJsonArray("faces");
                for (int fi = 0; fi < faces.size(); fi++) {
                    JsonObject fo = faces.get(fi).getAsJsonObject();
                    String tex = fo.get("tex").getAsString();
                    boolean lid = fo.get("lid").getAsBoolean();
                    JsonArray n = fo.getAsJsonArray("n");
                    Face face = new Face(tex, lid,
                            n.get(0).getAsFloat(), n.get(1).getAsFloat(), n.get(2).getAsFloat());
                    JsonArray verts = fo.getAsJsonArray("v");
                    // Only the first four vertices are read; a face with fewer than four throws,
                    // which the outer catch handles.
                    for (int i = 0; i < 4; i++) {
                        JsonArray vv = verts.get(i).getAsJsonArray();
                        face.px[i] = vv.get(0).getAsFloat();
                        face.py[i] = vv.get(1).getAsFloat();
                        face.pz[i] = vv.get(2).getAsFloat();
                        face.u[i] = vv.get(3).getAsFloat();
                        face.v[i] = vv.get(4).getAsFloat();
                    }
                    // Faces are grouped by texture in order of first appearance and keep their
                    // file order within each group.
                    grouped.computeIfAbsent(tex, t -> new ArrayList<>()).add(face);
                }
            }
        } catch (Exception e) {
            // Faces added before the error stay in the map that is returned.
            ExfilCraft.LOGGER.error("failed to load netherchest geometry", e);
        }
        return grouped;
    }
}
