// Stand-in for InkPageIndicator (com.pixelcan): a plain view; no page dots are drawn.
package com.pixelcan.inkpageindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class InkPageIndicator extends View {
    public InkPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
