/*
 * Saves one of two country codes to CountryUtils and then finishes the choice activity. Which code
 * is saved depends on the tapped view: the guessed country or the country from the locale.
 */
package com.evernote.ui;

import android.view.View;

import com.obnevio.evertask.R;

import country.CountryUtils;

class CountryChoiceClickListener implements View.OnClickListener {
    final CountryChoiceActivity activity;
    final String guessedCountry;

    final String localeCountry;

    CountryChoiceClickListener(CountryChoiceActivity activity, String guessedCountry, String localeCountry) {
        this.activity = activity;
        this.guessedCountry = guessedCountry;
        this.localeCountry = localeCountry;
    }

    @Override
    public void onClick(View view) {
        // Views without an id report -1 (View.NO_ID) and are ignored. A click on any other id that
        // matches neither row also leaves the activity open.
        if (view.getId() != -1) {
            if (view.getId() == R.id.guessed_country) {
                CountryUtils.saveCountry(this.activity, this.guessedCountry);
                this.activity.finish();
            } else if (view.getId() == R.id.locale_country) {
                CountryUtils.saveCountry(this.activity, this.localeCountry);
                this.activity.finish();
            }
        }
    }
}
