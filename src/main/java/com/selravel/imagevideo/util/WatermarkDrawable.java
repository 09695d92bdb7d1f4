package com.selravel.imagevideo.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.List;

public class WatermarkDrawable extends Drawable {
    private List<String> texts;
    private Paint paint = new Paint();
    private Context context;
    private int rotation;
    private int textSize;
    private String fontColor;

    public WatermarkDrawable(Context context, List<String> texts, int rotation, int textSize, String fontColor) {
        this.texts = texts;
        this.context = context;
        this.rotation = rotation;
        this.textSize = textSize;
        this.fontColor = fontColor;
    }

    /**
     * 将sp为单位的文字转换为相应的px大小
     *
     * @param sp      单位为sp的文字大小
     */
    public static int spToPx(Context context, float sp) {
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        // Adds 0.5 to round. For example, 13 sp at a scaledDensity of 3.0 gives 39.5, which
        // becomes 39 px.
        return (int) (sp * scale + 0.5F);
    }

    @Override
    public void draw(Canvas canvas) {
        // 获取界面宽高
        int width = getBounds().right;
        int height = getBounds().bottom;

        // 设置画笔
        paint.setColor(Color.parseColor(TextUtils.isEmpty(fontColor) ? "#AEAEAE" : fontColor));
        paint.setAntiAlias(true);
        paint.setTextSize(spToPx(context, textSize));

        // Rotates by the given degrees about the canvas origin; rows start at x = -width so
        // rotated tiles still cover the view. The restore at the end undoes the rotation.
        canvas.save();

        // 设置整个画布的倾斜角度
        canvas.rotate(rotation);

        // 设置行间距和列间距
        int verticalSpace = height / 10;
        float horizontalSpace = 0;

        // 计算最长一行的长度
        for (String s : texts) {
            float textLength = paint.measureText(s);
            if (textLength > horizontalSpace) {
                horizontalSpace = textLength;
            }
        }

        int row = 0;
        for (int i = verticalSpace; i <= height; i += (verticalSpace + 80)) {
            // i 表示y轴的起始位置

            // 奇数行错开一个文字宽度
            float startX = -width + (row % 2) * horizontalSpace;
            while (startX < width) {
                int offset = 0;
                for (String s : texts) {
                    canvas.drawText(s, startX, offset + i, paint);
                    // A fixed 50 px between lines, whatever the text size.
                    offset += 50; // 行内间距
                }
                startX += horizontalSpace * 2;
            }
            row++;
        }
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        // Alpha and color filters are ignored, and the opacity is reported as unknown.
        return PixelFormat.UNKNOWN;
    }
}
