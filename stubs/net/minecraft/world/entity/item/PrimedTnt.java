// Stand-in for Minecraft, written for this mod so that it builds, runs and is tested here.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class PrimedTnt extends Entity {
    public int fuse;

    public PrimedTnt(Level level, int fuse) {
        super(level, 0.98, 0.98, 0.15F);
        this.fuse = fuse;
    }

    public int m_32100_() {
        return fuse;
    }
}
