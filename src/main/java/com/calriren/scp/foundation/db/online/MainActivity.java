/*
 * Runs the main screen. It reads the theme from preferences before any view exists, fills the
 * drawer from the current language's menu, shows a section list, and on a fresh start reopens the
 * page that was last shown. Fragments report back through onFragmentInteraction with a type code:
 * 0 from a list, 1 when a page shows, 2 for a language change and 3 for a theme change. A language
 * or theme change only sets a flag, and onResume acts on it. mCurrentPage is set by type 1 and
 * cleared by showSection or by Back leaving a page; it decides whether the favorite menu item
 * shows and which page it stores. The preference keys list_position, selected_fragment_view and
 * the scp_* values carry the screen across a new start.
 */
package com.calriren.scp.foundation.db.online;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calriren.scp.foundation.db.online.container.ScpTheme;
import com.calriren.scp.foundation.db.online.database.DBAdapter;
import com.calriren.scp.foundation.db.online.database.DBFavoriteAdapter;
import com.calriren.scp.foundation.db.online.fragments.OnFragmentInteractionListener;
import com.calriren.scp.foundation.db.online.fragments.ScpObjectsListFragment;
import com.calriren.scp.foundation.db.online.fragments.WebViewFragment;
import com.calriren.scp.foundation.db.online.settings.SettingsChanger;
import com.calriren.scp.foundation.db.online.settings.SettingsDialogActivity;

import java.io.IOException;

import org.json.JSONObject;

/**
 * The main screen: a drawer of the current language's sections, the section list or page in its
 * frame, and the receiver of every fragment and settings interaction.
 */
public class MainActivity extends ActionBarActivity implements OnFragmentInteractionListener {
    private static final String CLASS_TAG = "MainActivity";
    private SharedPreferences mSharedPreferences;
    private DrawerLayout mDrawerLayout;
    private ListView mListViewDrawer;
    private ActionBarDrawerToggle mDrawerToggle;
    // The values of the page shown now, from its last type 1 interaction; null while a list shows.
    private Bundle mCurrentPage;
    /**
     * Set by interaction type 2 and read and cleared in onResume.
     */
    private boolean mIsLanguageChanged;
    /**
     * Set by interaction type 3 and read and cleared in onResume.
     */
    private boolean mIsThemeChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Preferences are read before super.onCreate and setContentView, so setTheme applies
        // before any view is inflated; views inflated earlier would keep the old style.
        mSharedPreferences = Variables.getInstance(this).getSharedPreferences();
        ScpTheme.getInstance().setTheme(mSharedPreferences.getBoolean("is_dark_theme", false)
                ? ScpTheme.ThemeStyle.BLACK : ScpTheme.ThemeStyle.WHITE);
        setTheme(ScpTheme.getInstance().getThemeName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Hands this instance to SettingsChanger as its listener, so an instance made by
        // recreate() registers itself again.
        SettingsChanger.setListener(this);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        mListViewDrawer = (ListView) findViewById(R.id.listViewDrawer);
        mListViewDrawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A drawer tap leaves any page, so a later fresh start must not reopen it. Drawer
                // rows are 0-based and sections 1-based: the row at position 0 shows section 1.
                mSharedPreferences.edit().putInt("selected_fragment_view", 0).apply();
                showSection(position + 1);
                mDrawerLayout.closeDrawer(mListViewDrawer);
            }
        });
        setDrawerList();
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Shows the drawer indicator in the bar; onOptionsItemSelected passes the home item to
        // mDrawerToggle first.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only on a fresh start. After a restore the fragment manager brings the fragments back
        // itself, and adding them again here would stack a second list on top.
        if (savedInstanceState == null) {
            // Falls back to section 2 when no list_position is stored.
            showSection(mSharedPreferences.getInt("list_position", 2));
            String page = mSharedPreferences.getString("scp_page", "");
            // Reopens the page only when the last view was a page (1) and its link was stored. It
            // opens over the section just shown, so Back returns to that list.
            if (mSharedPreferences.getInt("selected_fragment_view", 0) == 1 && !TextUtils.isEmpty(page)) {
                openPage(page, mSharedPreferences.getString("scp_number", ""),
                        mSharedPreferences.getString("scp_title", ""),
                        mSharedPreferences.getString("scp_append", ""),
                        mSharedPreferences.getString("scp_type", ""));
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Matches the drawer indicator to the drawer's state once the restored state has been
        // applied.
        mDrawerToggle.syncState();
    }

    /**
     * Settings changes arrive while this screen is stopped, when no fragment may change: they take
     * effect as it comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Each flag is cleared before its work so that a later resume does not repeat it. When
        // both flags are set, the list is rebuilt and then recreate() rebuilds the whole screen
        // anyway.
        if (mIsLanguageChanged) {
            mIsLanguageChanged = false;
            setDrawerList();
            showSection(mSharedPreferences.getInt("list_position", 2));
        }
        if (mIsThemeChanged) {
            mIsThemeChanged = false;
            recreate();
        }
    }

    private void setDrawerList() {
        // Item i of the language's menu list becomes drawer row i, which onItemClick maps to
        // section i + 1.
        mListViewDrawer.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                Variables.getInstance(this).getLanguageScp().getMenuList()));
    }

    /**
     * Shows the 1-based section in the frame, in place of whatever list or pages were there.
     */
    private void showSection(int sectionNumber) {
        // Clearing the page hides the favorite item. A null name with POP_BACK_STACK_INCLUSIVE
        // pops every back stack entry, so Back cannot return to pages from the old section.
        mCurrentPage = null;
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, ScpObjectsListFragment.newInstance(sectionNumber))
                .commit();
    }

    /**
     * Opens a page over what the frame shows, so Back returns to it.
     */
    private void openPage(String page, String number, String title, String append, String type) {
        // The back stack entry lets Back restore the list. mCurrentPage is not set here; it waits
        // until the page fragment reports type 1.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, WebViewFragment.newInstance(page, number, title, append, type))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onFragmentInteraction(int type, Bundle data) {
        // data is logged through String.valueOf, so a null Bundle logs as "null".
        MLog.d(CLASS_TAG, "onFragmentInteraction type: " + type + "; data: " + data);
        switch (type) {
            // From a list fragment. With action_type 0 it sets the bar title and stores the static
            // ScpObjectsListFragment.sLastOpenedSection as list_position for the next start. Any
            // other action_type carries the values of a tapped row and opens that page.
            case 0:
                if (data.getInt("action_type") == 0) {
                    getSupportActionBar().setTitle(data.getString("scp_title"));
                    mSharedPreferences.edit().putInt("list_position", ScpObjectsListFragment.sLastOpenedSection).apply();
                } else {
                    openPage(data.getString("scp_page"), data.getString("scp_number"), data.getString("scp_title"),
                            data.getString("scp_append"), data.getString("scp_type"));
                }
                break;
            // From the page fragment once a page shows. Its Bundle becomes mCurrentPage, and
            // invalidating the menu makes onPrepareOptionsMenu run again so the heart appears with
            // the right state.
            case 1:
                getSupportActionBar().setTitle(data.getString("scp_title"));
                mCurrentPage = data;
                supportInvalidateOptionsMenu();
                break;
            // A failed reset is only logged; the flag is set either way, so onResume still
            // rebuilds the drawer and the list for the new language.
            case 2:
                try {
                    DBAdapter.resetDB(this);
                } catch (IOException e) {
                    MLog.e(CLASS_TAG, "onFragmentInteraction resetDB: " + e);
                }
                mIsLanguageChanged = true;
                break;
            // The choice is stored before the flag so that onCreate, run again by recreate(),
            // reads the new theme.
            case 3:
                mSharedPreferences.edit().putBoolean("is_dark_theme", data.getBoolean("is_dark_theme")).apply();
                mIsThemeChanged = true;
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // A page first tries to go back inside itself, and a true from moveBack consumes the
        // press. Otherwise the page is leaving: the favorite item is hidden and
        // selected_fragment_view returns to 0, so a new start shows the list.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof WebViewFragment) {
            if (((WebViewFragment) fragment).moveBack()) {
                return;
            }
            mCurrentPage = null;
            mSharedPreferences.edit().putInt("selected_fragment_view", 0).apply();
        }
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem favorite = menu.findItem(R.id.action_favorite);
        // The heart shows only while a page is open.
        favorite.setVisible(mCurrentPage != null);
        if (mCurrentPage != null) {
            try {
                // Favorites are keyed by the page link together with the current language's base
                // URL, so a page stored under one language is not marked under another. On
                // IOException the icon keeps whatever state it had.
                boolean isFavorite = DBFavoriteAdapter.getInstance(this).isPageInFavoriteList(
                        mCurrentPage.getString("scp_page"), Variables.getInstance(this).getLanguageScp().getBaseUrl());
                favorite.setIcon(isFavorite ? R.drawable.favorite_heart_on : R.drawable.favorite_heart_off);
            } catch (IOException e) {
                MLog.e(CLASS_TAG, "onPrepareOptionsMenu: " + e);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle takes the home item and opens or closes the drawer.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        try {
            switch (item.getItemId()) {
                case R.id.action_settings:
                    startActivity(new Intent(this, SettingsDialogActivity.class));
                    return true;
                case R.id.action_favorite:
                    // mCurrentPage is not null here, because this item is visible only while a
                    // page is open. The call adds the page or removes it, and invalidating the
                    // menu then redraws the heart.
                    DBFavoriteAdapter.getInstance(this).addOrRemoveFavoritePage(mCurrentPage.getString("scp_page"),
                            mCurrentPage.getString("scp_title"), mCurrentPage.getString("scp_number"),
                            mCurrentPage.getString("scp_append"), Variables.getInstance(this).getLanguageScp().getBaseUrl(),
                            mCurrentPage.getString("scp_type"));
                    supportInvalidateOptionsMenu();
                    return true;
                case R.id.action_random_page:
                    // The random row names its fields page_link and append where the page Bundle
                    // uses scp_page and scp_append; optString gives "" for any field the row
                    // lacks.
                    JSONObject page = DBAdapter.getInstance(this).getRandomPage();
                    openPage(page.optString("page_link"), page.optString("scp_number"), page.optString("scp_title"),
                            page.optString("append"), page.optString("scp_type"));
                    return true;
            }
        } catch (IOException e) {
            MLog.e(CLASS_TAG, "onOptionsItemSelected: " + e);
        }
        // Items not handled above, and items whose database call failed, go to the default
        // handling.
        return super.onOptionsItemSelected(item);
    }
}
