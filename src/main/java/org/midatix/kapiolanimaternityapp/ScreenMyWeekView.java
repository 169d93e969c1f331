/*
 * Shows the summary of the pregnancy week chosen by GlobalUtil.getWeekToView: a picture and three
 * HTML text panels for body, baby and checklist. loadContent queries the "Week" class by week
 * number, stores each found week in GlobalUtil, starts loading its image and calls
 * loadSummaryContent. loadSummaryContent queries the week's "contents" relation and writes each
 * typed body into its WebView. Every step runs in a Parse background callback that first checks
 * the view still exists, and the progress dialog made in onCreateView is cancelled by whichever
 * callback ends the load.
 */
package org.midatix.kapiolanimaternityapp;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.parse.FindCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseRelation;

import java.util.List;

import org.midatix.kapiolanimaternityapp.UTIL.GlobalUtil;

public class ScreenMyWeekView extends Fragment
{
    private ProgressDialog dialog;
    /**
     * Prepended to every HTML panel so the bodies can use the two fonts bundled in the app's
     * assets.
     */
    String head = "<head><style>@font-face {font-family: 'FG Matilda';src: url('file:///android_asset/fonts/FGMatilda.otf');}@font-face {font-family: 'SourceSansPro-Regular';src: url('file:///android_asset/fonts/SourceSansPro-Regular.ttf');}</style></head>";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_screen_my_week_view, container, false);
        // The query starts before the dialog is built, but Parse delivers callbacks on the main
        // thread, so the dialog field is assigned before any callback can cancel it.
        loadContent(inflater.getContext());

        // Set up progress dialog
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Loading...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.show();

        return rootView;
    }

    void loadContent(final Context context)
    {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Week");

        // Matches on weekNumber, and every matching week is processed.
        query.whereEqualTo("weekNumber",GlobalUtil.getWeekToView(context.getApplicationContext()));
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> weekList, ParseException e) {
                // The screen may be gone by now; a failed query or no matching week ends the load.
                if (getView() == null) return;
                if (e != null || weekList.isEmpty()) {
                    dialog.cancel();
                    return;
                }
                // If several weeks match, each one overwrites the week stored in GlobalUtil, so
                // the last stays, and its panels and image write over the same views.
                for (ParseObject week : weekList) {
                    GlobalUtil.setWeekParseObj(week);
                    loadSummaryContent(week, context);

                    // A week without an image hides the image view.
                    if (week.get("image") != null) {
                        ParseFile image = (ParseFile)week.get("image");
                        // The file downloads in the background, off the main thread; its callback
                        // shows it.
                        image.getDataInBackground(new GetDataCallback() {
                            @Override
                            public void done(byte[] file, ParseException e1) {
                                if (getView() == null) return;
                                // On a download error an empty array is decoded; BitmapFactory
                                // returns null for it, so the view is shown with no bitmap.
                                if (e1 != null) {
                                    e1.printStackTrace();
                                    file = new byte[0];
                                }
                                ((ImageView) getView().findViewById(R.id.imgWeekSummary)).
                                        setImageBitmap(BitmapFactory.decodeByteArray(file, 0, file.length));
                                ((ImageView) getView().findViewById(R.id.imgWeekSummary)).setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        ((ImageView) getView().findViewById(R.id.imgWeekSummary)).setVisibility(View.GONE);
                    }

                }
            }
        });

    }

    /**
     * Each content row is matched by its type string to one of three WebViews. Rows of other types
     * or with no body are skipped, so that panel keeps whatever it held. Example: a row with type
     * "mybaby" and body "<p>Hi</p>" becomes <html>, then head, then <body><p>Hi</p></body></html>
     * in the baby panel.
     */
    public void loadSummaryContent(ParseObject obj, Context context) {
        ParseRelation relation = obj.getRelation("contents");
        ParseQuery query = relation.getQuery();
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> contentList, ParseException e) {
                if (getView() == null) return;
                // A failed contents query cancels the dialog and leaves all three panels
                // untouched.
                if (e != null) {
                    dialog.cancel();
                    return;
                }
                for (ParseObject content : contentList) {
                    if (content.get("type").toString().equals("mybody") &&
                            content.get("body") != null) {
                        String htmlData = "<html>" + head + "<body>" + content.get("body").toString() + "</body></html>";
                        WebSettings webSettings = ((WebView) getView().findViewById(R.id.webViewWeekSummaryBody)).getSettings();
                        // Font size comes from an integer resource and is set before the HTML is
                        // loaded.
                        webSettings.setDefaultFontSize(getResources().getInteger(R.integer.text_size_web_20));
                        ((WebView) getView().findViewById(R.id.webViewWeekSummaryBody)).
                                loadDataWithBaseURL("", htmlData, "text/html", "UTF-8", "");
                        ((WebView) getView().findViewById(R.id.webViewWeekSummaryBody)).setBackgroundColor(Color.TRANSPARENT);
                    } else if (content.get("type").toString().equals("mybaby") &&
                            content.get("body") !=null) {
                        String htmlData = "<html>" + head + "<body>" + content.get("body").toString() + "</body></html>";
                        WebSettings webSettings = ((WebView) getView().findViewById(R.id.webViewWeekSummaryBaby)).getSettings();
                        webSettings.setDefaultFontSize(getResources().getInteger(R.integer.text_size_web_20));
                        ((WebView) getView().findViewById(R.id.webViewWeekSummaryBaby)).
                                loadDataWithBaseURL("", htmlData, "text/html", "UTF-8", "");
                        ((WebView) getView().findViewById(R.id.webViewWeekSummaryBaby)).setBackgroundColor(Color.TRANSPARENT);
                    } else if (content.get("type").toString().equals("mychecklist") &&
                            content.get("body") != null) {
                        String htmlData = "<html>" + head + "<body>" + content.get("body").toString() + "</body></html>";
                        WebSettings webSettings = ((WebView) getView().findViewById(R.id.webViewWeekSummaryChecklist)).getSettings();
                        webSettings.setDefaultFontSize(getResources().getInteger(R.integer.text_size_web_20));
                        ((WebView) getView().findViewById(R.id.webViewWeekSummaryChecklist)).
                                loadDataWithBaseURL("", htmlData, "text/html", "UTF-8", "");
                        ((WebView) getView().findViewById(R.id.webViewWeekSummaryChecklist)).setBackgroundColor(Color.TRANSPARENT);
                    }
                }
                // The loading dialog ends here, once the contents relation has returned, or above
                // when a query fails or finds no week.
                dialog.cancel();
            }
        });
    }
}
