// Stand-in for Minecraft's class StructureTemplatePool: a weighted pool of jigsaw elements.
package net.minecraft.world.level.levelgen.structure.pools;

import java.util.List;

public class StructureTemplatePool {
    private final List<StructurePoolElement> templates;

    /**
     * Unweighted: Minecraft repeats each element by its weight, and size counts the repeats.
     */
    public StructureTemplatePool(List<StructurePoolElement> templates) {
        this.templates = List.copyOf(templates);
    }

    public List<StructurePoolElement> getTemplates() {
        return templates;
    }

    public int size() {
        return templates.size();
    }

    public enum Projection {
        TERRAIN_MATCHING("terrain_matching"),
        RIGID("rigid");

        private final String name;

        Projection(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public String getSerializedName() {
            return name;
        }
    }
}
