// Stand-in for NeoForge's class AddPackFindersEvent: mod-bus event where built-in packs are offered (recorded for the host).
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class AddPackFindersEvent extends Event implements IModBusEvent {
    /** One pack offered by a mod: a folder of the mod's resources shown as its own pack. */
    public record PackFinder(Identifier packLocation, PackType packType, Component packNameDisplay, PackSource packSource,
            boolean alwaysActive, Pack.Position packPosition) {
    }

    private final PackType packType;
    private final List<PackFinder> packFinders = new ArrayList<>();

    public AddPackFindersEvent(PackType packType) {
        this.packType = packType;
    }

    public PackType getPackType() {
        return packType;
    }

    public void addPackFinders(Identifier packLocation, PackType packType, Component packNameDisplay, PackSource packSource,
            boolean alwaysActive, Pack.Position packPosition) {
        if (packType == this.packType) {
            packFinders.add(new PackFinder(packLocation, packType, packNameDisplay, packSource, alwaysActive, packPosition));
        }
    }

    public List<PackFinder> getPackFinders() {
        return List.copyOf(packFinders);
    }
}
