// Stand-in for Minecraft's class ClientInput: the movement keys held and the move vector of the local player.
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Input;
import net.minecraft.world.phys.Vec2;

public class ClientInput {
    protected Input keyPresses = Input.EMPTY;
    protected Vec2 moveVector = Vec2.ZERO;

    public void tick() {
    }

    public Input keyPresses() {
        return keyPresses;
    }

    public Vec2 getMoveVector() {
        return moveVector;
    }
}
