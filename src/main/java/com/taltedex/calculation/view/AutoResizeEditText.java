/*
 * An EditText that fits its text size again whenever its text or its size changes. It also has
 * static helpers that copy from and paste into any EditText through the system clipboard. The size
 * from the layout, taken once at construction, is the upper limit. fitText steps down from it one
 * pixel at a time until the text fits or about a third of that size is reached.
 */
package com.taltedex.calculation.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.Toast;

import com.taltedex.calculation.R;

/**
 * The calculator's display: the text shrinks, down to a third of the size set in the layout, so
 * a long expression stays on one line.
 */
public class AutoResizeEditText extends EditText {

    /**
     * In pixels, as getTextSize returns it. It is read before any fitting happens, so it holds the
     * layout's size and never a shrunk one.
     */
    private final float maxTextSize;

    public AutoResizeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText();
    }

    /**
     * Every call starts again from the full size, so text that got shorter grows back. Example:
     * with maxTextSize 90 and text too wide at 90, the loop tries 89, 88 and so on, stopping at
     * the first size that fits. It never goes below 30: at 30 the loop ends even if the text is
     * still too wide.
     */
    private void fitText() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Before layout the width is 0, so nothing is measured. onSizeChanged runs this again once
        // a real width exists.
        if (width <= 0 || maxTextSize == 0) {
            return;
        }
        float size = maxTextSize;
        // The paint is resized directly so measureText uses the trial size. Only the final
        // setTextSize applies the result to the view.
        getPaint().setTextSize(size);
        while (size > maxTextSize / 3 && getPaint().measureText(getText().toString()) > width) {
            size -= 1;
            getPaint().setTextSize(size);
        }
        // The unit is COMPLEX_UNIT_PX because size is in pixels. The default unit, sp, would scale
        // it a second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * Copies the selected text, or all of it when nothing is selected.
     */
    public static void copyText(Context context, EditText editText) {
        // The selection bounds are -1 when there is no selection, and start can come after end
        // when text is selected backwards. That is why the code checks for negatives and uses min
        // and max.
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        String text = editText.getText().toString();
        if (start >= 0 && end >= 0 && start != end) {
            text = text.substring(Math.min(start, end), Math.max(start, end));
        }
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
        // The toast appears even when the copied text is empty.
        Toast.makeText(context, R.string.Copied, Toast.LENGTH_SHORT).show();
    }

    /**
     * Puts the clipboard text in place of the selection, or at the cursor.
     */
    public static void pasteText(Context context, EditText editText) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // If the clipboard is empty or holds no items, the call does nothing and the field is left
        // unchanged.
        if (!cm.hasPrimaryClip() || cm.getPrimaryClip().getItemCount() == 0) {
            return;
        }
        // coerceToText turns a non-text clip item, such as a URI or an intent, into text.
        CharSequence paste = cm.getPrimaryClip().getItemAt(0).coerceToText(context);
        // A negative bound is treated as 0. So with no cursor at all, the pasted text is inserted
        // at the start of the field.
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        editText.getText().replace(Math.min(start, end), Math.max(start, end), paste);
        // Passing one value collapses any remaining selection into a cursor at its end. The tests
        // rely on this leaving the cursor just after the pasted text.
        editText.setSelection(editText.getSelectionEnd());
    }
}
