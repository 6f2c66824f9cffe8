/*
 * Inflates the lock layout and fills its text with a lock-day count rendered as HTML from string
 * resources. Callers add mView to their own hierarchy and may later swap the image or replace the
 * text.
 */
package view;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbezo.collection.R;

public class LockViewHolder {
    public View mView;
    private ImageView mIvLock;
    private TextView tvLockday;

    public LockViewHolder(Context ctx, int lockday) {
        this.mView = View.inflate(ctx, R.layout.lockview, null);
        this.mIvLock = (ImageView) mView.findViewById(R.id.iv_lockview_lock);
        this.tvLockday = (TextView) mView.findViewById(R.id.tv_lockview_lockday);
        // The day count sits between the msg10 and msg11 resources, and the combined string is
        // parsed as HTML.
        tvLockday.setText(Html.fromHtml(ctx.getResources().getString(R.string.msg10) + lockday + ctx.getResources().getString(R.string.msg11)));
        // Zero or negative days replace that text with msg12.
        if (lockday <= 0) {
            tvLockday.setText(Html.fromHtml(ctx.getResources().getString(R.string.msg12)));
        }
    }

    public void setImage(int resid) {
        this.mIvLock.setImageResource(resid);
    }

    /**
     * Sets the text as plain text, without HTML parsing, unlike the constructor.
     */
    public void setText(String lockday) {
        this.tvLockday.setText(lockday);
    }
}
