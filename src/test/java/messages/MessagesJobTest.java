package messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.evernote.client.BaseAccount;
import com.evernote.messaging.MessageComposerIntent;
import com.evernote.messaging.MessageThreadActivity;
import com.evernote.messaging.MessageThreadListFragment;
import com.evernote.messaging.MessagesHomeActivity;
import com.evernote.messaging.ThreadInfo2;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.obnevio.evertask.R;
import com.obnevio.mine.activity.MineMessageActivity;
import com.obnevio.task.mine.TaskMineFragment;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import signin.SignInJobTest;
import start.AppStart;
import start.ShadowRunningJobScheduler;

/**
 * Messages: signed in, Mine opens the messages screen; a chat started in the composer (which
 * sharing opens) goes to the message store, and the sync brings the service's thread back and
 * ends; the thread's screens and the thread list show the message's text and the participant;
 * left open, the chat's sync settles, and a reply sent there shows its bubble in the chat's list;
 * the one texted reads them as received bubbles.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobTest {

    @Test
    public void messageSentAndThreadReceived() {
        TaskHomeActivity home = AppStart.taskHome();
        AppStart.signUp("friend"); // the one texted, who reads the chat at the end
        BaseAccount account = AppStart.signIn("texter");
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        home.findViewById(R.id.tab_mine).performClick();
        TaskMineFragment tab = AppStart.waitFor(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof TaskMineFragment && f.isVisible()) return (TaskMineFragment) f;
            }
            return null;
        });
        tab.requireView().findViewById(R.id.mine_msg_container).performClick();
        MineMessageActivity messages = AppStart.started(home, MineMessageActivity.class);
        assertFalse(messages.isFinishing());

        MessageThreadActivity chat = Robolectric.buildActivity(MessageThreadActivity.class,
                new MessageComposerIntent.Builder(messages).setOmitThreadId(true).build()).setup().get();
        EditText to = AppStart.waitFor(() -> editText(chat.findViewById(R.id.recipient_field)));
        to.setText("friend@example.com");
        EditText compose = chat.findViewById(R.id.compose_text);
        AppStart.tap(compose);
        compose.setText("Hello there");
        // once the typed address is the chat's recipient, Send can send
        assertNotNull(AppStart.waitFor(() -> chat.findViewById(R.id.send_button).isEnabled() ? true : null));
        AppStart.tap(chat, R.id.send_button);

        ThreadInfo2 received = AppStart.waitFor(() -> {
            for (ThreadInfo2 t : account.messageUtil().getThreadsByName("")) {
                if (!t.local && t.snippet != null && t.snippet.contains("Hello there")) return t;
            }
            return null;
        });
        assertNotNull("the thread the service made is synced back and listed", received);
        // The sync with the new participant ends: no sync work is left queued (a chunk with new
        // identities used to start the next sync), after a few sync runs.
        assertNotNull("the message sync ends", AppStart.waitFor(() -> ShadowRunningJobScheduler.idle() ? true : null));
        int syncs = syncsDone();
        assertTrue("message syncs run: " + syncs, syncs > 0 && syncs <= 4);

        // The synced thread's screens: its bubbles show the message's text, its info lists the participant.
        MessageThreadActivity thread = Robolectric.buildActivity(MessageThreadActivity.class,
                new Intent(messages, MessageThreadActivity.class).putExtra("ExtraThreadId", received.id)).setup().get();
        assertNotNull("the sent bubble", AppStart.waitFor(() -> shows(thread.findViewById(R.id.message_list), R.id.message, "Hello there")));
        assertNotNull("the participant", AppStart.waitFor(() ->
                shows(thread.findViewById(R.id.message_thread_info_list_view), R.id.participant_name, "friend")));
        // Left open, the chat's sync asks for what came after the last event it stored: it settles.
        syncs = syncsDone();
        AppStart.idle(3000);
        assertTrue("message syncs while the chat is open", syncsDone() - syncs <= 1);
        // The thread list's snippet shows the text too.
        MessagesHomeActivity list = Robolectric.buildActivity(MessagesHomeActivity.class).setup().get();
        View row = AppStart.waitFor(() -> {
            for (Fragment f : list.getSupportFragmentManager().getFragments()) {
                for (int i = 0; f instanceof MessageThreadListFragment && f.getView() instanceof ListView && i < ((ListView) f.getView()).getChildCount(); i++) {
                    View child = ((ListView) f.getView()).getChildAt(i);
                    TextView snippet = child.findViewById(R.id.snippet);
                    if (snippet != null && "Hello there".contentEquals(snippet.getText())) return child;
                }
            }
            return null;
        });
        assertNotNull("the thread's snippet", row);
        // tapped, the row opens its thread (after what the list screen opened on its start)
        while (shadowOf(list).getNextStartedActivity() != null) {
        }
        AppStart.tap(row);
        assertEquals(received.id, AppStart.started(list, MessageThreadActivity.class).getIntent().getLongExtra("ExtraThreadId", 0));
        // A reply sent from the chat's compose box shows its bubble, laid out in the chat's list.
        ((EditText) thread.findViewById(R.id.compose_text)).setText("A reply");
        AppStart.tap(thread, R.id.send_button);
        ListView bubbles = thread.findViewById(R.id.message_list);
        assertNotNull("the reply's bubble", AppStart.waitFor(() -> {
            for (int i = 0; i < bubbles.getChildCount(); i++) {
                TextView text = bubbles.getChildAt(i).findViewById(R.id.message);
                if (text != null && text.isShown() && text.getHeight() > 0 && "A reply".contentEquals(text.getText())) return true;
            }
            return null;
        }));
        // The chat's info tab, touched, shows the participant's row with the name laid out.
        AppStart.tap(((ViewGroup) ((ViewGroup) thread.findViewById(R.id.work_chat_tabs)).getChildAt(0)).getChildAt(1));
        ListView people = thread.findViewById(R.id.message_thread_info_list_view);
        assertNotNull("the participant's row", AppStart.waitFor(() -> {
            for (int i = 0; i < people.getChildCount(); i++) {
                TextView name = people.getChildAt(i).findViewById(R.id.participant_name);
                if (name != null && name.isShown() && name.getWidth() > 0 && "friend".contentEquals(name.getText())) return true;
            }
            return null;
        }));

        // Friend, signed in after texter signed out, answers with a new chat (its sending syncs the
        // messages); its copy of texter's chat shows texter's messages as received bubbles: the name, the
        // text and the time each laid out apart.
        assertNotNull("the reply is sent", AppStart.waitFor(() -> ShadowRunningJobScheduler.idle() ? true : null));
        SignInJobTest.signOut(home);
        BaseAccount friend = AppStart.logIn("friend");
        MessageThreadActivity answer = Robolectric.buildActivity(MessageThreadActivity.class,
                new MessageComposerIntent.Builder(messages).setOmitThreadId(true).build()).setup().get();
        AppStart.waitFor(() -> editText(answer.findViewById(R.id.recipient_field))).setText("texter@example.com");
        ((EditText) answer.findViewById(R.id.compose_text)).setText("Hi");
        assertNotNull(AppStart.waitFor(() -> answer.findViewById(R.id.send_button).isEnabled() ? true : null));
        AppStart.tap(answer, R.id.send_button);
        ThreadInfo2 got = AppStart.waitFor(() -> {
            for (ThreadInfo2 t : friend.messageUtil().getThreadsByName("")) {
                if (!t.local && t.snippet != null && (t.snippet.contains("Hello there") || t.snippet.contains("A reply"))) return t;
            }
            return null;
        });
        assertNotNull("friend's copy of the chat", got);
        MessageThreadActivity read = Robolectric.buildActivity(MessageThreadActivity.class,
                new Intent(messages, MessageThreadActivity.class).putExtra("ExtraThreadId", got.id)).setup().get();
        ListView inbox = read.findViewById(R.id.message_list);
        assertNotNull("a received bubble's name, text and time, apart", AppStart.waitFor(() -> {
            List<Integer> seen = new ArrayList<>();
            for (int i = 0; i < inbox.getChildCount(); i++) {
                List<Rect> parts = new ArrayList<>();
                for (int id : new int[] {R.id.sender_name, R.id.message, R.id.timestamp}) {
                    TextView part = inbox.getChildAt(i).findViewById(id);
                    if (part == null || !part.isShown() || part.getWidth() == 0 || part.length() == 0) continue;
                    int[] at = new int[2];
                    part.getLocationInWindow(at);
                    Rect box = new Rect(at[0], at[1], at[0] + part.getWidth(), at[1] + part.getHeight());
                    for (Rect other : parts) {
                        if (Rect.intersects(box, other)) return null;
                    }
                    parts.add(box);
                    seen.add(id);
                }
            }
            return seen.contains(R.id.sender_name) && seen.contains(R.id.message) && seen.contains(R.id.timestamp) ? true : null;
        }));
    }

    private static int syncsDone() {
        int syncs = 0;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.obnevio.action.MESSAGE_SYNC_DONE".equals(sent.getAction())) syncs++;
        }
        return syncs;
    }

    /** True when a row of the list shows just the text in its view id, else null. */
    private static Boolean shows(ListView list, int id, String text) {
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            TextView view = list.getAdapter().getView(i, null, list).findViewById(id);
            if (view != null && view.getText().toString().equals(text)) return true;
        }
        return null;
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
