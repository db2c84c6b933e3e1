/*
 * Settings screen with a dark-theme switch, an image-download switch, a row that opens
 * ChoiceLanguage and a button that starts the purchase to disable advertising. The theme switch
 * changes the shared ScpTheme at once and recolors this screen. The rest of the app is told only
 * when the screen is left, through the SettingsChanger listener, and only if the final switch
 * state differs from the theme the screen started with. The download switch writes to Variables
 * immediately. Activity results are passed on to PurchaseContainer.
 */
package com.calriren.scp.foundation.db.online.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.calriren.scp.foundation.db.online.MLog;
import com.calriren.scp.foundation.db.online.PurchaseContainer;
import com.calriren.scp.foundation.db.online.R;
import com.calriren.scp.foundation.db.online.Variables;
import com.calriren.scp.foundation.db.online.container.ScpTheme;

public class SettingsDialogActivity extends ActionBarActivity {

    private static final String CLASS_TAG = "SettingsDialogActivity";
    CompoundButton mSwitcherThemes;
    CompoundButton mSwitcherDownloadImages;
    View mChoiceLanguages;
    View mLinearLayoutContainer;
    TextView mTextViewChoiceLanguages;
    Button mButtonDisableAdvertising;
    /**
     * Theme at first creation, saved across re-creation in onSaveInstanceState so that rotation
     * does not reset the base of the comparison.
     */
    boolean isStartThemeBlack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MLog.d(CLASS_TAG, "<--<----- onCreate, ScpTheme: " + ScpTheme.getInstance().toString());

        setContentView(R.layout.settings_activity);

        PurchaseContainer.getInstance( this);

        mChoiceLanguages = findViewById(R.id.linearLayoutChoiceLanguage);
        mChoiceLanguages.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v) {
                choiceLanguage();
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.app_settings_screen_title);

        mTextViewChoiceLanguages = (TextView) findViewById(R.id.textViewChoiceLanguage);
        mButtonDisableAdvertising = (Button) findViewById( R.id.buttonDisableAdvertising);
        mButtonDisableAdvertising.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v) {
                onDisableAdvertisingButtonClicked();
            }
        });
        mSwitcherThemes = (CompoundButton) findViewById(R.id.switcherOfTheme);

        // The switch is checked before its listener is attached, so setting the initial state
        // neither runs setTheme nor changes ScpTheme.
        mSwitcherThemes.setChecked(ScpTheme.getInstance().isCurrentThemeBlack());
        // Remembering the starting theme means only a net change is reported. Toggling to dark and
        // back reports nothing. A re-created screen keeps the theme it first started with.
        isStartThemeBlack = savedInstanceState == null ? ScpTheme.getInstance().isCurrentThemeBlack()
                : savedInstanceState.getBoolean("is_start_theme_black");

        // Checked means BLACK. The singleton changes immediately, so other code already reads the
        // new colors, and setTheme recolors this screen's views.
        mSwitcherThemes.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ScpTheme.getInstance().setTheme( ScpTheme.ThemeStyle.BLACK);
                } else {
                    ScpTheme.getInstance().setTheme( ScpTheme.ThemeStyle.WHITE);
                }
                setTheme();
            }
        });

        mSwitcherDownloadImages = (CompoundButton) findViewById(R.id.switcherDownloadImages);
        // Same order as the theme switch, initial state first and listener after, so opening the
        // screen writes nothing to Variables.
        mSwitcherDownloadImages.setChecked( Variables.getInstance( this).isNeedDownloadImages());
        mSwitcherDownloadImages.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked) {
                setIsNeedDownloadImages(isChecked);
            }
        });

        mLinearLayoutContainer = findViewById( R.id.linearLayoutSettingsContainer);

        // Needs mLinearLayoutContainer, so it runs only after all the views have been found.
        setTheme();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("is_start_theme_black", isStartThemeBlack);
    }

    /**
     * Saved straight away, unlike the theme, and nothing is reported to the listener.
     */
    private void setIsNeedDownloadImages( boolean isNeedDownloadImages) {
        Variables.getInstance( this).setIsNeedDownloadImages( isNeedDownloadImages);
    }

    private void setTheme() {
        mTextViewChoiceLanguages.setTextColor( ScpTheme.getInstance().getTextColor());
        mSwitcherThemes.setTextColor( ScpTheme.getInstance().getTextColor());
        mLinearLayoutContainer.setBackgroundColor( ScpTheme.getInstance().getBackgroundColor());
    }

    private void choiceLanguage() {
        Intent choiceLanguageIntent = new Intent( this, ChoiceLanguage.class);
        startActivity( choiceLanguageIntent);
    }

    public boolean onOptionsItemSelected( MenuItem item) {
        boolean isProcessed;
        switch ( item.getItemId()) {
            case android.R.id.home:
                // Up and back both run the theme check before leaving, so the listener learns of
                // the change either way.
                checkThemePosition();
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
        checkThemePosition();
        super.onBackPressed();
    }

    private void checkThemePosition() {
        boolean isChoiceDark = mSwitcherThemes.isChecked();
        MLog.d( CLASS_TAG, "<--<----- onCreate, checkThemePosition isChoiceDark: " + isChoiceDark);
        // Example: started light with the switch now on gives true != false, so code 3 goes out
        // with is_dark_theme true. Started dark and toggled twice gives true on both sides, so
        // nothing is sent. SettingsChanger must hold a listener whenever the two differ.
        if (isStartThemeBlack != isChoiceDark) {
            Bundle parameters = new Bundle();
            parameters.putBoolean( "is_dark_theme", isChoiceDark);
            SettingsChanger.getListener().onFragmentInteraction( 3, parameters);
        }
    }

    public void onDisableAdvertisingButtonClicked() {
        PurchaseContainer.getInstance( this).makePurchaseForDisableAdvertising();
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data) {
        super.onActivityResult( requestCode, resultCode, data);
        PurchaseContainer.getInstance( this).onActivityResult( requestCode, resultCode, data);
    }
}
