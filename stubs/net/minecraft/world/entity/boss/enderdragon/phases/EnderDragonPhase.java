// Stand-in for Minecraft's class EnderDragonPhase: a named ender dragon phase.
package net.minecraft.world.entity.boss.enderdragon.phases;

public class EnderDragonPhase<T extends DragonPhaseInstance> {
    public static final EnderDragonPhase<DragonPhaseInstance> HOLDING_PATTERN = new EnderDragonPhase<>(0, "HOLDING_PATTERN", false);
    public static final EnderDragonPhase<DragonStrafePlayerPhase> STRAFE_PLAYER = new EnderDragonPhase<>(1, "STRAFE_PLAYER", false);
    public static final EnderDragonPhase<DragonPhaseInstance> LANDING_APPROACH = new EnderDragonPhase<>(2, "LANDING_APPROACH", false);
    public static final EnderDragonPhase<DragonPhaseInstance> LANDING = new EnderDragonPhase<>(3, "LANDING", false);
    public static final EnderDragonPhase<DragonPhaseInstance> TAKEOFF = new EnderDragonPhase<>(4, "TAKEOFF", false);
    public static final EnderDragonPhase<DragonPhaseInstance> SITTING_FLAMING = new EnderDragonPhase<>(5, "SITTING_FLAMING", true);
    public static final EnderDragonPhase<DragonPhaseInstance> SITTING_SCANNING = new EnderDragonPhase<>(6, "SITTING_SCANNING", true);
    public static final EnderDragonPhase<DragonPhaseInstance> SITTING_ATTACKING = new EnderDragonPhase<>(7, "SITTING_ATTACKING", true);
    public static final EnderDragonPhase<DragonChargePlayerPhase> CHARGING_PLAYER = new EnderDragonPhase<>(8, "CHARGING_PLAYER", false);
    public static final EnderDragonPhase<DragonPhaseInstance> DYING = new EnderDragonPhase<>(9, "DYING", false);
    public static final EnderDragonPhase<DragonPhaseInstance> HOVERING = new EnderDragonPhase<>(10, "HOVERING", false);

    private final int id;
    private final String name;
    private final boolean sitting;

    private EnderDragonPhase(int id, String name, boolean sitting) {
        this.id = id;
        this.name = name;
        this.sitting = sitting;
    }

    public int getId() {
        return id;
    }

    boolean sitting() {
        return sitting;
    }

    @Override
    public String toString() {
        return name;
    }
}
