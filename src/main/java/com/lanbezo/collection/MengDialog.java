/*
 * Quit confirmation for MainActivity: the ok button dismisses it and calls onQuit, which leaves
 * the activity, while the close button dismisses it and calls onContinue, which only logs.
 */
package com.lanbezo.collection;

import activity.MainActivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class MengDialog extends Dialog{
	Context context;
	public MengDialog(Context context) {
		super(context);
		this.context = context;
	}
	
public MengDialog(MainActivity mainActivity, int theme) {
		super(mainActivity, theme);
		activity = mainActivity;
	    setContentView(R.layout.mengdialog);
        Button ok = (Button)findViewById(R.id.ok);
        Button close = (Button)findViewById(R.id.close);
        ok.setOnClickListener(new android.view.View.OnClickListener(){
	    public void onClick(View v){
	    	MengDialog.this.dismiss();
	    	activity.onQuit();
			
			}});
        close.setOnClickListener(new android.view.View.OnClickListener(){
    	    public void onClick(View v){
    	    	MengDialog.this.dismiss();
				activity.onContinue();
				}});
        // Close takes the focus first, so pressing the confirm key at once continues rather than
        // quits.
        close.requestFocus();
	}

/**
 * Receives the onQuit and onContinue calls; set only by the themed constructor.
 */
public MainActivity activity;
@Override
protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

			}

}
