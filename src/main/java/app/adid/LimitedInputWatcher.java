/*
 * Cleans up a numeric EditText after each edit and caps its length. It puts 0 before a leading
 * '.', strips extra leading zeros, cuts the text at the first '.' when a second one appears, and
 * truncates to maxLength, showing a toast in the last two cases. The watcher removes itself before
 * writing the text back and re-adds itself on a later message, so its own setText does not
 * re-enter afterTextChanged. The cursor is moved to follow these edits, and the listener is
 * notified after every change.
 */
package app.adid;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import app.model.CompletionListener;

import com.taltedex.calculation.R;

public class LimitedInputWatcher implements TextWatcher {

    private Context context;

    private EditText editText;

    private int maxLength;

    private CompletionListener listener;
    public LimitedInputWatcher(Context context, EditText editText, int maxLength, CompletionListener listener) {
        this.context = context;
        this.editText = editText;
        this.maxLength = maxLength;
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(final Editable editable) {
        editText.removeTextChangedListener(this);// 将原来的TextWatcher去掉
        int len = editable.length();
        int selEndIndex = Selection.getSelectionEnd(editable);
        String str = editable.toString();
        // 第一个为 【.】
        if(!TextUtils.isEmpty(str) && str.charAt(0) == '.') {
            str = "0"+str;
            len++;
            // 指针也需要往后移动
            selEndIndex ++;
        }
        //如果第一个为0 第二个00
        while (!TextUtils.isEmpty(str) && str.length()>1 && str.charAt(0) == '0' && str.charAt(1) == '0') {
            // Each pass drops one leading zero: "0007" becomes "07", and "00" becomes "0".
            if(str.length()>2){
                //保存第二位后的数
                str = str.substring(1,str.length());
            }else{
                str = "0";
            }
            //删掉了一个0、末尾字符串的长度减一
            len --;
            selEndIndex = Math.max(selEndIndex - 1, 0);
        }
        // With two '.' characters, only the text up to and including the first one is kept, so
        // "1.2.3" becomes "1.". This branch takes precedence over the length limit.
        if(!TextUtils.isEmpty(str) && str.indexOf(".") != str.lastIndexOf(".")){
            str = str.substring(0,str.indexOf(".")+1);
            editText.setText(str);
            len = str.length();
            selEndIndex = selEndIndex>len ? len :selEndIndex;
            Toast.makeText(context , context.getString(R.string.individual_check) , Toast.LENGTH_SHORT).show();
        }else if(len > maxLength){
            str = str.substring(0,maxLength);
            editText.setText(str);
            len = str.length();
            selEndIndex = selEndIndex>len ? len :selEndIndex;
            Toast.makeText(context , context.getString(R.string.individual_check_one) +maxLength + context.getString(R.string.individual_check_two) , Toast.LENGTH_SHORT).show();
        }else {
            // Writing back unchanged text is what applies the '.' and leading-zero fixes made
            // above.
            editText.setText(str.substring(0,str.length()));
        }

        //设置新光标所在的位置
        Selection.setSelection(editText.getText(), selEndIndex);
        // 设置监听回调
        listener.onComplete();

        // 重新添加监听
        editText.post(new Runnable() {
            // Posting delays the re-add until the current change has been handled, so the setText
            // calls above never reach this watcher.
            @Override
            public void run() {
                // 在这里对editText进行操作
                editText.addTextChangedListener(LimitedInputWatcher.this);
            }
        });
    }
}
