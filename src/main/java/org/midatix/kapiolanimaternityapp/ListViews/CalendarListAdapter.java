/*
 * Feeds a list view from an ArrayList of CalendarItem, one row per element. It reuses row views
 * handed back by the list and rebuilds every changeable part of each row on each call. Only the
 * row whose week equals the week from GlobalUtil.getWeek shows its summary, on a white background;
 * every other row hides it on the bgBabyName colour. The list is held by reference, so changes to
 * it reach the screen only after notifyDataSetChanged, as with any BaseAdapter.
 */
package org.midatix.kapiolanimaternityapp.ListViews;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.midatix.kapiolanimaternityapp.R;
import org.midatix.kapiolanimaternityapp.UTIL.GlobalUtil;

public class CalendarListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<CalendarItem> calendarItems;
	private int currentWeek;

	public CalendarListAdapter(Context context, ArrayList<CalendarItem> calendarItems) {
		this.context = context;
		this.calendarItems = calendarItems;
	}

	@Override
	public int getCount() {
		return calendarItems.size();
	}

	@Override
	public Object getItem(int position) {
		return calendarItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not stay with an item when the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A view is inflated only when none is handed back for reuse; a reused view keeps the last
		// row's state, so each branch below sets both visibility and content.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.calendar_item, null);
		}

		TextView txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
		LinearLayout layoutCalendarItem = (LinearLayout) convertView.findViewById(R.id.layoutCalendarItem);
		txtTitle.setText(calendarItems.get(position).getTitle());

		TextView txtSummary = (TextView) convertView.findViewById(R.id.txtSummary);
		ImageView rIcon = (ImageView) convertView.findViewById(R.id.imgCalReminder);
		ImageView nIcon = (ImageView) convertView.findViewById(R.id.imgCalNote);
		

		// if week is same to current week view week summary
		if (calendarItems.get(position).getWeek() == GlobalUtil.getWeek(context.getApplicationContext())) {
			txtSummary.setVisibility(View.VISIBLE);
			txtSummary.setText(calendarItems.get(position).getSummary());
			layoutCalendarItem.setBackgroundColor(Color.WHITE);

		} else {
			txtSummary.setVisibility(View.GONE);
			// Clearing the text as well as hiding it keeps a reused view from carrying the
			// previous row's summary.
			txtSummary.setText("");
			layoutCalendarItem.setBackgroundColor(convertView.getResources().getColor(R.color.bgBabyName));
		}

		// if reminder for this week display icon else hide icon
		if (calendarItems.get(position).getrIcon()) {
			rIcon.setVisibility(View.VISIBLE);
		}
		else{
			rIcon.setVisibility(View.GONE);
		}
		// if note for this week display icon else hide icon
		if (calendarItems.get(position).getnIcon()) {
			nIcon.setVisibility(View.VISIBLE);
		}else{
			nIcon.setVisibility(View.GONE);
		}
		return convertView;
	}

}
