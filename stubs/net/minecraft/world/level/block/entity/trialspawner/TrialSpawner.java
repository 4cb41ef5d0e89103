// Stand-in for Minecraft's class TrialSpawner: a trial spawner's configuration and state.
package net.minecraft.world.level.block.entity.trialspawner;

import com.renrito.exfilcraft.mixin.TrialSpawnerAccessor;

import net.minecraft.core.Holder;
import net.minecraft.util.random.WeightedList;

public class TrialSpawner
        // the mod's accessor mixin, applied by hand: the stand-in host applies no mixins
        implements TrialSpawnerAccessor {
    private FullConfig config;
    private final TrialSpawnerStateData data = new TrialSpawnerStateData();

    // A new spawner holds one empty config for both modes, which a caller may build on.
    public TrialSpawner() {
        Holder<TrialSpawnerConfig> empty = Holder.direct(new TrialSpawnerConfig(0, 0, 0, 0, 0, 0,
                WeightedList.of(), WeightedList.of(), null));
        this.config = new FullConfig(empty, empty, 0, 0);
    }

    public TrialSpawner(FullConfig config) {
        this.config = config;
    }

    public TrialSpawnerStateData getStateData() {
        return data;
    }

    public FullConfig getConfig() {
        return config;
    }

    /** The normal and ominous configs with the shared settings. */
    public record FullConfig(Holder<TrialSpawnerConfig> normal, Holder<TrialSpawnerConfig> ominous, int targetCooldownLength,
                             int requiredPlayerRange) {
    }

    @Override
    public FullConfig exfilcraft$getConfig() {
        return config;
    }

    @Override
    public void exfilcraft$setConfig(FullConfig config) {
        this.config = config;
    }
}
