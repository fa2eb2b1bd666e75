/*
 * Asks the user, in a dialog whose text comes from the "homepage_topbar" config, whether to add
 * promotion events, then writes the events from the "add_calendar_event" config to the device
 * calendar and closes. The positive button either inserts at once or requests calendar permission,
 * after which onRequestPermissionsResult carries on. mAwaitingPermission links that button to the
 * dismiss listener, keeping the activity open until the permission result arrives.
 */
package com.obnevio.promotion;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import calendarevent.CalendarEventInserter;
import com.evernote.Evernote;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.ToastUtils;
import com.obnevio.base.BaseActivity;
import com.obnevio.evertask.R;
import app.config2.ConfigManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddCalendarEventActivity extends BaseActivity {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Set only when a permission request is launched and never cleared; the dismiss listener reads
     * it to skip finish() so the permission result can still be delivered.
     */
    private boolean mAwaitingPermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String topBarText = ConfigManager.getInstance().getConfig("homepage_topbar", "");
        // A missing key lands here too, since the lookup falls back to "", so the activity closes
        // without showing anything.
        if(TextUtils.isEmpty(topBarText)){
            finish();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(topBarText);
            JSONObject infoObject = jsonObject.optJSONObject("dialog_info");
            String title = infoObject.optString("title");
            String desc = infoObject.optString("desc");
            String negBtnText = infoObject.optString("neg_btn");
            String posBtnText = infoObject.optString("pos_btn");
            new ENAlertDialogBuilder(this).setTitle(title)
                    .setMessage(desc)
                    .setNegativeButton(negBtnText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).setPositiveButton(posBtnText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // If WRITE_CALENDAR is already granted, the events go in right away; otherwise
                    // both calendar permissions are requested under code 42.
                    if(Evernote.getAppContext().getApplicationContext().checkSelfPermission(Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED){
                        // events are added once the permission result arrives
                        mAwaitingPermission = true;
                        AddCalendarEventActivity.this.requestPermissions(new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR}, 42);
                    }else {
                        addCalendarEvents();
                    }
                    Tracker.trackEvent("2020_double_11_promotion", "click_home_promotion_subscribe_calendar", "", null);
                }
            }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Either button click also dismisses the dialog, so without this check a click
                    // that starts a permission request would close the activity before the result
                    // came back.
                    if (!mAwaitingPermission) {
                        finish();
                    }
                }
            }).create().show();
        }catch (JSONException e){
            // Malformed config JSON only logs the trace; no dialog is shown and finish() is not
            // called.
            e.printStackTrace();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked, which is WRITE_CALENDAR's because it is requested
        // first. An interrupted request delivers empty arrays and closes the activity.
        if(permissions.length > 0  && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            addCalendarEvents();
        }else {
            finish();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void addCalendarEvents(){
        String calendarEventConfig = ConfigManager.getInstance().getConfig("add_calendar_event", "");
        if(!TextUtils.isEmpty(calendarEventConfig)){
            try{
                JSONObject jsonObject = new JSONObject(calendarEventConfig);
                JSONArray calendar = jsonObject.optJSONArray("calendar");
                // One toast per event, so three configured events show three toasts.
                for(int i = 0; i < calendar.length(); i++){
                    JSONObject eventJsonObject = (JSONObject) calendar.get(i);
                    String title = eventJsonObject.optString("title");
                    String desc = eventJsonObject.optString("desc");
                    String url = eventJsonObject.optString("url");
                    long startTime = eventJsonObject.optLong("start_time");
                    long endTime = eventJsonObject.optLong("end_time");
                    // Description and URL are joined with no separator: desc "Sale" and url "x"
                    // give "Salex". A negative id counts as a failure.
                    long eventId = CalendarEventInserter.insertEvent(AddCalendarEventActivity.this, title, desc + "" + url, startTime, endTime, 0);
                    ToastUtils.makeToast(eventId < 0 ? R.string.add_calendar_failed : R.string.add_calendar_successful, Toast.LENGTH_LONG).show();
                }
            }catch (JSONException e){
                // A JSON error partway through stops the loop; events already inserted stay,
                // followed by one failure toast.
                e.printStackTrace();
                ToastUtils.makeToast(R.string.add_calendar_failed, Toast.LENGTH_LONG).show();
            }
        }

        // Reached after inserts, an empty config or a parse error alike.
        finish();
    }

    @Override
    public String getGAName() {
        return "AddCalendarActivity";
    }
}
