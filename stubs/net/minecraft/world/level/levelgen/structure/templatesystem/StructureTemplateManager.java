// Stand-in for Minecraft's class StructureTemplateManager: structure templates by id, loaded from data/<ns>/structure/<path>.nbt on the classpath.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.HolderGetter;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public class StructureTemplateManager {
    private final HolderGetter<Block> blockLookup;
    private final Map<Identifier, Optional<StructureTemplate>> templates = new HashMap<>();

    public StructureTemplateManager(HolderGetter<Block> blockLookup) {
        this.blockLookup = blockLookup;
    }

    public Optional<StructureTemplate> get(Identifier id) {
        return templates.computeIfAbsent(id, this::load);
    }

    public StructureTemplate getOrCreate(Identifier id) {
        Optional<StructureTemplate> found = get(id);
        if (found.isPresent()) return found.get();
        StructureTemplate created = new StructureTemplate();
        templates.put(id, Optional.of(created));
        return created;
    }

    public void save(Identifier id, StructureTemplate template) {
        templates.put(id, Optional.of(template));
    }

    public void remove(Identifier id) {
        templates.remove(id);
    }

    private Optional<StructureTemplate> load(Identifier id) {
        String path = "data/" + id.getNamespace() + "/structure/" + id.getPath() + ".nbt";
        ClassLoader loader = StructureTemplateManager.class.getClassLoader();
        try (InputStream in = loader == null ? null : loader.getResourceAsStream(path)) {
            if (in == null) return Optional.empty();
            // The tag is used as read, unlike Minecraft, which first updates older templates
            // through its data fixers.
            CompoundTag tag = NbtIo.readCompressed(in, NbtAccounter.unlimitedHeap());
            StructureTemplate template = new StructureTemplate();
            template.load(blockLookup, tag);
            return Optional.of(template);
        } catch (IOException | RuntimeException e) {
            return Optional.empty();
        }
    }
}
