// Stand-in for Minecraft, written for this mod so that it builds, runs and is tested here.
package net.minecraft.client;

import net.minecraft.client.multiplayer.MultiPlayerGameMode;

public class Minecraft {
    private static final Minecraft instance = new Minecraft();

    public MultiPlayerGameMode f_91072_ = new MultiPlayerGameMode();

    public static Minecraft m_91087_() {
        return instance;
    }
}
