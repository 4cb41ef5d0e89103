// Stand-in for Minecraft's interface ResourceManager: the loaded packs' files by id; see ClasspathResourceManager.
package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;

public interface ResourceManager extends ResourceProvider {
    ResourceManager EMPTY = new ClasspathResourceManager(List.of());

    Set<String> getNamespaces();

    List<Resource> getResourceStack(Identifier id);

    // Every file under "<root>/<ns>/<folder>/" whose id passes the filter; ids are "ns:folder/...".
    Map<Identifier, Resource> listResources(String folder, Predicate<Identifier> filter);

    Map<Identifier, List<Resource>> listResourceStacks(String folder, Predicate<Identifier> filter);

    default Stream<String> listPacks() {
        return Stream.of("classpath");
    }
}
