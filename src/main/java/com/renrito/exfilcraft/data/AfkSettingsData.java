package com.renrito.exfilcraft.data;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.common.util.ValueIOSerializable;

/** Persisted AFK state and preferences of a player. */
public final class AfkSettingsData implements ValueIOSerializable {

    /** Whether the player is currently AFK. */
    public boolean enabled = false;
    public String customMessage = "";

    /** True while the current AFK state was imposed by auto-away, not the command. */
    public boolean autoSet = false;
    /** Player's AFK preference — auto-away sets/clears state only while this is on. */
    public boolean autoAwayOptIn = true;

    @Override
    public void serialize(ValueOutput valueOutput) {
        // These keys must match the ones read in deserialize.
        valueOutput.putBoolean("enabled", enabled);
        valueOutput.putString("customMessage", customMessage);
        valueOutput.putBoolean("autoSet", autoSet);
        valueOutput.putBoolean("autoAwayOptIn", autoAwayOptIn);
    }

    @Override
    public void deserialize(ValueInput valueInput) {
        // Missing keys fall back to the field initialisers' defaults, so a save without a key
        // loads like a fresh instance, with autoAwayOptIn on.
        this.enabled = valueInput.getBooleanOr("enabled", false);
        this.customMessage = valueInput.getStringOr("customMessage", "");
        this.autoSet = valueInput.getBooleanOr("autoSet", false);
        this.autoAwayOptIn = valueInput.getBooleanOr("autoAwayOptIn", true);
    }
}
