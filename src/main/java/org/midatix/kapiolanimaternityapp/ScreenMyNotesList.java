package org.midatix.kapiolanimaternityapp;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

import org.midatix.kapiolanimaternityapp.ListViews.GeneralItem;
import org.midatix.kapiolanimaternityapp.ListViews.GeneralItemListAdapter;
import org.midatix.kapiolanimaternityapp.UTIL.GlobalUtil;

public class ScreenMyNotesList extends Fragment{

    private ArrayList<GeneralItem> myNoteItems;
    private GeneralItemListAdapter myNotesAdapter;
    private ListView myNotesList;
    private String parentName;
    private ProgressDialog dialog;

    /**
     * Default used when no arguments are given, which selects the week-filtered query.
     */
    public ScreenMyNotesList() {
        parentName = "ScreenCalendarMyTabView";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (getArguments() != null) {
            parentName = getArguments().getString("ParentClassSource");
        }

        View view = inflater.inflate(R.layout.fragment_screen_my_notes_list,
                container, false);

        loadContent(inflater.getContext(), view);

        return view;
    }

    /**
     * Resets myNoteItems and reattaches both listeners on each call, so a reload starts from an
     * empty list instead of adding to the old rows.
     */
    void loadContent(Context context, View view) {
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Loading...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.show();
        myNoteItems = new ArrayList<GeneralItem>();
        myNotesList = (ListView) view.findViewById(R.id.myNotesList);
        GeneralItemClickListener gl = new GeneralItemClickListener();
        myNotesList.setOnItemClickListener(gl);
        myNotesList.setOnItemLongClickListener(gl);
        ParseUser currentUser = ParseUser.getCurrentUser();

        ParseQuery<ParseObject> query = ParseQuery.getQuery("TodoList");
        query.whereEqualTo("createdBy", currentUser);
        query.whereEqualTo("type", "mychecklist");

        if (parentName.equals("ScreenCalendarMyTabView"))
            query.whereEqualTo("week", GlobalUtil.getWeekParseObj());

        if (parentName.equals("MyNotes"))
            query.include("week");

        query.orderByDescending("createdAt");

        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> notesList, ParseException e) {
                // Nothing to fill when the user has left the screen meanwhile.
                if (getView() == null) return;
                // A null list is treated the same as an empty one: no notes.
                if (notesList != null && notesList.size() > 0) {
                    for (ParseObject notes : notesList) {
                        // Rows are added one at a time; the week name is filled in only under
                        // MyNotes, where include made each note's week object available.
                        if (parentName.equals("ScreenCalendarMyTabView"))
                            addMyNotesItem(notes.get("bodyContent").toString(), notes.getObjectId(), "", notes);
                         else if (parentName.equals("MyNotes")) {
                             ParseObject week = notes.getParseObject("week");
                             addMyNotesItem(notes.get("bodyContent").toString(), notes.getObjectId(), week.get("name").toString(), notes);
                         }
                    }
                } else {
                    // Setting an adapter over the now-empty list is what clears rows left from the
                    // previous load, for example after the only note is deleted.
                    addNoNote();
                    myNotesAdapter = new GeneralItemListAdapter(getView().getContext(), myNoteItems);
                    myNotesList.setAdapter(myNotesAdapter);
                }
                dialog.cancel();
            }
        });
    }

    public void addNoNote() {
        getActivity().findViewById(R.id.txtNoNotes).setVisibility(View.VISIBLE);
    }

    /**
     * The ParseObject is kept on the item, so edit and delete act on it directly, and the adapter
     * is rebuilt over the whole list on every add.
     */
    public void addMyNotesItem(String myNote, String ObjectId, String Week, ParseObject note) {

        GeneralItem gi = new GeneralItem();
        gi.setMyNote(myNote);
        gi.setMyNoteWeek(Week);
        gi.setMyNoteObj(note);
        gi.setType("myNote");
        myNoteItems.add(gi);
        myNotesAdapter = new GeneralItemListAdapter(getView().getContext(), myNoteItems);
        myNotesList.setAdapter(myNotesAdapter);
    }

    private class GeneralItemClickListener implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            // open the selected note for editing
            Intent i = new Intent(getActivity(), ScreenAddNote.class);
            i.putExtra("ParentClassSource", parentName);
            i.putExtra("Type", "Edit");
            // The note reaches the edit screen through GlobalUtil, not the intent, and request
            // code 1 is the one onActivityResult checks before reloading.
            GlobalUtil.setNoteItem(myNoteItems.get(position).getMyNoteObj());
            startActivityForResult(i, 1);
        }

        @Override
        public boolean onItemLongClick(AdapterView parent, View view, final int position, long id) {
            // ask before deleting the selected note

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getView().getContext());

            alertDialogBuilder.setTitle("Delete?");
            alertDialogBuilder
                    .setCancelable(true)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // position is captured when the dialog opens, so it indexes the list
                            // as it was at that moment.
                            myNoteItems.get(position).getMyNoteObj().deleteInBackground(new DeleteCallback() {
                                public void done(ParseException e) {
                                if (getView() == null) return;
                                Toast toast = Toast.makeText(getView().getContext(), e == null ? "Deleted." : "Delete error: " + e.getMessage(), Toast.LENGTH_LONG);
                                toast.show();

                                    // The list reloads after the toast whether the delete
                                    // succeeded or failed.
                                    loadContent(getView().getContext(), getView());
                                }
                            });
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

            // Returning true consumes the long press, so the tap handler does not also open the
            // editor.
            return true;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 1:
                // Only a RESULT_OK return from the editor reloads; any other result leaves the
                // list as it is.
                if (resultCode == getActivity().RESULT_OK) {
                    loadContent(getView().getContext(), getView());
                }
                break;
        }
    }
}
