/*
 * Captures a player's yaw, pitch and selected hotbar slot at construction and writes them back on
 * restore, also copying the angles into f_19859_ and f_19860_.
 */
package com.jaldavio.state;

import net.minecraft.world.entity.player.Player;

/**
 * 玩家状态保存/恢复，供功能模块使用
 */
public class PlayerState {
    public final float yRot;
    public final float xRot;
    public final int selectedSlot;

    public PlayerState(Player player) {
        this.yRot = player.m_146908_();
        this.xRot = player.m_146909_();
        this.selectedSlot = player.m_150109_().f_35977_;
    }

    public void restore(Player player) {
        player.m_146922_(yRot);
        player.m_146926_(xRot);
        player.f_19859_ = yRot;
        player.f_19860_ = xRot;
        player.m_150109_().f_35977_ = selectedSlot;
    }
}
