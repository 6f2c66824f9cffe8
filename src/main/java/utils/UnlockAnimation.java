/*
 * Plays an unlock effect on a lock icon: a sideways shake, then a fade-out, then a swap to the
 * unlock drawable that fades back in, with each stage started from the previous one's end
 * callback. The icon is kept in a static field so the nested listeners and setImage reach the same
 * view. getAnimation separately builds a shrink, spin and fade set that callers start on a view
 * themselves.
 */
package utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.lanbezo.collection.R;

public class UnlockAnimation {

    private static ImageView ivLock;

    // 开锁动画
    public static void startLockAnimation(ViewGroup view) {

        // Expects the lock ImageView as the first child of the first child of the first child of
        // the passed group; any other layout throws a ClassCastException or NullPointerException
        // here.
        ViewGroup vg = (ViewGroup) ((ViewGroup) view.getChildAt(0)).getChildAt(0);
        ivLock = (ImageView) vg.getChildAt(0);

        // The shake moves one sixth of the icon width each way, e.g. a 120 px wide icon slides
        // from -20 to +20 px.
        TranslateAnimation ta = new TranslateAnimation(-ivLock.getWidth() / 6, ivLock.getWidth() / 6, 0, 0);
        ta.setDuration(100);
        ta.setFillAfter(false);
        ta.setRepeatMode(TranslateAnimation.REVERSE);
        // Four repeats in REVERSE mode give five 100 ms passes, about 500 ms of back and forth
        // before the fade starts.
        ta.setRepeatCount(4);
        ta.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AlphaAnimation aa = new AlphaAnimation(1, 0);
                aa.setDuration(200);
                // Fill-after keeps the icon invisible once it has faded, until setImage swaps the
                // picture and fades it back in.
                aa.setFillAfter(true);
                aa.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        setImage();
                    }
                });
                ivLock.startAnimation(aa);
            }
        });
        ivLock.startAnimation(ta);

    }

    // 动画设置解锁图标
    private static void setImage() {
        // ivLock is null only if startLockAnimation has never run; a later call to that method
        // replaces the icon this one changes.
        if (ivLock != null) {
            ivLock.setImageResource(R.drawable.unlock);
            AlphaAnimation aa = new AlphaAnimation(0, 1);
            aa.setDuration(500);
            aa.setFillAfter(true);
            ivLock.startAnimation(aa);
        }
    }

    public static Animation getAnimation(View view) {
        // Passing false lets each child keep its own interpolator, so only the scale accelerates
        // while the rotation and fade use the default.
        AnimationSet as = new AnimationSet(false);
        as.setFillAfter(true);

        // 缩小
        ScaleAnimation sa = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        sa.setDuration(1500);
        sa.setInterpolator(new AccelerateInterpolator(0.2f));
        sa.setFillAfter(true);
        as.addAnimation(sa);

        // Two full turns about the view's centre, running alongside the shrink and fade over the
        // same 1500 ms; fill-after leaves the view shrunk to nothing and transparent.
        RotateAnimation ra = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ra.setDuration(1500);
        ra.setFillAfter(true);
        as.addAnimation(ra);

        // 透明度变化
        AlphaAnimation aa = new AlphaAnimation(1, 0);
        aa.setDuration(1500);
        aa.setFillAfter(true);
        as.addAnimation(aa);

        return as;

    }
}
