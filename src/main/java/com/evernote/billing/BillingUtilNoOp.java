/*
 * Stands in for BillingUtil where no billing backend exists. Every query answers false, null, an
 * empty string or an empty map, every update method does nothing, and no callback passed in is
 * ever invoked. The only methods with real output build tier confirmation intents, each aimed at
 * TierSuccessConfirmationActivity for the default account at the PLUS level. No state is kept, so
 * a value handed to a setter is never returned by a getter.
 */
package com.evernote.billing;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.evernote.billing.prices.Price;
import com.evernote.ui.tiers.TierSuccessConfirmationActivity;
import com.evernote.util.AppComponents;

import app.auth.ServiceLevel;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import billing.BillingProvider;
import billing.InAppBillingService;
import providers.PurchaseProvider;
import providers.PurchaseProviderException;

import com.evernote.client.BaseAccount;

import io.reactivex.Single;

public class BillingUtilNoOp extends BillingUtil {
    /**
     * Passes null as the SKU, so only the offer id reaches the confirmation screen; the sku
     * argument is not used.
     */
    @Override
    public Intent generateTierUpgradeConfirmationIntent(Context context, String sku, String offerId) {
        return TierSuccessConfirmationActivity.createIntent(context, AppComponents.defaultAccount(), ServiceLevel.PLUS,
                null, offerId);
    }

    /**
     * Unlike the overload above, forwards the internal SKU to the confirmation screen; the level
     * is still fixed at PLUS.
     */
    @Override
    public Intent getTierConfirmationIntentForInternalSku(Context context, String internalSku, String offerId) {
        return TierSuccessConfirmationActivity.createIntent(context, AppComponents.defaultAccount(), ServiceLevel.PLUS,
                internalSku, offerId);
    }

    /**
     * Hands out the shared BillingHelper.NO_OP instance rather than creating a helper.
     */
    @Override
    public BillingHelper getBillingHelper() {
        return BillingHelper.NO_OP;
    }

    @Override
    public void updateCommerceTracker(String source, String transactionUid, String consumeStatus, String dimensionOne) {
        return;
    }

    @Override
    public void updateCommerceTracker(String source, String consumeStatus, String dimensionOne,
                                      String dimensionTwo, String dimensionThree) {

    }

    /**
     * Does nothing, so the callback never receives a result for the purchase data.
     */
    @Override
    public void processGooglePurchaseData(Context context, String signedData, String signature, String auth, PurchaseCompletedCallback callback) {

    }

    @Override
    public void clearInternalSkuToWebPriceExpiration() {
        return;
    }

    /**
     * Always answers false, as do the two checks below, so callers that test them never see prices
     * or a provider as ready.
     */
    @Override
    public boolean isSkuPricesInitialized() {
        return false;
    }

    @Override
    public boolean isWebSkuPricesInitialized() {
        return false;
    }

    @Override
    public boolean isBillingProviderInitialized() {
        return false;
    }

    /**
     * Returns null instead of throwing, although the signature allows PurchaseProviderException;
     * callers must handle a null provider.
     */
    @Override
    public PurchaseProvider getBillingProvider() throws PurchaseProviderException {
        return null;
    }

    @Override
    @Nullable
    public BillingProvider getBillingProviderType(Context activity, BillingProvider... billingProviders) {
        return null;
    }

    /**
     * Both SKU mappings give the empty string for any input, null included, rather than echoing
     * the SKU back.
     */
    @Override
    public String getInternalSku(String sku) {
        return "";
    }

    @Override
    public String getBillingProviderSku(String sku) {
        return "";
    }

    @Override
    public boolean isBillingSupported(Context context) {
        return false;
    }

    @Override
    public boolean isUserBilledViaGooglePlay(Context context, boolean includeAmazon) {
        return false;
    }

    @Override
    public boolean isGoogle(Context context) {
        return false;
    }

    @Override
    public boolean manageLostGooglePlayTransaction(Context context, InAppBillingService service, BillingPreference billingPref, PurchaseCompletedCallback callback) {
        return false;
    }

    @Override
    public boolean alreadyPurchasedToday(Context context){
        return false;
    }

    @Override
    public void checkForIncompleteGooglePurchase(Context context, PurchaseCompletedCallback callback){

    }

    @Override
    public void resendGooglePurchaseData(Context context, PurchaseCompletedCallback callback){
        return;
    }

    @Override
    public boolean isUserRecurringSubscription(Context context){
        return false;
    }

    @Override
    @Nullable
    public String getSkuPrice(@Nullable String sku){
        return null;
    }

    @Override
    public void fetchSkuPrices(@Nullable BillingProvider billingProvider) {
        return;
    }

    /**
     * The Single succeeds at once with an empty immutable map, so subscribers see success with no
     * prices rather than an error.
     */
    @Override
    public Single<Map<String, Price>> fetchGooglePlaySkuPrices() {
        return Single.just(Collections.<String, Price>emptyMap());
    }

    /**
     * Returns a new mutable map on each call; the service argument is never touched.
     */
    @Override
    public Map<String, Price> fetchGooglePlaySkuPrices(InAppBillingService iabService) {
        return new HashMap<>(); // Return empty HashMap
    }

    @Override
    public Single<Map<String, Price>> fetchWebSkuToPriceMap() {
        return Single.just(Collections.<String, Price>emptyMap());
    }

    /**
     * Uses ServiceLevel.PLUS whatever serviceLevel is passed; only context, sku and offerId come
     * from the arguments.
     */
    @Override
    public Intent generateTierUpgradeConfirmationIntent(Context context, ServiceLevel serviceLevel, String sku, String offerId) {
        return TierSuccessConfirmationActivity.createIntent(context, AppComponents.defaultAccount(), ServiceLevel.PLUS,
                sku, offerId);
    }

    /**
     * Builds a fresh BillingPreferenceNoOp on every call, so no preference state carries from one
     * call to the next.
     */
    @Override
    public BillingPreference getBillingPref() {
        return new BillingPreferenceNoOp();
    }

    @Override
    public void printSkuMaps(String s) {
        // No-op
    }

    @Override
    public Map<String, String> fetchEvernoteSkuMapping() {
        return new HashMap<>();

    }

    /**
     * The map is dropped; getSkuToPriceMap below still answers with a new empty map.
     */
    @Override
    public void setSkuToPriceMap(Map<String, Price> skuToPriceMap) {

    }

    @Override
    public Map<String, Price> getSkuToPriceMap() {

        return new HashMap<>();
    }

    @Override
    public Map<String, Price> getInternalSkuToWebPriceMap() {
        return new HashMap<>();
    }

    @Override
    public boolean isTransactionInProgress(Context context) {
        return false;
    }

    @Override
    public boolean isPremiumSkuOverridden() {
        return false;
    }

    @Override
    public void fallBacktoWebBilling(){
        //no-op
        return;
    }

    @Override
    public void updatePremiumSkuFromOverride(){
        //no-op
        return;
    }
}
