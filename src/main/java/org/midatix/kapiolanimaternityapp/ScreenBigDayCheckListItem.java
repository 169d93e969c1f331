package org.midatix.kapiolanimaternityapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import org.midatix.kapiolanimaternityapp.UTIL.GlobalUtil;

public class ScreenBigDayCheckListItem extends Activity {
	
	/**
	 * Editor for the item text. save copies this text into both bodyContent and summary.
	 */
	EditText bigDayItem;
	WebView bigDayItemWbVw;
	TextView bigDayItemLbl;
	/**
	 * The record being edited or viewed. It stays null in new mode, which is how save knows to
	 * create a record.
	 */
	ParseObject bigDayItemParse;
	/**
	 * The save and spacer views come from the custom action bar layout, so they are looked up on
	 * the inflated view rather than on the activity.
	 */
	TextView bigDaySaveBttn;
	TextView bigDaySaveSpace;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		setContentView(R.layout.activity_screen_big_day_check_list_item);
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP
				| ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_SHOW_CUSTOM);
		
		LayoutInflater inflator = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		View v = inflator.inflate(R.layout.action_bar_custom_text, null);		
		TextView actionTitle = ((TextView) v.findViewById(R.id.txtText));
			
		actionTitle.setTextColor(getResources().getColor(R.color.primaryBlue));
		
		bigDaySaveBttn = ((TextView) v.findViewById(R.id.txtSave));
		bigDaySaveSpace = ((TextView) v.findViewById(R.id.txtSpace));
	    
		actionBar.setCustomView(v, new ActionBar.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT, Gravity.CENTER));


		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		bigDayItem = (EditText) findViewById(R.id.edtTxtBigDayItem);
		bigDayItemWbVw = (WebView) findViewById(R.id.wbVwBigDayItem);
		bigDayItemLbl = (TextView) findViewById(R.id.txtCheckListItemLbl);	
		
		bigDayItemWbVw.setBackgroundColor(Color.TRANSPARENT);
		
		paintDisplay();
	
	}
	
	/**
	 * Picks the mode from ActionType. The extra must be set, since each comparison calls equals on
	 * it. In edit mode the editor is filled from bodyContent, or from summary when bodyContent is
	 * null.
	 */
	public void paintDisplay(){
		Intent intent = getIntent();
		
		if (intent.getStringExtra("ActionType").equals("bigDayNewView") 
				|| intent.getStringExtra("ActionType").equals("bigDayEditView"))	{	
	
			bigDayItem.setVisibility(View.VISIBLE);
			bigDayItemLbl.setVisibility(View.VISIBLE);
		
			if (intent.getStringExtra("ActionType").equals("bigDayEditView"))	{
				bigDayItemParse = GlobalUtil.getBigDayItem();
				if (GlobalUtil.getBigDayItem().get("bodyContent") != null){
					bigDayItem.setText(GlobalUtil.getBigDayItem().get("bodyContent").toString());
				} else if (GlobalUtil.getBigDayItem().get("summary") != null){
					bigDayItem.setText(GlobalUtil.getBigDayItem().get("summary").toString());
				}
	
			}
		} else if (intent.getStringExtra("ActionType").equals("bigDayWebView"))	{
			// In read-only mode the save button is removed and the spacer is shown in its place.
			bigDaySaveBttn.setVisibility(View.GONE);
			bigDaySaveSpace.setVisibility(View.VISIBLE);
			
			bigDayItemParse = GlobalUtil.getBigDayItem();
			
			bigDayItemWbVw.setVisibility(View.VISIBLE);
			// Wraps bodyContent in a page that declares two font faces loaded from the app's
			// assets. The body text is inserted as HTML markup, and bodyContent must not be null
			// here.
			String htmlData = "<html><head><style>@font-face {font-family: 'FG Matilda';src: url('file:///android_asset/fonts/FGMatilda.otf');}" +
					"@font-face {font-family: 'SourceSansPro-Regular';src: url('file:///android_asset/fonts/SourceSansPro-Regular.ttf');}" +
					"</style></head><body >" + GlobalUtil.getBigDayItem().get("bodyContent").toString() + "</body></html>";
			bigDayItemWbVw.loadDataWithBaseURL("", htmlData, "text/html", "UTF-8", "");
			bigDayItemWbVw.setBackgroundColor(Color.TRANSPARENT);
		}
		
	}
	
	/**
	 * Returns RESULT_OK even though nothing is saved, so the list screen also reloads after a
	 * cancel.
	 */
	public void cancel(View view) {
		setResult(RESULT_OK);
		finish();
	}
	
	/**
	 * Turns off public read and grants read and write to the current user, then applies this ACL
	 * on both paths. On an edited record it replaces whatever ACL the record had. The editor text
	 * goes into both bodyContent and summary, so the list shows the full text as the row's title.
	 */
	public void save(View view) {
		
		ParseACL acl = new ParseACL();
		// Make the object private
        acl.setPublicReadAccess(false);
        // Give user specific access
        acl.setWriteAccess(ParseUser.getCurrentUser(), true);
        acl.setReadAccess(ParseUser.getCurrentUser(), true);
		
		if (bigDayItemParse == null) {
			final ParseObject bigDayItemP = new ParseObject("TodoList");
			bigDayItemP.put("bodyContent", bigDayItem.getText()
					.toString());			
			bigDayItemP.put("summary", bigDayItem.getText()
					.toString());	
			
			bigDayItemP.put("createdBy", ParseUser.getCurrentUser());
			bigDayItemP.put("type", "bigday");
			bigDayItemP.setACL(acl);


			bigDayItemP.saveInBackground(new SaveCallback() {

				@Override
				public void done(com.parse.ParseException e) {
					if (e != null) {
						Toast toast = Toast.makeText(getApplicationContext(), "Check list error: " + e.getMessage(),
								Toast.LENGTH_LONG);
						toast.show();
						return;
					}
					// The activity finishes only inside the callback, after the save succeeds, so
					// the list's reload can include the new entry. On failure it stays open.
					bigDayItemParse = bigDayItemP;
					Toast toast = Toast.makeText(getApplicationContext(), "saved",
							Toast.LENGTH_LONG);
					toast.show();
					setResult(RESULT_OK);
					finish();
				}
			});
		} else {

			bigDayItemParse.put("bodyContent", bigDayItem.getText()
					.toString());			
			bigDayItemParse.put("summary", bigDayItem.getText()
					.toString());	
				
			// createdBy and type are rewritten too, so the updated record is set to the current
			// user.
			bigDayItemParse.put("createdBy", ParseUser.getCurrentUser());
			bigDayItemParse.put("type", "bigday");
			bigDayItemParse.setACL(acl);
			// On failure the screen stays open with the typed text. On success it finishes the
			// same way as the create path.
			bigDayItemParse.saveInBackground(new SaveCallback() {

				@Override
				public void done(com.parse.ParseException e) {
					if (e != null) {
						Toast toast = Toast.makeText(getApplicationContext(), "Check list error: " + e.getMessage(),
								Toast.LENGTH_LONG);
						toast.show();
						return;
					}
					Toast toast = Toast.makeText(getApplicationContext(), "saved",
							Toast.LENGTH_LONG);
					toast.show();
					setResult(RESULT_OK);
					finish();
				}
			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.screen_big_day_check_list_item, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
}
