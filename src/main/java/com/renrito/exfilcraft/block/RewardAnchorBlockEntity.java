/*
 * Stores one kind string that names what reward an anchor stands for. Empty means no kind. It is
 * saved only when non-empty and restored as empty when absent.
 */
package com.renrito.exfilcraft.block;

import com.renrito.exfilcraft.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class RewardAnchorBlockEntity extends BlockEntity {

    // The cache kind; CATACOMBS_CACHE_LEGACY is its older id.
    public static final String CATACOMBS_CACHE = "catacombs_cache";

    /**
     * Kept as a separate constant from CATACOMBS_CACHE, so both ids can be compared against.
     */
    public static final String CATACOMBS_CACHE_LEGACY = "barrow_hoard";

    /** Stronghold reward anchor kind. */
    public static final String STRONGHOLD = "stronghold";

    /**
     * Never null: setKind maps null to "", and load defaults to "".
     */
    private String kind = "";

    public RewardAnchorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.REWARD_ANCHOR.get(), pos, state);
    }

    public String kind() {
        return kind;
    }

    public void setKind(String value) {
        this.kind = value == null ? "" : value;
        this.setChanged();
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        // An empty kind is left out of the save; load's "" default restores the same value.
        if (!kind.isEmpty()) out.putString("kind", kind);
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        this.kind = in.getStringOr("kind", "");
    }
}
