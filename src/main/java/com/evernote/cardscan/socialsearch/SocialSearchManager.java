/*
 * Gathers a person's details from LinkedIn and the device address book, and wraps LinkedIn account
 * actions for the UI. searchProfile and fetchLinkedInContacts start lookups on a fresh thread pool
 * and store their outputs in the shared synchronized results map under string keys. They then
 * block until the pool ends and read the map back; buildProfile merges the address book entry
 * first and LinkedIn second. Several other operations run a single LinkedIn or cache call in an
 * AsyncTask and report through a callback on the UI thread. All LinkedIn calls go through one
 * LinkedInClient, which is built over the OAuthTokenStore made in the constructor.
 */
package com.evernote.cardscan.socialsearch;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.core.util.Pair;

import contacts.ContactsData;
import contacts.ContactsReader;
import app.linkedin.ConnectionCache;
import app.linkedin.LinkedInClient;
import app.linkedin.LinkedInErrorInfo;
import app.linkedin.LinkedInException;
import app.linkedin.LinkedInProfile;
import app.linkedin.LinkedInProfileRecord;

import com.evernote.cardscan.BizCardError;
import com.evernote.cardscan.CardscanMarker;
import com.evernote.cardscan.ContactNoteData;
import com.evernote.cardscan.OAuthTokenStore;

import logging.Logger2;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class SocialSearchManager {
  private static final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
  /**
   * Synchronized because the pool threads in searchProfile write to it concurrently; it is cleared
   * at the start of each search, so it holds only the latest search's entries.
   */
  private Map<String, Object> results = Collections.synchronizedMap(new HashMap<String, Object>());
  /**
   * Replaced by a new cached thread pool on each searchProfile or fetchLinkedInContacts call, and
   * shut down within that same call.
   */
  private ExecutorService requestExecutor;
  
  private Context context;
  private OAuthTokenStore contactStore;
  private LinkedInClient linkedInClient;
  private ContactsReader contactsReader;
  
  public SocialSearchManager(Context context, SharedPreferences sharedPreferences, CardscanMarker scanAnalytics){
    this.context = context;
    // The token store must be created before the client, because the client is constructed with
    // it.
    contactStore = new OAuthTokenStore(context, sharedPreferences, scanAnalytics);
    linkedInClient = new LinkedInClient(context, sharedPreferences, contactStore);
    contactsReader = new ContactsReader(context);
  }

  public void clearCache() {
     contactStore.syncLinkedInToken();
  }
   public interface SocialProfileListCallback{
       public void onContacts(ArrayList<SocialProfile> existingContacts, BizCardError errorInfo);
    }
  
  /**
   * Carries either a profile or error info back from queryLinkedIn. Error is null on success,
   * though profile may still be null if the client returned none; when an exception was caught,
   * profile is null and error holds its code.
   */
  public static class SearchResult {
    private final LinkedInProfile profile;
    private final LinkedInErrorInfo error;
    
    SearchResult(LinkedInProfile profile, LinkedInErrorInfo error) {
      this.profile = profile;
      this.error = error;
    }
  }
  
  /**
   * Static and given the manager explicitly, so it can run from a background task. It maps each
   * LinkedInAsyncTask request type to the matching client call and turns a LinkedInException into
   * error info. An unknown type throws IllegalStateException, which is not caught here.
   */
  static SearchResult queryLinkedIn(SocialSearchManager theManager, int requestType, String searchValue) {
    SearchResult result;
    LinkedInProfile profile = null;
    try {
      switch (requestType) {
        case LinkedInAsyncTask.REQUEST_TYPE_EMAIL:
          profile = theManager.linkedInClient.getProfileByEmail(searchValue);
          result = new SearchResult(profile, null);
          break;

        case LinkedInAsyncTask.REQUEST_TYPE_URL:
          profile = theManager.linkedInClient.getProfileByUrl(searchValue);
          result = new SearchResult(profile, null);
          break;
          
        case LinkedInAsyncTask.REQUEST_TYPE_ID:
          profile = theManager.linkedInClient.getProfileById(searchValue);
          result = new SearchResult(profile, null);
          break;
          
        case LinkedInAsyncTask.REQUEST_TYPE_CURRENTYPROFILE:
          profile = theManager.linkedInClient.getCurrentProfile();
          result = new SearchResult(profile, null);
          break;
          
        default:
          throw new IllegalStateException("not implemented");
      }
    }
    catch (LinkedInException e) {
      Logger2.logException(e);
      // Only the exception's LinkedIn error code is kept for the caller; the exception itself goes
      // to the log.
      result = new SearchResult(null, new LinkedInErrorInfo(e.linkedInErrorCode));
    }
    return result;
  }
  
  /**
   * Builds a new profile from whatever the last search left in results. Address book values are
   * applied first and LinkedIn values second, so LinkedIn wins where both supply a field. For
   * example, contacts company "A" and LinkedIn company "B" give company "B" tagged LINKEDIN. Empty
   * or null strings never overwrite or tag a field.
   */
  private SocialProfile buildProfile()
  {
    SocialProfile profile = new SocialProfile();
    
    // Contacts
    SocialProfile contacts = (ContactsData)this.results.get("SOCIAL_SEARCH_CONTACTS");
    if (contacts != null) {
      String contactCompany = contacts.company;
      if (!TextUtils.isEmpty(contactCompany)) {
        profile.company = contactCompany;
        profile.setSourceOf(SocialProfile.ProfileField.COMPANY, SocialProfile.DataSource.ADDRESSBOOK);
      }

      String contactJobTitle = contacts.jobTitle;
      if (!TextUtils.isEmpty(contactJobTitle)) {
        profile.jobTitle = contactJobTitle;
        profile.setSourceOf(SocialProfile.ProfileField.JOB_TITLE, SocialProfile.DataSource.ADDRESSBOOK);
      }

      List<com.evernote.cardscan.socialsearch.ProfileName> contactNames = contacts.names;
      // Only the first address book name is taken, and no source is tagged for it.
      if (contactNames != null && contactNames.size() > 0)
        profile.names.add(contactNames.get(0));

      List<ProfileLocation> contactLocations = contacts.locations;
      if (contactLocations != null && contactLocations.size() > 0)
        profile.locations.add(contactLocations.get(0));

      String contactAddress = contacts.address;
      if (!TextUtils.isEmpty(contactAddress)) {
        profile.address = contactAddress;
        profile.setSourceOf(SocialProfile.ProfileField.ADDRESS, SocialProfile.DataSource.ADDRESSBOOK);
      }

      List<Uri> contactUris = contacts.avatarUris;
      if (!contactUris.isEmpty()) {
        // Avatar URIs accumulate rather than replace, so address book URIs come first and a
        // LinkedIn picture is appended after them; the recorded source becomes LINKEDIN once a
        // picture is added.
        profile.avatarUris.addAll(contactUris);
        profile.setSourceOf(SocialProfile.ProfileField.AVATAR_URI, SocialProfile.DataSource.ADDRESSBOOK);
      }
    }
    
    // LinkedIn
    LinkedInProfile linkedInProfile = (LinkedInProfile)this.results.get("SOCIAL_SEARCH_LINKEDIN");
    if (linkedInProfile != null) {
      String liFullName = linkedInProfile.formattedName;
      if (!TextUtils.isEmpty(liFullName)) {
        profile.formattedName = liFullName;
        profile.setSourceOf(SocialProfile.ProfileField.FORMATTED_NAME, SocialProfile.DataSource.LINKEDIN);
      }

      String liCompany = linkedInProfile.company;
      if (!TextUtils.isEmpty(liCompany)) {
        profile.company = liCompany;
        profile.setSourceOf(SocialProfile.ProfileField.COMPANY, SocialProfile.DataSource.LINKEDIN);
      }

      String liJobTitle = linkedInProfile.jobTitle;
      if (!TextUtils.isEmpty(liJobTitle)) {
        profile.jobTitle = liJobTitle;
        profile.setSourceOf(SocialProfile.ProfileField.JOB_TITLE, SocialProfile.DataSource.LINKEDIN);
      }

      String liEmail = linkedInProfile.email;
      if (!TextUtils.isEmpty(liEmail)) {
        profile.names.add(new com.evernote.cardscan.socialsearch.ProfileName(liEmail, "", SocialProfile.DataSource.LINKEDIN));
      }
      
      String liAvatarUrl = linkedInProfile.pictureUrl;
      if (!TextUtils.isEmpty(liAvatarUrl)) {
        profile.avatarUris.add(Uri.parse(liAvatarUrl));
        profile.setSourceOf(SocialProfile.ProfileField.AVATAR_URI, SocialProfile.DataSource.LINKEDIN);
      }

      String liProfileUrl = linkedInProfile.publicProfileUrl;
      if (!TextUtils.isEmpty(liProfileUrl)) {
        profile.linkedInProfileUrl = liProfileUrl;
        profile.setSourceOf(SocialProfile.ProfileField.LINKEDIN_PROFILE_URL, SocialProfile.DataSource.LINKEDIN);
      }
    }
    
    return profile;
  }
  
  /**
   * Returns true when LinkedIn is logged in and a cached record exists that is older than two days,
   * unless it was fetched within thirty days and its connection count is 0 or 1.
   */
  public boolean isCacheStale(String firstName, String lastName)
  {
    // Without a LinkedIn account nothing is looked up and the cache is reported as not stale.
    if(!linkedInClient.hasAccount()) // LinkedIn Not logged in.
        return false;
    // Null names become empty strings before the cache lookup.
    if(firstName == null)
        firstName = "";
    if(lastName == null)
        lastName = "";
    LinkedInProfileRecord cachedRecord = ConnectionCache.getConnectionStatus(context, linkedInClient, firstName, lastName);
    if (cachedRecord != null) {
      Calendar cal = Calendar.getInstance();
      Date now = new Date();
      
      // Starts as stale, and each freshness rule below can only clear this flag, never set it.
      // Example: synced three days ago, fetched ten days ago with 1 connection gives false through
      // the second rule.
      boolean isStale = true;

      if (cachedRecord.syncedAt != null) {
        cal.setTime(cachedRecord.syncedAt);
        // 2 * 24 * 60 * 60 = 172800 seconds, which is two days after syncedAt.
        cal.add(Calendar.SECOND, 2 * 24 * 60 * 60);
        if (now.before(cal.getTime())) {
          isStale = false;
        }
      }

      if (cachedRecord.fetchedAt != null) {
        cal.setTime(cachedRecord.fetchedAt);
        // 30 * 24 * 60 * 60 = 2592000 seconds, which is thirty days after fetchedAt; this window
        // counts only for records with 0 or 1 connections.
        cal.add(Calendar.SECOND, 30 * 24 * 60 * 60);
        if (now.before(cal.getTime()) && (cachedRecord.numConnections == 0 || cachedRecord.numConnections == 1)) {
          isStale = false;
        }
      }
      return isStale;
    }

    // A missing record also reports not stale.
    return false;
  }
  
  public interface ContactCheckCallback {
    void onResult(boolean isStale);
  }
  
  /**
   * Runs isCacheStale off the UI thread and delivers the answer in onPostExecute on the UI thread;
   * the callback may be null.
   */
  public void checkCacheStaleAsync(final String firstName, final String lastName, final ContactCheckCallback callback)
  {
    new AsyncTask<Void, Void, Boolean>() {
       @Override
       protected Boolean doInBackground(Void... params) { 
         return isCacheStale(firstName, lastName);
       }

       @Override
       protected void onPostExecute(Boolean result) {
         if(callback != null)
             callback.onResult(result == null ? false : result);
       }
    }.execute();
  }

  /**
   * Answers on the UI thread whether a fresh cached LinkedIn connection record exists for the
   * person (matched by e-mail or public profile URL): false when LinkedIn is not signed in, or the
   * record is missing or stale.
   */
  public void checkFreshCacheAsync(final String email, final String profileUrl, final ContactCheckCallback callback)
  {
    new AsyncTask<Void, Void, Boolean>() {
       @Override
       protected Boolean doInBackground(Void... params) {
         // Checked first so that no cache lookup happens without an account.
         if (!linkedInClient.hasAccount()) {
           return false;
         }
         // The explicit non-null check is needed because isCacheStale also returns false when no
         // record exists, so a missing record would otherwise count as fresh.
         return ConnectionCache.getConnectionStatus(context, linkedInClient, email, profileUrl) != null
             && !isCacheStale(email, profileUrl);
       }

       @Override
       protected void onPostExecute(Boolean result) {
         if(callback != null)
             callback.onResult(result != null && result);
       }
    }.execute();
  }

  /**
   * Blocks the calling thread until every lookup finishes. It returns null for a null email;
   * otherwise it returns a pair of the merged profile and any LinkedIn exception. If the wait is
   * interrupted, the profile in the pair is null.
   */
  public Pair<SocialProfile, LinkedInException> searchProfile(final String email, boolean withContacts)
  {
    if(email == null)
      return null;

    requestExecutor = Executors.newCachedThreadPool();
    
    // Clears entries from an earlier search so that buildProfile and the error lookup see only
    // this search.
    this.results.clear();
    
    // Search LinkedIn
    requestExecutor.execute(new Runnable() {
      public void run() {
        try {
          // When LinkedIn is not signed in or no profile is found, nothing is stored, and
          // buildProfile then skips the LinkedIn part.
          LinkedInProfile linkedInProfile = isLinkedInLoggedIn() ? linkedInClient.getProfileByEmail(email) : null;
          if(linkedInProfile == null)
              return;
          results.put("SOCIAL_SEARCH_LINKEDIN", linkedInProfile);
        }
        catch(LinkedInException liException){
           // The exception is stored instead of rethrown so the waiting caller can return it in
           // the pair.
           results.put("SOCIAL_SEARCH_LINKEDIN_ERROR", liException);
        }
      } 
    });
    
    // Search Contacts
    if(withContacts){
        requestExecutor.execute(new Runnable() {
          public void run() { 
            ContactsData contactData = contactsReader.read(email);
            results.put("SOCIAL_SEARCH_CONTACTS", contactData);
          } 
        });
      }
    
    SocialProfile result = null;
    // Shutdown lets the submitted tasks finish while refusing new ones; awaitTermination then
    // waits for them with an effectively unlimited timeout.
    requestExecutor.shutdown();
    try {
      requestExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
      result = buildProfile();
    }
    catch (InterruptedException e) {
     Logger2.logException(e);
    }

    return new Pair<SocialProfile, LinkedInException>(result, (LinkedInException)results.get("SOCIAL_SEARCH_LINKEDIN_ERROR"));
  }
  
  /**
   * Blocks the caller while the connections are fetched on a pool thread. It returns null when
   * LinkedIn is not signed in, when the client returns null, when a LinkedIn error is printed, or
   * when the wait is interrupted.
   */
  public ArrayList<SocialProfile> fetchLinkedInContacts() 
  {
    requestExecutor = Executors.newCachedThreadPool();
    
    this.results.clear();
    
    requestExecutor.execute(new Runnable() {
      public void run() {
        try {
          ArrayList<LinkedInProfile> linkedInProfile = isLinkedInLoggedIn() ? linkedInClient.getConnections() : null;
          if(linkedInProfile == null)
              return;
          results.put("SOCIAL_SEARCH_LINKEDIN_CONTACTS", linkedInProfile);
        }
        catch(LinkedInException liException){
           liException.printStackTrace();
        }
      } 
    });
    requestExecutor.shutdown();
    ArrayList<SocialProfile> result = null;
    try {
      requestExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
      result = (ArrayList<SocialProfile>) results.get("SOCIAL_SEARCH_LINKEDIN_CONTACTS");
    }
    catch (InterruptedException e) {
     e.printStackTrace();
    }

    return result;
  }
  
 
  /** Told when a search for LinkedIn contacts finished (result null when it failed). */
  public interface Listener {
    void onFinish(ArrayList<SocialProfile> result, com.evernote.cardscan.SocialSearchErrorStatus status);
  }

  public interface LinkedInProfileCallback {
    void onProfile(LinkedInProfile profile,  LinkedInErrorInfo error);
  }
  
  /**
   * Looks up a profile by its URL in the background; the callback gets the profile or error info
   * on the UI thread.
   */
  public void fetchProfileAsync(String profileUrl, LinkedInProfileCallback callback) {
    LinkedInAsyncTask task = new LinkedInAsyncTask(LinkedInAsyncTask.REQUEST_TYPE_URL, profileUrl, callback);
    task.execute();
  }
  
  /**
   * Runs one queryLinkedIn call off the UI thread; the request type must be one of the four
   * constants below, which queryLinkedIn switches on.
   */
  private class LinkedInAsyncTask extends AsyncTask<Void, Void, SearchResult>
  {
    public static final int REQUEST_TYPE_EMAIL = 1;
    public static final int REQUEST_TYPE_URL = 2;
    public static final int REQUEST_TYPE_ID = 3;
    public static final int REQUEST_TYPE_CURRENTYPROFILE = 4;
    
    private final String key;
    private final int requestType;
    private final LinkedInProfileCallback callback;
    
    private LinkedInAsyncTask(int requestType_, String key_, LinkedInProfileCallback callback_) {
      requestType = requestType_;
      key = key_;
      callback = callback_;
    }
    
    @Override
    protected SearchResult doInBackground(Void... params) {
      return queryLinkedIn(SocialSearchManager.this, requestType, key);
    }
    
    @Override
    protected void onPostExecute(SearchResult result) {
      if (callback != null) {
        callback.onProfile(result.profile, result.error);
      }
    }
  }
  
  
  public interface ContactNoteCallback {
    void onContactNote(ContactNoteData contact, BizCardError cardError);
  }
     
  public boolean isLinkedInLoggedIn(){
     return linkedInClient.hasAccount();
  }
   
  public void logOut(){
      linkedInClient.logout();
  }
  
  public interface AuthCallback {
    void onAuthResult(boolean isAuthTokenReceived, LinkedInErrorInfo error);
  }
  
  /**
   * The pin is passed as the task's only argument and read as args[0] in the background.
   */
  public void  authenticateAsync(String pin, AuthCallback callback) {
    LinkedInAuthAsyncTask task = new LinkedInAuthAsyncTask(callback);
    task.execute(pin);
  }
  
  private  class LinkedInAuthAsyncTask extends AsyncTask<String, Void, Boolean>
  {
    private AuthCallback callback;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask orders these so the UI thread
     * sees the value.
     */
    private LinkedInErrorInfo error;
    
    public LinkedInAuthAsyncTask(AuthCallback callback_)  {
       callback = callback_;
     }
    
    @Override
    protected Boolean doInBackground(String... args) {
       String pin = args[0];
       // Stays FALSE when the token request throws, so a failure never reports success.
       Boolean result = Boolean.FALSE;
       try {
          result = linkedInClient.requestAccessToken(pin);
       } 
       catch (LinkedInException e) {
          e.printStackTrace();
          error = new LinkedInErrorInfo(e.linkedInErrorCode);
       }
       return result;
     }
    
    @Override
     protected void onPostExecute(Boolean isReceivedToken)
    {
       if(callback != null)  {
           // Whenever error info exists, the callback gets false, whatever value the background
           // step returned.
           if(error != null)
              callback.onAuthResult(false, error);
           else
              callback.onAuthResult(isReceivedToken, null);
       }
     }
   
  }
  
  public interface InvitationCallback {
    void onInvitationResult(boolean isSentInvitation, LinkedInErrorInfo accountContact);
  }
  
  /**
   * Splits remoduleId on a literal pipe into person id, country code and phone number, defaulting
   * each missing part to an empty string. For example, "abc|1|555" gives "abc", "1" and "555",
   * while "abc" gives "abc", "" and "". Null or empty input leaves all three empty. Java's split
   * drops trailing empty parts, so "abc||" also yields only "abc".
   */
  public void sendInvitation(String remoduleId, String type, String custom, InvitationCallback callback) {
    String personId = "";
    String countryCode = "";
    String phoneNumber = "";
    if( remoduleId != null && !remoduleId.isEmpty() ){
       String temp[] = remoduleId.split("\\|");
       if(temp.length >= 1)
     	   personId = temp[0];
    }
    if( remoduleId != null && !remoduleId.isEmpty() ){
      String temp[] = remoduleId.split("\\|");
      if(temp.length >= 2)
    	  countryCode = temp[1];
   }
    if( remoduleId != null && !remoduleId.isEmpty() ){
       String temp[] = remoduleId.split("\\|");
       if(temp.length >= 3)
    	   phoneNumber = temp[2];
    }
    
    LinkedInInvitationAsyncTask task = new LinkedInInvitationAsyncTask( callback );
    // Six arguments: the mode string first, then the five values that doInBackground passes on as
    // params[1] through params[5].
    task.execute("LINKEDIN_SEND_INVITATION_BY_ID", personId, countryCode, phoneNumber, type, custom);
  }


  private class LinkedInInvitationAsyncTask extends  AsyncTask<String, Void, Boolean> {
    private InvitationCallback callback;
    private LinkedInErrorInfo  error;
    
    public LinkedInInvitationAsyncTask(InvitationCallback callback_){
        callback = callback_;
    }
    
    @Override 
    protected Boolean doInBackground(String... params){
      Boolean result = Boolean.FALSE;
      try {
        if( params.length > 0 ) {
            String mode = params[0];
            if( mode.equals("LINKEDIN_SEND_INVITATION_BY_EMAIL") ) {
               if( params.length >= 6 )
                   result = linkedInClient.sendInviteByEmail( params[1], params[2], params[3], params[4], params[5]);
            }
            else if( mode.equals("LINKEDIN_SEND_INVITATION_BY_ID") ) {
              if( params.length >= 6 )
                 result = linkedInClient.sendInviteById( params[1], params[2], params[3], params[4], params[5]);
            }
        }
      }
      catch(LinkedInException liException ) {
         liException.printStackTrace();
         error = new LinkedInErrorInfo(liException.linkedInErrorCode);
      }
      return result;
    }
    
    @Override
    protected void onPostExecute(Boolean isInvited){
      // Any caught LinkedIn error turns the reported result into false with the error info;
      // otherwise the client's result is passed on with null error.
      if(callback != null) {
          if (error != null)
               callback.onInvitationResult(false, error);
          else
               callback.onInvitationResult(isInvited, null);
      }
    }
  }
}
