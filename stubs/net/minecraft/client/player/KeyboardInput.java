// Stand-in for Minecraft's class KeyboardInput: reads the movement keys from the options (nothing is read here).
package net.minecraft.client.player;

import net.minecraft.client.Options;

public class KeyboardInput extends ClientInput {
    private final Options options;

    public KeyboardInput(Options options) {
        this.options = options;
    }

    @Override
    public void tick() {
    }
}
