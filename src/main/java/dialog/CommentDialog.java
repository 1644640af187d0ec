/*
 * A dialog with its own layout and two buttons. Each button closes the dialog and then tells the
 * listener given at construction which one was chosen. Touching outside does not close it. The
 * back key still cancels it as in any Dialog, and that reaches neither listener method.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.taltedex.calculation.R;

/**
 * Asks for a rating in the app store; the listener hears which way the user went.
 */
public class CommentDialog extends Dialog {

    public interface CommentDialogListener {
        void onCommentAccepted();

        void onCommentDismissed();
    }

    private final CommentDialogListener listener;

    /**
     * listener must not be null; it is called once for each tap on either button.
     */
    public CommentDialog(Context context, int themeResId, CommentDialogListener listener) {
        super(context, themeResId);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_dialog_layout);
        setCanceledOnTouchOutside(false);
        findViewById(R.id.comment_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss runs before the callback, so a listener that opens another screen or
                // dialog does so while this one is already closing.
                dismiss();
                listener.onCommentAccepted();
            }
        });
        findViewById(R.id.comment_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onCommentDismissed();
            }
        });
    }
}
