/*
 * Keeps a row of page dots in a LinearLayout, one dot per page, and marks the current page with a
 * second image.
 */
package com.lanbezo.collection;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class AddPoint {

	private LinearLayout mLayout;
	private int mPageNum;

	/**
	 * Clears earlier dots, so a new instance replaces the old row. With one page the row is hidden
	 * but keeps its space; with zero pages it stays visible and empty.
	 */
	public AddPoint(Context context, LinearLayout point, int PageNum) {
		mLayout = point;
		mPageNum = PageNum;

		mLayout.removeAllViews();// 清空所有原有的点
		if (PageNum == 1) {
			mLayout.setVisibility(View.INVISIBLE);
		} else {
			mLayout.setVisibility(View.VISIBLE);
		}
		for (int i = 1; i <= PageNum; i++) {
			ImageView imageView = new ImageView(context);

			imageView.setImageResource(R.drawable.point);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(5,0,5,0);
			imageView.setLayoutParams(lp);

			mLayout.addView(imageView); // 添加一个点
		}
	}

	/**
	 * Resets every dot to normal, then highlights the dot at page; a page out of range leaves no
	 * dot highlighted.
	 */
	public void setCurrentPage(int page) {

		for (int i = 0; i < mPageNum; i++) {// 改变所有point的状态为普通状
			((ImageView) mLayout.getChildAt(i))
					.setImageResource(R.drawable.point);
		}

		ImageView imageView = (ImageView) mLayout.getChildAt(page); // 取出当前view

		if (imageView != null) {// 防止空引用
			imageView.setImageResource(R.drawable.point2);// 改变状态
		}

	}
}
