// Stand-in for Minecraft, written for this mod so that it builds, runs and is tested here.
package net.minecraft.world.level.material;

public class FluidState {
    private final boolean source;

    public FluidState(boolean source) {
        this.source = source;
    }

    public boolean m_76170_() {
        return source;
    }

    /** Every fluid here is a source, so only a block without fluid holds an empty state. */
    public boolean m_76178_() {
        return !source;
    }
}
