// Stand-in for Minecraft, written for this mod so that it builds, runs and is tested here.
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class LocalPlayer extends Player {
    public Input f_108618_ = new Input();

    public LocalPlayer(Level level, String name) {
        super(level, name);
    }
}
