/*
 * Lets the user pick a transcription-time package and hand it on to the payment screen. onCreate
 * wires the views, registers with the shared WalletAccountStore for available-time updates and
 * asks it to load, and onDestroy unregisters. showPackets rebuilds one row per package and resets
 * the selection. The row listeners get this activity and the row's index, and the confirm button
 * reads selectedPacket to pass its product code and name on.
 */
package com.obnevio.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.evertask.R;
import com.obnevio.wallet.request.reply.model.DurationPacket;

import java.util.List;

import payment.PayTypeFormatter;

/**
 * Buys transcription time: shows the time left and the packages on sale; the chosen package is
 * paid through {@link WalletPaymentActivity} (order creation and payment in {@link WalletPayment}).
 */
public class TranscriptionsPaymentActivity extends EvernoteFragmentActivity
    implements WalletAccountStore.OnAvailableTimeListener {

  /**
   * Package-private, so classes of the same package such as the row click listener can read and
   * set it. -1 together with a null selectedPacket means nothing is chosen, and confirm then does
   * nothing.
   */
  int selectedIndex = -1;
  DurationPacket selectedPacket;
  TextView confirmButton;
  private TextView availableTimeView;
  private ViewGroup packageContainer;

  public static void start(Activity activity) {
    activity.startActivity(new Intent(activity, TranscriptionsPaymentActivity.class));
  }

  /**
   * Static and bounds-checked, so an index of -1 or one past the last row is ignored. For example,
   * with 3 rows, index 3 returns without touching any view, and clearing a selection that was
   * never made is harmless.
   */
  static void setPackageSelected(TranscriptionsPaymentActivity activity, boolean selected, int index) {
    if (index < 0 || index >= activity.packageContainer.getChildCount()) return;
    activity.packageContainer.getChildAt(index).setSelected(selected);
  }

  @Override protected int getLayoutId() {
    return R.layout.activity_transcriptions_payment;
  }

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    availableTimeView = findViewById(R.id.available_time);
    packageContainer = findViewById(R.id.package_container);
    confirmButton = findViewById(R.id.confirm_button);
    findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        onBackPressed();
      }
    });
    confirmButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Without a chosen package the click is ignored. Otherwise the payment screen receives the
        // product code and name in the extras production_code and production_name.
        if (selectedPacket == null) return;
        Intent intent = new Intent(TranscriptionsPaymentActivity.this, WalletPaymentActivity.class);
        intent.putExtra("production_code", selectedPacket.productCode);
        intent.putExtra("production_name", selectedPacket.productName);
        startActivity(intent);
      }
    });
    // The listener is added before the load starts, so even an answer delivered at once reaches
    // this screen. onDestroy removes it again so the store stops calling a destroyed activity.
    WalletAccountStore.getInstance().addAvailableTimeListener(this);
    WalletAccountStore.getInstance().loadAvailableTime();
  }

  @Override protected void onDestroy() {
    WalletAccountStore.getInstance().removeAvailableTimeListener(this);
    super.onDestroy();
  }

  @Override public void onAvailableTimeChanged(int availableTime, String availableTimeText) {
    // The formatted time text fills the placeholder of the transcriptions_quota string.
    availableTimeView.setText(getString(R.string.transcriptions_quota, availableTimeText));
  }

  /** Fills one row per package; a click selects it (see TranscriptionPackageClickListener). */
  void showPackets(List<DurationPacket> packets) {
    // The views and the selection are cleared together, so selectedIndex always matches a row
    // position in the new list and never points at a package from an earlier one.
    packageContainer.removeAllViews();
    selectedIndex = -1;
    selectedPacket = null;
    LayoutInflater inflater = LayoutInflater.from(this);
    for (int i = 0; i < packets.size(); i++) {
      DurationPacket packet = packets.get(i);
      TextView row = (TextView) inflater.inflate(R.layout.item_transcription_package, packageContainer, false);
      // The duration text is built once, used for the row, and also handed to the row's click
      // listener together with the index and the packet.
      String durationText = PayTypeFormatter.formatDuration(packet.duration);
      row.setText(durationText + "  " + PayTypeFormatter.formatPrice(packet.priceInCents));
      row.setOnClickListener(new TranscriptionPackageClickListener(this, i, durationText, packet));
      packageContainer.addView(row);
    }
  }

  @Override public boolean isPinLockable() {
    return false;
  }
}
