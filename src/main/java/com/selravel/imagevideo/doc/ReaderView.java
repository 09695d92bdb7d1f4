/*
 * Wraps a TbsReaderView in a FrameLayout so a watermark can be layered over it. openFile derives
 * the file type from the path and opens the file only when the engine accepts that type.
 */
package com.selravel.imagevideo.doc;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.tencent.smtt.sdk.TbsReaderView;

public class ReaderView extends FrameLayout implements TbsReaderView.ReaderCallback {

    private TbsReaderView readerView;

    protected ReaderView(Context context) {
        super(context);
        readerView = new TbsReaderView(context, this);
        addView(readerView);
    }

    @Override
    public void onCallBackAction(Integer actionType, Object args, Object result) {
    }

    public void openFile(String filePath) {
        // Takes the text after the last dot. For example, "/files/report.pdf" gives "pdf" and
        // tempPath "/files/report.pdf_pdf". A path with no dot yields the whole path as its type.
        String extension = filePath.substring(filePath.lastIndexOf(".") + 1);
        Bundle bundle = new Bundle();
        bundle.putString("filePath", filePath);
        bundle.putString("tempPath", filePath + "_" + extension);
        // openFile runs only when preOpen accepts the extension; otherwise the call does nothing.
        boolean result = readerView.preOpen(extension, false); // 初始化文档引擎
        if (result) {
            readerView.openFile(bundle);
        }
    }
}
