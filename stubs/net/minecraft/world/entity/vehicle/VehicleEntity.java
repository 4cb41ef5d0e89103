// Stand-in for Minecraft's class VehicleEntity: a rideable vehicle.
package net.minecraft.world.entity.vehicle;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

public abstract class VehicleEntity extends Entity {
    // The damage its hits have added up to; past 40 it breaks.
    private float damage;

    public VehicleEntity(EntityType<? extends VehicleEntity> type, Level level) {
        super(type, level);
    }

    // Each hit adds ten times its amount; a creative player's hit takes it away at once.
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(level, source)) return false;
        if (isRemoved()) return true;
        damage += amount * 10.0F;
        if (source.getEntity() instanceof Player player && player.getAbilities().instabuild) discard();
        else if (damage > 40.0F) destroy(level, source);
        return true;
    }

    // Broken: it is killed (its riders get off) and drops its item.
    public void destroy(ServerLevel level, DamageSource source) {
        kill(level);
        Item item = getDropItem();
        if (item != null) spawnAtLocation(level, item);
    }

    protected abstract Item getDropItem();
}
