// Skeleton of the stand-in for NeoForge's class JarContents, to be filled from the mod's calls.
package net.neoforged.fml.jarcontents;

public class JarContents {
}
