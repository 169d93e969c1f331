/*
 * Detail screen that shows one resource's HTML body in a WebView under a custom action bar titled
 * "Resource Details". It reads the ParseObject that ScreenResource stores with
 * GlobalUtil.setResourceItem before starting this activity. It then wraps that object's
 * "bodyContent" field in a page whose head declares two asset fonts, and loads the result as text.
 */
package org.midatix.kapiolanimaternityapp;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.midatix.kapiolanimaternityapp.UTIL.GlobalUtil;

public class ScreenWebView extends Activity {

	String head = "<head><style>" +
			"@font-face {" +
			"font-family: 'FG Matilda';" +
			"src: url('file:///android_asset/fonts/FGMatilda.otf');" +
			"}" +
			"@font-face {" +
			"font-family: 'SourceSansPro-Regular';" +
			"src: url('file:///android_asset/fonts/SourceSansPro-Regular.ttf');" +
			"}" +
			"</style></head>";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screen_web_view);
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME 
				| ActionBar.DISPLAY_HOME_AS_UP 
				| ActionBar.DISPLAY_SHOW_CUSTOM);
		View view = getLayoutInflater().inflate(R.layout.action_bar_custom, null);
		((TextView) view.findViewById(R.id.txtText)).setText("Resource Details");
		((TextView) view.findViewById(R.id.txtText)).setTextColor(getResources().getColor(R.color.primaryBlue)); 
		
		actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));

		//position menu icon
		ImageView icon = (ImageView) findViewById(android.R.id.home); // "android.R.id.home" is the id of the up nav arrow
		FrameLayout.LayoutParams iconLp = (FrameLayout.LayoutParams) icon.getLayoutParams();
		//hardcode some spacing to put it where we want it
		iconLp.leftMargin = iconLp.rightMargin = 
				(int)getResources().getDimension(R.dimen.activity_horizontal_margin);
		
		loadContent();
	}
	
	void loadContent(){
		// bodyContent is inserted unescaped, so markup stored on the resource renders as markup;
		// calling toString requires the field to be present on the object.
		String htmlData = "<html>" + head + "<body>" + 
				GlobalUtil.getResourceItem().get("bodyContent").toString() + "</body></html>"; 
		WebSettings webSettings = ((WebView) findViewById(R.id.webViewMain)).getSettings(); 		
		// The default font size comes from an integer resource and applies to any text whose CSS
		// sets no size.
		webSettings.setDefaultFontSize(getResources().getInteger(R.integer.text_size_web_20));
		((WebView) findViewById(R.id.webViewMain)).loadDataWithBaseURL("", htmlData,"text/html","UTF-8",""); 		
		((WebView) findViewById(R.id.webViewMain)).setBackgroundColor(Color.TRANSPARENT); 
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.screen_web_view, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The settings item is consumed with no action taken; every other item goes to the default
		// handling, which covers the home button.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
