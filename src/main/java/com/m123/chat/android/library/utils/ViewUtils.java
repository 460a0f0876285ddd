package com.m123.chat.android.library.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.Country;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers shared by the screens: progress bar, toast, enabled state, custom font and
 * country spinner.
 */
public class ViewUtils {

    /**
     * Custom font read once from the assets (Constants.PATH_CUSTOM_FONT).
     */
    private static Typeface customTypeface;

    /**
     * Shows or hides a progress bar. Hidden means INVISIBLE, not GONE: screens test for INVISIBLE
     * before they accept a tap, and the layout keeps its place.
     */
    public static void activeProgressBar(ProgressBar progressBar, boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Shows the message in a long toast. Must be called on the main thread.
     */
    public static void alert(String message) {
        Toast.makeText(ChatApplication.getContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Enables or disables every view of the list.
     */
    public static void setEnabled(List<? extends View> views, boolean enabled) {
        for (View view : views) {
            view.setEnabled(enabled);
        }
    }

    /**
     * Applies the custom font to every text view of the list (buttons, edit texts and check boxes
     * included), keeping each view's bold or italic style. Null entries are skipped. When the font
     * cannot be read, the views keep the system font.
     */
    public static void updateTypeFace(List<? extends TextView> textViews) {
        Typeface typeface = getCustomTypeface();
        if (typeface == null) {
            return;
        }
        for (TextView textView : textViews) {
            if (textView != null) {
                int style = textView.getTypeface() != null ? textView.getTypeface().getStyle() : Typeface.NORMAL;
                textView.setTypeface(typeface, style);
            }
        }
    }

    /**
     * Fills a country spinner of the search forms: "all countries" first, then the countries'
     * labels. The country whose ISO 3 code is iso3 is selected, otherwise "all countries".
     */
    public static void fillCountrySpinner(Context context, Spinner spinner, List<Country> countries, String iso3) {
        List<String> labels = new ArrayList<>();
        labels.add(context.getString(R.string.searchAllCountries));
        int selection = 0;
        for (int i = 0; i < countries.size(); i++) {
            labels.add(countries.get(i).getLabel());
            if (countries.get(i).getIsoApha3Code().equals(iso3)) {
                selection = i + 1;
            }
        }
        spinner.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, labels));
        spinner.setSelection(selection);
    }

    private static synchronized Typeface getCustomTypeface() {
        if (customTypeface == null) {
            try {
                customTypeface = Typeface.createFromAsset(ChatApplication.getContext().getAssets(), Constants.PATH_CUSTOM_FONT);
            } catch (RuntimeException e) {
                // Missing or unreadable font asset: the views keep the system font.
                customTypeface = null;
            }
        }
        return customTypeface;
    }
}
