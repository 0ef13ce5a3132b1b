/*
 * Dialog that collects a free-text note for a contact request. onCreate inflates dialog_addnote,
 * finds the note field and both buttons, and wires them up. The send button reads the field's
 * current text and passes it to the OnConfim given through setOnConfim. Cancel and a touch outside
 * dismiss the dialog.
 */
package com.quarero.chamahushi.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quarero.chamahushi.R;

/**
 * Asks for the note sent with a contact request. "发送" hands the note to OnConfim and leaves the
 * dialog open; the caller dismisses it when the request has finished.
 */
public class AddNoteDialog extends Dialog {

    private EditText et_note;
    private TextView tv_confim;
    private TextView tv_cancel;
    private OnConfim onConfim;

    public AddNoteDialog(Context context) {
        super(context, R.style.generalDialog);
    }

    /**
     * Can be called before or after show(), since the field is read only when the send button is
     * tapped.
     */
    public void setOnConfim(OnConfim onConfim) {
        this.onConfim = onConfim;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_addnote);
        getWindow().setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(true);
        et_note = (EditText) findViewById(R.id.et_note);
        tv_confim = (TextView) findViewById(R.id.tv_confim);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_confim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the tap does nothing and the dialog stays open.
                if (onConfim != null) {
                    // The text is passed exactly as typed, so it may be empty.
                    onConfim.onConfim(et_note.getText().toString());
                }
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public interface OnConfim {
        void onConfim(String note);
    }
}
