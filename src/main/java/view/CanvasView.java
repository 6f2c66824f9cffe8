/*
 * Draws a horizontal progress bar for a watch time given in seconds, where 15360 seconds fills the
 * bar. setWatchProgress stores the value and triggers a redraw, and onDraw then does all the work
 * on each frame. It picks bitmaps by screen density, fills the bar up to the current x, and places
 * a stage logo at x. It also draws an end logo with a speech bubble whose text depends on which
 * quarter of the bar has been reached, and an elapsed-time label. drawMultiline renders bubble
 * text that contains line breaks.
 */
package view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.lanbezo.collection.R;

public class CanvasView extends View {
    private Context mContext;
    private boolean mIsLarger;//是否是大屏幕
    /**
     * Progress in seconds; onDraw divides it by 3600 and 60 for hours and minutes.
     */
    private long mWatchProgress;//当前进度
    public String mtime;
    public Paint mPaintSchedule;
    public Paint mPaintTime;
    public Paint mPaintTextBubble;
    /**
     * Pixel x of the progress front, recomputed in every onDraw; start_x is the left edge of the
     * bar.
     */
    public int x = 0;
    public int start_x = 0;

    public void setWatchProgress(long progress) {
        // invalidate schedules onDraw, so the bar redraws with the new value.
        this.mWatchProgress = progress;
        invalidate();
    }

    public boolean isLargerScreen() {
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        // A horizontal density above 350 dpi selects the "big" drawable set throughout onDraw.
        return metric.xdpi > 350;
    }

    public CanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        mIsLarger = isLargerScreen();
        init();
    }

    public CanvasView(Context context) {
        super(context);
        this.mContext = context;
        mIsLarger = isLargerScreen();
        init();
    }

    private void init() {
        mPaintSchedule = new Paint();
        mPaintTime = new Paint();
        mPaintTextBubble = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap progressLogo;
        int y = getHeight();

        mPaintSchedule.setARGB(255, 255, 152, 155);
        // setAlpha(255) after setARGB makes this paint fully opaque, overriding the alpha passed
        // to setARGB; the same holds for the two paints below.
        mPaintSchedule.setAlpha(255);
        mPaintSchedule.setAntiAlias(true);//反锯齿

        mPaintTime.setARGB(99, 255, 255, 255);
        mPaintTime.setAlpha(255);
        mPaintTime.setTextSize((int) getResources().getDimension(R.dimen.canvasTextSize));

        mPaintTextBubble.setARGB(99, 240, 81, 92);
        mPaintTextBubble.setAlpha(255);
        mPaintTextBubble.setTextSize((int) getResources().getDimension(R.dimen.canvasTextSize));
        //滚动条Drawable
        Resources res = getResources();
        BitmapDrawable dr_pro_bkg;
        BitmapDrawable dr_propress;
        BitmapDrawable dr_floor;
        BitmapDrawable dr_end_logo;
        BitmapDrawable dr_progress_logo;
        BitmapDrawable dr_end_bubble;

        // isLargerScreen is queried again here rather than read from mIsLarger, so each draw
        // re-reads the display metrics.
        if (isLargerScreen()) {
            dr_pro_bkg = (BitmapDrawable) res
                    .getDrawable(R.drawable.progressbkgbig);
            dr_propress = (BitmapDrawable) res
                    .getDrawable(R.drawable.progressbig);
            dr_floor = (BitmapDrawable) res.getDrawable(R.drawable.floorbig);
            dr_end_logo = (BitmapDrawable) res.getDrawable(R.drawable.b5big);
            dr_progress_logo = (BitmapDrawable) res.getDrawable(R.drawable.b1big);
            dr_end_bubble = (BitmapDrawable) res.getDrawable(R.drawable.bubblebig);
        } else {
            dr_pro_bkg = (BitmapDrawable) res
                    .getDrawable(R.drawable.progressbkg);
            dr_propress = (BitmapDrawable) res
                    .getDrawable(R.drawable.progress);
            dr_floor = (BitmapDrawable) res.getDrawable(R.drawable.floor);
            dr_end_logo = (BitmapDrawable) res.getDrawable(R.drawable.b5);
            dr_progress_logo = (BitmapDrawable) res.getDrawable(R.drawable.b1);
            dr_end_bubble = (BitmapDrawable) res.getDrawable(R.drawable.bubble);
        }

        Bitmap b_pro = dr_pro_bkg.getBitmap();
        Bitmap b_progress = dr_propress.getBitmap();
        Bitmap b_floor = dr_floor.getBitmap();

        /*分钟秒钟换算*/
        /*进度占比，满格为15360秒*/
        double xs = mWatchProgress / 15360.0;
        int hour = (int) (mWatchProgress / 3600);
        int minute = (int) ((mWatchProgress % 3600) / 60);
        mtime = hour + getResources().getString(R.string.canvas_h) + minute + getResources().getString(R.string.canvas_s);

        /*获取当前x值*/
        x = (int) (b_pro.getWidth() * xs) + (getWidth() - b_pro.getWidth()) / 2;
        start_x = (getWidth() - b_pro.getWidth()) / 2;
        int max_x = getWidth() - (getWidth() - b_pro.getWidth()) / 2;
        // Progress beyond 15360 seconds would push x past the right end of the bar, so it is
        // clamped there; there is no lower clamp.
        if (x > max_x) {
            x = max_x;
        }

        //结束的logo
        Bitmap b_end_logo = dr_end_logo.getBitmap();
        //绘制进度条背景
        canvas.drawBitmap(b_pro, (getWidth() - b_pro.getWidth()) / 2, y / 3,
                mPaintSchedule);
        // save/restore scopes the clip to the filled bar only; without restore, the floor, logos
        // and text would also be cut off at x.
        canvas.save();
        Bitmap b_progress_logo = dr_progress_logo.getBitmap();
        //截取部分图像，从0~Current X位置
        canvas.clipRect(0, 0, x, getHeight());
        //绘制进度条
        canvas.drawBitmap(b_progress, (getWidth() - b_pro.getWidth()) / 2, y / 3,
                mPaintSchedule);
        canvas.restore();
        // The floor image sits directly under the bar, centred on its own width.
        canvas.drawBitmap(b_floor, (getWidth() - b_floor.getWidth()) / 2, y / 3
                + b_pro.getHeight(), mPaintSchedule);

        /*绘制结束气泡*/
        Bitmap b_end_bubble = dr_end_bubble.getBitmap();
        // The bubble is placed to the right of the end logo, which itself starts at the bar's
        // right end (max_x), at the top of the view.
        canvas.drawBitmap(b_end_bubble, b_end_logo.getWidth() + max_x, 0, mPaintSchedule);

        /*绘制logo并定制不同的信息*/
        if ((x - start_x) < (max_x - start_x) / 4) {
            if (isLargerScreen()) {
                dr_progress_logo = (BitmapDrawable) res.getDrawable(R.drawable.b1big);
            } else {
                dr_progress_logo = (BitmapDrawable) res.getDrawable(R.drawable.b1);
            }
            progressLogo = dr_progress_logo.getBitmap();
            int bitmapwidth = progressLogo.getWidth();
            // Shifting left by 3/5 of the logo width puts the logo slightly right of centre over
            // the progress front.
            canvas.drawBitmap(progressLogo, x - bitmapwidth * 3 / 5, 0, mPaintSchedule);
            canvas.drawBitmap(b_end_logo, max_x, 0, mPaintSchedule);
            // Bubble text starts 10/27 of the bubble width into the bubble, with the first
            // baseline at 27% of the view height.
            drawMultiline(canvas, getResources().getString(R.string.canvas_1),
                    b_end_logo.getWidth() + max_x + b_end_bubble.getWidth() * 10 / 27, y * 27 / 100, mPaintTextBubble);
        } else if (((x - start_x) >= (max_x - start_x) / 4) && ((x - start_x) < (max_x - start_x) / 2)) {
            if (isLargerScreen()) {
                dr_progress_logo = (BitmapDrawable) res.getDrawable(R.drawable.b2big);
            } else {
                dr_progress_logo = (BitmapDrawable) res.getDrawable(R.drawable.b2);
            }
            progressLogo = dr_progress_logo.getBitmap();
            int bitmapwidth = progressLogo.getWidth();
            canvas.drawBitmap(progressLogo, x - bitmapwidth * 3 / 5, 0, mPaintSchedule);
            canvas.drawBitmap(b_end_logo, max_x, 0, mPaintSchedule);
            drawMultiline(canvas, getResources().getString(R.string.canvas_2),
                    b_end_logo.getWidth() + max_x + b_end_bubble.getWidth() * 10 / 27, y * 27 / 100, mPaintTextBubble);
        } else if (((x - start_x) >= (max_x - start_x) / 2) && ((x - start_x) < (max_x - start_x) * 3 / 4)) {
            if (isLargerScreen()) {
                dr_progress_logo = (BitmapDrawable) res.getDrawable(R.drawable.b3big);
            } else {
                dr_progress_logo = (BitmapDrawable) res.getDrawable(R.drawable.b3);
            }
            progressLogo = dr_progress_logo.getBitmap();
            int bitmapwidth = progressLogo.getWidth();
            canvas.drawBitmap(progressLogo, x - bitmapwidth * 3 / 5, 0, mPaintSchedule);
            canvas.drawBitmap(b_end_logo, max_x, 0, mPaintSchedule);
            drawMultiline(canvas, getResources().getString(R.string.canvas_3),
                    b_end_logo.getWidth() + max_x + b_end_bubble.getWidth() * 10 / 27, y * 27 / 100, mPaintTextBubble);
        } else if (((x - start_x) >= (max_x - start_x) * 3 / 4) && ((x - start_x) < (max_x - start_x))) {
            if (isLargerScreen()) {
                dr_progress_logo = (BitmapDrawable) res.getDrawable(R.drawable.b4big);
            } else {
                dr_progress_logo = (BitmapDrawable) res.getDrawable(R.drawable.b4);
            }
            progressLogo = dr_progress_logo.getBitmap();
            int bitmapwidth = progressLogo.getWidth();
            canvas.drawBitmap(progressLogo, x - bitmapwidth * 3 / 5, 0, mPaintSchedule);
            canvas.drawBitmap(b_end_logo, max_x, 0, mPaintSchedule);
            drawMultiline(canvas, getResources().getString(R.string.canvas_4),
                    b_end_logo.getWidth() + max_x + b_end_bubble.getWidth() * 10 / 27, y * 27 / 100, mPaintTextBubble);
        } else {
            // At the end of the bar no moving logo is drawn; the end logo is swapped for b6
            // instead.
            BitmapDrawable dr_b6;
            if (isLargerScreen()) {
                dr_b6 = (BitmapDrawable) res.getDrawable(R.drawable.b6big);
            } else {
                dr_b6 = (BitmapDrawable) res.getDrawable(R.drawable.b6);
            }
            b_end_logo = dr_b6.getBitmap();
            canvas.drawBitmap(b_end_logo, max_x, 0, mPaintSchedule);
            drawMultiline(canvas, getResources().getString(R.string.canvas_5),
                    b_end_logo.getWidth() + max_x + b_end_bubble.getWidth() * 10 / 27, y * 27 / 100, mPaintTextBubble);
        }

        /*绘制时间文本*/
        BitmapDrawable dr_progress;
        // The b2 bitmap is loaded only to get its width, which offsets the time label from x.
        if (isLargerScreen()) {
            dr_progress = (BitmapDrawable) res.getDrawable(R.drawable.b2big);
        } else {
            dr_progress = (BitmapDrawable) res.getDrawable(R.drawable.b2);
        }
        Bitmap progress_logo = dr_progress.getBitmap();
        int bitmapwidth = progress_logo.getWidth();
        // The time label is hidden once the bar is full, so the finished state shows only the end
        // logo and bubble.
        if ((x - start_x) < (max_x - start_x)) {
            canvas.drawText(mtime, x - (bitmapwidth / 7), y / 6, mPaintTime);
        }
    }

    /**
     * Draws each newline-separated line at the same x. ascent is negative, so -ascent + descent is
     * the positive line height added to the baseline after each line.
     */
    public void drawMultiline(Canvas canvas, String str, int x, int y, Paint paint) {
        String[] lineStrings = str.split("\n");
        for (String lineString : lineStrings) {
            canvas.drawText(lineString, x, y, paint);
            y += -paint.ascent() + paint.descent();
        }
    }
}
