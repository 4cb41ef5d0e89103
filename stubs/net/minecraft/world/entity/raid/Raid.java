// Stand-in for Minecraft's class Raid: a village raid, its waves of raiders coming around its centre.
package net.minecraft.world.entity.raid;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.EventHooks;

public class Raid {
    // The raiders each wave brings (waves 1 to 7, a bonus wave as the seventh): pillagers, vindicators, ravagers,
    // witches and evokers.
    private static final List<EntityType<? extends Raider>> KINDS = List.of(EntityTypes.PILLAGER, EntityTypes.VINDICATOR,
            EntityTypes.RAVAGER, EntityTypes.WITCH, EntityTypes.EVOKER);
    private static final int[][] PER_WAVE = {{4, 3, 3, 4, 4, 4, 2}, {0, 2, 0, 1, 4, 2, 5}, {0, 0, 1, 0, 1, 0, 2},
            {0, 0, 0, 3, 0, 0, 1}, {0, 0, 0, 0, 1, 1, 2}};
    // How far around the centre the villagers that keep it a village are counted, and a wave comes from.
    private static final int RADIUS = 96;
    private static final int SPAWN_DISTANCE = 24;
    // Ticks an ended raid is kept (for its outcome to be read) before it stops.
    private static final int AFTERMATH = 600;

    private final ServerLevel level;
    private final BlockPos center;
    private int raidOmenLevel;
    private Status status = Status.ONGOING;
    private int wavesSpawned;
    private final List<Raider> wave = new ArrayList<>();
    private int aftermath;

    public Raid(ServerLevel level, BlockPos center) {
        this.level = level;
        this.center = center;
    }

    // One tick, plainly: with no villager left around the centre the raid is lost; once the last wave's raiders are
    // all dead, the next wave comes (each raider finalized as an event's spawn and given its wave's buffs), until the
    // game's count of waves is beaten: a victory. A raider with no target walks to the centre. An ended raid stops
    // after its aftermath.
    void tick() {
        if (status != Status.ONGOING) {
            if (status != Status.STOPPED && ++aftermath >= AFTERMATH) stop();
            return;
        }
        if (level.getEntitiesOfClass(Villager.class, new AABB(center).inflate(RADIUS), LivingEntity::isAlive).isEmpty()) {
            status = Status.LOSS;
            return;
        }
        wave.removeIf(r -> !r.isAlive());
        if (wave.isEmpty()) {
            if (wavesSpawned >= waveCount()) {
                status = Status.VICTORY;
                return;
            }
            spawnWave(++wavesSpawned);
        }
        for (Raider raider : wave) {
            if (raider.getTarget() == null && raider.getNavigation().isDone() && !raider.blockPosition().closerThan(center, 8)) {
                raider.getNavigation().moveTo(center.getX() + 0.5, center.getY(), center.getZ() + 0.5, 1.0);
            }
        }
    }

    // The game's count: 3 waves on easy, 5 on normal, 7 on hard, and a bonus wave for an omen level above 1.
    private int waveCount() {
        int waves = switch (level.getDifficulty()) {
            case PEACEFUL -> 0;
            case EASY -> 3;
            case NORMAL -> 5;
            case HARD -> 7;
        };
        return waves + (raidOmenLevel > 1 ? 1 : 0);
    }

    // The wave's raiders stand together on the ground at a random point of the ring around the centre.
    private void spawnWave(int number) {
        double angle = level.getRandom().nextDouble() * Math.PI * 2.0;
        int x = center.getX() + (int) Math.round(Math.cos(angle) * SPAWN_DISTANCE);
        int z = center.getZ() + (int) Math.round(Math.sin(angle) * SPAWN_DISTANCE);
        BlockPos at = new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z), z);
        int column = Math.min(number, PER_WAVE[0].length) - 1;
        for (int kind = 0; kind < KINDS.size(); kind++) {
            for (int i = 0; i < PER_WAVE[kind][column]; i++) {
                Raider raider = KINDS.get(kind).create(level, EntitySpawnReason.EVENT);
                if (raider == null) continue;
                raider.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0.0F, 0.0F);
                raider.setCurrentRaid(this);
                raider.setWave(number);
                raider.setCanJoinRaid(true);
                EventHooks.finalizeMobSpawn(raider, level, level.getCurrentDifficultyAt(at), EntitySpawnReason.EVENT, null);
                if (raider.isSpawnCancelled()) continue;
                raider.applyRaidBuffs(level, number, false);
                level.addFreshEntity(raider);
                wave.add(raider);
            }
        }
    }

    public static net.minecraft.world.item.ItemStack getOminousBannerInstance(
            net.minecraft.core.HolderGetter<net.minecraft.world.level.block.entity.BannerPattern> patterns) {
        // A white banner with one fixed set of vanilla pattern layers, the same on every call.
        net.minecraft.world.level.block.entity.BannerPatternLayers.Builder layers =
                new net.minecraft.world.level.block.entity.BannerPatternLayers.Builder();
        String[] ids = {"rhombus", "stripe_bottom", "half_horizontal", "border"};
        net.minecraft.world.item.DyeColor[] colors = {net.minecraft.world.item.DyeColor.CYAN,
                net.minecraft.world.item.DyeColor.LIGHT_GRAY, net.minecraft.world.item.DyeColor.GRAY,
                net.minecraft.world.item.DyeColor.BLACK};
        for (int i = 0; i < ids.length; i++) {
            layers.add(patterns.getOrThrow(net.minecraft.resources.ResourceKey.create(
                    net.minecraft.core.registries.Registries.BANNER_PATTERN,
                    net.minecraft.resources.Identifier.withDefaultNamespace(ids[i]))), colors[i]);
        }
        net.minecraft.world.item.ItemStack stack = new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.WHITE_BANNER);
        stack.set(net.minecraft.core.component.DataComponents.BANNER_PATTERNS, layers.build());
        return stack;
    }

    public BlockPos getCenter() {
        return center;
    }

    public int getRaidOmenLevel() {
        return raidOmenLevel;
    }

    public void setRaidOmenLevel(int level) {
        this.raidOmenLevel = level;
    }

    public boolean isActive() {
        return status == Status.ONGOING;
    }

    public boolean isStarted() {
        return true;
    }

    public boolean isStopped() {
        return status == Status.STOPPED;
    }

    public boolean isVictory() {
        return status == Status.VICTORY;
    }

    public boolean isLoss() {
        return status == Status.LOSS;
    }

    public boolean isOver() {
        return status != Status.ONGOING;
    }

    public void stop() {
        status = Status.STOPPED;
    }

    public enum Status {
        ONGOING,
        VICTORY,
        LOSS,
        STOPPED;
    }
}
