package app.recipient2;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.callback.RecipientCallback;
import app.recipient.ProviderType;
import app.recipient.RecipientProvider;

import logging.Logger2;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.avatar.AvatarSize;
import com.evernote.util.AppComponents;
import com.evernote.util.CollectionUtils;
import com.evernote.util.StringUtils;
import com.evernote.util.ViewUtils;
import com.obnevio.evertask.R;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Adapter for the add-recipient list. The provider is asked once for the full set of recipients;
 * later queries are filtered locally from that set, with results cached per lower-cased query so
 * longer queries can start from a shorter cached prefix.
 */
public class RecipientAdapter extends BaseAdapter implements RecipientCallback, RecipientFilterAdapter  {
    protected static final Logger2 log = new Logger2(RecipientAdapter.class.getSimpleName(), null);
    protected static final boolean debugLogging = AppComponents.features().isDebugLoggingEnabled();

    protected Context context;
    private LayoutInflater inflater;
    protected String currentQuery;
    protected RecipientProvider provider;
    protected Handler handler = new Handler(Looper.getMainLooper());

    private List<RecipientItem> allItems = new ArrayList<RecipientItem>();
    /**
     * Starts as the same list object as allItems; filter() uses that identity, together with a
     * null currentQuery, to tell that no fetch has happened yet.
     */
    protected List<RecipientItem> displayedItems = allItems;
    protected List<RecipientItem> filteredItems = new ArrayList<RecipientItem>();

    private int highlightColor;
    private int itemLayoutId;
    private List<RecipientItem> previousRecipients = new ArrayList<RecipientItem>();
    /**
     * Keyed by lower-cased query. Each entry holds the filtered results for that query, and ""
     * holds the unfiltered set. It is cleared whenever the fetched items or the previous
     * recipients change.
     */
    protected HashMap<String, List<RecipientItem>> filterCache = new HashMap<String, List<RecipientItem>>();
    /**
     * Users whose id is in this set are left out of the results, and ResultFilter shows each user
     * at most once per result set. Id 0 is never excluded.
     */
    protected final Set<Integer> excludedUserIds;
    private ResultFilter resultFilter = new ResultFilter();

    public RecipientAdapter(Context context, ProviderType providerType, Set<Integer> excludedRecipientIds, int itemLayoutId){
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.provider = providerType.getProvider();
        this.excludedUserIds = excludedRecipientIds;

        // The null check runs after the field is assigned, but the constructor still fails before
        // the object can be used.
        if (this.excludedUserIds == null) {
            throw new IllegalArgumentException("recipientUserIds can't be null");
        }
        // Get the highlight color we use for the autocomplete
        this.highlightColor = context.getResources().getColor(R.color.new_evernote_green);
        this.itemLayoutId = itemLayoutId;
    }

    public boolean filterQuery(String query) {
        synchronized (this) {
            return filter(query, false, null);
        }
    }

    public ResultFilter getFilter() {
        return resultFilter;
    }

    /**
     * Returns false only when a provider fetch was started; the results then arrive later through
     * onRecipientsFetched. An empty query without force clears the results and returns true.
     */
    public synchronized boolean filter(String query, boolean force, List<RecipientItem> previousRecipients) {

        boolean fetchNewResults;

        if(!force && TextUtils.isEmpty(query)) {
            if (debugLogging) {
                log.debug("Clearing results", null);
            }
            currentQuery = "";
            // With useCache false and an empty query, applyFilter sets the filtered results to
            // null, which publishResults turns into an empty list.
            getFilter().applyFilter(query, false, false);
            // Return that we have finished fetching results
            fetchNewResults = true;
        } else {
            // First cache the old query
            String oldQuery = currentQuery;

            // Then update the current query
            currentQuery = query == null ? null : query.toLowerCase();

            boolean clearCache = false;
            if (previousRecipients != null) {
                try {
                    // Update previousRecipients if it has changed
                    clearCache = clearCache || (previousRecipients.size() == this.previousRecipients.size() ? !(this.previousRecipients.containsAll(previousRecipients)) : true);
                } catch (ConcurrentModificationException ex) {
                    clearCache = true;
                }

                // If the list of recipients has changed, then we should clear the cache
                // since the filter results we would output would be different.
                if (clearCache) {
                    // A copy is stored so that later changes to the caller's list do not alter
                    // what is compared next time.
                    this.previousRecipients = new ArrayList<RecipientItem>(previousRecipients);
                    filterCache.clear();
                }
            }

            // The first time, ask the provider for the full list of its results.
            // Otherwise run the filtering on the list that was already fetched.
            if (displayedItems == allItems && oldQuery == null) {

                if (debugLogging) {
                    log.debug("Fetching new results force: " + force + " query:" + query, null);
                }

                provider.fetch(context, ViewUtils.getAccountFromContext(context), query, this);

                // Results arrive later through onRecipientsFetched.
                fetchNewResults = false;
            }

            // The results were already fetched.
            else {

                if (debugLogging) {
                    log.debug("Updating results", null);
                }

                getFilter().applyFilter(query, false, force);

                // Return that we are done with the filtering.
                fetchNewResults = true;
            }
        }
        return fetchNewResults;
    }

    @Override
    /**
     * Re-publishes the last filter results.
     */
    public synchronized void updateResults(boolean force) {
        // Publishes whatever list applyFilter last computed. That list may be null, and
        // publishResults shows null as no results.
        getFilter().publishResults(getFilter().filtered, force);
    }

    /**
     * Called with the recipients fetched by the provider
     * @param provider
     * @param query
     * @param items
     */
    public void onRecipientsFetched(final RecipientProvider provider, final String query, final List<RecipientItem> items){
        // Posting to the main looper keeps changes to displayedItems and filteredItems, and
        // notifyDataSetChanged, on the UI thread, whatever thread the provider calls back on.
        handler.post(new Runnable(){
            @Override
            public void run() {

                // Update our stored recipients.
                displayedItems = items;
                // Cached results were computed from the old item set, so they would be stale now.
                filterCache.clear();

                log.debug("Finished fetching, all items now contain #items: " + displayedItems.size(), null);

                // Only add the results if the fetched query still matches the current query.
                if (!TextUtils.isEmpty(query)) {

                    // This mean it was actually just a fetch query
                    if (query.equalsIgnoreCase(currentQuery)) {
                        // The fetched items are appended to the current filteredItems rather than
                        // replacing them.
                        filteredItems.addAll(items);
                        filterCache.put(query, new ArrayList<RecipientItem>(filteredItems));
                    }

                    // The query has changed since, so just search again.
                    else {
                        // useCache is passed as false here, so an empty currentQuery gives no
                        // results.
                        getFilter().applyFilter(currentQuery, true, false);
                    }
                }
                RecipientAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public Object getItem(int position) {
        if (CollectionUtils.isValidIndex(position, filteredItems)) {
            return filteredItems.get(position);
        }
        else {
            // Out-of-range positions give an empty item instead of throwing.
            return new RecipientItem();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        // Reuse view if it exists and can be reused (ie not a section marker)
        if ((convertView == null) || !(convertView.getTag() instanceof RecipientItem)) {
            view = inflater.inflate(itemLayoutId, parent, false);
        } else {
            view = convertView;
        }

        // Get avatar and recipient user id
        AvatarImageView avatar = (AvatarImageView) view.findViewById(R.id.avatars);
        ImageView profile_photo_badge = (ImageView) view.findViewById(R.id.recipient_profile_photo_badge);
        TextView nameview = (TextView) view.findViewById(R.id.recipient_name);
        TextView emailview = (TextView) view.findViewById(R.id.recipient_email);

        if (CollectionUtils.isValidIndex(position, filteredItems)) {

            // Gets the actual item at the position selected
            RecipientItem item = filteredItems.get(position);
            view.setTag(item);

            // If we have a photo url, then we should get the avatar
            if (!TextUtils.isEmpty(item.mPhotoUrl)) {
                if (!avatar.loadImage(Uri.parse(item.mPhotoUrl), AvatarSize.LARGE.getWidthPx())) {
                    avatar.setImageDrawable(null);
                }
            }
            else {
                avatar.setImageDrawable(null);
            }

            // Get the name, and highlight the part we can see
            String name = item.mName;
            nameview.setText(name);
            if(currentQuery != null && !provider.isSuggested(item)) {
                int idx = StringUtils.indexOfIgnoreCase(name, currentQuery);
                if (idx != -1) {
                    SpannableString spanName = new SpannableString(name);
                    // The highlight spans the length of currentQuery starting at the
                    // case-insensitive match. For example, query "an" in "Daniel" colours indices
                    // 1 to 3.
                    spanName.setSpan(new ForegroundColorSpan(highlightColor), idx, idx + currentQuery.length(), 0);
                    nameview.setText(spanName);
                }
            }

            int res;
            switch (item.mContactType){
                case EVERNOTE:
                    res = R.drawable.ic_identifier_evernote;
                    break;
                case LINKEDIN:
                    res = R.drawable.ic_identifier_linkedin;
                    break;
                default:
                    res = 0;
                    break;
            }
            if(res != 0) {
                profile_photo_badge.setImageResource(res);
                profile_photo_badge.setVisibility(View.VISIBLE);
            }
            else {
                profile_photo_badge.setVisibility(View.GONE);
            }

            // Get the email
            if (item.mExtra != null) {
                emailview.setVisibility(View.VISIBLE);
                emailview.setText(item.mExtra);
            }
            else {
                emailview.setVisibility(View.GONE);
            }
        }
        return view;
    }

    /**
     * Filters the fetched recipients and caches the results per query.
     */
    private class ResultFilter {

        protected List<RecipientItem> filtered;
        private Runnable publishTask = new Runnable(){
            @Override
            public void run() {
                publishResults(filtered, true);
            }
        };

        public void applyFilter(CharSequence constraint, boolean force, boolean useCache) {
            List<RecipientItem> items;

            // If we have no constraint text then just return all possible
            // prefetched items from the provider.
            if (TextUtils.isEmpty(constraint)) {

                // If we want to use the cached versions, then do this stuff
                if (useCache) {
                    // The "" entry caches the whole list, with the excluded and already-seen user
                    // ids removed.
                    items = filterCache.get("");
                    if (items == null) {
                        items = displayedItems;

                        // Instantiate new ArrayList, since we don't want to change this later
                        final List<RecipientItem> newItems = new ArrayList<RecipientItem>(items.size());
                        final Set<Integer> seenUserIds = new HashSet<Integer>();

                        // Selects all the filtered items, while making sure we don't exclude the specified user_ids
                        for (RecipientItem item : items){
                            if (item.mUserId == 0 || (!excludedUserIds.contains(item.mUserId) && !seenUserIds.contains(item.mUserId))) {
                                // Recording the id here makes the same user appear only once in
                                // this result set.
                                seenUserIds.add(item.mUserId);
                                newItems.add(item);
                            }
                        }
                        items = newItems;
                    }
                }

                // Without the cache there are no results to publish
                else {
                    items = null;
                }

            } else {
                // Get the object to run filtering on
                String constraintStr = constraint.toString().toLowerCase();
                long tic = System.currentTimeMillis();


                int longestMatchLength = 0;
                String longestMatch = null;

                // Select the longest cached query that is a prefix of constraintStr
                // as the list for performing the filter.
                for (String key : filterCache.keySet()) {
                    // Any cached key that is a prefix of the query is a superset of its matches,
                    // so filtering can start from the longest one. For example, with "jo" cached,
                    // "john" scans only the "jo" results.
                    if (constraintStr.startsWith(key) && (key.length() > longestMatchLength)) {
                        longestMatchLength = key.length();
                        longestMatch = key;
                    }
                }
                if (longestMatch == null) {
                    items = displayedItems;
                } else {
                    items = filterCache.get(longestMatch);
                }

                // Make sure we have cached what the last query would output
                if (longestMatch == null || !longestMatch.equalsIgnoreCase(constraintStr)) {

                    // Sort the results of the filter, based on the position of the filtered
                    // string in the name:
                    //  1) At the beginning of the name, or matched by email.
                    //  2) Preceded by a whitespace character.
                    List<RecipientItem> nameResults = new ArrayList<RecipientItem>();
                    List<RecipientItem> nameResults2 = new ArrayList<RecipientItem>();
                    final Set<Integer> seenUserIds = new HashSet<Integer>();

                    for (RecipientItem item : items) {

                        // Check if the filter matches anywhere in the item
                        final String itemName = item.mName;
                        final int nameIdx = StringUtils.indexOfIgnoreCase(itemName, constraintStr);
                        boolean nameFound =
                            !(item.mUserId != 0 && ViewUtils.getAccountFromContext(context).getInfo().isCurrentUser(item.mUserId)) && (provider.isSuggested(item) || (nameIdx != -1));
                        // Email matching is checked only when the name did not match, and it is a
                        // case-insensitive prefix test on mExtra.
                        final boolean emailFound =
                            !nameFound &&
                                    (!TextUtils.isEmpty(item.mExtra)) &&
                                    (StringUtils.regionMatchesIgnoreCase(item.mExtra, 0, constraintStr, 0, constraintStr.length()));


                        if (nameFound || emailFound) {
                            // Add it to the result list if we haven't seen this user yet
                            if (item.mUserId == 0 || (!excludedUserIds.contains(item.mUserId) && !seenUserIds.contains(item.mUserId))) {
                                // Partition based on name and email filtering
                                if (nameIdx == 0 || emailFound) {
                                    nameResults.add(item);
                                } else if (nameIdx < 0 || StringUtils.isWhitespaceAt(itemName, nameIdx - 1)) {
                                    nameResults2.add(item);
                                } else {
                                    continue;
                                }
                                seenUserIds.add(item.mUserId);
                            }
                        }

                    }

                    // Now add all the ones priority list to the final list
                    items = new ArrayList<RecipientItem>(nameResults.size() + nameResults2.size());
                    items.addAll(nameResults);
                    items.addAll(nameResults2);

                    filterCache.put(constraintStr, items);
                }

                long toc = System.currentTimeMillis();
                log.debug("Time to query filter results " + provider.getName() + " =" + (toc - tic), null);
            }

            // Update the results
            filtered = items;

            // If we were told to post results, do it now
            if (force) {
                // Publishing is posted to the main thread; without force, the caller must publish
                // the results itself.
                handler.post(publishTask);
            }
        }

        /**
         * Makes the given results the displayed items.
         */
        protected void publishResults(List<RecipientItem> filtered, boolean force) {
            if (filtered != null) {

                if (debugLogging) {
                    log.debug("Finished filtering, adding the following number of items: " + filtered.size(), null);
                }

                filteredItems = filtered;
            }

            else {
                filteredItems = new ArrayList<RecipientItem>();
            }
            if (force) {
                // Without force, filteredItems changes but the list view is not told to redraw.
                RecipientAdapter.this.notifyDataSetChanged();
            }
        }
    }

}
