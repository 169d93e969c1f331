/*
 * Draws every row kind held in a GeneralItem list through one adapter. Each call reads the item's
 * type string, inflates the matching layout when no reused view is offered, then fills that
 * layout's views from the fields for that type. Reminder, feeding and contraction rows turn stored
 * dates into text. Contraction rows also compare each entry with the next one in the list to show
 * the gap between them, and turn red when that gap is short. Checklist rows save their box state
 * to Parse in the background and update the item only once the save succeeds.
 */
package org.midatix.kapiolanimaternityapp.ListViews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.midatix.kapiolanimaternityapp.R;

public class GeneralItemListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference; the checklist callbacks write back into these items, and contraction rows
	 * read a neighbouring item.
	 */
	private ArrayList<GeneralItem> GeneralItems;
	private int currentWeek;
	// The text colour a contraction row starts from, read once from a plain TextView.
	private ColorStateList normalText;
	
	public GeneralItemListAdapter(Context context, ArrayList<GeneralItem> GeneralItems) {
		this.context = context;
		this.GeneralItems = GeneralItems;
	}

	@Override
	public int getCount() {
		return GeneralItems.size();
	}

	@Override
	public Object getItem(int position) {
		return GeneralItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it does not stay with an item if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Read first because both the layout choice and the filling below branch on it; a null
		// type would fail on equals.
		String typeStr =  GeneralItems.get(position).getType();
		// Only a missing view is inflated; a view handed back for reuse is filled as it stands,
		// through id lookups.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each layout is inflated without a parent; a type outside these eight leaves
			// convertView null.
			if (typeStr.equals("myNote")){
				convertView = mInflater.inflate(R.layout.note_item, null);
			}
			else if (typeStr.equals("myReminder")){
				convertView = mInflater.inflate(R.layout.reminder_item, null);
			}
			else if (typeStr.equals("myBabyNames")){
				convertView = mInflater.inflate(R.layout.baby_name_item, null);
			}		
			else if (typeStr.equals("myFeedingLog")){
				convertView = mInflater.inflate(R.layout.feedinglog_item, null);
			}		
			else if (typeStr.equals("myContractionCounter")){
				convertView = mInflater.inflate(R.layout.contraction_item, null);
			}		
			else if (typeStr.equals("myBigDayCheckList")){
				convertView = mInflater.inflate(R.layout.bigdaychecklist_item, null);
			}		
			else if (typeStr.equals("myNotifications")){
				convertView = mInflater.inflate(R.layout.notification_item, null);
			}		
			else if (typeStr.equals("myResources")){
				convertView = mInflater.inflate(R.layout.resource_item, null);
			}		
			
		}

		// Filling follows the same type checks as inflation, so each branch looks up the ids of
		// its own layout.
		if (typeStr.equals("myBabyNames")){			
			TextView txtBabyName = (TextView) convertView.findViewById(R.id.txtBabyName);
			txtBabyName.setText(GeneralItems.get(position).getMyBabyName());
		}	
		else if (typeStr.equals("myNote")){
			TextView txtTitle = (TextView) convertView.findViewById(R.id.txtNoteItem);
			txtTitle.setText(GeneralItems.get(position).getMyNote());

			TextView  txtWeek = (TextView) convertView.findViewById(R.id.txtNoteWeek);
			txtWeek.setText(GeneralItems.get(position).getMyNoteWeek());
		}	
		else if (typeStr.equals("myReminder")){
			TextView txtDate = (TextView) convertView.findViewById(R.id.txtReminderDateItem);
			TextView txtTime = (TextView) convertView.findViewById(R.id.txtReminderTimeItem);
			TextView txtMessage = (TextView) convertView.findViewById(R.id.txtReminderItem);
			TextView txtWeek = (TextView) convertView.findViewById(R.id.txtReminderWeek);

			// The date line is built from the long weekday and month names in the default locale,
			// in the order weekday, month day, year.
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(GeneralItems.get(position).getMyReminderDate());
			
			String dayStr = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
			String day = Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)); 
			String month =  calendar.getDisplayName(Calendar.MONTH, Calendar.LONG,Locale.getDefault());
			String year = Integer.toString(calendar.get(Calendar.YEAR));
			txtDate.setText(dayStr +", " + month + " " + day + ", " + year);
			// The "h:mm a" pattern gives a 12-hour time without a leading zero on the hour,
			// followed by the AM/PM marker.
			SimpleDateFormat df = new SimpleDateFormat("h:mm a");
			 
			String currentTime = df.format(calendar.getTime());
				
			txtTime.setText(currentTime);
			txtMessage.setText(GeneralItems.get(position).getMyReminderMessage());
			txtWeek.setText(GeneralItems.get(position).getMyReminderWeek());
		}	
		else if (typeStr.equals("myFeedingLog")){
			TextView txtDate = (TextView) convertView.findViewById(R.id.txtfeedingLogDateItem);			
			TextView txtTime = (TextView) convertView.findViewById(R.id.txtfeedingLogTimeItem);
			TextView txtMinutes = (TextView) convertView.findViewById(R.id.txtfeedingLogMinutes);	
			TextView txtBottle = (TextView) convertView.findViewById(R.id.txtfeedingLogBottle);
			TextView txtType = (TextView) convertView.findViewById(R.id.txtfeedingLogType);
			ImageView imgfeedingLogItem = (ImageView) convertView.findViewById(R.id.imgfeedingLogItem);
			
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(GeneralItems.get(position).getFeedingLogStart());
			// The start in milliseconds is kept before the same Calendar is moved to the end time.
			long startMilli =  calendar.getTimeInMillis();
			
			String day = Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)); 
			String month =  calendar.getDisplayName(Calendar.MONTH, Calendar.LONG,Locale.getDefault());
			String year = Integer.toString(calendar.get(Calendar.YEAR));
			txtDate.setText(month + " " + day + ", " + year);
			
			SimpleDateFormat df = new SimpleDateFormat("h:mm a");
			String startTime = df.format(calendar.getTime());
			
			calendar.setTime(GeneralItems.get(position).getFeedingLogEnd());
			long endMilli = calendar.getTimeInMillis();
			String endTime = df.format(calendar.getTime());
			
			txtTime.setText(startTime + " - "+ endTime);

	        // Minutes are not wrapped at 60: a feeding that ends 4530 s after it starts gives 4530
	        // / 60 = 75 and 4530 % 60 = 30, shown as "75m 30s ".
	        int seconds = (int) ((endMilli - startMilli) / 1000) % 60;
	        int minutes = (int) ((endMilli - startMilli) / 1000)/60;
	        txtMinutes.setText(Integer.toString(minutes) + "m " + Integer.toString(seconds) + "s ");
	        
	        // Only "Bottle" shows the amount and bottle type line; "Left Breast" hides it, and any
	        // other value is drawn as the right breast with the line hidden.
	        if (GeneralItems.get(position).getFeedingLogType().equals("Bottle")){
	        	imgfeedingLogItem.setImageDrawable(context.getResources().getDrawable(R.drawable.marker_feed_bottle));
				txtBottle.setVisibility(View.VISIBLE);
				txtBottle.setText(GeneralItems.get(position).getFeedingLogBttleAmount() + " " + GeneralItems.get(position).getFeedingLogBttleType());				
				txtType.setText("Bottle");
	        }
	        else if (GeneralItems.get(position).getFeedingLogType().equals("Left Breast")){
	        	imgfeedingLogItem.setImageDrawable(context.getResources().getDrawable(R.drawable.marker_feed_left));
				txtBottle.setVisibility(View.GONE);
				txtType.setText("Left Breast");
	        }
	        else{
	        	imgfeedingLogItem.setImageDrawable(context.getResources().getDrawable(R.drawable.marker_feed_right));
	        	txtBottle.setVisibility(View.GONE);
	        	txtType.setText("Right Breast");
	        }
		}
		else if (typeStr.equals("myContractionCounter")){
			// These eight views all get the same colour treatment below: reset to the normal
			// colour, then turned red together.
			TextView txtDuration = (TextView) convertView.findViewById(R.id.txtContractionDuration);
			TextView txtFrequency = (TextView) convertView.findViewById(R.id.txtContractionFrequency);
			TextView txtStartDate = (TextView) convertView.findViewById(R.id.txtContractionStartDate);
			TextView txtStartTime = (TextView) convertView.findViewById(R.id.txtContractionStartTime);
			TextView txtEndDate = (TextView) convertView.findViewById(R.id.txtContractionEndDate);
			TextView txtEndTime = (TextView) convertView.findViewById(R.id.txtContractionEndTime);
			TextView txtStartLbl = (TextView) convertView.findViewById(R.id.txtContractionStartDateLbl);
			TextView txtEndLbl = (TextView) convertView.findViewById(R.id.txtContractionEndDateLbl);
			
			
			// One Calendar is reused: it is set to the start, read, then set to the end, so
			// startMillis must be taken before the second setTime.
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(GeneralItems.get(position).getContractionStartAt());
			long startMillis = calendar.getTimeInMillis();
			
			SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
			txtStartDate.setText(formatter.format(calendar.getTime()));
			
			formatter = new SimpleDateFormat("h:mm a");			
			txtStartTime.setText(formatter.format(calendar.getTime()));
			
			calendar.setTime(GeneralItems.get(position).getContractionEndAt());
			long endMillis = calendar.getTimeInMillis();
			
			formatter = new SimpleDateFormat("MM/dd/yyyy");
			txtEndDate.setText(formatter.format(calendar.getTime()));
			
			formatter = new SimpleDateFormat("h:mm a");
			txtEndTime.setText(formatter.format(calendar.getTime()));
			
			
			//========================================================================================================================
			//GET DURATION OF CONTRACTION
			int contractionSeconds = (int)(endMillis - startMillis) / 1000;
			
			// Splits the seconds into parts; for a 95 s contraction, 95 % 60 = 35 s and 95 / 60 %
			// 60 = 1 m.
			int intSeconds = contractionSeconds % 60;
			int intMinutes = contractionSeconds / 60 % 60;
			int intHours = contractionSeconds / 3600 % 60;
			String ccSeconds;
			String ccMinutes;
			String ccHours;
			
			// Single-digit parts get a leading zero, so that contraction shows "01m 35s "; the
			// duration line shows minutes and seconds only.
			if (Integer.toString(intSeconds).length() == 1){
				ccSeconds = "0" + Integer.toString(intSeconds);
			}
			else{
				ccSeconds = Integer.toString(intSeconds);
			}
			
			if (Integer.toString(intMinutes).length() == 1){
				ccMinutes = "0" +  Integer.toString(intMinutes);
			}
			else{
				ccMinutes =  Integer.toString(intMinutes);
			}
			
			if (Integer.toString(intHours).length() == 1){
				ccHours = "0" + Integer.toString(intHours);
			}
			else{
				ccHours = Integer.toString(intHours);
			}
			
			txtDuration.setText(ccMinutes + "m " + ccSeconds + "s ");
			
			//=========================================================================================================================
			//GET FREQUENCY
			// A recycled view may still show another row's red, so every row starts from the
			// normal colour.
			if (normalText == null) normalText = new TextView(context).getTextColors();
			for (TextView txt : new TextView[] {txtDuration, txtFrequency, txtEndDate, txtEndTime, txtEndLbl, txtStartDate, txtStartTime, txtStartLbl}) {
				txt.setTextColor(normalText);
			}
			// Rows run newest first, so the next position holds the earlier contraction; the gap
			// is measured from that one's end to this one's start.
			if (position < GeneralItems.size() - 1){
				calendar.setTime(GeneralItems.get(position+1).getContractionEndAt());
				long endPreviousContraction = calendar.getTimeInMillis();
				
				// For a start 465 s after the earlier end, this gives 7 m 45 s, shown as "00h 07m
				// 45s " and, being under 600 s, in red.
				int freqSeconds = (int) (startMillis - endPreviousContraction) / 1000;
				intSeconds = freqSeconds % 60;
				intMinutes = freqSeconds / 60 % 60;
				intHours = freqSeconds / 3600 % 60;
				
				if (Integer.toString(intSeconds).length() == 1){
					ccSeconds = "0" + Integer.toString(intSeconds);
				}
				else{
					ccSeconds = Integer.toString(intSeconds);
				}
				
				if (Integer.toString(intMinutes).length() == 1){
					ccMinutes = "0" +  Integer.toString(intMinutes);
				}
				else{
					ccMinutes =  Integer.toString(intMinutes);
				}
				
				if (Integer.toString(intHours).length() == 1){
					ccHours = "0" + Integer.toString(intHours);
				}
				else{
					ccHours = Integer.toString(intHours);
				}
				// Unlike the duration line, the gap line also shows hours, padded the same way.
				txtFrequency.setText(ccHours + "h " +  ccMinutes + "m " +  ccSeconds + "s ");
				
				//MAKE CONTRACTIONS RED WHEN THE FREQUENCY IS UNDER 10 MINUTES
				if (freqSeconds < 600){ 
					txtDuration.setTextColor(Color.RED);
					txtFrequency.setTextColor(Color.RED);
					txtEndDate.setTextColor(Color.RED);
					txtEndTime.setTextColor(Color.RED);
					txtEndLbl.setTextColor(Color.RED);
					txtStartDate.setTextColor(Color.RED);
					txtStartTime.setTextColor(Color.RED);
					txtStartLbl.setTextColor(Color.RED);
				}
			}
			else {
				// The oldest contraction has no earlier one, so no frequency.
				txtFrequency.setText("");
			}
		
		}
		else if (typeStr.equals("myBigDayCheckList")){
			final CheckBox checkBox = (CheckBox)convertView.findViewById(R.id.chkbxBigDay);
			TextView txtBigDay = (TextView)convertView.findViewById(R.id.txtBigDayTitle);
			
			// The old listener is removed first, so setting the state of a reused box for this row
			// does not run a save for the row it showed before.
			checkBox.setOnCheckedChangeListener(null);
			checkBox.setChecked(GeneralItems.get(position).getBigDayCheck());
			txtBigDay.setText(GeneralItems.get(position).getBigDaySummary());
			
			// The position travels in the tag and is read back when the box changes, so the save
			// acts on the row the box shows at that moment.
			checkBox.setTag(position);
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
					// This position shadows the one given to getView and is final so the save
					// callback below can use it.
					final int position = Integer.parseInt(buttonView.getTag().toString());
					ParseObject checkedObj =  GeneralItems.get(position).getBigDayCheckedObj();
					
					 if (checkedObj == null){
						 //Nonexistent so we need to make a new object and save it.
						checkedObj = new ParseObject("BigDayChecklist");
						checkedObj.put("todoItem", GeneralItems.get(position).getBigDayListItem());
						checkedObj.put("createdBy", ParseUser.getCurrentUser());
					}
					// The state sent is the box's current one, put on both new and already stored
					// objects.
					checkedObj.put("completed", buttonView.isChecked());
					// A final copy is needed because checkedObj is reassigned above and so cannot
					// be used inside the callback.
					final ParseObject finalCheckedObj = checkedObj;
					 
					// The save runs in the background, and its callback decides what the model
					// keeps.
					checkedObj.saveInBackground(new SaveCallback(){
						@Override
						public void done(ParseException e) {
							if (e == null) {
								// The model changes only when the save succeeds. Storing the
								// object lets later toggles update it instead of creating another
								// one. The state is the one saved, as the box may show another row by now.
								GeneralItems.get(position).setBigDayCheckedObj(finalCheckedObj); 
								GeneralItems.get(position).setBigDayCheck(checked); 
							} else {
								Toast.makeText(context, "Check list error: " + e.getMessage(), Toast.LENGTH_LONG).show();
								// Redraws the rows from the model, so the box shows the stored state again.
								notifyDataSetChanged();
							}
						}							
					});
				}
			});
		}
		else if (typeStr.equals("myNotifications")){
			// Notification rows show only the message text.
			TextView txtNotificationItem = (TextView) convertView.findViewById(R.id.txtNotificationItem);
			txtNotificationItem.setText(GeneralItems.get(position).getNotificationMessage());
		}
		else if (typeStr.equals("myResources")){
			TextView txtResourceTitle = (TextView) convertView.findViewById(R.id.txtResourceTitle);
			// A resources row needs its Parse object set, since its "title" string is read here.
			txtResourceTitle.setText(GeneralItems.get(position).getResourcesListItem().getString("title"));
		}
		return convertView;
	}

}
