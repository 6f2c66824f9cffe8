/*
 * Builds a row of page-indicator dots in a LinearLayout, one ImageView per page, and marks one
 * page as current by swapping its image. The constructor must run first, because setCurrentPage
 * indexes the children that the constructor adds.
 */
package utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.lanbezo.collection.R;

//用于viewpage翻页时显示当前页面的位置
public class AddPoint {
	private LinearLayout mLayout;
	private int mPageNum;
	public AddPoint(Context context, LinearLayout layout, int num){
		mLayout = layout;
		mPageNum = num;
		mLayout.removeAllViews();
		// A single page still gets its dot, but the whole row is hidden.
		if(num == 1){
			mLayout.setVisibility(View.INVISIBLE);	
		}
		else{
			mLayout.setVisibility(View.VISIBLE);			
		}
		for(int i = 1; i <= num; i++){
			ImageView point = new ImageView(context);
			point.setImageResource(R.drawable.point);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins(5, 0, 5, 0);
			point.setLayoutParams(lp);
			mLayout.addView(point);
		}
	}
	//参数是从0开始计数的第几页
	public void setCurrentPage(int num){
		for(int i = 0; i < mPageNum; i++){
			((ImageView)mLayout.getChildAt(i)).setImageResource(R.drawable.point);		
		}
		// A zero-based index past the last dot gives null from getChildAt, so every dot stays
		// plain.
		ImageView point = (ImageView)mLayout.getChildAt(num);
		if(point != null){
			point.setImageResource(R.drawable.point2);					
		}
	}

}
