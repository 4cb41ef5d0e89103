package com.renrito.exfilcraft.data.json;

import com.renrito.exfilcraft.ExfilCraft;
import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * The shared engine for every config that should be overridable: loads
 * {@code data/<ns>/<folder>/*.json}. If no files exist for a folder this loader
 * simply has no entries and callers fall back to their built-in defaults.
 */
public class JsonOverlayLoader<T> extends SimpleJsonResourceReloadListener<T> {
    private final String folder;
    private final Codec<T> codec;
    /** id -> parsed entry. {@code volatile} so a command thread reads it safely. */
    private volatile Map<Identifier, T> values = Map.of();
    /**
     * Registry lookup used to parse with registry-aware ops in prepare();
     * while null, the default parsing of the superclass is used.
     */
    private volatile net.minecraft.core.HolderLookup.Provider registries;

    /** Hand the loader the registries BEFORE its listener first prepares. */
    public void withRegistries(net.minecraft.core.HolderLookup.Provider registries) {
        this.registries = registries;
    }

    @Override
    protected Map<Identifier, T> prepare(net.minecraft.server.packs.resources.ResourceManager manager,
                                         ProfilerFiller profiler) {
        // Read the volatile field once so the null check and the parse use the same provider.
        var lookup = this.registries;
        // Until withRegistries() is called, parse through the superclass with the codec and folder
        // given in the constructor.
        if (lookup == null) return super.prepare(manager, profiler);
        Map<Identifier, T> result = new java.util.HashMap<>();
        // Registry-aware JsonOps let codecs that name registry entries resolve them while the
        // files are parsed.
        SimpleJsonResourceReloadListener.scanDirectory(manager,
                net.minecraft.resources.FileToIdConverter.json(folder), lookup.createSerializationContext(
                        com.mojang.serialization.JsonOps.INSTANCE),
                codec, result);
        return result;
    }

    public JsonOverlayLoader(String folder, Codec<T> codec) {
        // The superclass keeps the same codec and folder, so both parsing paths read the same
        // files.
        super(codec, net.minecraft.resources.FileToIdConverter.json(folder));
        this.folder = folder;
        this.codec = codec;
    }

    /** Subfolder this loader owns. */
    public String folder() { return folder; }

    /** The currently loaded entries: empty ⇒ defaults in force. */
    public Map<Identifier, T> values() { return values; }

    public boolean isEmpty() { return values.isEmpty(); }

    @Override
    protected void apply(Map<Identifier, T> parsed, net.minecraft.server.packs.resources.ResourceManager resourceManager,
                         ProfilerFiller profiler) {
        // Copy first, then publish with one volatile write. Readers see either the old map or the
        // complete new one, never a half-filled map.
        values = new HashMap<>(parsed);
        ExfilCraft.LOGGER.info("Loaded {} datapack entries from '{}'", values.size(), folder);
    }
}
