/*
 * Shows a two-button dialog over MainActivity and reports the choice back to it. Only the
 * two-argument constructor loads the layout and wires the buttons. Both buttons dismiss the dialog
 * first: ok then calls activity.onQuit and close calls activity.onContinue. The one-argument
 * constructor sets only the context, leaving activity null and the buttons unwired.
 */
package view;

import activity.MainActivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lanbezo.collection.R;

public class MengDialog extends Dialog {

    public MainActivity activity;
    Context context;

    public MengDialog(Context context) {
        super(context);
        this.context = context;
    }

    public MengDialog(MainActivity activity, int theme) {
        super(activity, theme);
        this.activity = activity;
        setContentView(R.layout.mengdialog);

        Button ok = (Button) findViewById(R.id.ok);
        Button close = (Button) findViewById(R.id.close);

        ok.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                MengDialog.this.activity.onQuit();
            }
        });

        close.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                MengDialog.this.activity.onContinue();
            }
        });
        // Initial focus goes to close, so a key press without navigation continues rather than
        // quits.
        close.requestFocus();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

}
