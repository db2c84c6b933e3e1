/*
 * Shows the entries of one navigation section in a ListView and reports the user's choices to the
 * hosting activity. The section number comes from the arguments or the saved state.
 * setSectionNumber maps it to a menu title from the language settings and then opens a browser,
 * loads the favorites, or loads a numbered range. Each load runs in an AsyncTask whose background
 * step fetches a JSONArray from a database adapter and turns it into list elements through
 * setDataForListView. Its post-execute step installs the adapter, wires item clicks and sends a
 * title update to the listener set in onAttach. The static sLastOpenedSection is shared by all
 * instances, so menu entries that only open a link can fall back to the last section that really
 * loaded.
 */
package com.calriren.scp.foundation.db.online.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calriren.scp.foundation.db.online.MLog;
import com.calriren.scp.foundation.db.online.R;
import com.calriren.scp.foundation.db.online.Variables;
import com.calriren.scp.foundation.db.online.database.DBAdapter;
import com.calriren.scp.foundation.db.online.database.DBFavoriteAdapter;
import com.calriren.scp.foundation.db.online.list.ListViewAdapter;
import com.calriren.scp.foundation.db.online.list.ListViewElement;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScpObjectsListFragment extends ScpFragment {
	private final static String CLASS_TAG = "ScpObjectsListFragment";
	
	/**
	 * The fragment argument representing the section number for a
	 * fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";

	/**
	 * Returns a new instance of this fragment for the given section
	 * number.
	 */
	public static ScpObjectsListFragment newInstance(int sectionNumber) {
		MLog.d(CLASS_TAG, "newInstance");
		ScpObjectsListFragment fragment = new ScpObjectsListFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * One-based index into the language's menu list, so section 1 reads element 0.
	 */
	private int mSectionNumber;
	private ListView mListViewScp;
	private transient OnFragmentInteractionListener mListener;
	/**
	 * Static, so its value outlives any single fragment. It is set only by the favorites and range
	 * branches. Its start value of 0 is raised to 1 by setSectionNumber when a link entry falls
	 * back to it.
	 */
	public static int sLastOpenedSection = 0;

	public ScpObjectsListFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MLog.d(CLASS_TAG, "onCreateView");
		mFragmentId = 0;
		View rootView = inflater.inflate(R.layout.fragment_scp, container, false);
		mListViewScp = (ListView) rootView.findViewById(R.id.listViewScpList);
		// Saved state is preferred over the arguments, so a recreated fragment keeps the section
		// it last showed. If neither is present, the value stays 0 and is raised to 1 later.
		if (savedInstanceState == null) {
			if (getArguments() != null) {
				mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
			}
		} else {
			mSectionNumber = savedInstanceState.getInt(ARG_SECTION_NUMBER);
		}
		
		setSectionNumber();
		
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		MLog.d(CLASS_TAG, "onAttach");
		// The host activity must implement OnFragmentInteractionListener, or this cast throws
		// ClassCastException. Both task callbacks report through this reference.
		mListener = (OnFragmentInteractionListener) activity;
	}

	public void setSectionNumber() {
		// Any value below 1, including the default 0, selects the first menu entry.
		if (mSectionNumber < 1)
			mSectionNumber = 1;
		
		MLog.d(CLASS_TAG, "---------> onSectionAttached: " + mSectionNumber);
		
		if (Variables.getInstance(getActivity()).getLanguageScp() == null) {
			MLog.e(CLASS_TAG, "setSectionNumber Variables.getLanguageScp() is null");
		} else {
			String []menuList = Variables.getInstance(getActivity()).getLanguageScp().getMenuList();
			// For example, section 5 with a four-item menu gives index 4, which is not below 4, so
			// the call logs an error and loads nothing.
			if (mSectionNumber - 1  >= menuList.length) {
				MLog.e(CLASS_TAG, "setSectionNumber wrong size menu list. Current " + menuList.length + " need " + (mSectionNumber - 1));
			} else {
				String currentSelectedName = Variables.getInstance(getActivity()).getLanguageScp().getMenuList()[mSectionNumber - 1];
				if (currentSelectedName.equals(getString(R.string.title_creative_common_license))) {
					Intent browserLicenseIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://creativecommons.org/licenses/by-sa/3.0/"));
					startActivity(browserLicenseIntent);
					// The browser opens in its own activity. The fragment then returns to the last
					// section that loaded by re-running this method with that number.
					mSectionNumber = sLastOpenedSection;
					setSectionNumber();
				} else if (currentSelectedName.equals(getString(R.string.title_site))) {
					Intent browserOfficialSiteIntent = new Intent("android.intent.action.VIEW", Uri.parse(Variables.getInstance(getActivity()).
							getLanguageScp().getBaseUrl()));
					startActivity(browserOfficialSiteIntent);
					mSectionNumber = sLastOpenedSection;
					setSectionNumber();
				} else if (currentSelectedName.equals(getString(R.string.title_section_favorites))) {
					// Recorded before the asynchronous load starts, so a later link entry can
					// return here even while the load is still running.
					sLastOpenedSection = mSectionNumber;
					new AsyncTaskLoadFavoriteList(Variables.getInstance(getActivity()).getLanguageScp().getBaseUrl())
							.execute();
				} else {
					sLastOpenedSection = mSectionNumber;
					setPage(currentSelectedName);	
				}
			}
		}
	}

	private void setPage(int stringId) {
		String range = getString(stringId);
		MLog.d(CLASS_TAG, "---------> setPage: " + range);
		new AsyncTaskLoadPagesForRange(range).execute();
	}
	
	private void setPage(String selectedString) {
		MLog.d(CLASS_TAG, "---------> setPage: " + selectedString);
		new AsyncTaskLoadPagesForRange(selectedString).execute();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreateView when the fragment is recreated.
		outState.putInt(ARG_SECTION_NUMBER, mSectionNumber);
	}

	// AsyncTask module region start
	private class AsyncTaskLoadPagesForRange extends AsyncTask<Void, Void, ArrayList<ListViewElement>> {
		private String range;
		private int startRange;
		private int endRange;
		private String append;
		
		/**
		 * The title must have at least two space-separated words, and the second must be two
		 * integers joined by a hyphen. For example, "Objects 1-99 x" gives range "1-99",
		 * startRange 1, endRange 99 and append "x". A title that does not fit this shape throws
		 * ArrayIndexOutOfBoundsException or NumberFormatException here.
		 */
		public AsyncTaskLoadPagesForRange(String title) {
			String []splitTitle = title.split(" ");
			range = splitTitle[1];
			startRange = Integer.parseInt(range.split("-")[0]);
			endRange = Integer.parseInt(range.split("-")[1]);
			append = "";
			if (splitTitle.length > 2)
				append = splitTitle[2];
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected ArrayList<ListViewElement> doInBackground(Void... params) {
			JSONArray jsonArray = null;
			try {
				// An IOException leaves jsonArray null, and setDataForListView then returns an
				// empty list.
				jsonArray  = DBAdapter.getInstance(getActivity()).getPagesForRange(startRange, endRange, append);
			} catch (IOException e) {
				MLog.e(CLASS_TAG, "<ScpObjectsListFragment> doInBackground: "+ e);
			}

			return setDataForListView(jsonArray);
		}

		@Override
		protected void onPostExecute(ArrayList<ListViewElement> result) {
			super.onPostExecute(result);
			
			// An empty result changes nothing, so the previous list and title stay on screen.
			if (result != null && result.size() > 0) {
				ListViewAdapter aListViewAdapter = new ListViewAdapter(getActivity(), result);
				mListViewScp.setAdapter(aListViewAdapter);
				mListViewScp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, final View view,
							int position, long id) {
						// The row data is read from the adapter at click time, so the values
						// always match the list currently installed.
						ListViewAdapter adapter = (ListViewAdapter)parent.getAdapter();
						Bundle parameters = new Bundle();
						parameters.putString("scp_title", adapter.getScpTitle(position));
						parameters.putString("scp_number", adapter.getScpNumber(position));
						parameters.putString("scp_append", adapter.getScpAppend(position));
						parameters.putString("scp_page", adapter.getLinkForPosition(position));
						parameters.putString("scp_type", adapter.getTypeForPosition(position));
						// Action type 1 marks a request to open one entry. Action type 0, below,
						// carries only a new title.
						parameters.putInt("action_type", 1);
						mListener.onFragmentInteraction(0, parameters);
					}
				});
				Bundle parameters = new Bundle();
				parameters.putInt("action_type", 0);
				// The title sent is the bare range, for example "1-99", not the full menu title.
				parameters.putString("scp_title", range);
				mListener.onFragmentInteraction(0, parameters);
				
			} else {
				MLog.e(CLASS_TAG, "AsyncTaskLoadPagesForRange.onPostExecute result is void");
			}
		}
	}
	// AsyncTask module region end

	private ArrayList<ListViewElement> setDataForListView(JSONArray jsonArray) {
		ArrayList<ListViewElement> elements = new ArrayList<ListViewElement>();
		// Loading may have failed, leaving no data
		if (jsonArray == null)
			return elements;
		
		// Each element gets its own try block, so one malformed object is skipped without dropping
		// the rest.
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject jObject = jsonArray.getJSONObject(i);
				String rateLike = "";
				// rate_like is optional, and a missing value leaves an empty string. All other
				// keys are required.
				try {
					rateLike = jObject.getString("rate_like");
				} catch (JSONException e) {
					MLog.e(CLASS_TAG, "<ScpObjectsListFragment> Rate Didn't Found: "+ e.toString());
				}
				// A missing required key or a non-boolean is_favorite throws JSONException, which
				// skips only this element.
				ListViewElement element = new ListViewElement(jObject.getString("scp_title"),
						jObject.getString("scp_type"),
						jObject.getString("page_link"),
						jObject.getString("scp_number"),
						jObject.getString("append"),
						rateLike,
						getScpTypeIcon(jObject.getString("scp_type")),
						getItemFavoriteIcon(jObject.getBoolean("is_favorite")));
				elements.add(element);
			} catch (JSONException e) {
				MLog.e(CLASS_TAG, "<ScpObjectsListFragment> setDataForListView: "+ e.toString());
			}
		}
		return elements;
	}
	
	private int getItemFavoriteIcon(boolean isFavorite) {
		return isFavorite ? R.drawable.favorite_heart_on: 
			R.drawable.favorite_heart_off;
	}
	
	private int getScpTypeIcon(String scpType) {
		int returned = R.drawable.type_unknown;
		
		try {
			// The type is a numeric string. For example, "2" selects the euclid icon, while "7" or
			// "abc" keeps type_unknown.
			switch (Integer.parseInt(scpType)) {
			case 1: {
				returned = R.drawable.type_safe;
				break;
			}
			case 2: {
				returned = R.drawable.type_euclid;
				break;
			}
			case 3: {
				returned = R.drawable.type_keter;
				break;
			}
			default:
				break;
			}
		} catch (NumberFormatException e) {}
		
		return returned;
	}

	private class AsyncTaskLoadFavoriteList extends AsyncTask<Void, Void, ArrayList<ListViewElement>> {
		private String baseUrl;
		
		public AsyncTaskLoadFavoriteList(String baseUrl) {
			this.baseUrl = baseUrl;
		}
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected ArrayList<ListViewElement> doInBackground(Void... params) {
			JSONArray jsonArray = null;
			try {
				// The language's base URL is passed on to the favorites adapter. An IOException
				// leaves jsonArray null, which turns into an empty list.
				jsonArray  = DBFavoriteAdapter.getInstance(getActivity()).getAllFavoriteList(baseUrl);
			} catch (IOException e) {
				MLog.e(CLASS_TAG, "<ScpObjectsListFragment> doInBackground: "+ e);
			}

			return setDataForListView(jsonArray);
		}

		@Override
		protected void onPostExecute(ArrayList<ListViewElement> result) {
			super.onPostExecute(result);

			// An empty favorites list is shown too, so the list and title of the section before
			// do not stay.
			if (result != null) {
				ListViewAdapter aListViewAdapter = new ListViewAdapter(getActivity(), result);
				mListViewScp.setAdapter(aListViewAdapter);
				mListViewScp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, final View view,
							int position, long id) {
						ListViewAdapter adapter = (ListViewAdapter)parent.getAdapter();
						Bundle parameters = new Bundle();
						parameters.putString("scp_title", adapter.getScpTitle(position));
						parameters.putString("scp_number", adapter.getScpNumber(position));
						parameters.putString("scp_append", adapter.getScpAppend(position));
						parameters.putString("scp_page", adapter.getLinkForPosition(position));
						parameters.putString("scp_type", adapter.getTypeForPosition(position));
						parameters.putInt("action_type", 1);
						mListener.onFragmentInteraction(0, parameters);
					}
				});
				// getString needs the fragment to be attached. If the task finishes after the
				// fragment has left its activity, the IllegalStateException is caught here so the
				// callback does not crash.
				try {
					Bundle parameters = new Bundle();
					parameters.putInt("action_type", 0);
					parameters.putString("scp_title", getString(R.string.title_section_favorites));
					mListener.onFragmentInteraction(0, parameters);
				} catch (IllegalStateException ise) {
					MLog.e(CLASS_TAG, "<AsyncTaskLoadFavoriteList> onPostExecute Bundle problem: "+ise);
				}
			} else {
				MLog.e(CLASS_TAG, "AsyncTaskLoadPagesForRange.onPostExecute result is void");
			}
		}
	}
}
