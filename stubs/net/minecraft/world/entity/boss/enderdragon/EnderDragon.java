// Stand-in for Minecraft's class EnderDragon: the vanilla ender dragon.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhaseManager;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.end.EnderDragonFight;

public class EnderDragon extends Mob implements Enemy {
    public EnderDragon(EntityType<? extends EnderDragon> type, Level level) {
        super(type, level);
        setNoGravity(true); // a flyer holds itself up
    }

    public final EnderDragonPart head;
    private final EnderDragonPart[] subEntities;
    private final EnderDragonPhaseManager phaseManager;
    private EnderDragonFight dragonFight;

    {
        head = new EnderDragonPart(this, "head", 1.0F, 1.0F);
        subEntities = new EnderDragonPart[] {head, new EnderDragonPart(this, "neck", 3.0F, 3.0F),
                new EnderDragonPart(this, "body", 5.0F, 3.0F), new EnderDragonPart(this, "tail1", 2.0F, 2.0F),
                new EnderDragonPart(this, "tail2", 2.0F, 2.0F), new EnderDragonPart(this, "tail3", 2.0F, 2.0F),
                new EnderDragonPart(this, "wing1", 4.0F, 2.0F), new EnderDragonPart(this, "wing2", 4.0F, 2.0F)};
        phaseManager = new EnderDragonPhaseManager(this);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 200.0);
    }

    public EnderDragonPhaseManager getPhaseManager() {
        return phaseManager;
    }

    public EnderDragonPart[] getSubEntities() {
        return subEntities;
    }

    public EnderDragonFight getDragonFight() {
        return dragonFight;
    }

    public void setDragonFight(EnderDragonFight fight) {
        this.dragonFight = fight;
    }

    public void setFightOrigin(BlockPos origin) {
    }
}
