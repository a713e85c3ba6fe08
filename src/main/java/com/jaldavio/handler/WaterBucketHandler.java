/*
 * Breaks a player's long fall by placing a water block just above the predicted landing block,
 * then removing the water and refilling the bucket once it has done its job. Each end-phase player
 * tick drives a per-player state machine keyed by UUID. IDLE checks the start conditions, and
 * MONITORING tracks the landing spot and places the water. PLACED waits for contact and then
 * removes the water, and RESTORING waits a few ticks before putting back the saved view and hotbar
 * slot. Work runs at one fixed priority through PriorityManager: acquire on start, canRun on every
 * active tick, and release on each exit through restorePlayer or forceEnd.
 */
package com.jaldavio.handler;

import com.jaldavio.PriorityManager;
import com.jaldavio.state.PlayerState;
import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.slf4j.Logger;

public class WaterBucketHandler {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Level passed to every PriorityManager call; while not IDLE, a failed canRun aborts the
     * sequence through forceEnd.
     */
    private static final int PRIORITY = 10;
    /**
     * Ticks spent in the water after the upward push before the water is removed.
     */
    private static final int WATER_DELAY_TICKS = 6;
    /**
     * Ticks to wait after the water is gone before the saved view and slot are restored and the
     * state returns to IDLE.
     */
    private static final int RESTORE_TICKS = 5;

    private enum State {
        IDLE,           // 空闲，等待启动条件
        MONITORING,     // 监控中，追踪落点和距离
        PLACED,         // 水已放置，等待玩家接触
        RESTORING       // 恢复中
    }

    /**
     * Per-player progress; landingPos is the solid block found below the player and waterPos is
     * the block directly above it at the moment water was set.
     */
    private static class PlayerWaterState {
        State state = State.IDLE;
        PlayerState savedState = null;
        BlockPos landingPos = null; // 缓存落点（地面方块位置）
        BlockPos waterPos = null;   // 放置的水方块位置
        BucketInfo bucketInfo = null; // 桶信息
        int timer = 0;
    }

    /**
     * One entry per player UUID, created on that player's first tick; the shown code never removes
     * entries.
     */
    private final Map<UUID, PlayerWaterState> playerStates = new HashMap<>();

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        if (event.player.m_9236_().f_46443_) {
            return;
        }

        Player player = event.player;

        // 每 5 秒打印一次状态，帮助调试
        if (player.f_19797_ % 100 == 0) {
            LOGGER.info("[BucketTick] player={}, pos=[{},{},{}], fallDist={}, onGround={}",
                    player.m_7755_().getString(),
                    (int) player.m_20185_(), (int) player.m_20186_(), (int) player.m_20189_(),
                    String.format("%.1f", player.f_19789_), player.m_20096_());
        }

        Level level = player.m_9236_();
        UUID uuid = player.m_20148_();

        PlayerWaterState ws = playerStates.computeIfAbsent(uuid, k -> new PlayerWaterState());

        // Only an active sequence needs the check, since IDLE acquires the priority itself in
        // checkStart.
        if (ws.state != State.IDLE) {
            if (!PriorityManager.canRun(uuid, PRIORITY)) {
                forceEnd(player, level, ws, uuid);
                return;
            }
        }

        switch (ws.state) {
            case IDLE -> checkStart(player, level, ws, uuid);
            case MONITORING -> monitorFall(player, level, ws, uuid);
            case PLACED -> waitPlaced(player, level, ws, uuid);
            case RESTORING -> restorePlayer(player, ws, uuid);
        }
    }

    // ==================== 状态处理方法 ====================

    private void checkStart(Player player, Level level, PlayerWaterState ws, UUID uuid) {
        // 检查条件
        if (player.m_20096_()) return; // 已经在地面，不需要防护
        if (player.f_19789_ < 2.0f) return; // 摔落距离不足
        if (player.m_7500_()) return; // 创造模式不需要
        if (level.m_46472_() == Level.f_46429_) return; // 下界不放水

        // 查找水桶
        ws.bucketInfo = findWaterBucket(player);
        if (ws.bucketInfo == null) return;

        // 查找落点
        ws.landingPos = findLandingPos(player, level);
        if (ws.landingPos == null) return;

        // 检查落点是否是液体
        if (isLiquid(level, ws.landingPos)) {
            return; // 有水保护，不需要水桶
        }

        // 检查剩余摔落距离
        double groundY = ws.landingPos.m_123342_() + 1.0;
        double remainingDist = player.m_20186_() - groundY;
        if (remainingDist < 2.0) {
            return; // 剩余距离不足 2 格
        }

        // 尝试获取优先级
        if (!PriorityManager.acquire(uuid, PRIORITY)) {
            LOGGER.debug("PriorityManager blocked water bucket for player {}",
                    player.m_7755_().getString());
            return;
        }

        LOGGER.info("Water bucket protection activated for player {}, remaining fall distance: {}",
                player.m_7755_().getString(), String.format("%.1f", remainingDist));

        // 保存状态并开始监控
        ws.savedState = new PlayerState(player);
        ws.state = State.MONITORING;
    }

    private void monitorFall(Player player, Level level, PlayerWaterState ws, UUID uuid) {
        // 没有落点，终止
        if (ws.landingPos == null) {
            forceEnd(player, level, ws, uuid);
            return;
        }

        // 重新查找落点，适应方块变化
        BlockPos newLandingPos = findLandingPos(player, level);
        if (newLandingPos != null) {
            ws.landingPos = newLandingPos;
        }

        // 计算剩余摔落距离
        double groundY = ws.landingPos.m_123342_() + 1.0;
        double remainingDist = player.m_20186_() - groundY;

        // 检查是否需要终止
        if (player.m_20096_() || remainingDist < 0) {
            // 玩家已经着地，终止
            forceEnd(player, level, ws, uuid);
            return;
        }

        // 检查是否到达放水时机
        if (remainingDist <= 4.0) {
            // 检查目标位置是否可以放水
            BlockPos newWaterPos = ws.landingPos.m_7494_();
            if (!level.m_46859_(newWaterPos) && !level.m_8055_(newWaterPos).m_60819_().m_76170_()) {
                // 目标位置被占用且不是液体源，终止
                forceEnd(player, level, ws, uuid);
                return;
            }

            // 水桶可能已被移走，放水前重新查找
            ws.bucketInfo = findWaterBucket(player);
            if (ws.bucketInfo == null) {
                forceEnd(player, level, ws, uuid);
                return;
            }

            // 放置水！
            LOGGER.info("Water placed for player {} at {}", player.m_7755_().getString(), newWaterPos);
            level.m_7731_(newWaterPos, Blocks.f_49990_.m_49966_(), 3);
            consumeBucket(player, ws.bucketInfo);

            ws.waterPos = newWaterPos;
            ws.state = State.PLACED;
        }
    }

    private void waitPlaced(Player player, Level level, PlayerWaterState ws, UUID uuid) {
        // 检查玩家是否在水中
        if (player.m_20069_()) {
            // A timer of 0 marks the first tick in water: push up once and start the countdown.
            // Later ticks count 6 down to 0, so the water goes on the sixth tick after the push.
            // If the player leaves mid-countdown, the timer keeps its value.
            if (ws.timer == 0) {
                // 给予向上的速度
                player.m_20334_(
                    player.m_20184_().f_82479_, 0.42, player.m_20184_().f_82481_);
                ws.timer = WATER_DELAY_TICKS;
            } else {
                ws.timer--;
                if (ws.timer <= 0) {
                    // 移除水
                    if (ws.waterPos != null) {
                        level.m_7731_(ws.waterPos, Blocks.f_50016_.m_49966_(), 3);
                        restoreBucket(player, ws.bucketInfo);
                    }
                    ws.state = State.RESTORING;
                    ws.timer = RESTORE_TICKS;
                }
            }
        } else if (player.m_20096_()) {
            // 玩家着地，移除水
            if (ws.waterPos != null) {
                level.m_7731_(ws.waterPos, Blocks.f_50016_.m_49966_(), 3);
                restoreBucket(player, ws.bucketInfo);
            }
            ws.state = State.RESTORING;
            ws.timer = RESTORE_TICKS;
        } else {
            // 检查落点变化（放下的水本身不算新落点）
            BlockPos newLandingPos = findLandingPos(player, level);
            if (newLandingPos != null && !newLandingPos.equals(ws.landingPos) && !newLandingPos.equals(ws.waterPos)) {
                // 落点变了，重新放置水
                ws.landingPos = newLandingPos;
                // Moving the water leaves the bucket untouched; only the first placement emptied
                // it.
                BlockPos newWaterPos = ws.landingPos.m_7494_();
                if (level.m_46859_(newWaterPos) || level.m_8055_(newWaterPos).m_60819_().m_76170_()) {
                    if (ws.waterPos != null) {
                        level.m_7731_(ws.waterPos, Blocks.f_50016_.m_49966_(), 3);
                    }
                    level.m_7731_(newWaterPos, Blocks.f_49990_.m_49966_(), 3);
                    ws.waterPos = newWaterPos;
                }
            }
        }
    }

    /**
     * With RESTORE_TICKS at 5, the saved state is applied on the fifth call, after which every
     * field is cleared and the priority released.
     */
    private void restorePlayer(Player player, PlayerWaterState ws, UUID uuid) {
        ws.timer--;
        if (ws.timer <= 0) {
            if (ws.savedState != null) {
                ws.savedState.restore(player);
                ws.savedState = null;
            }
            ws.state = State.IDLE;
            ws.landingPos = null;
            ws.waterPos = null;
            ws.bucketInfo = null;
            PriorityManager.release(uuid, PRIORITY);
        }
    }

    /**
     * Ends from any non-IDLE state at once. Water is removed only in PLACED, because RESTORING has
     * already removed it and MONITORING has not placed any. Resetting timer to 0 makes the next
     * PLACED phase begin with the upward push.
     */
    private void forceEnd(Player player, Level level, PlayerWaterState ws, UUID uuid) {
        if (ws.state != State.IDLE) {
            // 如果水已放置，移除它
            if (ws.waterPos != null && ws.state == State.PLACED) {
                level.m_7731_(ws.waterPos, Blocks.f_50016_.m_49966_(), 3);
                restoreBucket(player, ws.bucketInfo);
            }

            if (ws.savedState != null) {
                ws.savedState.restore(player);
                ws.savedState = null;
            }

            ws.state = State.IDLE;
            ws.landingPos = null;
            ws.waterPos = null;
            ws.bucketInfo = null;
            ws.timer = 0;
            PriorityManager.release(uuid, PRIORITY);
        }
    }

    private void lockPlayer(Player player) {
        player.m_20334_(0.0, player.m_20184_().f_82480_, 0.0);
    }

    private boolean isLiquid(Level level, BlockPos pos) {
        return level.m_8055_(pos).m_60734_() instanceof LiquidBlock
                || level.m_6425_(pos).m_76170_()
                || !level.m_6425_(pos).m_76178_();
    }

    /**
     * Scans straight down from each corner of the bounding box and from its center to the first
     * non-air block, stopping at the bound given by m_141937_. Returns null when no column hits a
     * block.
     */
    private BlockPos findLandingPos(Player player, Level level) {
        AABB bb = player.m_20191_();
        double centerX = (bb.f_82288_ + bb.f_82291_) / 2.0;
        double centerZ = (bb.f_82290_ + bb.f_82293_) / 2.0;

        // 包含四个角落和中心
        double[][] points = new double[][] {
            {bb.f_82288_, bb.f_82290_},
            {bb.f_82288_, bb.f_82293_},
            {bb.f_82291_, bb.f_82290_},
            {bb.f_82291_, bb.f_82293_},
            {centerX, centerZ}
        };

        BlockPos centerPos = null; // 中心向下命中的方块
        BlockPos fallbackTopPos = null; // 当中心不可用时的兜底落点（取最高的命中方块）
        double fallbackTopY = Double.NEGATIVE_INFINITY;

        // Adding 0.1 before flooring picks the block the feet stand in even when they sit just
        // below a boundary: feet at y=64.95 start the scan at 65.
        int startY = (int) Math.floor(bb.f_82289_ + 0.1);
        for (double[] p : points) {
            BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos(
                (int) Math.floor(p[0]),
                startY,
                (int) Math.floor(p[1])
            );

            while (mutable.m_123342_() >= level.m_141937_()) {
                if (level.m_8055_(mutable).m_60795_()) {
                    mutable.m_122184_(0, -1, 0);
                    continue;
                }

                double topY = mutable.m_123342_() + 1.0;
                // Only the fifth point matches the center, so centerPos comes from the center
                // column alone.
                if (Math.abs(p[0] - centerX) < 0.001 && Math.abs(p[1] - centerZ) < 0.001) {
                    centerPos = mutable.m_7949_();
                }
                if (topY > fallbackTopY) {
                    fallbackTopY = topY;
                    fallbackTopPos = mutable.m_7949_();
                }
                break;
            }
        }

        if (fallbackTopPos == null) {
            return null;
        }

        // 优先中心，只有当中心显著更低（差一层以上）时才使用最高落点
        if (centerPos != null && centerPos.m_123342_() >= fallbackTopPos.m_123342_() - 1) {
            return centerPos;
        }

        return fallbackTopPos;
    }

    /**
     * The off hand is checked first, then hotbar slots 0 to 8 in order, and the first match wins;
     * slot -1 marks the off hand.
     */
    private BucketInfo findWaterBucket(Player player) {
        // 检查副手
        if (player.m_21206_().m_41720_() == Items.f_42447_) {
            return new BucketInfo(InteractionHand.OFF_HAND, -1);
        }
        // 检查热键栏
        for (int i = 0; i < 9; i++) {
            if (player.m_150109_().m_8020_(i).m_41720_() == Items.f_42447_) {
                return new BucketInfo(InteractionHand.MAIN_HAND, i);
            }
        }
        return null;
    }

    /**
     * The off-hand case writes index 0 of that inventory list, while the main-hand case replaces
     * the recorded slot and selects it so the empty bucket is held.
     */
    private void consumeBucket(Player player, BucketInfo bucketInfo) {
        if (bucketInfo.hand == InteractionHand.OFF_HAND) {
            player.m_150109_().f_35976_.set(0, new ItemStack(Items.f_42446_));
        } else {
            player.m_150109_().m_6836_(bucketInfo.slot, new ItemStack(Items.f_42446_));
            // 切换到空桶
            player.m_150109_().f_35977_ = bucketInfo.slot;
        }
    }

    private void restoreBucket(Player player, BucketInfo bucketInfo) {
        // Does nothing when no bucket was recorded, and refills only where the empty bucket still is.
        if (bucketInfo == null) return;
        if (bucketInfo.hand == InteractionHand.OFF_HAND) {
            if (player.m_21206_().m_41720_() == Items.f_42446_)
                player.m_150109_().f_35976_.set(0, new ItemStack(Items.f_42447_));
        } else if (player.m_150109_().m_8020_(bucketInfo.slot).m_41720_() == Items.f_42446_) {
            player.m_150109_().m_6836_(bucketInfo.slot, new ItemStack(Items.f_42447_));
        }
    }

    /**
     * Records where the water bucket was found; slot is meaningful only for MAIN_HAND.
     */
    private static class BucketInfo {
        final InteractionHand hand;
        final int slot;

        BucketInfo(InteractionHand hand, int slot) {
            this.hand = hand;
            this.slot = slot;
        }
    }
}
