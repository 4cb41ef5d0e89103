// Stand-in for NeoForge's class PlayerTickEvent: posted before and after each player's tick.
package net.neoforged.neoforge.event.tick;

import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerTickEvent extends PlayerEvent {

    public PlayerTickEvent(Player player) {
        super(player);
    }

    public static class Pre extends PlayerTickEvent {

        public Pre(Player player) {
            super(player);
        }
    }

    public static class Post extends PlayerTickEvent {

        public Post(Player player) {
            super(player);
        }
    }
}
