// Stand-in for Forge, written for this mod so that it builds, runs and is tested here.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /** Set by the host before it constructs the mod. */
    public static Dist dist;
}
