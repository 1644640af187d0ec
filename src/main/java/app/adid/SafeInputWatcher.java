/*
 * Applies the same numeric clean-up as LimitedInputWatcher, but avoids re-entry through a static
 * registry of EditText-to-watcher pairs shared by all instances. afterTextChanged detaches every
 * registered watcher before its setText calls, then posts restoreAll to re-add them, so no
 * registered field reacts to the rewrite. A watcher must be attached through register for
 * detachAll to find it.
 */
package app.adid;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.model.CompletionListener;

import com.taltedex.calculation.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SafeInputWatcher implements TextWatcher {

    private Context context;

    private EditText editText;

    private int maxLength;

    private CompletionListener listener;

    /**
     * Shared by every instance and keyed by EditText. A view is in it only while it is attached to
     * a window, so a closed screen's views and watchers are let go.
     */
    private static HashMap registry = new HashMap();

    public SafeInputWatcher(Context context, EditText editText, int maxLength, CompletionListener listener) {
        this.context = context;
        this.editText = editText;
        this.maxLength = maxLength;
        this.listener = listener;
    }

    /**
     * Re-adds each registered watcher to its view. afterTextChanged runs it through a posted
     * message, after detachAll has removed them.
     */
    public static void restoreAll() {
        if (registry == null) return;
        Iterator iter = registry.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            EditText textObj = (EditText) entry.getKey();
            TextWatcher obj = (TextWatcher) entry.getValue();
            textObj.addTextChangedListener(obj);
        }
    }

    /**
     * Adds the watcher and records the pair. Re-attaching the view puts the pair back and
     * detaching removes it, so restoreAll skips views that are no longer in a window. Registering
     * again for the same view replaces the recorded watcher.
     */
    public static void register(EditText editText, final TextWatcher textWatcher) {
        editText.addTextChangedListener(textWatcher);
        registry.put(editText, textWatcher);
        editText.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                registry.put(v, textWatcher);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                registry.remove(v);
            }
        });
    }

    /**
     * Removes every registered watcher, not only this one, so this field's setText calls fire none
     * of them.
     */
    private void detachAll() {
        if (registry == null) return;
        Iterator iter = registry.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            EditText textObj = (EditText) entry.getKey();
            TextWatcher obj = (TextWatcher) entry.getValue();
            textObj.removeTextChangedListener(obj);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(final Editable editable) {
        // 删除所有监控
        detachAll();

        int len = editable.length();
        int selEndIndex = Selection.getSelectionEnd(editable);
        String str = editable.toString();
        // 防止第一个为 【.】
        if (!TextUtils.isEmpty(str) && str.charAt(0) == '.') {
            str = "0" + str;
            len++;
            // 指针也需要往后移动
            selEndIndex++;
        }
        //如果第一个为0 第二个00
        while (!TextUtils.isEmpty(str) && str.length() > 1 && str.charAt(0) == '0' && str.charAt(1) == '0') {
            // Each pass drops one leading zero: "005" becomes "05".
            if (str.length() > 2) {
                //保存第二位后的数
                str = str.substring(1, str.length());
            } else {
                str = "0";
            }
            //删掉了一个0、末尾字符串的长度减一
            len--;
            selEndIndex = Math.max(selEndIndex - 1, 0);
        }
        // A second '.' cuts the text just after the first, so "3.1.4" becomes "3.". Otherwise,
        // text past maxLength is cut, and the toast shows maxLength between two string resources.
        if (!TextUtils.isEmpty(str) && str.indexOf(".") != str.lastIndexOf(".")) {
            str = str.substring(0, str.indexOf(".") + 1);
            editText.setText(str);
            len = str.length();
            selEndIndex = selEndIndex > len ? len : selEndIndex;
            Toast.makeText(context, context.getString(R.string.individual_check), Toast.LENGTH_SHORT).show();
        } else if (len > maxLength) {
            str = str.substring(0, maxLength);
            editText.setText(str);
            len = str.length();
            selEndIndex = selEndIndex > len ? len : selEndIndex;
            Toast.makeText(context, context.getString(R.string.individual_check_one) + maxLength + context.getString(R.string.individual_check_two), Toast.LENGTH_SHORT).show();
        } else {
            // Writing the text back applies the '.' and leading-zero fixes. selEndIndex has
            // followed those fixes and was clamped in the branches that shorten the text.
            editText.setText(str.substring(0, str.length()));
        }

        //设置新光标所在的位置
        Selection.setSelection(editText.getText(), selEndIndex);
        // 设置监听回调
        listener.onComplete();

        // 重新添加监听
        editText.post(new Runnable() {
            // Restoring on a later message keeps every watcher off until this change and its
            // setText calls are done.
            @Override
            public void run() {
                // 在这里对editText进行操作
                restoreAll();
            }
        });
    }
}
