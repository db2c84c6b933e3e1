/*
 * Drives the main screen through its menu and the settings screens as a user would: the favorite
 * heart on a page and in the lists, the random page, the theme switch, the language choice and the
 * image switch. Each settings screen starts from the intent the screen below it requested, after
 * that screen has paused and stopped. The screen below is later restarted and resumed, so changes
 * reach MainActivity through onResume.
 */
package com.calriren.scp.foundation.db.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.calriren.scp.foundation.db.online.container.ScpTheme;
import com.calriren.scp.foundation.db.online.fragments.WebViewFragment;
import com.calriren.scp.foundation.db.online.settings.ChoiceLanguage;
import com.calriren.scp.foundation.db.online.settings.SettingsDialogActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

public class MenuActionsTest extends AppTestBase {
    /**
     * Opens the settings screen from the main menu while the main screen stops, as the system does.
     */
    private static ActivityController<SettingsDialogActivity> openSettings(ActivityController<MainActivity> main) {
        // The settings item only requests the intent; getNextStartedActivity takes it so the test
        // can build the screen itself.
        menu(main.get(), R.id.action_settings);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop();
        return Robolectric.buildActivity(SettingsDialogActivity.class, intent).setup();
    }

    @Test
    public void favoriteTogglesHeartOnRowAndInFavorites() {
        MainActivity main = startOnSection100();
        // Row 1 of section 100-199 is 173, which is not yet a favorite.
        assertEquals(R.drawable.favorite_heart_off, heart(main, 1));
        tapRow(main, 1);
        // Waiting for the page also waits for its type 1 report, which sets mCurrentPage; the
        // favorite item would otherwise have no page to store.
        pageHtml(main, PAGE_173);
        menu(main, R.id.action_favorite);
        // Back leaves the page, and the list shown again reads the new favorite for its heart.
        main.onBackPressed();
        assertEquals(R.drawable.favorite_heart_on, heart(main, 1));

        // Drawer row 0 is section 1, the favorites list, whose only row is now the 173 page.
        tapDrawer(main, 0);
        waitFor(() -> main.getString(R.string.title_section_favorites).equals(main.getSupportActionBar().getTitle()));
        assertEquals(PAGE_173, rows(main).getLinkForPosition(0));

        // Drawer row 2 is section 3, 100-199; pressing favorite on 173 a second time removes it.
        tapDrawer(main, 2);
        waitFor(() -> "100-199".equals(main.getSupportActionBar().getTitle()));
        tapRow(main, 1);
        pageHtml(main, PAGE_173);
        menu(main, R.id.action_favorite);
        main.onBackPressed();
        assertEquals(R.drawable.favorite_heart_off, heart(main, 1));
    }

    @Test
    public void randomPageOpensPageOfCurrentLanguage() {
        MainActivity main = startMain().get();
        rows(main);
        // Opens a random page of the current language and checks its link, its HTML and its title.
        menu(main, R.id.action_random_page);
        assertTrue(shown(main) instanceof WebViewFragment);
        String link = shown(main).getArguments().getString("scp_page");
        assertTrue(link.startsWith("http://www.scp-wiki.net/scp-"));
        assertTrue(pageHtml(main, link).contains("locked room"));
        waitFor(() -> main.getSupportActionBar().getTitle().equals(shown(main).getArguments().getString("scp_title")));
        // The menu is built by hand so that onPrepareOptionsMenu can be checked: a random page
        // also sets mCurrentPage, so the heart shows.
        RoboMenu options = new RoboMenu(main);
        main.onCreateOptionsMenu(options);
        main.onPrepareOptionsMenu(options);
        assertTrue(options.findItem(R.id.action_favorite).isVisible());
        assertEquals(0, openCursorWindows());
    }

    @Test
    public void themeSwitchThenBackGivesDarkMainScreenAlsoAfterNewStart() {
        ActivityController<MainActivity> main = startMain();
        rows(main.get());
        ActivityController<SettingsDialogActivity> settings = openSettings(main);
        ((CompoundButton) settings.get().findViewById(R.id.switcherOfTheme)).setChecked(true);
        settings.get().onBackPressed();
        main.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.style.AppThemeBlack, (int) shadowOf(main.get()).callGetThemeResId());

        // Resetting the shared theme object shows that a new start takes the theme from
        // preferences, not from what the object kept.
        ScpTheme.getInstance().setTheme(ScpTheme.ThemeStyle.WHITE);
        MainActivity next = startMain().get();
        assertEquals(R.style.AppThemeBlack, (int) shadowOf(next).callGetThemeResId());
        TextView title = (TextView) rows(next).getView(0, null, null).findViewById(R.id.textViewScpTitle);
        // Under the dark theme the list titles are drawn white.
        assertEquals(Color.WHITE, title.getCurrentTextColor());
    }

    @Test
    public void languagePickedThenBackGivesDrawerAndListOfThatLanguage() {
        ActivityController<MainActivity> main = startMain();
        rows(main.get());
        ActivityController<SettingsDialogActivity> settings = openSettings(main);
        settings.get().findViewById(R.id.linearLayoutChoiceLanguage).performClick();
        Intent intent = shadowOf(settings.get()).getNextStartedActivity();
        settings.pause().stop();
        ChoiceLanguage choice = Robolectric.buildActivity(ChoiceLanguage.class, intent).setup().get();
        ((RadioGroup) choice.findViewById(R.id.radioGroupLanguage)).check(R.id.radioButtonKorean);
        choice.onBackPressed();
        settings.restart().resume();
        settings.get().onBackPressed();
        main.restart().resume();

        // That language's menu has 40 drawer rows.
        assertEquals(40, ((ListView) main.get().findViewById(R.id.listViewDrawer)).getAdapter().getCount());
        waitFor(() -> rows(main.get()).getLinkForPosition(0).startsWith("http://ko.scp-wiki.net/"));
        // The list of section 2 in that language has 49 as its second row.
        assertEquals("49", rows(main.get()).getScpNumber(1));
        // A local list's title ends in its id, which selects the rows of that list.
        tapDrawer(main.get(), 28);
        waitFor(() -> "KO".equals(rows(main.get()).getScpAppend(0)));
        assertEquals("3", rows(main.get()).getScpNumber(1));
    }

    @Test
    public void imageSwitchOffGivesPageWithoutImages() {
        ActivityController<MainActivity> main = startMain();
        rows(main.get());
        ActivityController<SettingsDialogActivity> settings = openSettings(main);
        ((CompoundButton) settings.get().findViewById(R.id.switcherDownloadImages)).setChecked(false);
        settings.get().onBackPressed();
        main.restart().resume();
        tapRow(main.get(), 0);
        pageHtml(main.get(), "http://www.scp-wiki.net/scp-002");
        // Checked on the WebView's own settings once the page has loaded.
        assertFalse(webView(main.get()).getSettings().getLoadsImagesAutomatically());
    }
}
