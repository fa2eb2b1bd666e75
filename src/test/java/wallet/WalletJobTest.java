package wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.auth.ServiceLevel;
import com.evernote.client.BaseAccount;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.helper.URIBrokerActivity;
import com.evernote.util.AppComponents;
import com.obnevio.evertask.R;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.wallet.TranscriptionsPaymentActivity;
import com.obnevio.wallet.WalletActivity;
import com.obnevio.wallet.WalletOrderHistoryActivity;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import start.AppStart;

/**
 * Wallet: the notes home's Mine tab opens the wallet, which shows the account's balance (nothing
 * was ever paid: 0), its order history (an order made elsewhere, listed once) and the
 * transcription time left (none); its upgrade opens the tier page with the service's prices, where
 * a purchase ends unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletJobTest {

    @Test
    public void walletShowsBalanceAndOrderHistory() throws Exception {
        TaskHomeActivity home = AppStart.taskHome();
        BaseAccount account = AppStart.signIn("payer");
        drain(home);
        // an order made elsewhere (the test's own call to the service, with the account's token)
        Request order = new Request.Builder().url("https://" + AppStart.standIn() + "/third/wallet/orders/v1/create")
                .header("auth-token", account.info().getAuthToken())
                .post(RequestBody.create(MediaType.get("application/json"), "{\"productCode\":\"TIME_PLUS_MONTHLY\"}")).build();
        new OkHttpClient().newCall(order).execute().close();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("obnevio://allNotes"));
        link.setClassName(home, URIBrokerActivity.class.getName());
        Robolectric.buildActivity(URIBrokerActivity.class, link).setup();
        assertNotNull(AppStart.waitFor(() -> shadowOf(home).getNextStartedActivity()));
        MainActivity notes = AppStart.started(home, MainActivity.class);
        AppStart.idle(300);
        drain(notes);

        notes.findViewById(R.id.maintab_p3).performClick();
        android.view.View entry = AppStart.waitFor(() -> {
            android.view.View v = notes.findViewById(R.id.wallet);
            return v != null && v.isShown() ? v : null;
        });
        assertNotNull("the Mine tab shows the wallet entry", entry);
        entry.performClick();
        WalletActivity wallet = AppStart.started(notes, WalletActivity.class);
        TextView balance = wallet.findViewById(R.id.balance);
        String shown = AppStart.waitFor(() -> balance.getText().length() > 0 ? balance.getText().toString() : null);
        assertNotNull("the balance is shown", shown);
        assertTrue("nothing paid: " + shown, shown.startsWith("0"));

        RecyclerView latest = wallet.findViewById(R.id.order_list);
        assertNotNull("the wallet lists the order", AppStart.waitFor(() -> latest.getAdapter().getItemCount() == 1 ? true : null));

        AppStart.tap(wallet, R.id.order_history_button);
        WalletOrderHistoryActivity history = AppStart.started(wallet, WalletOrderHistoryActivity.class);
        RecyclerView orders = history.findViewById(R.id.order_history_rv);
        assertNotNull("the history lists the order", AppStart.waitFor(() -> orders.getAdapter().getItemCount() > 0 ? true : null));
        AppStart.idle(500);
        assertEquals("listed once", 1, orders.getAdapter().getItemCount());

        AppStart.tap(wallet, R.id.buy_transcriptions_button);
        TranscriptionsPaymentActivity buy = AppStart.started(wallet, TranscriptionsPaymentActivity.class);
        TextView left = buy.findViewById(R.id.available_time);
        assertNotNull("the transcription time left is shown",
                AppStart.waitFor(() -> left.getText().length() > 0 ? left.getText() : null));

        // The Mine tab's upgrade opens the tier page; PLUS picked on its landing shows the service's
        // prices; buying the monthly plan there ends unpaid (the web payment can't be reached).
        drain(notes);
        notes.findViewById(R.id.mine_btn_account_upgrade).performClick();
        TierCarouselActivity tiers = AppStart.started(notes, TierCarouselActivity.class);
        AppStart.tap(tiers.findViewById(R.id.landing_tier_carousel).findViewById(R.id.plus_text)); // the landing's PLUS
        View pager = tiers.findViewById(R.id.pager);
        View price = AppStart.waitFor(() -> {
            pager.computeScroll(); // the pager scrolls to the page frame by frame; no frame is drawn here
            return tiers.findViewById(R.id.landing_root_view).isShown() ? null : shown(tiers.getWindow().getDecorView(), "\u00a512.00");
        });
        assertNotNull("the PLUS monthly price is shown", price);
        while (!price.isClickable()) {
            price = (View) price.getParent();
        }
        AppStart.tap(price);
        assertNotNull("no purchase", AppStart.waitFor(() -> tiers.getString(R.string.toast_no_app_store).equals(ShadowToast.getTextOfLatestToast()) ? true : null));
        assertEquals(ServiceLevel.BASIC, AppComponents.accountManager().getAccount().info().getServiceLevel());
    }

    /** The text view under root whose text is text, shown within the window (not on a page beside it). */
    private static View shown(View root, String text) {
        int[] at = new int[2];
        root.getLocationInWindow(at);
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())
                && at[0] >= 0 && at[0] < root.getRootView().getWidth()) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = shown(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void drain(Activity a) {
        while (shadowOf(a).getNextStartedActivity() != null) {
        }
    }
}
