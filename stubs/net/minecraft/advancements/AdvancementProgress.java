// Stand-in for Minecraft's class AdvancementProgress: which criteria of an advancement a player has.
package net.minecraft.advancements;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdvancementProgress {
    private final Set<String> criteria = new LinkedHashSet<>();
    private final Set<String> completed = new LinkedHashSet<>();

    public void update(Advancement advancement) {
        criteria.clear();
        criteria.addAll(advancement.criteria().keySet());
    }

    public boolean isDone() {
        // Every criterion must be completed here, whereas Minecraft tests the advancement's
        // requirement groups, where any one criterion of a group satisfies that group.
        return !criteria.isEmpty() && completed.containsAll(criteria);
    }

    public boolean hasProgress() {
        return !completed.isEmpty();
    }

    public boolean grantProgress(String criterion) {
        return criteria.contains(criterion) && completed.add(criterion);
    }

    public boolean revokeProgress(String criterion) {
        return completed.remove(criterion);
    }

    public Iterable<String> getRemainingCriteria() {
        Set<String> out = new LinkedHashSet<>(criteria);
        out.removeAll(completed);
        return out;
    }

    public Iterable<String> getCompletedCriteria() {
        return completed;
    }

    public float getPercent() {
        return criteria.isEmpty() ? 0.0F : (float) completed.size() / criteria.size();
    }
}
