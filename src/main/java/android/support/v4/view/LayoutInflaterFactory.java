package android.support.v4.d;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public interface e {
    /**
     * The first argument is the parent view. It may be null, because the pre-Honeycomb wrapper
     * always passes null.
     */
    View onCreateView(View view, String str, Context context, AttributeSet attributeSet);
}
