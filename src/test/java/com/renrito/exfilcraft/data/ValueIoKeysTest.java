/*
 * Checks four player attachments that are saved through NeoForge ValueIO. save writes a
 * ValueIOSerializable into a CompoundTag using the server's registry access. keysRead loads that
 * tag into a fresh object through a proxy that records every key asked for. Comparing the tag's
 * keys with the recorded keys shows any key that is written but never read, or read but never
 * written. PlayerHomeData is also filled with plot data and checked after one save and load.
 */
package com.renrito.exfilcraft.data;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.example.Host;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.neoforged.neoforge.common.util.ValueIOSerializable;
import org.junit.jupiter.api.Test;

/** The player attachments saved through ValueIO read back every key they write. */
class ValueIoKeysTest {

    /**
     * ProblemReporter.DISCARDING drops any problems reported while writing, so only the written
     * tag is checked.
     */
    private static CompoundTag save(ValueIOSerializable data) {
        TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING,
                Host.shared().server().registryAccess());
        data.serialize(out);
        return out.buildResult();
    }

    private static ValueInput input(CompoundTag tag) {
        return TagValueInput.create(ProblemReporter.DISCARDING, Host.shared().server().registryAccess(), tag);
    }

    /** Loads the tag into a fresh object through a ValueInput that records every top-level key asked for. */
    private static Set<String> keysRead(CompoundTag tag, ValueIOSerializable fresh) {
        ValueInput real = input(tag);
        Set<String> read = new TreeSet<>();
        // Any ValueInput call whose first argument is a String records it as a key. Child inputs
        // are returned unwrapped, so keys read inside nested entries are not recorded, and only
        // top-level keys are compared.
        ValueInput recording = (ValueInput) Proxy.newProxyInstance(ValueInput.class.getClassLoader(),
                new Class<?>[] {ValueInput.class}, (proxy, method, args) -> {
                    if (args != null && args.length > 0 && args[0] instanceof String key) read.add(key);
                    try {
                        return method.invoke(real, args);
                    } catch (InvocationTargetException e) {
                        // Unwraps the reflective exception, so deserialize sees the same exception
                        // the real input threw.
                        throw e.getCause();
                    }
                });
        fresh.deserialize(recording);
        return read;
    }

    @Test
    void everyWrittenKeyIsReadBack() {
        // Each supplier is called three times: once for an object to save, once for a fresh object
        // to read into, and once for the class name in messages. Only default-constructed objects
        // are saved, so the keys compared are the ones a default object writes.
        List<Supplier<ValueIOSerializable>> all = List.of(PlayerHomeData::new, SquadSettingsData::new,
                PlayerMetricsData::new, AfkSettingsData::new);
        for (Supplier<ValueIOSerializable> make : all) {
            CompoundTag tag = save(make.get());
            Set<String> written = new TreeSet<>(tag.keySet());
            Set<String> read = keysRead(tag, make.get());
            // The two set differences catch opposite faults. Written but unread keys go to unread,
            // and read but unwritten keys go to unwritten.
            Set<String> unread = new TreeSet<>(written);
            unread.removeAll(read);
            Set<String> unwritten = new TreeSet<>(read);
            unwritten.removeAll(written);
            String name = make.get().getClass().getSimpleName();
            assertTrue(unread.isEmpty(), name + " writes keys it never reads: " + unread);
            assertTrue(unwritten.isEmpty(), name + " reads keys it never writes: " + unwritten);
        }
    }

    @Test
    void homeDataRoundTripsItsPlots() {
        PlayerHomeData data = new PlayerHomeData();
        data.homeCreated = true;
        data.originSet = true;
        data.plotSize = 48;
        data.homeOriginX = -300;
        data.homeOriginZ = 700;
        // The index returned by addExtraPlot addresses the new plot. The main plot is index 0, so
        // the checks below read the extra plot at index 1.
        int extra = data.addExtraPlot(5000, -5000, 32);
        data.setPlotName(extra, "Orchard");
        data.setPlotSpawn(0, -290, 71, 705, 45f);
        data.setPlotTraderId(extra, UUID.fromString("00000000-0000-0000-0000-00000000abcd"));
        data.incPlotEdits(extra);
        data.edgeBlockId = "minecraft:lantern";
        PlayerHomeData back = new PlayerHomeData();
        back.deserialize(input(save(data)));
        assertTrue(back.homeCreated && back.originSet);
        // Two plots come back: the main one, built from homeOriginX and plotSize, and the one
        // added above.
        assertEquals(2, back.plotCount());
        assertEquals(-300, back.plotOriginX(0));
        assertEquals(48, back.plotSizeAt(0));
        assertEquals(5000, back.plotOriginX(1));
        assertEquals(32, back.plotSizeAt(1));
        assertEquals("Orchard", back.plotName(1));
        assertEquals(new PlayerHomeData.PlotSpawn(-290, 71, 705, 45f), back.plotSpawn(0));
        // Compares against the id read back from the source object rather than rebuilding the
        // UUID.
        assertEquals(data.plotTraderId(1), back.plotTraderId(1));
        assertEquals(1, back.plotEdits(1));
        assertEquals("minecraft:lantern", back.edgeBlockId);
    }
}
