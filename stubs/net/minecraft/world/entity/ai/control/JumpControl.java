// Stand-in for Minecraft's class JumpControl: a mob's jump control.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class JumpControl implements Control {
    protected final Mob mob;

    public JumpControl(Mob mob) {
        this.mob = mob;
    }

    public void jump() {
    }

    public void tick() {
    }
}
