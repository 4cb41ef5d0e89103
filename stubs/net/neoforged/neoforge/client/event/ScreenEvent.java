// Stand-in for NeoForge's class ScreenEvent: screen events; Init lets handlers add widgets to a screen being set up.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.bus.api.Event;

/**
 * Init.addListener only records the widget in the event's own list here, whereas NeoForge adds it
 * to the screen itself.
 */
public abstract class ScreenEvent extends Event {
    private final Screen screen;

    protected ScreenEvent(Screen screen) {
        this.screen = screen;
    }

    public Screen getScreen() {
        return screen;
    }

    public abstract static class Init extends ScreenEvent {
        private final List<GuiEventListener> added = new ArrayList<>();

        protected Init(Screen screen) {
            super(screen);
        }

        public void addListener(GuiEventListener listener) {
            added.add(listener);
        }

        public List<GuiEventListener> getAddedListeners() {
            return added;
        }

        public static class Pre extends Init {
            public Pre(Screen screen) {
                super(screen);
            }
        }

        public static class Post extends Init {
            public Post(Screen screen) {
                super(screen);
            }
        }
    }
}
