/*
 * Checks whether the account has any search history or saved search definitions, and disables the
 * history preference if it finds neither. Each check asks the provider for the _id column only and
 * needs just a non-zero row count. The second query runs only when the first found nothing. A
 * failed query is logged and counts as no rows, so errors lean toward disabling the preference.
 * The change is posted through the fragment's mainHandler.
 */
package com.evernote.ui;

import android.database.Cursor;

import com.evernote.publicinterface.ProviderContract;

class HistoryPrefInitRunnable implements Runnable
{
    final SearchAndStoragePreferenceFragment fragment;

    HistoryPrefInitRunnable( SearchAndStoragePreferenceFragment fragment )
    {
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
        Cursor c = null;
        boolean haveSearches = false;
        try
        {
            // First fast query to see if content exists
            c = fragment.getAccount().getQueryHelper().query( ProviderContract.SearchHistoryUris.SEARCH_HISTORY_URI, new String[] { "_id" }, null, null, null );
            if( c != null && c.getCount() > 0 )
            {
                haveSearches = true;
            }
        }
        catch( Exception e )
        {
            SearchAndStoragePreferenceFragment.LOGGER.warn( "initHistoryPref::error" + e.toString(), null );
        }
        finally
        {
            // Closing in finally frees the cursor on both success and exception; the second query
            // reuses the same variable.
            if( c != null )
            {
                c.close();
            }
        }

        // Second fast query to see if content exists
        if( !haveSearches )
        {
            try
            {
                c = fragment.getAccount().getQueryHelper().query( ProviderContract.SearchDefinitionUris.SEARCH_DEFINITION_URI, new String[] { "_id" }, null, null, null );
                if( c != null && c.getCount() > 0 )
                {
                    haveSearches = true;
                }
            }
            catch( Exception e )
            {
                SearchAndStoragePreferenceFragment.LOGGER.warn( "initHistoryPref::error", e );
            }
            finally
            {
                if( c != null )
                {
                    c.close();
                }
            }
        }

        if( !haveSearches )
        {
            fragment.mainHandler.post( new Runnable()
            {
                @Override
                public void run()
                {
                    // The fragment can be destroyed between the queries and this posted run, so
                    // the preference is left alone in that case.
                    if( !fragment.destroyed )
                    {
                        EvernotePreferenceActivity.disablePreference( fragment.historyPreference );
                    }
                }
            } );
        }
    }
}
