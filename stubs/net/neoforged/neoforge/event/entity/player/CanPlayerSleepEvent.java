// Stand-in for NeoForge's class CanPlayerSleepEvent: asks whether a player may sleep; a problem set here stops it.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

public class CanPlayerSleepEvent extends PlayerEvent {
    private final BlockPos pos;
    private final Player.BedSleepingProblem vanillaProblem;
    private Player.BedSleepingProblem problem;

    public CanPlayerSleepEvent(Player player, BlockPos pos, Player.BedSleepingProblem vanillaProblem) {
        super(player);
        this.pos = pos;
        this.vanillaProblem = vanillaProblem;
        this.problem = vanillaProblem;
    }

    public BlockPos getPos() {
        return pos;
    }

    public Player.BedSleepingProblem getVanillaProblem() {
        return vanillaProblem;
    }

    public Player.BedSleepingProblem getProblem() {
        return problem;
    }

    public void setProblem(Player.BedSleepingProblem problem) {
        this.problem = problem;
    }
}
