// Stand-in for Minecraft's interface ComponentContents: what a component says before its siblings.
package net.minecraft.network.chat;

public interface ComponentContents {
    // The plain text of these contents.
    String text();
}
