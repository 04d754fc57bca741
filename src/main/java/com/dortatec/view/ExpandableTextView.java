/*
 * Folds the text to four lines with an end ellipsis, and flips between that and no line limit on
 * each click. A caller's own setOnClickListener replaces the toggle listener, so the view then
 * stops expanding.
 */
package com.dortatec.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * TextView that shows its first few lines and opens to the full text on a tap; another tap folds
 * it again.
 */
public class ExpandableTextView extends TextView {

    private static final int COLLAPSED_LINES = 4;
    /**
     * Starts false, which matches the four-line limit set in the constructor.
     */
    private boolean expanded;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(COLLAPSED_LINES);
        setEllipsize(TextUtils.TruncateAt.END);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
            }
        });
    }
}
