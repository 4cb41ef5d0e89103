// Stand-in for Minecraft's class EnderDragonPart: one hit part of the ender dragon.
package net.minecraft.world.entity.boss.enderdragon;

import net.neoforged.neoforge.entity.PartEntity;

public class EnderDragonPart extends PartEntity<EnderDragon> {
    public final EnderDragon parentMob;
    public final String name;

    public EnderDragonPart(EnderDragon parent, String name, float width, float height) {
        super(parent);
        this.parentMob = parent;
        this.name = name;
        // each part has its own size, not its parent's type's
        setSize(width, height);
    }
}
