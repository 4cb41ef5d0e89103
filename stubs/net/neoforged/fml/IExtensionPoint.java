// Stand-in for NeoForge's marker interface IExtensionPoint: a value a mod container offers by type.
package net.neoforged.fml;

public interface IExtensionPoint {
}
