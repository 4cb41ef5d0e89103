/*
 * Loads quad meshes from JSON resources and returns them grouped by texture key. byTexture caches
 * each id's result in a concurrent map, so later calls for an id return the same map. That
 * includes an empty or partial map left by a missing resource or a parse error, which is logged
 * rather than thrown. Groups keep the order in which their keys first appear, and faces keep file
 * order within each group.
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
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;

/**
 * Client-side parser for baked chest geometry JSON resources. Each face carries a texture
 * key, a lid flag, a normal, and four vertices of position and UV. Parsed once per
 * geometry id and cached.
 */
public final class BakedChestGeometry {
    private BakedChestGeometry() {}

    /** One quad of the mesh. */
    public static final class Face {
        public final String tex;
        public final boolean lid;
        /** Face normal. */
        public final float nx, ny, nz;
        /**
         * Per-vertex data. Index i in px, py, pz, u and v refers to the same vertex, and every
         * face has four.
         */
        public final float[] px = new float[4], py = new float[4], pz = new float[4];
        public final float[] u = new float[4], v = new float[4];

        Face(String tex, boolean lid, float nx, float ny, float nz) {
            this.tex = tex; this.lid = lid; this.nx = nx; this.ny = ny; this.nz = nz;
        }
    }

    /**
     * Nothing in this class removes entries, so an id that has been cached is never read again.
     */
    private static final Map<Identifier, Map<String, List<Face>>> CACHE = new ConcurrentHashMap<>();

    /** Faces grouped by their {@code tex} key. */
    public static Map<String, List<Face>> byTexture(Identifier geo) {
        // ConcurrentHashMap.computeIfAbsent runs load at most once per id, even with concurrent
        // callers.
        return CACHE.computeIfAbsent(geo, BakedChestGeometry::load);
    }

    private static Map<String, List<Face>> load(Identifier geo) {
        Map<String, List<Face>> grouped = new LinkedHashMap<>();
        try {
            Optional<Resource> res = Minecraft.getInstance().getResourceManager().getResource(geo);
            // A missing resource yields an empty map, and that empty map is cached too.
            if (res.isEmpty()) {
                ExfilCraft.LOGGER.error("baked chest geometry resource missing: {}", geo);
                return grouped;
            }
            try (Reader reader = res.get().openAsReader()) {
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                JsonArray faces = root.getAsJsonArray("faces");
                // Each face needs tex, lid, an n array of three floats and a v array of
                // [x,y,z,u,v] entries. A missing key or a wrong type throws and is caught below.
                for (int fi = 0; fi < faces.size(); fi++) {
                    JsonObject fo = faces.get(fi).getAsJsonObject();
                    String tex = fo.get("tex").getAsString();
                    boolean lid = fo.get("lid").getAsBoolean();
                    JsonArray n = fo.getAsJsonArray("n");
                    Face face = new Face(tex, lid,
                        n.get(0).getAsFloat(), n.get(1).getAsFloat(), n.get(2).getAsFloat());
                    JsonArray verts = fo.getAsJsonArray("v");
                    // Only the first four vertex entries are read. Fewer than four throws.
                    for (int i = 0; i < 4; i++) {
                        JsonArray vv = verts.get(i).getAsJsonArray();
                        face.px[i] = vv.get(0).getAsFloat();
                        face.py[i] = vv.get(1).getAsFloat();
                        face.pz[i] = vv.get(2).getAsFloat();
                        face.u[i] = vv.get(3).getAsFloat();
                        face.v[i] = vv.get(4).getAsFloat();
                    }
                    // Grouped under tex, in LinkedHashMap insertion order.
                    grouped.computeIfAbsent(tex, t -> new ArrayList<>()).add(face);
                }
            }
        } catch (Exception e) {
            // Faces parsed before the failure stay in grouped, so they are returned and cached.
            ExfilCraft.LOGGER.error("failed to load baked chest geometry {}", geo, e);
        }
        return grouped;
    }
}
