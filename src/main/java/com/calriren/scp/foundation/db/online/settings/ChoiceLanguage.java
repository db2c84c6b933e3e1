/*
 * Lets the user pick the app language from a radio group and reports the choice when the screen is
 * left. onCreate reads the code stored under "current_language" (0 when absent) and checks the
 * matching button, and the radio listener only updates the in-memory mLanguage. On back or up,
 * checkIfLanguageWasChanged compares that value with the starting one. Only if they differ does it
 * write the new code, reset the other stored page fields and notify the listener taken from
 * SettingsChanger. restoreSelectedLanguageState and the radio listener must use the same code for
 * each button.
 */
package com.calriren.scp.foundation.db.online.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calriren.scp.foundation.db.online.R;
import com.calriren.scp.foundation.db.online.container.ScpTheme;
import com.calriren.scp.foundation.db.online.fragments.OnFragmentInteractionListener;

public class ChoiceLanguage extends ActionBarActivity {

    RadioGroup mRadioGroup;
    private int mLanguage;
    private int mLanguageStartValue;
    /**
     * Read from SettingsChanger's static holder in onCreate, so that holder must already be set
     * whenever the user leaves with a different language.
     */
    private OnFragmentInteractionListener mListener;
    private SharedPreferences mSharedPreferences;


    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.choice_language_settings);

        mRadioGroup = (RadioGroup) findViewById(R.id.radioGroupLanguage);

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mLanguageStartValue = mSharedPreferences.getInt("current_language", 0);
        // The current and starting codes begin equal, so leaving without picking a different
        // language writes nothing.
        mLanguage = mLanguageStartValue;
        restoreSelectedLanguageState(mLanguageStartValue);

        View linearLayoutContainer = findViewById( R.id.linearLayoutSettingsContainer);
        linearLayoutContainer.setBackgroundColor( ScpTheme.getInstance().getBackgroundColor());

        mListener = SettingsChanger.getListener();

        // Selecting a button only changes mLanguage and nothing is saved until the screen is left,
        // so switching to another language and back leaves no change.
        mRadioGroup.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged( RadioGroup group, int checkedId) {
                // Language codes as stored under "current_language"
                switch (checkedId) {
                    case R.id.radioButtonChinese:
                        mLanguage = 7;
                        break;
                    case R.id.radioButtonEnglish:
                        mLanguage = 0;
                        break;
                    case R.id.radioButtonFrench:
                        mLanguage = 4;
                        break;
                    case R.id.radioButtonJapanese:
                        mLanguage = 2;
                        break;
                    case R.id.radioButtonKorean:
                        mLanguage = 1;
                        break;
                    case R.id.radioButtonPoland:
                        mLanguage = 6;
                        break;
                    case R.id.radioButtonSpanish:
                        mLanguage = 3;
                        break;
                    case R.id.radioButtonThai:
                        mLanguage = 5;
                        break;
                }
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle( R.string.app_settings_language_screen_title);

        // Runs after the layout is inflated. Only direct RadioButton children are recolored, and
        // any other child views are skipped.
        setRadioGroupChildColor();
    }

    private void setRadioGroupChildColor() {
        int count = mRadioGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View radioButton = mRadioGroup.getChildAt(i);
            if (radioButton instanceof RadioButton) {
                ((RadioButton) radioButton).setTextColor(ScpTheme.getInstance().getTextColor());
            }
        }
    }


    public boolean onOptionsItemSelected( MenuItem item) {
        boolean isProcessed;
        switch ( item.getItemId()) {
            case android.R.id.home:
                // The check runs before navigating, so the preferences are written and the
                // listener is told before the screen is left.
                checkIfLanguageWasChanged();
                NavUtils.navigateUpFromSameTask(this);
                isProcessed = true;
                break;
            default:
                isProcessed = super.onOptionsItemSelected(item);
        }
        return isProcessed;
    }

    @Override
    public void onBackPressed() {
        checkIfLanguageWasChanged();
        super.onBackPressed();
    }

    private void checkIfLanguageWasChanged() {
        // Example: starting at 0 and picking Korean gives 1, so the new code is stored,
        // "list_position" is set to 2, the page, number, title and type strings are cleared, and
        // the listener gets code 2 with an empty bundle. apply() writes to disk asynchronously,
        // but later reads through the same preferences see the new values at once.
        if (mLanguage != mLanguageStartValue) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putInt("current_language", mLanguage);
            editor.putInt("list_position", 2);
            editor.putString("scp_page", "");
            editor.putString("scp_number", "");
            editor.putString("scp_title", "");
            editor.putString("scp_type", "");
            editor.apply();
            Bundle parameters = new Bundle();
            mListener.onFragmentInteraction( 2, parameters);
        }
    }

    /**
     * A stored code outside 0..7 matches no case, so no button is checked and mLanguage keeps that
     * code until the user picks one.
     */
    private void restoreSelectedLanguageState( int language) {
        switch (language) {
            case 7:
                mRadioGroup.check(R.id.radioButtonChinese);
                break;
            case 0:
                mRadioGroup.check(R.id.radioButtonEnglish);
                break;
            case 4:
                mRadioGroup.check(R.id.radioButtonFrench);
                break;
            case 2:
                mRadioGroup.check(R.id.radioButtonJapanese);
                break;
            case 1:
                mRadioGroup.check(R.id.radioButtonKorean);
                break;
            case 6:
                mRadioGroup.check(R.id.radioButtonPoland);
                break;
            case 3:
                mRadioGroup.check(R.id.radioButtonSpanish);
                break;
            case 5:
                mRadioGroup.check(R.id.radioButtonThai);
                break;
        }
    }
}
