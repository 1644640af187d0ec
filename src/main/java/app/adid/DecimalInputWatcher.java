/*
 * TextWatcher that rewrites an EditText's decimal text after each edit. A leading "." becomes
 * "0.", and a second "." cuts the text back to end at the first one. Text longer than maxLength is
 * cut to maxLength, and both cuts show a Toast. afterTextChanged detaches the watcher while it
 * calls setText, reattaches it afterwards, and restores the cursor clamped to the new text.
 */
package app.adid;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import com.taltedex.calculation.R;

/**
 * 数字输入框格式限制：首位小数点补 0、只允许一个小数点、限制最大长度.
 */
public class DecimalInputWatcher implements TextWatcher {

    private EditText editText;
    private Context context;
    private int maxLength;

    public DecimalInputWatcher(Context context, EditText editText,
                               int maxLength) {
        super();
        this.context = context;
        this.editText = editText;
        this.maxLength = maxLength;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // setText would call this watcher again and recurse without this removal. The add at the
        // end must run on every path to keep watching.
        editText.removeTextChangedListener(this);
        // 编辑框的总字符数
        int length = s.length();
        int cursor = Selection.getSelectionEnd(s);

        String contentStr = s.toString();

        if (!TextUtils.isEmpty(contentStr)) {
            //第一位小数点补0
            if (contentStr.charAt(0) == '.') {
                contentStr = "0" + contentStr;
                length = length + 1;
                cursor = cursor + 1;
            }
        }
        // For "12.5." the text becomes "12." and a cursor at 5 is clamped to 3; any digits after
        // the first dot are dropped as well.
        if (!TextUtils.isEmpty(contentStr) && contentStr.indexOf(".") != contentStr.lastIndexOf(".")) {
            // 如果小数点多余1个
            String str = contentStr.substring(0, contentStr.indexOf(".") + 1);
            editText.setText(str);
            cursor = cursor > str.length() ? str.length() : cursor;
            Toast.makeText(
                    context,
                    context.getString(R.string.individual_check),
                    Toast.LENGTH_SHORT).show();
        } else {
            // length includes the added leading zero: with maxLength 5, ".1234" becomes "0.1234",
            // length 6, and is cut to "0.123".
            if (length > maxLength) {
                String str = contentStr.substring(0, maxLength);
                editText.setText(str);
                cursor = cursor > str.length() ? str.length() : cursor;
                Toast.makeText(context, context.getString(R.string.individual_check_one) + maxLength + context.getString(R.string.individual_check_two),
                        Toast.LENGTH_SHORT).show();
            } else {
                // The text is set even when unchanged so that a prefixed zero reaches the field.
                // The cursor, already shifted by one, still fits the new length.
                String str = contentStr.substring(0, contentStr.length());
                editText.setText(str);
            }
        }
        // 恢复光标位置
        Selection.setSelection(editText.getText(), cursor);
        editText.addTextChangedListener(this);

    }
}
