package org.cocos2dx.lib;

import android.content.Context;
import android.widget.EditText;

/** Stand-in for the cocos2d-x engine's edit text (its key routing to the GL view is not rebuilt). */
public class Cocos2dxEditText extends EditText {
    /**
     * Only the Context constructor; the engine's class also takes an AttributeSet for layout
     * inflation.
     */
    public Cocos2dxEditText(Context context) {
        super(context);
    }
}
