// Stand-in for Minecraft, written for this mod so that it builds, runs and is tested here.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.material.FluidState;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block m_60734_() {
        return block;
    }

    public FluidState m_60819_() {
        return new FluidState(block instanceof LiquidBlock);
    }

    public boolean m_60795_() {
        return block == Blocks.f_50016_;
    }
}
