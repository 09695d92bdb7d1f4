package com.selravel.imagevideo.constants;

/**
 * Key names used as JSON field names, so renaming a constant changes the wire format.
 */
public enum FileKey {
    fileName, // 原始文件名
    newFileName, // 重命名后的文件名
    filePath, // 原始文件目录
    fileSavePath, // 新文件目录
    actionType, // 文件预览首页类型
    videoUrl, // 视频路径
    code,
    msg,
    result
}
