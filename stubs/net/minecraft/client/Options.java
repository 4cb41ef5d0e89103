// Stand-in for Minecraft's class Options: the client options and the vanilla key mappings (values a host can set).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.server.level.ParticleStatus;
import org.lwjgl.glfw.GLFW;

public class Options {
    private static final KeyMapping.Category GAMEPLAY =
            new KeyMapping.Category(net.minecraft.resources.Identifier.fromNamespaceAndPath("minecraft", "gameplay"));
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", GLFW.GLFW_KEY_E, GAMEPLAY);
    public final KeyMapping keyPlayerList = new KeyMapping("key.playerlist", GLFW.GLFW_KEY_TAB, GAMEPLAY);
    public final KeyMapping keyChat = new KeyMapping("key.chat", GLFW.GLFW_KEY_T, GAMEPLAY);
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, GAMEPLAY);
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, GAMEPLAY);
    public final KeyMapping keyShift = new KeyMapping("key.sneak", GLFW.GLFW_KEY_LEFT_SHIFT, GAMEPLAY);
    private static final KeyMapping.Category MOVEMENT =
            new KeyMapping.Category(net.minecraft.resources.Identifier.fromNamespaceAndPath("minecraft", "movement"));
    public final KeyMapping keyUp = new KeyMapping("key.forward", GLFW.GLFW_KEY_W, MOVEMENT);
    public final KeyMapping keyLeft = new KeyMapping("key.left", GLFW.GLFW_KEY_A, MOVEMENT);
    public final KeyMapping keyDown = new KeyMapping("key.back", GLFW.GLFW_KEY_S, MOVEMENT);
    public final KeyMapping keyRight = new KeyMapping("key.right", GLFW.GLFW_KEY_D, MOVEMENT);
    public final KeyMapping keyJump = new KeyMapping("key.jump", GLFW.GLFW_KEY_SPACE, MOVEMENT);
    public final KeyMapping keySprint = new KeyMapping("key.sprint", GLFW.GLFW_KEY_LEFT_CONTROL, MOVEMENT);
    private static final KeyMapping.Category INVENTORY =
            new KeyMapping.Category(net.minecraft.resources.Identifier.fromNamespaceAndPath("minecraft", "inventory"));
    public final KeyMapping keyDrop = new KeyMapping("key.drop", GLFW.GLFW_KEY_Q, INVENTORY);
    public final KeyMapping keySwapOffhand = new KeyMapping("key.swapOffhand", GLFW.GLFW_KEY_F, INVENTORY);
    public final KeyMapping[] keyHotbarSlots = new KeyMapping[9];

    {
        for (int i = 0; i < 9; i++) keyHotbarSlots[i] = new KeyMapping("key.hotbar." + (i + 1), GLFW.GLFW_KEY_1 + i, INVENTORY);
    }
    public boolean hideGui;
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>(null);
    private final OptionInstance<Integer> weatherRadius = new OptionInstance<>(10);
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(12);

    public OptionInstance<ParticleStatus> particles() {
        return particles;
    }

    public OptionInstance<Integer> weatherRadius() {
        return weatherRadius;
    }

    public OptionInstance<Integer> renderDistance() {
        return renderDistance;
    }

    public int getEffectiveRenderDistance() {
        return renderDistance.get();
    }
}
