// Stand-in for Minecraft's class InstrumentTags: the vanilla Instrument tag keys (membership lives in the registry).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Instrument;

public final class InstrumentTags {
    public static final TagKey<Instrument> REGULAR_GOAT_HORNS = create("regular_goat_horns");
    public static final TagKey<Instrument> SCREAMING_GOAT_HORNS = create("screaming_goat_horns");
    public static final TagKey<Instrument> GOAT_HORNS = create("goat_horns");

    private InstrumentTags() {
    }

    private static TagKey<Instrument> create(String name) {
        return TagKey.create(Registries.INSTRUMENT, Identifier.withDefaultNamespace(name));
    }
}
