// Stand-in for Minecraft's enum PlayerModelType: the wide or slim player model.
package net.minecraft.world.entity.player;

public enum PlayerModelType {
    SLIM("slim"),
    WIDE("default");

    private final String id;

    PlayerModelType(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    public String getSerializedName() {
        return id;
    }
}
