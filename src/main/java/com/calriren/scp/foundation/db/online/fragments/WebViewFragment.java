/*
 * Shows a wiki page inside a WebView: it downloads the page with Jsoup on a background AsyncTask,
 * keeps only the page-content element, wraps it in an HTML shell styled by the current theme, and
 * loads it with a base URL. onResume starts a load, links tapped in the WebView are sent through
 * the same loader, and moveBack pops the fragment's own history list and reloads the previous
 * entry. The fragment and the task share the current-page fields (url, number, title, append,
 * type). The task may rewrite them, then reports them to the activity, writes them to default
 * SharedPreferences and records them in history. The fields and the history survive recreation
 * through arguments or saved state, both using the same keys.
 */
package com.calriren.scp.foundation.db.online.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calriren.scp.foundation.db.online.MLog;
import com.calriren.scp.foundation.db.online.R;
import com.calriren.scp.foundation.db.online.Variables;
import com.calriren.scp.foundation.db.online.container.ScpTheme;
import com.calriren.scp.foundation.db.online.database.DBAdapter;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * A fragment containing a scp page view.
 */
public class WebViewFragment extends ScpFragment implements Serializable {

    /**
     * Assigned in onAttach and cleared together with mWebView in onDetach, so the mWebView check
     * in onPostExecute also guards the listener call made there.
     */
    private transient OnFragmentInteractionListener mListener;
    private transient WebView mWebView;
    /**
     * Current page state, read and rewritten by the loading task, reported to the activity,
     * persisted to preferences and saved in instance state.
     */
    private String mScpPageUrl;
    private String mScpNumber;
    private String mScpTitle;
    /**
     * Either empty, the language's local list id, or the "append" value returned by the database
     * lookup in doInBackground.
     */
    private String mScpAppend;
    private String mScpType;

    /**
     * Static counter shared by every instance, so each new fragment gets its own log tag, e.g.
     * "WebViewFragment 0", then "WebViewFragment 1".
     */
    private static int ITEM_ID = 0;
    /**
     * Stays null until the first onAttach gives it a value.
     */
    private String CLASS_TAG = null;

    /**
     * Stack of visited pages whose last entry is the page currently shown. onCreate replaces it
     * with the list from saved state or arguments.
     */
    private ArrayList<HistoryLink> mHistoryPageList = new ArrayList<>();

    /**
     * Snapshot of one visited page. isOutsideLink holds the parse flag the page was loaded with,
     * and moveBack passes it back so the title is parsed again only for pages that needed it the
     * first time.
     */
    private class HistoryLink implements Serializable {
        private String mHistoryLink;
        private String mHistoryNumber;
        private String mHistoryTitle;
        private String mHistoryType;
        private boolean isOutsideLink;

        public HistoryLink(String link, String scpNumber, String scpTitle, String scpType,
                           boolean isOutsideLink) {
            mHistoryLink = link;
            mHistoryNumber = scpNumber;
            mHistoryTitle = scpTitle;
            mHistoryType = scpType;
            this.isOutsideLink = isOutsideLink;
        }

        public String getHistoryLink() {
            return mHistoryLink;
        }

        public String getHistoryNumber() {
            return mHistoryNumber;
        }

        public String getHistoryTitle() {
            return mHistoryTitle;
        }

        public String getHistoryType() {
            return mHistoryType;
        }

        public boolean isOutsideLink() {
            return isOutsideLink;
        }
    }

    /**
     * Packs the page fields and an empty history list into arguments, under the same keys that
     * onCreate and onSaveInstanceState use.
     */
    public static WebViewFragment newInstance(String scpPageLink, String scpNumber,
                                              String scpTitle, String scpAppend, String scpType) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("scp_page", scpPageLink);
        args.putString("scp_number", scpNumber);
        args.putString("scp_append", scpAppend);
        args.putString("scp_title", scpTitle);
        args.putString("scp_type", scpType);
        args.putSerializable("history_links", new ArrayList<HistoryLink>());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    @Override
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // Uses getActivity(), so it may only be called while the fragment is attached.
        MLog.d(CLASS_TAG, "setUp");
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Matches the interaction id 1 sent in onPostExecute and the "selected_fragment_view"
        // value stored in preferences.
        mFragmentId = 1;
        MLog.d(CLASS_TAG, "---------> onCreate");
        // Saved state is checked before arguments, so after recreation the last page the user
        // navigated to is restored instead of the page given to newInstance. With neither present,
        // the fields keep their defaults and onResume sees a null number.
        if (savedInstanceState != null) {
            mHistoryPageList = (ArrayList<HistoryLink>) savedInstanceState
                    .getSerializable("history_links");
            mScpPageUrl = savedInstanceState.getString("scp_page");
            mScpNumber = savedInstanceState.getString("scp_number");
            mScpAppend = savedInstanceState.getString("scp_append");
            mScpTitle = savedInstanceState.getString("scp_title");
            mScpType = savedInstanceState.getString("scp_type");
            MLog.d(CLASS_TAG, "---------> onCreate savedInstanceState != null History size: "
                            + mHistoryPageList.size() + " link: " + mScpPageUrl + "; number: "
                            + mScpNumber + "; title: " + mScpTitle + "; append: "
                            + mScpAppend
            );
        } else if (getArguments() != null) {
            mHistoryPageList = (ArrayList<HistoryLink>) getArguments()
                    .getSerializable("history_links");
            mScpPageUrl = getArguments().getString("scp_page");
            mScpNumber = getArguments().getString("scp_number");
            mScpAppend = getArguments().getString("scp_append");
            mScpTitle = getArguments().getString("scp_title");
            mScpType = getArguments().getString("scp_type");
            MLog.d(CLASS_TAG, "---------> onCreate getArguments() != null History size: "
                            + mHistoryPageList.size() + " link: " + mScpPageUrl + "; number: "
                            + mScpNumber + "; title: " + mScpTitle + "; append: "
                            + mScpAppend
            );
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        MLog.d(CLASS_TAG, "---------> onCreateView");
        // initWebView dereferences mWebView, so it has to run after the view lookup.
        View rootView = inflater.inflate(R.layout.fragment_web_view, container, false);
        mWebView = (WebView) rootView.findViewById(R.id.webViewScpPage);
        initWebView();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        MLog.d(CLASS_TAG, "---------> onResume");
        // Each resume starts a new network load. A known number skips title parsing. A fragment
        // created with a null number, e.g. from a plain link, parses the number from the page
        // title.
        if (mScpNumber != null) {
            loadPage(false, false);
        } else {
            loadPage(true, false);
        }
    }

    /**
     * A fresh task is created on every call because an AsyncTask instance can be executed only
     * once.
     */
    private void loadPage(boolean isNeedParseNumber, boolean isBack) {
        MLog.d(CLASS_TAG, "---------> loadPage: isNeedParseNumber = " + isNeedParseNumber + "; isBack = " + isBack);
        MLog.d(CLASS_TAG, "---------> loadPage url: " + mScpPageUrl + "; number: " + mScpNumber + "; title: " + mScpTitle);
        new AsyncTaskLoadWebPage(isNeedParseNumber, isBack).execute();
    }

    @SuppressLint("NewApi")
    private void initWebView() {
        MLog.d(CLASS_TAG, "---------> initWebView");
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        // The WebView background follows the theme, so areas the page does not cover match the
        // theme's stylesheet.
        mWebView.setBackgroundColor(ScpTheme.getInstance().getBackgroundColor());
        // setDisplayZoomControls needs API 11, hence the version check and the NewApi suppression.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.getSettings().setDisplayZoomControls(false);
        }
        mWebView.setWebViewClient(new WebViewClient() {
                                      @Override
                                      public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                          MLog.d(CLASS_TAG, "---------> initWebView shouldOverrideUrlLoading: " + url + "; WebView: " + view);
                                          // Returning true stops the WebView from navigating by
                                          // itself. The URL is fetched again through the loader
                                          // instead, with number parsing because the target page's
                                          // number is unknown, so the linked page gets the same
                                          // extraction, reporting and history handling.
                                          mScpPageUrl = url;
                                          loadPage(true, false);
                                          return true;
                                      }
                                  }
        );
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The tag is set only on the first attach, so re-attaching the same instance keeps its tag
        // and does not advance the counter.
        if (CLASS_TAG == null) {
            CLASS_TAG = "WebViewFragment " + ITEM_ID++;
        }
        MLog.d(CLASS_TAG, "---------> onAttach");
        try {
            // The host activity has to implement OnFragmentInteractionListener. Otherwise the cast
            // failure is rethrown with the activity named in the message.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MLog.d(CLASS_TAG, "---------> onDetach");
        // With mWebView null, a task still running skips all of its onPostExecute work.
        mWebView = null;
        mListener = null;
    }

    /**
     * Returns false when history holds one entry or none, leaving the caller to handle back
     * itself. Example: history [A, B, C] reads B, removes C to leave [A, B], and loads B with
     * isBack true so B is not added a second time.
     */
    public boolean moveBack() {
        boolean hasPrevious = true;
        MLog.d(CLASS_TAG, "---------> moveBack");
        if (mHistoryPageList != null) {
            MLog.d(CLASS_TAG, "moveBack start mHistoryPageList: " + mHistoryPageList.size() + "; " + mHistoryPageList);
        }
        if (mHistoryPageList.size() > 1) {
            // The second-to-last entry is read before the last one is removed, and it stays in the
            // list as the new current page.
            HistoryLink historyLink = mHistoryPageList.get(mHistoryPageList.size() - 2);
            mHistoryPageList.remove(mHistoryPageList.size() - 1);
            mScpPageUrl = historyLink.getHistoryLink();
            mScpNumber = historyLink.getHistoryNumber();
            mScpTitle = historyLink.getHistoryTitle();
            mScpType = historyLink.getHistoryType();
            MLog.d(CLASS_TAG, "moveBack Back history to link: " + mScpPageUrl + "; number: "
                    + mScpNumber + "; title: " + mScpTitle);
            // The load runs asynchronously, so with the parse flag set the restored number, title
            // and type may be overwritten by values parsed from the page.
            loadPage(historyLink.isOutsideLink(), true);
            if (mHistoryPageList != null) {
                MLog.d(CLASS_TAG, "moveBack finish mHistoryPageList: " + mHistoryPageList.size() + "; " + mHistoryPageList);
            }
        } else {
            hasPrevious = false;
        }
        return hasPrevious;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        MLog.d(CLASS_TAG, "---------> onSaveInstanceState History size: "
                        + mHistoryPageList.size() + " link: " + mScpPageUrl + "; number: "
                        + mScpNumber + "; append: " + mScpAppend + "; title: " + mScpTitle
        );
        // Uses the same keys as newInstance, so onCreate reads both sources the same way.
        outState.putSerializable("history_links", mHistoryPageList);
        outState.putString("scp_page", mScpPageUrl);
        outState.putString("scp_number", mScpNumber);
        outState.putString("scp_append", mScpAppend);
        outState.putString("scp_title", mScpTitle);
        outState.putString("scp_type", mScpType);
    }


    /**
     * Fetches and processes the page off the UI thread in doInBackground, then renders it and
     * updates history on the UI thread in onPostExecute.
     */
    private class AsyncTaskLoadWebPage extends AsyncTask<Void, Void, Boolean> {

        private boolean mIsNeedParseNumber;
        /**
         * Holds either the processed page HTML or, after a failure, the error page that gets
         * rendered.
         */
        private String mPageHtml;
        /**
         * Final document location after the request, used as the WebView base URL when it is not
         * empty.
         */
        private String mPageBaseUrl;
        /**
         * True for loads started by moveBack, which must not add a history entry.
         */
        private boolean mIsBack;

        public AsyncTaskLoadWebPage(boolean isNeedParseNumber, boolean isBack) {
            mIsNeedParseNumber = isNeedParseNumber;
            mIsBack = isBack;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Becomes true only when the request and all processing finish without an exception
            // escaping. Network errors and timeouts leave it false, and onPostExecute then shows
            // the error page.
            Boolean isConnectionSuccess = false;
            MLog.d(CLASS_TAG, "---------> doInBackground");
            try {

                // POST request with a 20000 ms (20 s) timeout. Any failure throws into the outer
                // catch.
                Document doc = Jsoup.connect(mScpPageUrl)
                        .data("query", "Java")
                        .userAgent("Mozilla")
                        .cookie("auth", "token")
                        .timeout(20000)
                        .post();

                // Taken from the fetched document, so relative links and images resolve against
                // the page that was actually returned.
                mPageBaseUrl = doc.location();

                // Keeps only the page-content element. When it is missing, the else branch shows
                // the whole document.
                Element content = doc.getElementById("page-content");
                if (content != null) {
                    //remove search from wiki.
                    Elements searchInput = content.getElementsByClass("query-area");
                    if (searchInput != null) {
                        // Strips every query-area element out of the content before its HTML is
                        // taken.
                        searchInput.remove();
                    }
                    mPageHtml = content.html();
                    if (mIsNeedParseNumber) {
                        try {
                            MLog.d(CLASS_TAG, "---------> doInBackground parse number from not standard page");
                            //parse pageTitle to number
                            Element elementTitle = doc.getElementById("page-title");
                            // A missing page-title element throws here, and the inner catch resets
                            // the fields to defaults.
                            String stringTitlePage = elementTitle.text().trim();
                            if (stringTitlePage.toLowerCase().startsWith("scp-")) {
                                // Example: title "SCP-173 Sculpture" becomes "scp-173 sculpture",
                                // which splits on "scp-" to give "173 sculpture" and then on the
                                // space to give "173".
                                String numberPage = stringTitlePage.toLowerCase().split("scp-")[1];
                                if (numberPage.contains(" ")) {
                                    numberPage = numberPage.split(" ")[0];
                                }
                                // The title is checked, ignoring case, for the language's local
                                // list id. Its presence selects that id as the append value for
                                // the database lookup, otherwise append is empty.
                                if (stringTitlePage.toLowerCase().contains(Variables.getInstance(getActivity()).getLanguageScp().getLocalScpListId().toLowerCase())) {
                                    mScpAppend = Variables.getInstance(getActivity()).getLanguageScp().getLocalScpListId();
                                } else {
                                    mScpAppend = "";
                                }
                                // Example: "173" gives "172" for getNextPage, and the title, type
                                // and append then come from the returned JSON. A non-numeric part
                                // such as "173-j" makes parseInt throw, which falls into the catch
                                // defaults.
                                String numberPageForRequest = String.valueOf(Integer.parseInt(numberPage) - 1);
                                // get next page id and page_title
                                JSONObject jsonObject = DBAdapter.getInstance(getActivity()).getNextPage(numberPageForRequest, mScpAppend);
                                mScpTitle = jsonObject.getString("scp_title");
                                mScpType = jsonObject.getString("scp_type");
                                mScpAppend = jsonObject.getString("append");
                                mScpNumber = numberPage;
                            } else if (!TextUtils.isEmpty(stringTitlePage)) {
                                mScpTitle = stringTitlePage;
                                mScpType = "0";
                                mScpNumber = "";
                                mScpAppend = "";
                            }
                        } catch (Exception e) {
                            // A parse or database failure still lets the page display, because
                            // only these fields are reset and the outer block goes on to mark
                            // success.
                            MLog.d(CLASS_TAG, "---------> doInBackground parse number problem");
                            mScpNumber = "";
                            mScpType = "0";
                            mScpTitle = getString(R.string.app_name);
                            mScpAppend = "";
                        }
                    }
                    // Wraps the content in a full document with a device-width viewport and an
                    // @import of the theme's CSS file from assets, so styling follows the current
                    // theme.
                    mPageHtml = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" " +
                            "\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">" +
                            "<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\" lang=\"en\">" +
                            "<head>" +
                            "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" +
                            "<meta http-equiv=\"content-type\" content=\"text/html;charset=UTF-8\"/>" +
                            "<meta http-equiv=\"content-language\" content=\"ru\"/>" +
                            "<style type=\"text/css\" id=\"internal-style\">" +
                            "@import url(file:///android_asset/css/" + ScpTheme.getInstance().getCssFileName() + ");" +
                            "</style>" +
                            "</head>" +
                            "<body>" + mPageHtml + "</body></html>";

                } else {
                    // No page-content element: the raw document is shown with number cleared, type
                    // "0" and the app name as title, and the load still counts as a success.
                    MLog.e(CLASS_TAG, "---------> doInBackground connect is null");
                    mPageHtml = doc.html();
                    mScpNumber = "";
                    mScpType = "0";
                    mScpTitle = getString(R.string.app_name);
                }
                isConnectionSuccess = true;
            } catch (Exception e) {
                // Logs the failure, and isConnectionSuccess stays false.
                MLog.e(CLASS_TAG, "<WebViewFragment> doInBackground <" + mScpPageUrl + "> <" + mScpNumber + "> <" + mScpTitle + ">: " + e);
            }
            return isConnectionSuccess;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            MLog.d(CLASS_TAG, "---------> onPostExecute");
            // Skips everything, including reporting, preferences and history, once onDetach has
            // cleared the view.
            if (mWebView != null) {
                if (result) {
                    //notify activity about new page
                    Bundle parameters = new Bundle();
                    parameters.putString("scp_number", mScpNumber);
                    parameters.putString("scp_page", mScpPageUrl);
                    parameters.putString("scp_append", mScpAppend);
                    parameters.putString("scp_title", mScpTitle);
                    parameters.putString("scp_type", mScpType);
                    // Reports with interaction id 1, using the same bundle keys as the saved
                    // state.
                    mListener.onFragmentInteraction(1, parameters);
                    // Removes every exact "display:none" substring, so elements hidden by that
                    // inline style become visible.
                    mPageHtml = mPageHtml.replaceAll("display:none", "");

                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    SharedPreferences.Editor editor = sp.edit();
                    // Remembers the last shown page and view in default preferences. apply writes
                    // asynchronously.
                    editor.putInt("selected_fragment_view", 1);
                    editor.putString("scp_page", mScpPageUrl);
                    editor.putString("scp_number", mScpNumber);
                    editor.putString("scp_append", mScpAppend);
                    editor.putString("scp_title", mScpTitle);
                    editor.putString("scp_type", mScpType);
                    editor.apply();

                    if (mHistoryPageList != null) {
                        MLog.d(CLASS_TAG, "onPostExecute history analyze start mHistoryPageList: " + mHistoryPageList.size() + "; url: "
                                + mScpPageUrl + "; number: " + mScpNumber + "; title: " + mScpTitle + "; isNeedParse: " + mIsNeedParseNumber
                        );
                    }
                    // Back loads never add history. Forward loads add an entry only when the URL
                    // differs from the last entry, so the reload onResume does for the same page,
                    // e.g. history [A] with A shown again, adds nothing.
                    if (!mIsBack) {
                        if (mHistoryPageList != null && ((mHistoryPageList.size() > 0 && !(mHistoryPageList.get(mHistoryPageList.size() - 1).getHistoryLink()
                                .equals(mScpPageUrl))) || mHistoryPageList.size() == 0)) {
                            MLog.d(CLASS_TAG, "onPostExecute add history added : " + mHistoryPageList.size() + "; url: "
                                    + mScpPageUrl + "; number: " + mScpNumber + "; title: " + mScpTitle + "; isNeedParse: " + mIsNeedParseNumber
                            );
                            // The parse flag of this load is stored as isOutsideLink, which
                            // moveBack later uses as the parse flag.
                            mHistoryPageList.add(new HistoryLink(mScpPageUrl, mScpNumber, mScpTitle, mScpType, mIsNeedParseNumber));
                            if (mHistoryPageList != null) {
                                MLog.d(CLASS_TAG, "onPostExecute add history end mHistoryPageList: " + mHistoryPageList.size() + "; "
                                        + mHistoryPageList + "; " + mScpPageUrl);

                            }
                        }
                    }

                } else {
                    // Failure page: the connection_error string styled by the same theme
                    // stylesheet.
                    mPageHtml = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" " +
                            "\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">" +
                            "<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\" lang=\"en\">" +
                            "<head>" +
                            "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" +
                            "<meta http-equiv=\"content-type\" content=\"text/html;charset=UTF-8\"/>" +
                            "<meta http-equiv=\"content-language\" content=\"ru\"/>" +
                            "<style type=\"text/css\" id=\"internal-style\">" +
                            "@import url(file:///android_asset/css/" + ScpTheme.getInstance().getCssFileName() + ");" +
                            "</style>" +
                            "</head>" +
                            "<h2><div class=\"wiki-parse-error\">" +
                            "<body>" + getString(R.string.connection_error) + "</div></h2></body></html>";
                }
                // Image loading follows the user setting and is applied again on every render.
                mWebView.getSettings().setLoadsImagesAutomatically(Variables.getInstance(getActivity()).isNeedDownloadImages());
                // Defaults to the language's base URL and is replaced by the fetched location only
                // after a successful load that returned a non-empty one.
                String baseUrl = Variables.getInstance(getActivity()).getLanguageScp().getBaseUrl();
                if (result && !TextUtils.isEmpty(mPageBaseUrl)) {
                    baseUrl = mPageBaseUrl;
                }
                mWebView.loadDataWithBaseURL(baseUrl,
                        mPageHtml,
                        "text/html",
                        "UTF-8",
                        null);
            }
        }
    }
}
