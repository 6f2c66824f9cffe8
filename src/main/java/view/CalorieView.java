/*
 * Shows a calorie value on four flip cards, the hundreds, tens and ones digits of the whole part
 * plus the first decimal digit, with a progress bar alongside. Both constructors inflate the
 * calorie layout into this view, measure screen density, then wire one MyAdapter to each
 * FlipViewController in init. setCalorieNum splits the number into digits and flips only the cards
 * whose digit differs from the one recorded in allPosition, after storing the new digit in that
 * card's adapter. The density checks pick a larger digit size and a different background drawable.
 */
package view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbezo.collection.R;

import flip.FlipViewController;
import flip.MyTextView;

public class CalorieView extends RelativeLayout {
    private Context mContext;

    public CalorieView(Context context) {
        super(context);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.calorie, this, true);
        // Set before any card view is built, since MyAdapter.getView reads it to choose the text
        // size.
        mIsLargeScreen = isLargerScreen();
        init();
    }

    private int mCurrentValue = 0;
    private FlipViewController mFv1;
    private FlipViewController mFv2;
    private FlipViewController mFv3;
    private FlipViewController mFv4;
    private boolean mIsLargeScreen = false;
    private ProgressBar pbCalorie;

    public CalorieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.calorie, this, true);
        mIsLargeScreen = isLargerScreen();
        init();
    }

    /**
     * 判断是否是大屏
     */
    public boolean isLargerScreen() {
        WindowManager manager = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(dm);
        // Compares horizontal pixels per inch; above 350 the digits use text size 36 instead of
        // 24.
        return (dm.xdpi > 350);
    }

    public boolean isSmallLargerScreen() {
        WindowManager manager = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(dm);
        // Both bounds are strict, so a density of exactly 350 matches neither this check nor
        // isLargerScreen.
        return (dm.xdpi > 300
                && dm.xdpi < 350);
    }

    private void init() {
        mFv1 = (FlipViewController) findViewById(R.id.fv1);
        mFv2 = (FlipViewController) findViewById(R.id.fv2);
        mFv3 = (FlipViewController) findViewById(R.id.fv3);
        mFv4 = (FlipViewController) findViewById(R.id.fv4);
        TextView tvBg = (TextView) findViewById(R.id.tv_bg);
        adapter1 = new MyAdapter();
        adapter2 = new MyAdapter();
        adapter3 = new MyAdapter();
        adapter4 = new MyAdapter();
        mFv1.setAdapter(adapter1);
        mFv2.setAdapter(adapter2);
        mFv3.setAdapter(adapter3);
        mFv4.setAdapter(adapter4);
        pbCalorie = (ProgressBar) findViewById(R.id.pb_calorie);

        // tvBg may be missing from the layout, hence the null check before its background is
        // swapped.
        if (isSmallLargerScreen() && tvBg != null) {
            tvBg.setBackgroundResource(R.drawable.arrow2);
        }
    }

    public void setProgressBarMax(int max) {
        pbCalorie.setMax(max);
    }

    public void setProgressBarCurrent(double progress) {
        // The cast drops the fraction, e.g. 12.9 becomes 12.
        pbCalorie.setProgress((int) progress);
    }

    public void setCalorieNum(double currentValue) {
        // For ordinary values String.valueOf gives a dotted form such as "250.0", which the string
        // overload needs.
        setCalorieNum(String.valueOf(currentValue));

    }

    private MyAdapter adapter1;
    private MyAdapter adapter2;
    private MyAdapter adapter3;
    private MyAdapter adapter4;
    /**
     * Holds the last digit shown on each card, in card order; because it starts at zeros, a first
     * value whose digits are 0 flips nothing.
     */
    private int[] allPosition = {0, 0, 0, 0};

    public void setCalorieNum(String currentValue) {
        if (!TextUtils.isEmpty(currentValue)) {
            // The text must contain a dot followed by at least one digit, since array[1].charAt(0)
            // is read without a check.
            String[] array = currentValue.split("\\.");

            // Example "1234.56": array[0] is "1234", so card 1 gets 2, card 2 gets 3, card 3 gets
            // 4 and card 4 gets 5; the thousands digit 1 is not shown.
            int sub1 = Math.abs(getNumAtIndex(3, array[0]) - allPosition[0]);
            if (sub1 >= 1) {
                adapter1.currentValue = getNumAtIndex(3, array[0]);
                mFv1.cards.flipToNext();
                allPosition[0] = getNumAtIndex(3, array[0]);
            }
            int sub2 = Math.abs(getNumAtIndex(2, array[0]) - allPosition[1]);
            if (sub2 >= 1) {
                adapter2.currentValue = getNumAtIndex(2, array[0]);
                mFv2.cards.flipToNext();
                allPosition[1] = getNumAtIndex(2, array[0]);
            }
            int sub3 = Math.abs(getNumAtIndex(1, array[0]) - allPosition[2]);
            if (sub3 >= 1) {
                adapter3.currentValue = getNumAtIndex(1, array[0]);
                mFv3.cards.flipToNext();
                allPosition[2] = getNumAtIndex(1, array[0]);
            }

            // Only the first decimal digit is kept, without rounding, so 12.99 shows 9 on the last
            // card.
            int decimals = Integer.valueOf(array[1].charAt(0) + "");
            int sub4 = Math.abs(decimals - allPosition[3]);
            if (sub4 >= 1) {
                adapter4.currentValue = decimals;
                mFv4.cards.flipToNext();
                allPosition[3] = decimals;
            }
        }
    }

    /**
     * index counts from the right end of the whole part: 1 is ones, 2 tens, 3 hundreds. A shorter
     * string gives 0 for the missing place, e.g. "42" gives 0 at index 3, and any other index also
     * gives 0.
     */
    int getNumAtIndex(int index, String numPart) {
        int num = 0;
        switch (index) {
            case 1:
                if (numPart.length() < 1) {
                    return 0;
                }
                num = Integer.valueOf(numPart.charAt(numPart.length() - 1) + "");
                break;
            case 2:
                if (numPart.length() < 2) {
                    return 0;
                }
                num = Integer.valueOf(numPart.charAt(numPart.length() - 2) + "");
                break;
            case 3:
                if (numPart.length() < 3) {
                    return 0;
                }
                num = Integer.valueOf(numPart.charAt(numPart.length() - 3) + "");
                break;

            default:
                break;
        }
        return num;
    }

    /**
     * Feeds one flip card with digit views; currentValue holds the digit the next view is built
     * from and preValue the last digit rendered.
     */
    class MyAdapter extends BaseAdapter {
        int currentValue = -1;
        int preValue = 0;
        MyTextView textView;

        @Override
        public int getCount() {
            // Effectively endless, so the card can keep flipping forward without running out of
            // positions.
            return Integer.MAX_VALUE;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                Context context = parent.getContext();
                // Pre-increment: a fresh view shows currentValue plus one, so the initial -1 makes
                // the first view read 0.
                textView = new MyTextView(context, ++currentValue);
                textView.setTextSize(24);
                if (mIsLargeScreen) {
                    textView.setTextSize(36);
                }
                preValue = currentValue;
            } else {
                // 数字 9 之后从 0 重新开始
                if (preValue == 9) {
                    currentValue = -1;
                }
                textView = (MyTextView) convertView;
                // Like a fresh view, the recycled one shows one more than the stored currentValue,
                // and that number becomes preValue for the next wrap check.
                textView.setNumber(++currentValue);
                preValue = currentValue;
            }
            return textView;
        }
    }
}
