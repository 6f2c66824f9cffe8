/*
 * A pause overlay dialog shown over a PlayerActivity. Only the two-argument constructor builds the
 * content: it inflates the layout, logs a "show" analytics event and wires two buttons. The ok
 * button asks the player for more(). The close button and the back key each hide the video view's
 * pause button and media controller. The one-argument constructor sets only the context, so the
 * layout and buttons exist only in dialogs built with a player.
 */
package com.lanbezo.collection;

import activity.PlayerActivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;

public class PauseDialog extends Dialog {
	Context context;
	/**
	 * Assigned only by the PlayerActivity constructor; onBackPressed and both button handlers read
	 * it.
	 */
	public PlayerActivity playeractivity;
	
	
	public PauseDialog(Context context){
		super(context);
		this.context = context ;
	}
	
	
	/**
	 * Clears the player's pause overlays first, as the close button does, then lets the default
	 * back handling dismiss the dialog.
	 */
	public void onBackPressed(){
		playeractivity.mVideoView.dissPauseButton();
		playeractivity.mVideoView.dissMediaController();
		MobclickAgent.onEvent(playeractivity,"play_pausedialog","back");
		super.onBackPressed();
	}
	
	/**
	 * All setup runs here rather than in onCreate, so the button lookups and the "show" event
	 * happen once, when the dialog is constructed, even if show() is never called.
	 */
	public PauseDialog(final PlayerActivity playerActivity, int theme) {
		super(playerActivity, theme);
		this.playeractivity = playerActivity ;
		setContentView(R.layout.pausedialog);
		MobclickAgent.onEvent(playeractivity,"play_pausedialog","show");
		Button ok = (Button) findViewById(R.id.ok);
		Button close =(Button) findViewById(R.id.close);
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(playeractivity,"play_pausedialog","dialog");
				playeractivity.more();
			}
		});
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismisses the dialog before hiding the video view's pause button and controller.
				MobclickAgent.onEvent(playeractivity,"play_pausedialog","dismiss");
				dismiss();
				playeractivity.mVideoView.dissPauseButton();
				playeractivity.mVideoView.dissMediaController();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	
}
