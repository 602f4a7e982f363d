/*
 * Shows a grid of images, one cell per string in the array given to the constructor. Each newly
 * inflated cell is sized to a square a third of the screen width, minus 20 px. On every getView
 * call, a BitmapCircularTask1 is started on the cell's image view with that cell's string. The
 * context must be a PostBarDetailActivity, because the screen size is read through it.
 */
package com.eldafen.yicheng.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eldafen.yicheng.R;
import com.eldafen.yicheng.common.BitmapCircularTask1;
import com.eldafen.yicheng.ui.PostBarDetailActivity;

public class GridViewImageAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private String[] imgcompresslist;

	public GridViewImageAdapter(Context context, String[] imgcompresslist) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.imgcompresslist = imgcompresslist;
	}
	@Override
	public int getCount() {
		// A null or empty array gives zero cells, so getView is never asked for a position.
		return (imgcompresslist != null && imgcompresslist.length > 0) ? imgcompresslist.length
				: 0;
	}

	@Override
	public Object getItem(int position) {
		// The item is the position itself, not the string at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null; // 通过ViewHolder 进行对显示对象的缓存
		if (convertView == null) { // 当没有可用的convertView显示对象时，视图填充
			convertView = inflater.inflate(R.layout.gridview_image_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView
					.findViewById(R.id.room_icon_img);

			// This runs only when a cell is first inflated, and it needs the context to be a
			// PostBarDetailActivity or the cast throws. For example, a screen 1080 px wide gives
			// (1080 - 20) / 3 = 353 px per side.
			DisplayMetrics dm = new DisplayMetrics();
			((PostBarDetailActivity) context).getWindowManager()
					.getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) holder.image
					.getLayoutParams(); // 取控件当前的布局参数
			// 每行三张图片
			linearParams.width = (width - 20) / 3;
			linearParams.height = (width - 20) / 3;
			holder.image.setLayoutParams(linearParams);

			convertView.setTag(holder);
		} else { // 有可以用的convertView，无需填充布局
			holder = (ViewHolder) convertView.getTag();
		}

		// A new task starts even when the view is recycled, so a reused cell receives the string
		// for its new position.
		BitmapCircularTask1 bitmapTask = new BitmapCircularTask1(holder.image);
		bitmapTask.execute(imgcompresslist[position]);

		return convertView;
	}

	class ViewHolder {
		private ImageView image;
	}
}
