// Stand-in for Minecraft, written for this mod so that it builds, runs and is tested here.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class Creeper extends Entity {
    /** From 0 to 1, set by the host as the creeper swells. */
    public float swell;

    public Creeper(Level level) {
        super(level, 0.6, 1.7, 1.445F);
    }

    public float m_32320_(float partialTicks) {
        return swell;
    }
}
