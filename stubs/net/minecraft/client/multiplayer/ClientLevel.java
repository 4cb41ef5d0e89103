// Stand-in for Minecraft's class ClientLevel: the level as the client sees it, with its players.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level implements BlockAndTintGetter {
    private final List<AbstractClientPlayer> players = new ArrayList<>();

    public ClientLevel(ResourceKey<Level> dimension, RandomSource random) {
        super(dimension, true, random);
    }

    public void addPlayer(AbstractClientPlayer player) {
        players.add(player);
        addFreshEntity(player);
    }

    @Override
    public List<AbstractClientPlayer> players() {
        return players;
    }
}
