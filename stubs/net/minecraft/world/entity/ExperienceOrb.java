// Stand-in for Minecraft's class ExperienceOrb: an experience orb.
package net.minecraft.world.entity;

import com.renrito.exfilcraft.mixin.ExperienceOrbAccessor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerXpEvent;

public class ExperienceOrb extends Entity
        // the mod's accessor mixin, applied by hand: the stand-in host applies no mixins
        implements ExperienceOrbAccessor {
    // The game's orb drifts toward the nearest player within 8 blocks.
    private static final double FOLLOW_RANGE = 8.0;
    private static final double DRIFT_PER_TICK = 0.4;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    private int value;
    // The stand-in merges no orbs, so each stands for one.
    private int count = 1;

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        this(EntityTypes.EXPERIENCE_ORB, level);
        setPos(x, y, z);
        this.value = value;
    }

    public static void award(ServerLevel level, Vec3 pos, int amount) {
        if (amount > 0) level.addFreshEntity(new ExperienceOrb(level, pos.x, pos.y, pos.z, amount));
    }

    public int getValue() {
        return value;
    }

    // On the server the orb drifts in a straight line toward the nearest player in range (the player's tick
    // picks it up once it is within reach).
    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel level) || isRemoved()) return;
        Player nearest = level.getNearestPlayer(getX(), getY(), getZ(), FOLLOW_RANGE, e -> e.isAlive() && !e.isSpectator());
        if (nearest == null) return;
        Vec3 to = nearest.position().subtract(position());
        double length = to.length();
        if (length > 1.0E-4) setPos(position().add(to.scale(Math.min(1.0, DRIFT_PER_TICK / length))));
    }

    // Touched by a player: PlayerXpEvent.PickupXp (cancelled: it stays), then its experience is the player's.
    public void playerTouch(Player player) {
        if (isRemoved() || !(level() instanceof ServerLevel)) return;
        if (NeoForge.EVENT_BUS.post(new PlayerXpEvent.PickupXp(player, this)).isCanceled()) return;
        player.take(this, 1);
        player.giveExperiencePoints(value);
        discard();
    }

    @Override
    public int exfilcraft$getCount() {
        return count;
    }
}
