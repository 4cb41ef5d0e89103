// Stand-in for Minecraft's class PlayerAdvancements: one player's advancement progress (kept in memory).
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementNode;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.advancements.AdvancementTree;
import net.minecraft.server.level.ServerPlayer;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps one player's advancement progress in memory only; award announces a newly finished
 * advancement to that player alone.
 */
public class PlayerAdvancements {
    private final Map<AdvancementHolder, AdvancementProgress> progress = new LinkedHashMap<>();
    private final AdvancementTree tree;
    private final Set<AdvancementNode> rootsToUpdate = new LinkedHashSet<>();
    @Nullable
    private ServerPlayer player;

    public PlayerAdvancements(ServerAdvancementManager manager) {
        this.tree = manager.tree();
    }

    public PlayerAdvancements() {
        this.tree = new AdvancementTree();
    }

    public void setPlayer(ServerPlayer player) {
        this.player = player;
    }

    public AdvancementProgress getOrStartProgress(AdvancementHolder holder) {
        return progress.computeIfAbsent(holder, h -> {
            AdvancementProgress p = new AdvancementProgress();
            p.update(h.value());
            return p;
        });
    }

    /**
     * Unlike the game, finishing an advancement here grants no rewards.
     */
    public boolean award(AdvancementHolder holder, String criterion) {
        AdvancementProgress p = getOrStartProgress(holder);
        boolean wasDone = p.isDone();
        boolean changed = p.grantProgress(criterion);
        if (changed && !wasDone && p.isDone() && player != null && holder.value().display().map(d -> d.shouldAnnounceChat()).orElse(false)) {
            player.sendSystemMessage(net.minecraft.network.chat.Component.translatable("chat.type.advancement.task",
                    player.getName(), holder.value().display().get().getTitle()));
        }
        return changed;
    }

    public boolean revoke(AdvancementHolder holder, String criterion) {
        return getOrStartProgress(holder).revokeProgress(criterion);
    }

    public void flushDirty(ServerPlayer player, boolean showAdvancements) {
    }

    /**
     * Empty here; the game writes progress to the player's advancement file.
     */
    public void save() {
    }
}
