// Stand-in for Minecraft, written for this mod so that it builds, runs and is tested here.
package net.minecraft.client.player;

/** The movement keys held this tick. */
public class Input {
    public boolean f_108568_;
    public boolean f_108569_;
    public boolean f_108570_;
    public boolean f_108571_;
    public boolean f_108572_;
    public boolean f_108573_;
}
