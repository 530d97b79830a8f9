package co.drabelia.upricelight.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;

import co.drabelia.upricelight.R;

/**
 * Asks for a percent to add to or take from the amount. OK hands the typed text ("" for none) and
 * the sign to the result callback; closing it any other way hands "-1", which means no change.
 */
public class DialogAddPercent extends Dialog {
    private OnDialogResult dialogResult;
    /**
     * This stays "-1" unless OK is pressed, so back or an outside tap reports no change.
     */
    private String result = "-1";
    private boolean plusPercent = true;

    public interface OnDialogResult {
        void finish(String result, boolean plusPercent);
    }

    public DialogAddPercent(Context context, Double percent) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_add_percent);
        EditText value = findViewById(R.id.percent_value);
        RadioButton plus = findViewById(R.id.percent_plus);
        // Zero leaves the field empty. A whole percent shows without ".0": 5.0 shows as "5", 2.5
        // as "2.5".
        if (percent != 0) {
            value.setText(percent.intValue() == percent ? String.valueOf(percent.intValue()) : String.valueOf(percent));
        }
        findViewById(R.id.percent_ok).setOnClickListener(v -> {
            result = value.getText().toString();
            plusPercent = plus.isChecked();
            // dismiss() runs the listener below, which hands on result, so both values must be set
            // before it.
            dismiss();
        });
        setOnDismissListener(dialog -> {
            // With no callback set, a close reports nothing.
            if (dialogResult != null) {
                dialogResult.finish(result, plusPercent);
            }
        });
    }

    public void setDialogResult(OnDialogResult dialogResult) {
        this.dialogResult = dialogResult;
    }
}
