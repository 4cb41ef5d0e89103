// Stand-in for Minecraft's class EnderDragonPhase: a named ender dragon phase, and how to make its instance.
package net.minecraft.world.entity.boss.enderdragon.phases;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

public class EnderDragonPhase<T extends DragonPhaseInstance> {
    private static final List<EnderDragonPhase<?>> PHASES = new ArrayList<>();
    public static final EnderDragonPhase<DragonHoldingPatternPhase> HOLDING_PATTERN =
            new EnderDragonPhase<>("HOLDING_PATTERN", DragonHoldingPatternPhase::new);
    public static final EnderDragonPhase<DragonStrafePlayerPhase> STRAFE_PLAYER =
            new EnderDragonPhase<>("STRAFE_PLAYER", DragonStrafePlayerPhase::new);
    public static final EnderDragonPhase<DragonLandingApproachPhase> LANDING_APPROACH =
            new EnderDragonPhase<>("LANDING_APPROACH", DragonLandingApproachPhase::new);
    public static final EnderDragonPhase<DragonLandingPhase> LANDING =
            new EnderDragonPhase<>("LANDING", DragonLandingPhase::new);
    public static final EnderDragonPhase<DragonTakeoffPhase> TAKEOFF =
            new EnderDragonPhase<>("TAKEOFF", DragonTakeoffPhase::new);
    public static final EnderDragonPhase<DragonSittingFlamingPhase> SITTING_FLAMING =
            new EnderDragonPhase<>("SITTING_FLAMING", DragonSittingFlamingPhase::new);
    public static final EnderDragonPhase<DragonSittingScanningPhase> SITTING_SCANNING =
            new EnderDragonPhase<>("SITTING_SCANNING", DragonSittingScanningPhase::new);
    public static final EnderDragonPhase<DragonSittingAttackingPhase> SITTING_ATTACKING =
            new EnderDragonPhase<>("SITTING_ATTACKING", DragonSittingAttackingPhase::new);
    public static final EnderDragonPhase<DragonChargePlayerPhase> CHARGING_PLAYER =
            new EnderDragonPhase<>("CHARGING_PLAYER", DragonChargePlayerPhase::new);
    public static final EnderDragonPhase<DragonDeathPhase> DYING =
            new EnderDragonPhase<>("DYING", DragonDeathPhase::new);
    public static final EnderDragonPhase<DragonHoverPhase> HOVERING =
            new EnderDragonPhase<>("HOVERING", DragonHoverPhase::new);

    private final int id;
    private final String name;
    private final Function<EnderDragon, T> factory;

    private EnderDragonPhase(String name, Function<EnderDragon, T> factory) {
        this.id = PHASES.size();
        this.name = name;
        this.factory = factory;
        PHASES.add(this);
    }

    // The phase of a saved id (an unknown one reads as the holding pattern).
    public static EnderDragonPhase<?> getById(int id) {
        return id < 0 || id >= PHASES.size() ? HOLDING_PATTERN : PHASES.get(id);
    }

    public int getId() {
        return id;
    }

    static int getCount() {
        return PHASES.size();
    }

    T createInstance(EnderDragon dragon) {
        return factory.apply(dragon);
    }

    @Override
    public String toString() {
        return name;
    }
}
