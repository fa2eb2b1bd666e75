/*
 * Holds one billing record: SKUs on both sides, provider name, owning user, extras, timestamps,
 * preference file name and a BillingState tracking how far the purchase has gone. Identity rests
 * on providerSku alone, so records for different users or ids with the same provider SKU are equal
 * and hash alike. needsSync and isFinished read the state, with needsSync also consulting the
 * user's account through AppComponents.
 */
package billing2;

import app.util.CommonUtils;

import util.ApiHelpers;

import com.evernote.client.BaseAccount;

import com.evernote.util.AppComponents;

import java.util.Date;
import java.util.HashMap;

public class BillingSubscription  {

    public static enum BillingState {
        INVALID(-1), 
        PROVIDER_BILLING_LAUNCHED(1), 
        PENDING_AT_EVERNOTE_SERVER(2);
        
        private int mState;

        private BillingState(int state) {
            mState = state;
        }

        public int getValue() {
            return mState;
        }

        /**
         * Linear search over the constants by numeric value: 2 gives PENDING_AT_EVERNOTE_SERVER,
         * while an unlisted value such as 0 throws a RuntimeException rather than returning null.
         */
        public static BillingState fromInt(int val) {
            for(BillingState serviceLevel : BillingState.values()) {
                if (serviceLevel.getValue() == val) {
                    return serviceLevel;
                }
            }
            throw new RuntimeException("invalid billing state id");
        }
    }

    private String prefFile;
    private String id;
    /**
     * Both dates default to the moment of construction until a setter replaces them.
     */
    private Date creationDate = new Date();
    private Date modificationDate = new Date();
    
    private String evernoteSku;
    private String providerSku;
    private String providerName;
    /**
     * Key used by needsSync to find the account.
     */
    private int userId;
    private HashMap<String, String> extras;
    private BillingState billingState;
    
    public String getProviderName() {
        return providerName;
    }

    public String getProviderSku() {
        return providerSku;
    }

    public BillingState getBillingState() {
        return billingState;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public String getEvernoteSku() {
        return evernoteSku;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null || !(other instanceof BillingSubscription)) {
            return false;
        }
        
        BillingSubscription otherItem = (BillingSubscription)other;
        // providerSku must be set on this object before equals or hashCode is called, since both
        // dereference it.
        return providerSku.equals(otherItem.providerSku);
    }

    public HashMap<String, String> getExtras() {
        return extras;
    }

    public String getId() {
        return id;
    }

    public Date getModificationDate() {
        return modificationDate;
    }

    @Override
    public int hashCode() {
        return providerSku.hashCode();
    }

    public String getPrefFile() {
        return prefFile;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * True only while the purchase waits at the server and the account either cannot be found for
     * userId or still reports premium as pending. The account is looked up on every call, even
     * when the state already rules out a sync.
     */
    public boolean needsSync() {
        BaseAccount account = AppComponents.accountManager().getAccountByUserId(userId);
        return billingState == BillingState.PENDING_AT_EVERNOTE_SERVER
                && (account == null || account.getInfo().isPremiumPending());
    }

    /**
     * A null state counts as neither finished nor needing sync.
     */
    public boolean isFinished() {
        return billingState == BillingState.PROVIDER_BILLING_LAUNCHED
                || billingState == BillingState.INVALID;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public void setProviderSku(String providerSku) {
        this.providerSku = providerSku;
    }

    public void setBillingState(BillingState billingState) {
        this.billingState = billingState;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public void setEvernoteSku(String evernoteSku) {
        this.evernoteSku = evernoteSku;
    }

    public void setExtras(HashMap<String, String> extras) {
        this.extras = extras;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setModificationDate(Date modificationDate) {
        this.modificationDate = modificationDate;
    }

    @Override
    public String toString() {
        StringBuilder s = ApiHelpers.newBuilderWith("\nPreffile = ");
        s.append(prefFile);
        s.append("\nId = ");
        s.append(id);
        s.append("\nCreation date = ");
        s.append(creationDate);
        s.append("\nModification date = ");
        s.append(modificationDate);
        s.append("\nEvernote sku = ");
        s.append(evernoteSku);
        s.append("\nProvider sku = ");
        s.append(providerSku);
        s.append("\nProvider name = ");
        s.append(providerName);    
        s.append("\nuser id = ");
        s.append(userId);
        s.append("\nbilling state = ");
        s.append(billingState);
        // After the count, each key is passed with its value to CommonUtils.appendFour; a null map
        // prints "no extras" instead.
        if(extras!=null) {
           s.append("\nextras size   = ");
           s.append(extras.size());
           for (String key : extras.keySet()) {
               CommonUtils.appendFour(s, "\n extra: ", key, " = ", extras.get(key));
           }
        } else
            s.append("\nno extras");

        return s.toString();
    }

    public void setPrefFile(String prefFile) {
        this.prefFile = prefFile;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
