// Stand-in for Minecraft's class Creeper: the vanilla creeper.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Creeper extends Monster {
    public Creeper(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
    }

    private int swellDir = -1;
    protected int explosionRadius = 3;
    private boolean powered;

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes().add(Attributes.MOVEMENT_SPEED, 0.25);
    }

    public int getSwellDir() {
        return swellDir;
    }

    public void setSwellDir(int dir) {
        this.swellDir = dir;
    }

    // How far the fuse has burnt (0..1); no fuse ticks in the stand-in.
    public float getSwelling(float partialTick) {
        return 0.0F;
    }

    public boolean isPowered() {
        return powered;
    }

    // Struck by lightning: charged, and burning as any entity.
    @Override
    public void thunderHit(net.minecraft.server.level.ServerLevel level, net.minecraft.world.entity.LightningBolt bolt) {
        super.thunderHit(level, bolt);
        powered = true;
    }

    public void ignite() {
        swellDir = 1;
    }

    public boolean isIgnited() {
        return swellDir > 0;
    }

    protected void spawnLingeringCloud() {
    }

    protected void explodeCreeper() {
    }
}
