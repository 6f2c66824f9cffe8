/*
 * Draws a watch-time progress bar: a background strip, the filled strip clipped at a computed x, a
 * floor image, a marker whose image and bubble text change with each quarter of progress, and the
 * elapsed hours and minutes. setWatchProgress stores the value and requests a redraw. onDraw
 * recomputes everything from that value and the view size, including the public fields x, start_x
 * and mtime.
 */
package com.lanbezo.collection;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

public class CanvasView extends View {
	/**
	 * Elapsed seconds; onDraw turns them into whole hours and minutes.
	 */
	private long mWatchProgress;
	public Paint mPaintSchedule;
	public Paint mPaintTextBubble;
	public Paint mPaintTime;
	public String mtime;
	
	public int x = 0;
	public int start_x = 0;
	
	public CanvasView(Context context) {
		super(context);
		init();
	}
	
	public CanvasView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	

	
	/**
	 * invalidate schedules onDraw, which recomputes the whole bar from this value.
	 */
	public void setWatchProgress(long totalProgess){
		mWatchProgress = totalProgess;
		invalidate();
	}
	
	private void init() {
		mPaintSchedule = new Paint();
		mPaintTime = new Paint();
		mPaintTextBubble = new Paint();
	}
	
    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
        int y = getHeight();
        
		mPaintSchedule.setARGB(255, 255, 152, 155);
		// setAlpha(255) replaces the alpha given to setARGB here and for the other two paints, so
		// all three draw fully opaque.
		mPaintSchedule.setAlpha(255);
		mPaintSchedule.setAntiAlias(true);
		
		
		mPaintTime.setARGB(99, 255, 255, 255);
		mPaintTime.setAlpha(255);
		mPaintTime.setTextSize((int) getResources().getDimension(R.dimen.canvasTextSize));
		
		mPaintTextBubble.setARGB(99, 240, 81,  92);
		mPaintTextBubble.setAlpha(255);
		mPaintTextBubble.setTextSize((int) getResources().getDimension(R.dimen.canvasTextSize));
		Resources res = getResources();
		BitmapDrawable drawableProgressBkg = (BitmapDrawable) res.getDrawable(R.drawable.progressbkg);
		Bitmap progressBkg = drawableProgressBkg.getBitmap();
	    
		BitmapDrawable drawableProgress = (BitmapDrawable) res.getDrawable(R.drawable.progress);
		Bitmap progress = drawableProgress.getBitmap();
		
		BitmapDrawable drawableFloor = (BitmapDrawable) res.getDrawable(R.drawable.floor);
		Bitmap floor = drawableFloor.getBitmap();

		// Fraction of the full bar, found by dividing progress by 240*64 = 15360; a progress of
		// 7680 gives 0.5.
		double xs = (double)mWatchProgress / (240*64);
		// Seconds below a whole minute are dropped; 3725 gives 1 hour and 2 minutes.
		int h = (int) (mWatchProgress / 3600);
		int m= (int) (mWatchProgress %3600 / 60);
		mtime = h + getResources().getString(R.string.canvas_h) + m+ getResources().getString(R.string.canvas_s);
		// The strip is centred. With a view width of 500 and a strip width of 400, the margin is
		// 50, so start_x is 50 and max_x is 450, and 0.5 puts x at 250. Progress beyond the full
		// bar is clamped to max_x.
		x = (int) ((progressBkg.getWidth()) * xs)+(getWidth()-progressBkg.getWidth())/2;
		start_x = (getWidth()-progressBkg.getWidth())/2;
		int max_x = getWidth()-(getWidth()-progressBkg.getWidth())/2;
		if(x>max_x){
			x = max_x;
		}
		BitmapDrawable drawableEndLogo = (BitmapDrawable) res.getDrawable(R.drawable.b5);
		Bitmap endLogo = drawableEndLogo.getBitmap();
		canvas.drawBitmap(progressBkg, (getWidth()-progressBkg.getWidth())/2, y/3, mPaintSchedule);
		canvas.save();
		BitmapDrawable drawableProgressLogo = (BitmapDrawable) res.getDrawable(R.drawable.b1);
		Bitmap progressLogo = drawableProgressLogo.getBitmap();
		// Clipping at x before drawing the filled strip shows only its part up to x; save and
		// restore stop the clip from affecting later drawing.
		canvas.clipRect(0, 0, x, getHeight());
		canvas.drawBitmap(progress, (getWidth()-progressBkg.getWidth())/2, y/3, mPaintSchedule);
		canvas.restore();
		canvas.drawBitmap(floor, (getWidth()-floor.getWidth())/2, y/3+progressBkg.getHeight(), mPaintSchedule);
		
		BitmapDrawable drawableEndBubble = (BitmapDrawable) res.getDrawable(R.drawable.bubble);
		Bitmap endBubble = drawableEndBubble.getBitmap();

		canvas.drawBitmap(endBubble, max_x+endLogo.getWidth(), 0, mPaintSchedule);
		
		
		// The marker image and bubble text depend on the quarter of the span reached. In the
		// example above, x - start_x is 200 of a 400 span, which falls in the third band (b3,
		// canvas_3). Reaching the full span selects the last branch, which draws only the end
		// image b6 and no marker.
		if(x-start_x<(max_x-start_x)/4){
			drawableProgressLogo = (BitmapDrawable)res.getDrawable(R.drawable.b1);
			progressLogo = drawableProgressLogo.getBitmap();
			int bitmapwidth = progressLogo.getWidth();
			canvas.drawBitmap(progressLogo, x-bitmapwidth*3/5, 0, mPaintSchedule);
			canvas.drawBitmap(endLogo, max_x, 0, mPaintSchedule);
			drawMultiline(canvas, getResources().getString(R.string.canvas_1), max_x+endLogo.getWidth()+endBubble.getWidth()*10/27, y*27/100, mPaintTextBubble);
		}
		else if(x-start_x>=(max_x-start_x)/4&&x-start_x<(max_x-start_x)/2){
			drawableProgressLogo = (BitmapDrawable)res.getDrawable(R.drawable.b2);
			progressLogo = drawableProgressLogo.getBitmap();
			int bitmapwidth = progressLogo.getWidth();
			canvas.drawBitmap(progressLogo, x-bitmapwidth*3/5, 0, mPaintSchedule);
			canvas.drawBitmap(endLogo, max_x, 0, mPaintSchedule);
			drawMultiline(canvas, getResources().getString(R.string.canvas_2), max_x+endLogo.getWidth()+endBubble.getWidth()*10/27, y*27/100, mPaintTextBubble);
			}
		else if(x-start_x>=(max_x-start_x)/2&&x-start_x<(max_x-start_x)*3/4){
			drawableProgressLogo = (BitmapDrawable)res.getDrawable(R.drawable.b3);
			progressLogo = drawableProgressLogo.getBitmap();
			int bitmapwidth = progressLogo.getWidth();
			canvas.drawBitmap(progressLogo, x-bitmapwidth*3/5, 0, mPaintSchedule);
			canvas.drawBitmap(endLogo, max_x, 0, mPaintSchedule);
			drawMultiline(canvas, getResources().getString(R.string.canvas_3), max_x+endLogo.getWidth()+endBubble.getWidth()*10/27, y*27/100, mPaintTextBubble);
			}
		else if(x-start_x>=(max_x-start_x)*3/4&&x-start_x<(max_x-start_x)){
			drawableProgressLogo = (BitmapDrawable)res.getDrawable(R.drawable.b4);
			progressLogo = drawableProgressLogo.getBitmap();
			int bitmapwidth = progressLogo.getWidth();
			canvas.drawBitmap(progressLogo, x-bitmapwidth*3/5, 0, mPaintSchedule);
			canvas.drawBitmap(endLogo, max_x, 0, mPaintSchedule);
			drawMultiline(canvas, getResources().getString(R.string.canvas_4), max_x+endLogo.getWidth()+endBubble.getWidth()*10/27, y*27/100, mPaintTextBubble);
			}
		else{
			drawableProgressLogo = (BitmapDrawable)res.getDrawable(R.drawable.b6);
			endLogo = drawableProgressLogo.getBitmap();
			canvas.drawBitmap(endLogo, max_x, 0, mPaintSchedule);
			drawMultiline(canvas, getResources().getString(R.string.canvas_5), max_x+endLogo.getWidth()+endBubble.getWidth()*10/27, y*27/100, mPaintTextBubble);
		}
		
		// The width of b2 only offsets the time text; the text is drawn only while x is short of
		// the end.
		BitmapDrawable drawableProgressLogo2 = (BitmapDrawable)res.getDrawable(R.drawable.b2);
		Bitmap progressLogo2 = drawableProgressLogo2.getBitmap();
		int bitmapwidth = progressLogo2.getWidth();
		if(x-start_x < max_x-start_x)
		canvas.drawText(mtime, x-bitmapwidth/7, y/6, mPaintTime);
    }

    
    /**
     * Draws each newline-separated part at the same x, moving down one line each time; ascent is
     * negative, so -ascent + descent is the full line height.
     */
    public void drawMultiline(Canvas canvas, String str, int width, int height, Paint mPaintTextBubble)
    {
        String[] lines = str.split("\n");
 
        for (String str2 : lines)
        {
            canvas.drawText(str2, width, height, mPaintTextBubble);
            height += -mPaintTextBubble.ascent()+ mPaintTextBubble.descent();
        }
    }
}
