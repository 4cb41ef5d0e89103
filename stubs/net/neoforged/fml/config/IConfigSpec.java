// Stand-in for NeoForge's interface IConfigSpec: a config description that can be loaded from and saved to a file.
package net.neoforged.fml.config;

import java.nio.file.Path;

public interface IConfigSpec {
    boolean isEmpty();

    // Reads the file's values over the defaults (a missing file leaves the defaults).
    void load(Path file);

    // Writes the current values (defaults where nothing was loaded or set).
    void save(Path file);
}
