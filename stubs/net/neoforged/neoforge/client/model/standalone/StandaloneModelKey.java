// Stand-in for NeoForge's class StandaloneModelKey: an identity key for a model loaded outside any block or item.
package net.neoforged.neoforge.client.model.standalone;

import java.util.function.Supplier;

public final class StandaloneModelKey<T> {
    private final Supplier<String> name;

    public StandaloneModelKey(Supplier<String> name) {
        this.name = name;
    }

    public String getName() {
        return name.get();
    }

    @Override
    public String toString() {
        return "StandaloneModelKey[" + name.get() + "]";
    }
}
