// Stand-in for Minecraft, written for this mod so that it builds, runs and is tested here.
package net.minecraft.world.level.block;

public class Blocks {
    public static final Block f_50016_ = new Block();
    public static final Block f_49990_ = new LiquidBlock();
}
