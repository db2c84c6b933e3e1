/*
 * Binds a list of ListViewElement rows to the scp_item layout for an Android list. getView
 * inflates a row once, caches its child views in a ViewHolder stored as the view's tag, and on
 * each call fills the title, SCP number, rating and two icons from the element at that position.
 * It then applies text colors from the shared ScpTheme. The position-based getters let code that
 * holds the adapter read an element's link, type, number, append name and title without touching
 * the list. The adapter keeps the caller's list, not a copy, so changes to that list show once the
 * list is refreshed.
 */
package com.calriren.scp.foundation.db.online.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calriren.scp.foundation.db.online.R;
import com.calriren.scp.foundation.db.online.container.ScpTheme;

import java.util.ArrayList;

public class ListViewAdapter extends BaseAdapter {

    private ArrayList<ListViewElement> mElements;
    private Context mContext;

    public ListViewAdapter(Context context, ArrayList<ListViewElement> elements) {
        super();
        this.mContext = context;
        this.mElements = elements;
    }

    /**
     * Each position-based getter reads straight from the shared element list, so a position
     * outside 0..getCount()-1 throws from ArrayList.get.
     */
    public String getLinkForPosition( int position) {
       return mElements.get(position).getPageLink();
    }

    public String getTypeForPosition( int position) {
        return mElements.get(position).getType();
    }

    public String getScpNumber(int position) {
        return mElements.get(position).getScpNumber();
    }
    public String getScpAppend(int position) {
        return mElements.get(position).getScpAppendName();
    }
    public String getScpTitle(int position) {
        return mElements.get(position).getTitle();
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        ViewHolder holder = new ViewHolder();

        // A null view means there is nothing to recycle, so a fresh row is inflated and its
        // children are cached in the tag. Otherwise the holder saved on the recycled row is
        // reused.
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            v = inflater.inflate(R.layout.scp_item, null);
            mContext = inflater.getContext();

            holder.mTextViewScpTitle = (TextView) v.findViewById(R.id.textViewScpTitle);
            holder.mTextViewRate = (TextView) v.findViewById(R.id.textViewRate);
            holder.mPageLink = "";
            holder.mTextViewScpNumber = (TextView) v.findViewById(R.id.textViewScpNumber);

            holder.mImageViewObjectType = (ImageView) v.findViewById(R.id.imageViewObjectType);
            holder.mImageViewObjectFavorite = (ImageView) v.findViewById(R.id.imageViewFavorite);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        String title = mElements.get(position).getTitle();
        holder.mTextViewScpTitle.setText(title);
        holder.mPageLink = mElements.get(position).getPageLink();
        holder.mPageType = mElements.get(position).getType();

        // Both branches set visibility because rows are recycled: a row that hid its number for
        // one element must show it again for the next. For example, number "173" with append name
        // "J" shows the scp_prefix string followed by "173 J".
        if (TextUtils.isEmpty(mElements.get(position).getScpNumber())) {
            holder.mTextViewScpNumber.setVisibility(View.GONE);
        } else {
            holder.mTextViewScpNumber.setVisibility(View.VISIBLE);
            holder.mTextViewScpNumber.setText( mContext.getString(R.string.scp_prefix) + mElements.get(position).getScpNumber() +
                                               " " + mElements.get(position).getScpAppendName());

        }

        String rate = mElements.get(position).getRate();
        // An empty rating hides the rate view, including one the element blanked from "0". VISIBLE
        // is set explicitly for the same recycling reason.
        if (!TextUtils.isEmpty(rate)) {
            holder.mTextViewRate.setText(rate);
            holder.mTextViewRate.setVisibility(View.VISIBLE);
        } else {
            holder.mTextViewRate.setVisibility(View.GONE);
        }

        holder.mImageViewObjectType.setImageResource(mElements.get(position).getImageViewItemResource());
        holder.mImageViewObjectFavorite.setImageResource(mElements.get(position).getImageViewItemFavorite());

        // Colors are read from the ScpTheme singleton on every bind, so after a theme switch each
        // row picks up the new color when it is next drawn.
        setTheme(holder);

        return v;
    }

    private void setTheme(ViewHolder holder) {
        holder.mTextViewScpTitle.setTextColor(ScpTheme.getInstance().getTextColor());
        holder.mTextViewScpNumber.setTextColor(ScpTheme.getInstance().getTextColor());
        holder.mTextViewRate.setTextColor(ScpTheme.getInstance().getTextColor());
    }

    /**
     * Per-row cache of child views, kept as the row view's tag. mPageLink and mPageType are filled
     * on each bind but are not read within this adapter.
     */
    class ViewHolder {
        TextView mTextViewScpTitle;
        TextView mTextViewScpNumber;
        TextView mTextViewRate;
        String mPageLink;
        String mPageType;
        ImageView mImageViewObjectType;
        ImageView mImageViewObjectFavorite;
    }

    @Override
    public int getCount() {
        return mElements.size();
    }

    /**
     * Returns the position itself, boxed, not the element. Element data comes through the
     * position-based getters above.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
