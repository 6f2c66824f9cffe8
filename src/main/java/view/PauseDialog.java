/*
 * Shows a pause dialog over PlayerActivity and logs each user action as a "play_pausedialog"
 * analytics event through MobclickAgent. Only the two-argument constructor loads the layout and
 * wires the buttons. Leaving the dialog by back or close hides the video view's pause button and
 * media controller. Ok calls the activity's more() and leaves the dialog open. Every reference to
 * the activity is guarded by a null check.
 */
package view;

import activity.PlayerActivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lanbezo.collection.R;
import com.umeng.analytics.MobclickAgent;

public class PauseDialog extends Dialog {
    public PlayerActivity playeractivity;
    Context context;

    public PauseDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Back hides the player's pause controls and logs "back" before the default handling closes
     * the dialog.
     */
    @Override
    public void onBackPressed() {
        if (playeractivity != null) {
            playeractivity.mVideoView.dissPauseButton();
            playeractivity.mVideoView.dissMediaController();
            MobclickAgent.onEvent(playeractivity, "play_pausedialog",
                    "back");
        }
        super.onBackPressed();
    }

    public PauseDialog(final PlayerActivity playeractivity, int theme) {
        super(playeractivity, theme);
        this.playeractivity = playeractivity;
        setContentView(R.layout.pausedialog);

        // Logs "show" at construction time, which may be earlier than the moment the dialog is
        // actually displayed.
        if (playeractivity != null) {
            MobclickAgent.onEvent(playeractivity, "play_pausedialog",
                    "show");
        }

        Button ok = (Button) findViewById(R.id.ok);
        Button close = (Button) findViewById(R.id.close);

        ok.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playeractivity != null) {
                    MobclickAgent.onEvent(PauseDialog.this.playeractivity, "play_pausedialog",
                            "dialog");
                    // The dialog is not dismissed here, so it stays visible while more() runs.
                    PauseDialog.this.playeractivity.more();
                }
            }
        });

        close.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before the null check, so the dialog closes even without an activity.
                dismiss();
                if (playeractivity != null) {
                    MobclickAgent.onEvent(PauseDialog.this.playeractivity, "play_pausedialog",
                            "dismiss");
                    PauseDialog.this.playeractivity.mVideoView.dissPauseButton();
                    PauseDialog.this.playeractivity.mVideoView.dissMediaController();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

}
