/*
 * Pairs each status code with a display message: 200 means success, the 30x codes report failures,
 * and the 100x codes report progress steps.
 */
package com.selravel.imagevideo.constants;

public enum StatusCode {
    S200(200, "文档预览成功"),
    E301(301, "文档下载失败"),
    E302(302, "内核下载失败，自动重新下载"),
    E303(303, "内核安装失败，自动重新安装"),
    E304(304, "内核初始化失败，自动重新初始化"),

    A1001(1001, "文档下载成功"),
    A1002(1002, "开始初始化内核"),
    A1003(1003, "开始离线安装内核"),
    A1004(1004, "开始在线安装内核"),
    A1005(1005, "内核下载成功"),
    A1006(1006, "内核安装成功"),
    A1007(1007, "内核初始化成功"),
    A1008(1008, "缓存文档删除成功"),
    A1021(1021, "WPS动作事件"),
    ;

    /**
     * Each constant's code and message are fixed here and read only through the getters.
     */
    StatusCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
