/*
 * Dialog bound to a player activity: closing it with its button, or with back, also finishes that
 * activity.
 */
package com.lanbezo.collection;

import activity.PlayerActivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class ErrorDialog extends Dialog {
	Context context;
	public ErrorDialog(Context context) {
		super(context);
		this.context = context;
	}
    
    @Override
    public void onBackPressed() {
    	// The activity is finished before the default back handling closes the dialog.
    	playeractivity.finish();
        super.onBackPressed();
    }
    
    
	
/**
 * Content and listener are set up at construction, so the close button exists before show; the
 * button dismisses the dialog, then finishes the activity.
 */
public ErrorDialog(final PlayerActivity playerActivity, int theme) {
		super(playerActivity, theme);
		playeractivity = playerActivity;
	    setContentView(R.layout.errordialog);
        Button close = (Button)findViewById(R.id.close);
        close.setOnClickListener(new android.view.View.OnClickListener(){
	    public void onClick(View v){
	    	ErrorDialog.this.dismiss();
			playeractivity.finish();}
			});

	}
public PlayerActivity playeractivity;
@Override
protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

			}

}
