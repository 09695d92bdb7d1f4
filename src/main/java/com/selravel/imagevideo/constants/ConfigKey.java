package com.selravel.imagevideo.constants;

/**
 * Constant names are read as JSON keys through name(), so they must match what the script side
 * sends.
 */
public enum ConfigKey {
    url,
    fileType,
    fileName,
    isDeleteFile,
    initTitle,
    initBody,
    docDownloadTitle,
    docDownloadBody,

    installOfflineCore, // 是否离线安装内核
    coreLocalPath, // 离线内核目录
    coreUrl, // 离线内核在线下载地址

    // 自定义水印
    waterMarkText, // 水印文案
    waterMarkTextSep, // 水印间隔横、纵
    waterMarkFontColor, // 水印文案颜色
    waterMarkFontSize, // 水印文案大小
    waterMarkDegree, // 水印角度

    // 顶部工具栏配置
    isTopBar, // 是否开启顶部工具栏
    title, // 顶部文件名
    topBarAutoHide, // 顶部工具栏自动隐藏
    topBarHeight, // 顶部工具栏高度
    topBarBgColor, // 顶部工具栏背景色
    topBarTextColor, // 顶部工具栏文字颜色
    topBarTextLength, // 顶部工具栏文字个数
    isBackArrow, // 顶部工具栏是否有返回箭头

    videoUrl, // 视频播放地址
    imageUrls, // 图片地址
    imageCurrentIndex, // 图片当前索引
    /**
     * Only the exact value "number" selects digits.
     */
    imageIndexType, // 图片索引类型：number 为数字，其余为圆点
    openMode, // 打开模式
    ;
}
