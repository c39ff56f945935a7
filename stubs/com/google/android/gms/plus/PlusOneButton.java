/* Stand-in for Google Play services (no registry serves it): only the members the app calls. */
package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** A plain button usable in layouts. */
public class PlusOneButton extends Button {
    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("+1");
    }
    /**
     * This does nothing in this stub, unlike the Play services button, which sets up its +1 state.
     */
    public void initialize(String url, int requestCode) {}
}
