// Stand-in for Minecraft's class TrialSpawnerBlockEntity: holds a trial spawner.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.trialspawner.TrialSpawner;
import net.minecraft.world.level.block.state.BlockState;

public class TrialSpawnerBlockEntity extends BlockEntity {
    private final TrialSpawner trialSpawner = new TrialSpawner();

    public TrialSpawnerBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.TRIAL_SPAWNER, pos, state);
    }

    public TrialSpawner getTrialSpawner() {
        return trialSpawner;
    }
}
