// Stand-in for Minecraft's class KeyMapping: a named key binding with its key, category and click count.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.resources.Identifier;

public class KeyMapping implements Comparable<KeyMapping> {
    private final String name;
    private final InputConstants.Key defaultKey;
    private InputConstants.Key key;
    private final Category category;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, Category category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.defaultKey = type.getOrCreate(keyCode);
        this.key = defaultKey;
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public Category getCategory() {
        return category;
    }

    public InputConstants.Key getDefaultKey() {
        return defaultKey;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    public boolean isDown() {
        return isDown;
    }

    /** Pressing or releasing the key; each press counts one click. */
    public void setDown(boolean down) {
        // Each press counts a click here, unlike Minecraft, whose setDown only sets the held flag
        // while clicks are counted separately by its static click method.
        if (down && !isDown) clickCount++;
        this.isDown = down;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean matches(KeyEvent event) {
        return key.type() == InputConstants.Type.KEYSYM && key.value() == event.key()
                || key.type() == InputConstants.Type.SCANCODE && key.value() == event.scancode();
    }

    public boolean matchesMouse(MouseButtonEvent event) {
        return key.type() == InputConstants.Type.MOUSE && key.value() == event.button();
    }

    @Override
    public int compareTo(KeyMapping other) {
        return name.compareTo(other.name);
    }

    /** A group of key mappings in the controls list. */
    public record Category(Identifier id) {
    }
}
