package org.midatix.kapiolanimaternityapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import org.midatix.kapiolanimaternityapp.UTIL.GlobalUtil;

public class ScreenAddNote extends Activity {

    TextView noteCancel, noteMessage, noteSave;
    ParseObject noteObj;


    /**
     * Holds the "Type" extra after onCreate. Null means a new note, "Edit" means an existing one,
     * and any other value makes save do nothing.
     */
    String noteType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_add_note);

        ActionBar ab = getActionBar();
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
        LayoutInflater inf = getLayoutInflater();
        View customview = inf.inflate(R.layout.action_bar_custom_text, null);


        noteMessage =  (TextView) findViewById(R.id.editNoteContent);

        noteType = getIntent().getStringExtra("Type");

        if (noteType != null && noteType.equals("Edit")) {
            loadContent();
        }

        // CHANGE COLOR OF TITLE ACTION BAR
        TextView tv =(TextView) customview.findViewById(R.id.txtText);
        tv.setTextColor(getResources().getColor(R.color.primaryBlue));
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        ab.setCustomView(customview, layout);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.screen_add_note, menu);


        return true;
    }

    /**
     * Chooses the up destination from the "ParentClassSource" extra. "ScreenCalendarMyTabView" and
     * "MyNotes" map to their screens, and any other value leaves the result null.
     */
    @Override
    public Intent getParentActivityIntent() {
        Intent myIntent = getIntent();
        String stringSource = myIntent.getStringExtra("ParentClassSource");
        Intent upIntent = null;
        if (stringSource.equals("ScreenCalendarMyTabView")) {
            upIntent = new Intent(this, ScreenCalendarMyTabView.class);
        } else if (stringSource.equals("MyNotes")) {
            upIntent = new Intent(this, ScreenMyNotes.class);
        }

        return upIntent;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The home (up) button returns to the caller by finishing with RESULT_OK rather than
            // starting a parent screen, so the caller gets the same result code as after save or
            // cancel.
            case android.R.id.home:
                setResult(RESULT_OK);
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        };
        return result;
    }



    /**
     * Reads from GlobalUtil.getNoteItem(), so that item must be set before this screen opens in
     * Edit mode, and it must have a "bodyContent" value.
     */
    public void loadContent() {
        ParseObject noteObj = GlobalUtil.getNoteItem();

        noteMessage.setText(noteObj.get("bodyContent").toString());
    }

    /**
     * New notes get the current user, the fixed type "mychecklist" and the week from
     * GlobalUtil.getWeekParseObj(). An edit changes only "bodyContent" and keeps the stored note's
     * other fields.
     */
    public void save(View v) {
        if (noteType == null) {
            final ParseObject note = new ParseObject("TodoList");
            note.put("bodyContent", noteMessage.getText().toString());
            note.put("createdBy", ParseUser.getCurrentUser());
            note.put("type", "mychecklist");
            note.put("week", GlobalUtil.getWeekParseObj());
            note.saveInBackground(new SaveCallback() {
                @Override
                public void done(com.parse.ParseException e) {
                    if (e != null) {
                        Toast toast = Toast.makeText(getApplicationContext(), "Note save error: " + e.getMessage(), Toast.LENGTH_LONG);
                        toast.show();
                        return;
                    }

                    // The screen finishes only in the callback, so it stays open until the
                    // background save returns, and stays open when the save fails.
                    Toast toast = Toast.makeText(getApplicationContext(), "saved", Toast.LENGTH_LONG);
                    toast.show();

                    setResult(RESULT_OK);
                    finish();
                }
            });
        } else if (noteType.equals("Edit")) {
            final ParseObject note = GlobalUtil.getNoteItem();
            note.put("bodyContent", noteMessage.getText().toString());
            note.saveInBackground(new SaveCallback() {
                @Override
                public void done(com.parse.ParseException e) {
                    if (e != null) {
                        Toast toast = Toast.makeText(getApplicationContext(), "Note save error: " + e.getMessage(), Toast.LENGTH_LONG);
                        toast.show();
                        return;
                    }

                    Toast toast = Toast.makeText(getApplicationContext(), "saved", Toast.LENGTH_LONG);
                    toast.show();
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }
    }

    /**
     * Discards the text but still reports RESULT_OK, so the caller cannot tell cancel from save by
     * the result code.
     */
    public void cancel(View v) {
        setResult(RESULT_OK);
        finish();
    }



}
