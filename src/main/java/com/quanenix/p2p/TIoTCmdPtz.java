package com.quanenix.p2p;

/**
 * Integer codes for PTZ actions: stop, return to the start position, move in four directions, and
 * start or stop cruise.
 */
public class TIoTCmdPtz {
    public static final int STOP            = 0; // 停止移动
    public static final int RESET           = 1; // 回到初始位置
    public static final int MOVE_UP         = 2; // 向上
    public static final int MOVE_DOWN       = 3; // 向下
    public static final int MOVE_LEFT       = 4; // 向左
    public static final int MOVE_RIGHT      = 5; // 向右
    public static final int START_CRUISE    = 27; // 开启巡航
    public static final int STOP_CRUISE     = 28; // 停止巡航
}
