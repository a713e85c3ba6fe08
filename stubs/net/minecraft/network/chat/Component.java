// Stand-in for Minecraft, written for this mod so that it builds, runs and is tested here.
package net.minecraft.network.chat;

public class Component {
    private final String text;

    public Component(String text) {
        this.text = text;
    }

    public String getString() {
        return text;
    }
}
