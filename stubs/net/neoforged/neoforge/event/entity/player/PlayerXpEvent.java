// Stand-in for NeoForge's class PlayerXpEvent: a player's experience changes.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.ICancellableEvent;

public class PlayerXpEvent extends PlayerEvent {

    public PlayerXpEvent(Player player) {
        super(player);
    }

    /** A player picks up an experience orb; cancelled, the orb stays. */
    public static class PickupXp extends PlayerXpEvent implements ICancellableEvent {
        private final net.minecraft.world.entity.ExperienceOrb orb;

        public PickupXp(Player player, net.minecraft.world.entity.ExperienceOrb orb) {
            super(player);
            this.orb = orb;
        }

        public net.minecraft.world.entity.ExperienceOrb getOrb() {
            return orb;
        }
    }

    public static class XpChange extends PlayerXpEvent implements ICancellableEvent {
        private int amount;

        public XpChange(Player player, int amount) {
            super(player);
            this.amount = amount;
        }

        public int getAmount() {
            return amount;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }
    }
}
