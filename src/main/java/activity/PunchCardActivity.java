/*
 * Shows a daily check-in screen: it records which days of the month the app was opened, keeps a
 * streak count and animates a star onto today's calendar cell. onCreate uses the "config"
 * preferences to decide whether this is the first open today. Only on that first open does it
 * append today's day number to a comma list stored under the month number, keeping the previous
 * list as "lastLoginedDay". getLoginedDays compares the last recorded day with yesterday to extend
 * or reset the streak ("dayCount") and choose the message. onResume starts the star animation only
 * on that first open. isTodayFirstLogin, set in onCreate, drives onResume and getLoginedDays.
 */
package activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.CycleInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbezo.collection.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Date;

import view.WuKongCalendarView;

public class PunchCardActivity extends Activity{
    private String text_login,text_in_five_days,text_out_five_days;
    private static final String TAG = "PunchCardActivity";
    public static boolean isTodayFirstLogin ;
    private TextView mPunchCardText;
    private TextView mMonth;
    private String mCurrentMonth ;
    /**
     * The previous comma list of day numbers, e.g. "3,4,7"; its last number is the last login day.
     */
    private String mLastLoginedDay;
    private String mLoginedDay = null;
    private int mCurrentDayNumber;
    private int mLastDayNumber;
    /**
     * Streak length in days, read from and saved back to "dayCount".
     */
    private int mDayCount = 1;
    private SharedPreferences mSp;
    private SharedPreferences.Editor mEditor;
    private long mFirstLoginInTime;
    private ImageView mStar;
    private Handler mHandler = new Handler();
    private WuKongCalendarView mCalendarView;
    private StringBuilder mSb ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_punch_card);

        mSp = this.getSharedPreferences("config", MODE_PRIVATE);
        mEditor = mSp.edit();
        long currentTime = System.currentTimeMillis();
        // The stored key is spelled "fristLoginInTime" and must keep that spelling to find saved
        // data. The default 0 is never today, so the very first launch counts as a first login.
        mFirstLoginInTime = mSp.getLong("fristLoginInTime",0);
        if(DateUtils.isToday(mFirstLoginInTime)){
            isTodayFirstLogin = false;
        }else{
            isTodayFirstLogin = true;
            mFirstLoginInTime = currentTime;
            mEditor.putLong("fristLoginInTime",mFirstLoginInTime);
            mEditor.apply();
        }

        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
		calendar.setTime(date);
        mCurrentDayNumber = calendar.get(Calendar.DAY_OF_MONTH);
        mCurrentMonth = String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1);
        mLastLoginedDay = mSp.getString("lastLoginedDay",null);
        // The key is the month number "1" to "12". The value is that month's list of days, e.g.
        // "3,4".
        mLoginedDay = mSp.getString(mCurrentMonth,null);
        mSb = new StringBuilder();
        // Appending only on the first open of a day keeps later opens from adding the same day
        // twice.
        if(isTodayFirstLogin){
            if(mLoginedDay == null){
                // With no record for this month yet, the previous month's list is used; in January
                // that is December's, key "12".
                mLastLoginedDay = mSp.getString(String.valueOf((Integer.valueOf(mCurrentMonth)+10)%12+1),null);
                // This month's list starts with today alone, e.g. "9".
                mSb.append(mCurrentDayNumber);
            }else{
                mLastLoginedDay = mLoginedDay;
                // The old list becomes the last one and today is added: "3,4" on the 7th gives
                // "3,4,7" and keeps "3,4" as last.
                mSb.append(mLoginedDay+","+ mCurrentDayNumber);
            }
            mLoginedDay = mSb.toString();
            mEditor.putString(mCurrentMonth,mLoginedDay);
            mEditor.putString("lastLoginedDay",mLastLoginedDay);
            mEditor.apply();
        }

        // Takes the last number of the previous list: "3,4" gives 4, and nothing stored gives 0.
        mLastDayNumber = getLastLoginedDay();
        Log.v("JORDAN","mLastDayNumber" + mLastDayNumber);

        // These remote texts may be null; getLoginedDays then falls back to string resources.
        text_login = MobclickAgent.getConfigParams(this,
                "TEXT_LOGIN");
        text_in_five_days = MobclickAgent.getConfigParams(this,
                "TEXT_IN_FIVE_DAYS");
        text_out_five_days = MobclickAgent.getConfigParams(this,
                "TEXT_OUT_FIVE_DAYS");
        mCalendarView = (WuKongCalendarView) findViewById(R.id.calendar);
		mPunchCardText = (TextView)findViewById(R.id.tv_punchCardText);
        mStar = (ImageView)findViewById(R.id.star);
        mMonth = (TextView)findViewById(R.id.tv_month);
        mMonth.setText(mCurrentMonth + "月");
        // This runs after the views are found because it writes into mPunchCardText.
        getLoginedDays();
	}

    @Override
    protected void onResume() {
        super.onResume();
        if(isTodayFirstLogin){
            // Positions are read a second later rather than directly in onResume, when the views
            // may not have been laid out yet.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int[] location=new int[2];
                    mCalendarView.getLocationInWindow(location);
                    float left = location[0];
                    float top = location[1];

                    // The cell's centre is its offset in the calendar plus half a cell. Adding the
                    // calendar's window position above makes it window-relative.
                    float todayX = mCalendarView.getTodayXByIndex(mCalendarView.getTodayIndex())+mCalendarView.getCellWidth()/2;
                    float todayY = mCalendarView.getTodayYByIndex(mCalendarView.getTodayIndex())+mCalendarView.getCellHeight()/2;

                    startScaleAnim(mStar,left+todayX,top+todayY);
                }
            },1000);
        }else{
            // On later opens the same day the star is hidden and not animated.
            mStar.setVisibility(View.GONE);
        }
    }

    private int getLastLoginedDay() {
        if(mLastLoginedDay != null){
            String array[] = mLastLoginedDay.split(",");
            if(array.length >=1){
                return Integer.valueOf(array[array.length-1]);
            }
        }
        return 0;
    }

    private void getLoginedDays(){
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);
        // The streak is measured against yesterday, so a last login yesterday continues it.
        calendar.add(Calendar.DATE, -1);
        mDayCount = mSp.getInt("dayCount",1);
        mEditor = mSp.edit();
        // With yesterday the 10th and the last login on the 6th, the gap is 4.
        int gap = calendar.get(Calendar.DAY_OF_MONTH) - mLastDayNumber;
        if(gap < 0){
            // The last login was in the month before yesterday's, so that month's days are added.
            Calendar previous = (Calendar) calendar.clone();
            previous.add(Calendar.MONTH, -1);
            // With yesterday 2 March and the last login on the 27th, the gap is 2 - 27 + 28
            // (February's days) = 3.
            gap += previous.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        // With no earlier login recorded, the stored count (1 at first) is shown, always using the
        // string resources.
        if(mLastDayNumber == 0){
            String text = getString(R.string.text_login_one) + "<font color ='#34d85a'><big>" + mDayCount + "</big></font>天了！<br/>"+getString(R.string.text_login_two);
            Spanned parsedText = Html.fromHtml(text);
            mPunchCardText.setText(parsedText);
        }else if(calendar.get(Calendar.DAY_OF_MONTH) == mLastDayNumber){
            // Reopening on the same day reads the same last day but skips this increment, so the
            // count rises once per day.
            if(isTodayFirstLogin){
                mDayCount++;
            }
            if(text_login != null && text_login.contains("%%")){
                // The remote text uses "%%" to mark where the count goes. "A%%B" shows A, the
                // count, then B; B may be empty. Without the mark the string resources are used.
                String[] str = text_login.split("%%", -1);
                String text = str[0] + "<font color ='#34d85a'><big>" + mDayCount + "</big></font>天了！<br/>"+str[1];
                Spanned parsedText = Html.fromHtml(text);
                mPunchCardText.setText(parsedText);
            }else{
                String text = getString(R.string.text_login_one) + "<font color ='#34d85a'><big>" + mDayCount + "</big></font>天了！<br/>"+getString(R.string.text_login_two);
                Spanned parsedText = Html.fromHtml(text);
                mPunchCardText.setText(parsedText);
            }

        }else if(gap >= 5){
            if(text_out_five_days != null){
                mPunchCardText.setText(text_out_five_days);
            }else{
                mPunchCardText.setText(getString(R.string.text_out_five_days));
            }
            // A gap of five days or more restarts the streak at 1 too.
            mDayCount = 1;
        }else{
            // This branch covers a gap of one to four missed days, e.g. last login the 6th and
            // yesterday the 8th. The streak restarts, but with its own message.
            if(text_in_five_days != null){
                mPunchCardText.setText(text_in_five_days);
            }else{
                mPunchCardText.setText(getString(R.string.text_in_five_days));
            }
            mDayCount = 1;
        }
        // The count is saved on every pass, including unchanged ones, for the next launch to read.
        mEditor.putInt("dayCount", mDayCount);
        mEditor.apply();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key press, not only Back, leaves for MainActivity and closes this screen.
		Intent i= new Intent(this,MainActivity.class);
		startActivity(i);
		finish();
		return true;
	}

    /**
     * Plays seven stages in order. First the star drops to a fifth of the screen height, spinning
     * and shrinking to 0.6. It then grows to 1.2 while fading to 0.3 alpha, and grows to 1.6 back
     * at full alpha. Next it shrinks to 0.2 while flying to today's cell and spinning again. It
     * grows to 0.3, pulses, then settles at 0.3.
     */
    public void startScaleAnim(View v, float todayX, float todayY){

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int height = metric.heightPixels;  // 屏幕高度（像素）

        final ObjectAnimator animDown = ObjectAnimator.ofFloat(v,"y",height / 5);
        animDown.setInterpolator(new AnticipateInterpolator());
        ObjectAnimator animRotate = ObjectAnimator.ofFloat(v,"rotation",0,360);

        final ValueAnimator fadeOutAnim = ObjectAnimator.ofFloat(v,"alpha",1.0f,0.3f);
        final ValueAnimator fadeInAnim = ObjectAnimator.ofFloat(v,"alpha",0.3f,1.0f);
        final ValueAnimator scaleDownX = ObjectAnimator.ofFloat(v,"scaleX",1.0f,0.6f);
        final ValueAnimator scaleDownY = ObjectAnimator.ofFloat(v,"scaleY",1.0f,0.6f);
        final ValueAnimator halfmagnifyAnimX = ObjectAnimator.ofFloat(v,"scaleX",0.6f,1.2f);
        final ValueAnimator halfmagnifyAnimY = ObjectAnimator.ofFloat(v,"scaleY",0.6f,1.2f);
        final ValueAnimator magnifyAnimX = ObjectAnimator.ofFloat(v,"scaleX",1.2f,1.6f);
        final ValueAnimator magnifyAnimY = ObjectAnimator.ofFloat(v,"scaleY",1.2f,1.6f);
        final ValueAnimator scaleAnimX = ObjectAnimator.ofFloat(v,"scaleX",1.6f,0.20f);
        final ValueAnimator scaleAnimY = ObjectAnimator.ofFloat(v,"scaleY",1.6f,0.20f);

        float starHeight = mStar.getHeight();
        float starWidth = mStar.getWidth();
        // Half the star's size is subtracted so its centre, not its corner, lands on the cell. A
        // 100-pixel star aimed at x 500 gets x 450.
        ObjectAnimator animLocationX = ObjectAnimator.ofFloat(v,"x",todayX - starWidth / 2);
        ObjectAnimator animLocationY = ObjectAnimator.ofFloat(v,"y",todayY - starHeight / 2);

        final ValueAnimator animX = ObjectAnimator.ofFloat(v,"scaleX",0.20f,0.30f);
        final ValueAnimator animY = ObjectAnimator.ofFloat(v,"scaleY",0.20f,0.30f);

        final ValueAnimator lastScaleX= ObjectAnimator.ofFloat(v,"scaleX",0.30f,0.20f);
        final ValueAnimator lastScaleY = ObjectAnimator.ofFloat(v,"scaleY",0.30f,0.20f);

        final ValueAnimator lastX= ObjectAnimator.ofFloat(v,"scaleX",0.30f);
        final ValueAnimator lastY = ObjectAnimator.ofFloat(v,"scaleY",0.30f);

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animDown, animRotate,scaleDownX,scaleDownY);
        animatorSet.setDuration(2500);

        final AnimatorSet animatorSet1 = new AnimatorSet();
        animatorSet1.playTogether(halfmagnifyAnimX,halfmagnifyAnimY,fadeOutAnim);
        animatorSet1.setDuration(1000);

        final AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet2.playTogether(magnifyAnimX,magnifyAnimY,fadeInAnim);
        animatorSet2.setDuration(1000);

        final AnimatorSet animatorSet3 = new AnimatorSet();
        animatorSet3.playTogether(scaleAnimX,scaleAnimY,animLocationX,animLocationY,animRotate);
        animatorSet3.setDuration(1000);

        final AnimatorSet animatorSet4 = new AnimatorSet();
        animatorSet4.playTogether(animX,animY);
        animatorSet4.setDuration(500);

        final AnimatorSet animatorSet5 = new AnimatorSet();
        animatorSet5.playTogether(lastScaleX,lastScaleY);
        // CycleInterpolator(3) runs three sine cycles, so the scale swings around 0.3, between
        // about 0.2 and 0.4.
        animatorSet5.setInterpolator(new CycleInterpolator(3F));
        animatorSet5.setDuration(5000);

        final AnimatorSet animatorSet6 = new AnimatorSet();
        animatorSet6.playTogether(lastX,lastY);
        animatorSet6.setDuration(500);

        final AnimatorSet animatorSet7 = new AnimatorSet();
        // The stages last 2.5 + 1 + 1 + 1 + 0.5 + 5 + 0.5 = 11.5 seconds, after a 200 ms delay.
        animatorSet7.playSequentially(animatorSet,animatorSet1,animatorSet2,animatorSet3,animatorSet4,animatorSet5,animatorSet6);
        animatorSet7.setStartDelay(200L);
        animatorSet7.start();
    }
}
