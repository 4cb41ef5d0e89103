package com.renrito.exfilcraft.client;

import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Render state for a plot villager: whether it wears the trader look, its skin, and the stat
 * lines shown above its name.
 */
public class PlotVillagerRenderState extends HumanoidRenderState {

    /**
     * Selects the trader texture, but only when skin is null.
     */
    public boolean isTrader;
    /** The skin to draw, resolved during extraction; null falls back to the default texture. */
    public Identifier skin;

    /** Whether the stat lines above the name are drawn, and the lines themselves. */
    public boolean showStats;
    /**
     * These lines are read only when showStats is set. statStatus and statDying may be null and
     * are then skipped.
     */
    public Component statTop;
    public Component statBottom;
    public Component statStatus;
    public Component statDying;
}
