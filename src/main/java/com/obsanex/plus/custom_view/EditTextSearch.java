/*
 * Takes the back key in onKeyPreIme, before the input method can use it to close the keyboard,
 * whenever at least one of the two listeners is set. The listeners run only on key-up, the
 * back-pressed one first and then the key-back one. Both the down and the up events are consumed,
 * so the default back handling never runs as well.
 */
package com.obsanex.plus.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Search field that hands the back key to its screen before the keyboard takes it, so the screen decides
 * whether back hides the keyboard, a panel or the screen.
 */
public class EditTextSearch extends AppCompatEditText {

    public interface OnBackPressedListener {
        void onBackPressed();
    }

    public interface OnKeyBackListener {
        void onKeyBack();
    }

    private OnBackPressedListener onBackPressedListener;
    private OnKeyBackListener onKeyBackListener;

    public EditTextSearch(Context context) {
        super(context);
    }

    public EditTextSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextSearch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnBackPressedListener(OnBackPressedListener listener) {
        onBackPressedListener = listener;
    }

    public void setOnKeyBackListener(OnKeyBackListener listener) {
        onKeyBackListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Other keys, and back with no listener set, go through the normal path.
        if (keyCode == KeyEvent.KEYCODE_BACK && (onBackPressedListener != null || onKeyBackListener != null)) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (onBackPressedListener != null) {
                    onBackPressedListener.onBackPressed();
                }
                if (onKeyBackListener != null) {
                    onKeyBackListener.onKeyBack();
                }
            }
            // The down event is also consumed, so the keyboard never acts on half of the key
            // press.
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
