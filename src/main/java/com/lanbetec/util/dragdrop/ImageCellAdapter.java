package com.lanbetec.util.dragdrop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * The 15 grid cells of the bar editor: cells 0-4 are the left group, 5-9 the centre and 10-14 the
 * right, each group in its own shade.
 */
public class ImageCellAdapter extends BaseAdapter {

	private static final int[] GROUP_COLORS = { 0xFF37474F, 0xFF455A64, 0xFF546E7A };
	private final ImageCell[] cells = new ImageCell[15];

	public ImageCellAdapter(Context context) {
		int size = (int) (50 * context.getResources().getDisplayMetrics().density);
		for (int i = 0; i < cells.length; i++) {
			cells[i] = new ImageCell(context);
			cells[i].mCellNumber = i;
			cells[i].setBackgroundColor(GROUP_COLORS[i / 5]);
			cells[i].setLayoutParams(new AbsListView.LayoutParams(size, size));
		}
	}

	public int getCount() {
		return cells.length;
	}

	public Object getItem(int position) {
		return cells[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return cells[position];
	}
}
