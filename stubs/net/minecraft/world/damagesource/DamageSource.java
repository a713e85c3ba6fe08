// Stand-in for Minecraft, written for this mod so that it builds, runs and is tested here.
package net.minecraft.world.damagesource;

import java.util.Set;

public class DamageSource {
    private final Set<Object> tags;

    public DamageSource(Object... tags) {
        this.tags = Set.of(tags);
    }

    public boolean m_269533_(Object tag) {
        return tags.contains(tag);
    }
}
