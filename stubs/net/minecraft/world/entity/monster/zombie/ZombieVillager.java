// Stand-in for Minecraft's class ZombieVillager: the vanilla zombie villager.
package net.minecraft.world.entity.monster.zombie;

import com.renrito.exfilcraft.mixin.ZombieVillagerConversionAccessor;
import java.util.UUID;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ZombieVillager extends Zombie
        // the mod's accessor mixin, applied by hand: the stand-in host applies no mixins
        implements ZombieVillagerConversionAccessor {
    public ZombieVillager(EntityType<? extends ZombieVillager> type, Level level) {
        super(type, level);
    }

    // Who started the cure; the conversion timer itself stays inert in the stand-in.
    private UUID conversionStarter;

    public void startConverting(@org.jetbrains.annotations.Nullable UUID starter, int villagerConversionTime) {
        this.conversionStarter = starter;
    }

    @Override
    public UUID exfilcraft$getConversionStarter() {
        return conversionStarter;
    }
}
