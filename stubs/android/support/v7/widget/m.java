package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the support library's image view, which ColoringBookView extends under this
 * shortened name and which no registry serves as such: a plain ImageView with the two
 * constructors ColoringBookView calls.
 */
public class m extends ImageView {
    public m(Context context) {
        super(context);
    }

    public m(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
