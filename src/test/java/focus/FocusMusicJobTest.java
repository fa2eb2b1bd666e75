/*
 * Prepares the platform's side by hand and then checks the background-music sheet of the focusing
 * screen. The side consists of an online network, the voice service bound in-process and one media
 * entry for the expected track. The test waits for the remote config, opens a focus session and
 * the sheet, and checks the three track names in order. It then picks the second track and checks
 * the player, the sheet's state text and the cached file. Finally it pauses the focus and replays
 * a transient audio-focus loss followed by a gain on the service's own listener. names reads the
 * label of each row of the list.
 */
package focus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.config2.ConfigManager;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.obnevio.evertask.R;
import com.obnevio.task.tomato.TomatoFragment;
import com.obnevio.task.tomato.focus.FocusActivity;
import com.obnevio.task.tomato.voice.TomatoVoiceCacheHelper;
import com.obnevio.task.tomato.voice.TomatoVoicePlayer;
import com.obnevio.task.tomato.voice.TomatoVoiceService;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.util.DataSource;
import start.AppStart;

/**
 * The focusing screen's music button lists the tracks of the remote config (the stand-in's, reached
 * at the config's fixed host), and a track picked there is the one the voice service downloads and
 * plays.
 */
@RunWith(RobolectricTestRunner.class)
public class FocusMusicJobTest {

    /**
     * The one track registered with ShadowMediaPlayer below. It is expected both as the player's
     * current URL and as the cache key.
     */
    private static final String WAVES = "https://config.app.example/bgm/waves.wav";

    @Test
    public void theMusicSheetListsTheConfigTracksAndPlaysThePickedOne() {
        // Aligns the framework's emulated clock with the real one, as the other focus tests do.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // the service resets its player right after a seek; the shadow would still report that seek on
        // the reset player (and fail), so its players report no seeks
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setSeekDelay(-1));
        TaskHomeActivity home = AppStart.taskHome();
        AppStart.signIn("listener");
        // The lambda returns null until the config holds a non-empty value for the music key, so
        // the sheet reads the config only once it has arrived.
        assertNotNull("config fetched", AppStart.waitFor(() ->
                ConfigManager.getInstance().getConfig("tomato_background_music", "").isEmpty() ? null : true));
        // the platform's part: online, the voice service bound in-process, its player knowing only the picked track
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // The shadow connectivity manager reports the active network as having internet
        // capability.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
        TomatoVoiceService service = Robolectric.buildService(TomatoVoiceService.class).create().get();
        Intent bind = new Intent(app, TomatoVoiceService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, TomatoVoiceService.class), service.onBind(bind));
        // MediaInfo(60000, 0) gives the track a 60-second duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(WAVES), new ShadowMediaPlayer.MediaInfo(60000, 0));

        home.findViewById(R.id.tab_tomato).performClick();
        AppStart.idle(200);
        // Only a visible TomatoFragment is kept; if none is visible, tab stays null and the click
        // below throws.
        TomatoFragment tab = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof TomatoFragment && f.isVisible()) tab = (TomatoFragment) f;
        }
        tab.requireView().findViewById(R.id.start_focus).performClick();
        FocusActivity focus = AppStart.started(home, FocusActivity.class);
        AppStart.idle(200);
        focus.findViewById(R.id.tomato_voice).performClick();
        // The sheet is looked up by its fragment tag exactly as written, and the lambda waits
        // until the fragment has a view.
        View sheet = AppStart.waitFor(() -> {
            Fragment f = focus.getSupportFragmentManager().findFragmentByTag("TomatoBgmDialog ");
            return f == null ? null : f.getView();
        });
        RecyclerView tracks = sheet.findViewById(R.id.bottom_sheet_voice_list);
        // The test waits until exactly three rows are attached before it reads their order.
        assertNotNull("the config's tracks listed", AppStart.waitFor(() -> names(tracks).size() == 3 ? true : null));
        assertEquals("[Rain, Waves, Forest]", names(tracks).toString());

        // Index 1 is the second row, Waves, in the order asserted just above.
        tracks.getChildAt(1).performClick();
        assertNotNull("the picked track plays", AppStart.waitFor(() -> TomatoVoicePlayer.INSTANCE.isPrepared() ? true : null));
        assertEquals(WAVES, TomatoVoicePlayer.INSTANCE.getCurrentUrl());
        assertEquals("Waves", ((TextView) sheet.findViewById(R.id.bottom_sheet_bgm_state)).getText().toString());
        // getCachedFile is polled until it returns a file.
        File cached = AppStart.waitFor(() -> new TomatoVoiceCacheHelper().getCachedFile(WAVES));
        assertEquals("the stand-in's track kept", 8044, cached.length());

        // the user pauses the focus; a notification's passing focus loss must not restart the music
        focus.findViewById(R.id.btn_pause).performClick();
        // Here the wait is reversed: it ends once isPrepared turns false.
        assertNotNull("music paused", AppStart.waitFor(() -> TomatoVoicePlayer.INSTANCE.isPrepared() ? null : true));
        AudioManager.OnAudioFocusChangeListener focusChange =
                shadowOf(service.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;
        // A transient loss followed by a gain is the point where playback could resume; the
        // assertion below checks that it stays paused.
        focusChange.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        focusChange.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        AppStart.idle(200);
        assertFalse("the user's pause kept", TomatoVoicePlayer.INSTANCE.isPrepared());
    }

    /**
     * RecyclerView.getChildCount counts only attached rows, so the result covers just the rows
     * currently laid out.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tomato_bgm_tv)).getText().toString());
        }
        return names;
    }
}
