// Stand-in for Minecraft's class AdvancementTree: the loaded advancements as trees.
package net.minecraft.advancements;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.Identifier;
import org.jetbrains.annotations.Nullable;

public class AdvancementTree {
    private final Map<Identifier, AdvancementNode> nodes = new LinkedHashMap<>();
    private final Set<AdvancementNode> roots = new LinkedHashSet<>();

    // Adds advancements whose parent is known (or that are roots), repeating until nothing more fits.
    public void addAll(Collection<AdvancementHolder> holders) {
        Map<Identifier, AdvancementHolder> pending = new LinkedHashMap<>();
        for (AdvancementHolder h : holders) pending.put(h.id(), h);
        boolean progress = true;
        // Holders whose parent never appears stay out of the tree without any message, whereas
        // Minecraft logs an error naming them.
        while (!pending.isEmpty() && progress) {
            progress = false;
            for (var it = pending.values().iterator(); it.hasNext(); ) {
                AdvancementHolder h = it.next();
                Identifier parentId = h.value().parent().orElse(null);
                AdvancementNode parent = parentId == null ? null : nodes.get(parentId);
                if (parentId != null && parent == null) continue;
                AdvancementNode node = new AdvancementNode(h, parent);
                if (parent != null) parent.addChild(node);
                else roots.add(node);
                nodes.put(h.id(), node);
                it.remove();
                progress = true;
            }
        }
    }

    public void clear() {
        nodes.clear();
        roots.clear();
    }

    public Iterable<AdvancementNode> roots() {
        return roots;
    }

    public Collection<AdvancementNode> nodes() {
        return nodes.values();
    }

    @Nullable
    public AdvancementNode get(Identifier id) {
        return nodes.get(id);
    }

    @Nullable
    public AdvancementNode get(AdvancementHolder holder) {
        return nodes.get(holder.id());
    }
}
