/*
 * Carries the data for one row of any of the kinds GeneralItemListAdapter draws: notes, reminders,
 * baby names, feeding logs, contractions, checklist entries, notifications and resources. Each
 * kind fills only its own group of fields through the setters. The type string names the kind, and
 * the adapter uses it to pick both the layout and the getters it reads. Fields never set stay null
 * or false. The checklist code reads and replaces bigDayCheckedObj and bigDayCheck when a box is
 * saved.
 */
package org.midatix.kapiolanimaternityapp.ListViews;

import com.parse.ParseObject;

import java.util.Date;

public class GeneralItem {
	/**
	 * The adapter shows this object's "title" string, so a resources row needs it set.
	 */
	private ParseObject resourcesListItem; 
	private String bigDaySummary;
	private String bigDayContent;
	/**
	 * The checkbox state shown for the row; the adapter changes it only after a save of the
	 * checklist object succeeds.
	 */
	private boolean bigDayCheck;
	private ParseObject bigDayListItem;
	/**
	 * Null until a first successful save; while it is null, a toggle creates a new BigDayChecklist
	 * object, and after that later toggles update this one.
	 */
	private ParseObject bigDayCheckedObj;
	/**
	 * Start and end of a feeding; the adapter takes their difference in milliseconds for the
	 * minutes and seconds it shows, so both must be set for a feeding row.
	 */
	private Date   feedingLogStart;
	private Date   feedingLogEnd;
	/**
	 * Compared with "Bottle" and "Left Breast"; any other value is drawn as the right breast, and
	 * it must not be null since the adapter calls equals on it.
	 */
	private String feedingLogType;
	/**
	 * Shown, joined with the bottle type by a space, only for bottle feedings.
	 */
	private String feedingLogBttleAmount;
	private String feedingLogBttleType;
	private String myBabyName;
	private String myNote;
	/**
	 * Shown as given; the adapter does no formatting of the week strings.
	 */
	private String myNoteWeek;
	private ParseObject myReminder;
	private ParseObject myNoteObj;
	private String     myReminderMessage;
	/**
	 * Formatted into a line of long weekday name, month name, day and year plus an "h:mm a" time,
	 * with names in the device's default locale.
	 */
	private Date       myReminderDate;
	private String     myReminderWeek;
	private String   	notificationType;
	private ParseObject notificationObj;
	private String notificationMessage;
	private boolean notificationViewed;
	
	/**
	 * The adapter reads the next item's end time as the previous contraction's end, so contraction
	 * items must run newest first.
	 */
	private Date contractionStartAt;
	private Date contractionEndAt;
	private ParseObject contractionObj;
	
	private ParseObject feedingObj;
	
	/**
	 * Names the row kind; the adapter recognises "myNote", "myReminder", "myBabyNames",
	 * "myFeedingLog", "myContractionCounter", "myBigDayCheckList", "myNotifications" and
	 * "myResources". It must be set before the row is drawn, because getView calls equals on it.
	 */
	private String typeStr;

	public void setResourcesListItem(ParseObject pResourcesListItem){
		resourcesListItem = pResourcesListItem;
	}
	
	public ParseObject getResourcesListItem(){
		return resourcesListItem;
	}
	
	public void setBigDaySummary(String pbigDaySummary){
		bigDaySummary = pbigDaySummary;
	}
	
	public void setBigDayContent(String pbigDayContent){
		bigDayContent = pbigDayContent;
	}
	
	public void setBigDayCheck(boolean pbigDayCheck){
		bigDayCheck = pbigDayCheck;
	}
	
	public void setBigDayCheckedObj(ParseObject pbigDaycheckedObj){
		bigDayCheckedObj = pbigDaycheckedObj;
	}
	
	public void setBigDayListItem(ParseObject pbigDayListItem){
		bigDayListItem = pbigDayListItem;
	}
	
	public String getBigDaySummary(){
		return bigDaySummary;
	}
	
	public String getBigDayContent(){
		return bigDayContent;
	}
	
	public ParseObject getBigDayCheckedObj(){
		return bigDayCheckedObj;
	}
	
	public ParseObject getBigDayListItem(){
		return bigDayListItem;
	}

	
	public boolean getBigDayCheck(){
		return bigDayCheck;
	}
	
	public void setFeedingLogStart(Date pFeedingLogStart){
		feedingLogStart = pFeedingLogStart;
	}

	public Date getFeedingLogStart(){
		return feedingLogStart;
	}

	public void setFeedingLogEnd(Date pFeedingLogEnd){
		feedingLogEnd = pFeedingLogEnd;
	}

	public Date getFeedingLogEnd(){
		return feedingLogEnd;
	}

	public void setFeedingLogType(String pFeedingLogType){
		feedingLogType = pFeedingLogType;
	}

	public String getFeedingLogType(){
		return feedingLogType;
	}

	public void setFeedingLogBttleType(String pFeedingBttleType){
		feedingLogBttleType = pFeedingBttleType;
	}

	public String getFeedingLogBttleType(){
		return feedingLogBttleType;
	}

	public void setFeedingLogBttleAmount(String pFeedingLogBttleAmount){
		feedingLogBttleAmount = pFeedingLogBttleAmount;
	}

	public String getFeedingLogBttleAmount(){
		return feedingLogBttleAmount;
	}

	public ParseObject getFeedingObj(){
		return feedingObj;
	}

	public void setFeedingObj(ParseObject pFeedingObj){
		feedingObj = pFeedingObj;
	}

	public String getMyBabyName(){
		return myBabyName;
	}
	
	public void setMyBabyName( String pBabyName ){
		myBabyName = pBabyName;
	}
	
	public String getMyNote(){
		return myNote;
	}
	
	public void setMyNote( String pNote ){
		myNote = pNote;
	}
	
	public String getMyNoteWeek(){
		return myNoteWeek;
	}
	
	public void setMyNoteWeek(String pMyNoteWeek){
		myNoteWeek = pMyNoteWeek;
	}
	
	public ParseObject getMyNoteObj(){
		return myNoteObj;
	}
	
	public void setMyNoteObj(ParseObject pMyNoteObj){
		myNoteObj = pMyNoteObj;
	}	
	
	public String getMyReminderMessage(){
		return myReminderMessage;
	}
	
	public void setMyReminderMessage(String pMyReminderMessage){
		myReminderMessage = pMyReminderMessage;
	}	

	public Date getMyReminderDate(){
		return myReminderDate;
	}
	
	public void setMyReminderDate(Date pMyReminderDate){
		myReminderDate = pMyReminderDate;
	}	
	
	public String getMyReminderWeek(){
		return myReminderWeek;
	}
	
	public void setMyReminderWeek(String pMyReminderWeek){
		myReminderWeek = pMyReminderWeek;
	}	

	public ParseObject getMyReminder(){
		return myReminder;
	}
	
	public void setMyReminder(ParseObject pMyReminder){
		myReminder = pMyReminder;
	}	

	
	public ParseObject getNotificationObj(){
		return notificationObj;
	}
	
	public void setNotificationObj(ParseObject pNotificationObj){
		notificationObj = pNotificationObj;
	}	
	
	public String getNotificationMessage(){
		return notificationMessage;
	}
	
	public void setNotificationMessage(String pNotificationMessage){
		notificationMessage = pNotificationMessage;
	}	
	
	public String getNotificationType(){
		return notificationType;
	}
	
	public void setNotificationType(String pNotificationType){
		notificationType = pNotificationType;
	}	

	public boolean getNotificationViewed(){
		return notificationViewed;
	}
	
	public void setNotificationViewed(boolean pNotificationViewed){
		notificationViewed = pNotificationViewed;
	}	

	public void setContractionStartAt(Date pContractionStartDate){
		contractionStartAt = pContractionStartDate;	
	}
	
	public void setContractionEndAt(Date pContractionEndDate){
		contractionEndAt = pContractionEndDate;	
	}
	
	public void setContractionObj(ParseObject pContractionObj){
		contractionObj = pContractionObj;	
	}
	
	public Date getContractionStartAt(){
		return contractionStartAt;	
	}
	
	public Date getContractionEndAt(){
		return contractionEndAt;	
	}
	
	public ParseObject getContractionObj(){
		return contractionObj;	
	}

	public String getType(){
		return typeStr;
	}
	
	public void setType(String pTypeStr){
		typeStr = pTypeStr;
	}
}
