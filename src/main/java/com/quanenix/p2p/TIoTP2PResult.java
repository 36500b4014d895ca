/*
 * Integer constants for P2P results. These are operation result codes 0 to 19, connection-handle
 * states 0 to 11, and recorded-media states 100 to 103. The first two ranges overlap, so a bare
 * number only makes sense with its source. For example, a bad user or password is 3 as a result
 * code but 6 as a handle state.
 */
package com.quanenix.p2p;

public class TIoTP2PResult {
    /**
     * 操作成功
     */
    public static final int CODE_OK = 0;
    /**
     * 操作错误
     */
    public static final int CODE_FAIL = 1;

    /**
     * 句柄不合法
     */
    public static final int CODE_HANDLE_ERR = 2;

    /**
     * 用户或密码错误
     */
    public static final int CODE_USR_OR_PWD_ERR = 3;

    /**
     * 参数错误
     */
    public static final int CODE_ARGS_ERR = 4;

    /**
     * 系统时间错误
     */
    public static final int CODE_API_TIME_ERR = 5;

    /**
     * 没有权限
     */
    public static final int CODE_DENY = 6;

    /**
     * 帐户被锁定
     */
    public static final int CODE_LOCKED = 7;

    /**
     * 超过最大接入用户数
     */
    public static final int CODE_MAX_USER = 8;
    /**
     * 对讲已被其它用户占用
     */
    public static final int CODE_TALK_OPENED_BY_OTHERS = 9;
    /**
     * 用户取消
     */
    public static final int CODE_CANCEL_BY_USER = 10;
    /**
     * 超时
     */
    public static final int CODE_TIMEOUT = 11;
    /**
     * 不支持
     */
    public static final int CODE_UNSUPPORT = 12;
    /**
     * 未知结果
     */
    public static final int CODE_UNKNOWN = 13;
    /**
     * 离线
     */
    public static final int CODE_OFFLINE = 14;
    /**
     * 重连状态下操作成功
     */
    public static final int CODE_OK_ON_RESET_STATE = 15;
    /**
     * 无权限
     */
    public static final int CODE_NO_PERMITTION = 16;
    /**
     * 下载中
     */
    public static final int CODE_DOWNLOADING = 17;

    /**
     * The record codes carry the result sequence on after CODE_DOWNLOADING.
     */
    public static final int CODE_RECORD_NOT_EXIST = 18;

    public static final int CODE_RECORD_OPEN_FAIL = 19;

    /**
     * Start of the handle-state sequence, numbered apart from the result codes, so state 0 does
     * not mean CODE_OK.
     */
    public static final int HANDLE_STATE_INIT = 0;
    /**
     * 正在连接中
     */
    public static final int HANDLE_STATE_CONNECTTING = 1;
    /**
     * 在线
     */
    public static final int HANDLE_STATE_ONLINE = 2;
    /**
     * 离线
     */
    public static final int HANDLE_STATE_OFFLINE = 3;
    /**
     * 达到最大用户数
     */
    public static final int HANDLE_STATE_MAX_USERS = 4;
    /**
     * 用户被锁定
     */
    public static final int HANDLE_STATE_LOCKED = 5;
    /**
     * 用户或密码错误
     */
    public static final int HANDLE_STATE_USR_OR_PWD_ERR = 6;
    /**
     * 无权限
     */
    public static final int HANDLE_STATE_DENY = 7;
    /**
     * 未知错误
     */
    public static final int HANDLE_STATE_UNKNOWN = 8;
    /**
     * 不合法的句柄
     */
    public static final int HANDLE_STATE_INVALID_HANDLE = 9;
    /**
     * 用户取消连接
     */
    public static final int HANDLE_STATE_CANCEL_BY_USR = 10;

    /**
     * 断线重连中
     */
    public static final int HANDLE_STATE_ON_RESET = 11;

    /**
     * Media states start at 100, which keeps them clear of both lower ranges.
     */
    public static final int REC_MEDIA_NORMAL = 100;

    public static final int REC_MEDIA_LOADING = 101;

    public static final int REC_MEDIA_TIMEOUT = 102;

    public static final int REC_MEDIA_END = 103;
}
