// Stand-in for Minecraft's enum GameType: a player's game mode.
package net.minecraft.world.level;

import java.util.Locale;
import net.minecraft.network.chat.Component;
import net.minecraft.util.StringRepresentable;

public enum GameType implements StringRepresentable {
    SURVIVAL(0),
    CREATIVE(1),
    ADVENTURE(2),
    SPECTATOR(3);

    private final int id;

    GameType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public String getSerializedName() {
        return getName();
    }

    public Component getLongDisplayName() {
        return Component.literal(getName());
    }

    public boolean isBlockPlacingRestricted() {
        return this == ADVENTURE || this == SPECTATOR;
    }

    public boolean isCreative() {
        return this == CREATIVE;
    }

    public boolean isSurvival() {
        return this == SURVIVAL || this == ADVENTURE;
    }

    // The game mode sets what the player may do: creative builds at once, may fly and takes no harm; spectator flies
    // and takes no harm; survival and adventure none of these (adventure, like spectator, may not build).
    public void updatePlayerAbilities(net.minecraft.world.entity.player.Abilities abilities) {
        abilities.instabuild = this == CREATIVE;
        abilities.mayfly = this == CREATIVE || this == SPECTATOR;
        abilities.invulnerable = this == CREATIVE || this == SPECTATOR;
        if (this == SPECTATOR) abilities.flying = true;
        else if (this != CREATIVE) abilities.flying = false;
        abilities.mayBuild = !isBlockPlacingRestricted();
    }

    public static GameType byId(int id) {
        for (GameType t : values()) if (t.id == id) return t;
        return SURVIVAL;
    }

    public static GameType byName(String name) {
        for (GameType t : values()) if (t.getName().equals(name)) return t;
        return SURVIVAL;
    }
}
