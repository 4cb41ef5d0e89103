// Stand-in for NeoForge's class LivingExperienceDropEvent: a dying entity drops experience (amount changeable; cancellable).
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingExperienceDropEvent extends LivingEvent implements ICancellableEvent {
    private final Player attackingPlayer;
    private final int originalExperiencePoints;
    private int droppedExperience;

    public LivingExperienceDropEvent(LivingEntity livingEntity, Player attackingPlayer, int originalExperiencePoints) {
        super(livingEntity);
        this.attackingPlayer = attackingPlayer;
        this.originalExperiencePoints = originalExperiencePoints;
        this.droppedExperience = originalExperiencePoints;
    }

    public Player getAttackingPlayer() {
        return attackingPlayer;
    }

    public int getOriginalExperience() {
        return originalExperiencePoints;
    }

    public int getDroppedExperience() {
        return droppedExperience;
    }

    public void setDroppedExperience(int droppedExperience) {
        this.droppedExperience = droppedExperience;
    }
}
