// Stand-in for Minecraft's class AdvancementNode: an advancement in its tree (parent and children).
package net.minecraft.advancements;

import java.util.LinkedHashSet;
import java.util.Set;
import org.jetbrains.annotations.Nullable;

public class AdvancementNode {
    private final AdvancementHolder holder;
    @Nullable
    private final AdvancementNode parent;
    private final Set<AdvancementNode> children = new LinkedHashSet<>();

    public AdvancementNode(AdvancementHolder holder, @Nullable AdvancementNode parent) {
        this.holder = holder;
        this.parent = parent;
    }

    public Advancement advancement() {
        return holder.value();
    }

    public AdvancementHolder holder() {
        return holder;
    }

    @Nullable
    public AdvancementNode parent() {
        return parent;
    }

    public AdvancementNode root() {
        AdvancementNode n = this;
        while (n.parent != null) n = n.parent;
        return n;
    }

    public Iterable<AdvancementNode> children() {
        return children;
    }

    public void addChild(AdvancementNode child) {
        children.add(child);
    }

    @Override
    public String toString() {
        return "AdvancementNode{" + holder.id() + "}";
    }
}
