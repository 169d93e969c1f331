/*
 * Holds one calendar row's title, summary, week number and the rIcon and nIcon flags that
 * CalendarListAdapter reads to decide whether the summary and the two icons of the row show.
 */
package org.midatix.kapiolanimaternityapp.ListViews;

public class CalendarItem {
	private String mTitle;
	private String mSummary;
	private int mWeek;
	private boolean rIcon;
	private boolean nIcon;

	/**
	 * Leaves both strings null, the week at 0 and both flags false until the setters run.
	 */
	public CalendarItem() {
		super();
	}

	public CalendarItem(String title, String summary, int week, boolean rIcon, boolean nIcon) {
		super();
		mTitle = title;
		mSummary = summary;
		mWeek = week;
		this.rIcon = rIcon;
		this.nIcon = nIcon;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSummary() {
		return mSummary;
	}

	public int getWeek() {
		return mWeek;
	}

	public boolean getrIcon() {
		return rIcon;
	}

	public boolean getnIcon() {
		return nIcon;
	}


	public void setTitle(String title) {
		mTitle = title;
	}

	public void setSummary(String summary) {
		mSummary = summary;
	}

	public void setWeek(int week) {
		mWeek = week;
	}

	public void setrIcon(boolean rIcon) {
		this.rIcon = rIcon;
	}

	public void setnIcon(boolean nIcon) {
		this.nIcon = nIcon;
	}

}
