// Skeleton of the stand-in for NeoForge's class AttachmentType, to be filled from the mod's calls.
package net.neoforged.neoforge.attachment;

public class AttachmentType<T> {
}
