package com.quanenix.p2p;

/**
 * Integer codes for control messages, including pan-tilt-zoom commands, parameter reads and their
 * responses; each response code is one above its command.
 */
public class TIoTCmdCtrl {
    /** 基础消息 */
    public static final int BASE_CTRL_MSG               = 2019;
    /** ptz控制向设备端发送的消息命令 */
    public static final int PTZ_CONTROL_CMD             = 26019;
    /** 相应控制ptz返回消息 */
    public static final int PTZ_CONTROL_CMD_RESP        = 26020;
    /** ptz获取参数命令 */
    public static final int PTZ_GET_PARAM               = 26029;
    /** ptz获取参数响应返回消息 */
    public static final int PTZ_GET_PARAM_RESP          = 26030;

}
