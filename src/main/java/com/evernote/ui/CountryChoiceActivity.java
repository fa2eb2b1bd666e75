package com.evernote.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obnevio.evertask.R;

import java.util.Locale;

import country.CountryUtils;

/**
 * Asks which country the user is in when the mobile network's country and the device language's
 * country differ: one button for each (shown with the country's name); the choice is saved by
 * CountryUtils and the screen closes. When they agree (or one is unknown) the locale's country is
 * saved at once.
 */
public class CountryChoiceActivity extends BetterFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String guessed = CountryUtils.guessCountry(this);
        String locale = CountryUtils.localeCountry();
        if (TextUtils.isEmpty(guessed) || TextUtils.isEmpty(locale) || guessed.equalsIgnoreCase(locale)) {
            CountryUtils.saveCountry(this, TextUtils.isEmpty(locale) ? guessed : locale);
            finish();
            return;
        }
        CountryChoiceClickListener listener = new CountryChoiceClickListener(this, guessed, locale);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(countryButton(R.id.guessed_country, guessed, listener));
        root.addView(countryButton(R.id.locale_country, locale, listener));
        setContentView(root);
    }

    private Button countryButton(int id, String code, CountryChoiceClickListener listener) {
        Button button = new Button(this);
        button.setId(id);
        button.setText(new Locale("", code).getDisplayCountry());
        button.setOnClickListener(listener);
        return button;
    }
}
