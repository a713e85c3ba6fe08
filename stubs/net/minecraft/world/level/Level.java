// Stand-in for Minecraft, written for this mod so that it builds, runs and is tested here.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

/** Blocks in a map, where an absent position is air, and entities in a list. */
public class Level {
    public static final Object f_46429_ = new Object();

    public final boolean f_46443_;
    public Object dimension = new Object();
    /**
     * Fixed for every dimension, unlike Minecraft, which takes it from the dimension type.
     */
    private final int minY = -64;
    public final List<Entity> entities = new ArrayList<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();

    public Level(boolean clientSide) {
        f_46443_ = clientSide;
    }

    public Object m_46472_() {
        return dimension;
    }

    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities) {
            AABB b = entity.m_20191_();
            if (entity != except && filter.test(entity)
                    && b.f_82288_ < box.f_82291_ && b.f_82291_ > box.f_82288_
                    && b.f_82289_ < box.f_82292_ && b.f_82292_ > box.f_82289_
                    && b.f_82290_ < box.f_82293_ && b.f_82293_ > box.f_82290_) {
                found.add(entity);
            }
        }
        return found;
    }

    public BlockState m_8055_(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.f_50016_.m_49966_());
    }

    /**
     * Flags are ignored and true is always returned, unlike Minecraft, which applies the flags'
     * updates and returns false outside the build height.
     */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (state.m_60795_()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos.m_7949_(), state);
        }
        return true;
    }

    public boolean m_46859_(BlockPos pos) {
        return m_8055_(pos).m_60795_();
    }

    public FluidState m_6425_(BlockPos pos) {
        return m_8055_(pos).m_60819_();
    }

    public int m_141937_() {
        return minY;
    }
}
