// Stand-in for the Tencent TBS document reader view: a plain document view that accepts office, PDF and text files
// and shows the opened file's name; it renders no pages.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Shows a local document. {@link #preOpen} says whether a file type can be shown,
 * {@link #openFile} shows the file given under "filePath".
 */
public class TbsReaderView extends FrameLayout {

    /** Events the reader reports to its host. */
    public interface ReaderCallback {
        void onCallBackAction(Integer actionType, Object args, Object result);
    }

    private static final List<String> DOCUMENT_TYPES =
            Arrays.asList("pdf", "ppt", "pptx", "doc", "docx", "xls", "xlsx", "txt");

    private final TextView mNameView;
    private String mFilePath;

    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
        mNameView = new TextView(context);
        mNameView.setGravity(Gravity.CENTER);
        addView(mNameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** True if files with extension {@code fileExt} (no dot, any case) can be opened; {@code option} is ignored. */
    public boolean preOpen(String fileExt, boolean option) {
        return DOCUMENT_TYPES.contains(fileExt.toLowerCase(Locale.ROOT));
    }

    /** Opens the file at the bundle's "filePath" and shows its name. */
    public void openFile(Bundle bundle) {
        mFilePath = bundle.getString("filePath");
        mNameView.setText(new File(mFilePath).getName());
    }

    /** The path of the file opened, or null. */
    public String getFilePath() {
        return mFilePath;
    }

    /** Closes the document; there is nothing to release. */
    public void onStop() {
    }
}
