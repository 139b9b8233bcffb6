package org.cocos2dx.lib;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.widget.EditText;

/**
 * Stand-in for the cocos2d-x engine's Cocos2dxHandler: shows the engine's message dialogs and
 * edit boxes on the UI thread. The edit box's text is not handed back, since the engine is not here.
 */
public class Cocos2dxHandler extends Handler {
    public static final int HANDLER_SHOW_DIALOG = 1;
    public static final int HANDLER_SHOW_EDITBOX_DIALOG = 2;

    private final FragmentCocos2dxActivity mActivity;

    public Cocos2dxHandler(FragmentCocos2dxActivity activity) {
        super(Looper.getMainLooper());
        mActivity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        if (msg.what == HANDLER_SHOW_DIALOG) {
            DialogMessage m = (DialogMessage) msg.obj;
            builder.setTitle(m.titile).setMessage(m.message);
        } else if (msg.what == HANDLER_SHOW_EDITBOX_DIALOG) {
            EditBoxMessage m = (EditBoxMessage) msg.obj;
            EditText input = new EditText(mActivity);
            input.setText(m.content);
            if (m.maxLength > 0)
                input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(m.maxLength)});
            builder.setTitle(m.title).setView(input);
        } else {
            return;
        }
        builder.setPositiveButton(android.R.string.ok, null).show();
    }

    public static class DialogMessage {
        public String titile;
        public String message;

        public DialogMessage(String title, String message) {
            this.titile = title;
            this.message = message;
        }
    }

    public static class EditBoxMessage {
        public String title;
        public String content;
        public int inputMode;
        public int inputFlag;
        public int returnType;
        public int maxLength;

        public EditBoxMessage(String title, String content, int inputMode, int inputFlag, int returnType, int maxLength) {
            this.title = title;
            this.content = content;
            this.inputMode = inputMode;
            this.inputFlag = inputFlag;
            this.returnType = returnType;
            this.maxLength = maxLength;
        }
    }
}
