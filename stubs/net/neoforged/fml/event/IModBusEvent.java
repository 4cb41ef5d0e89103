// Stand-in for NeoForge's marker interface IModBusEvent: events posted on a mod's own bus.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
