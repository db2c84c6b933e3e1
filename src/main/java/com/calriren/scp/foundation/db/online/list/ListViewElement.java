/*
 * Holds one list row's display data and normalizes two fields when it is built: the title's &quot;
 * entities, and the rating's plus signs and zero value. The other fields are stored as given and
 * read by ListViewAdapter, which hides the rate and number views when those strings are empty.
 */
package com.calriren.scp.foundation.db.online.list;

public class ListViewElement {

    private String mScpTitle;
    private String mScpRate;
    private String mScpType;
    private String mScpNumber;
    private String mAppendName;
    /**
     * Drawable resource ids that ListViewAdapter passes to ImageView.setImageResource for the type
     * icon and the favorite icon.
     */
    private int mImageViewItemResource;
    private int mImageViewFavorite;
    private String mPageLink;

    public ListViewElement(String scpTitle, String scpType, String pageLink, String scpNumber, String appendName, String rate,
            int imageViewItemResource, int imageViewFavorite) {
        // Each "&quot;" becomes a plain double quote, and setTitle does the same. scpTitle must
        // not be null.
        this.mScpTitle = scpTitle.replaceAll("&quot;", "\"");
        this.mScpType = scpType;
        this.mPageLink = pageLink;
        this.mScpNumber = scpNumber;
        this.mAppendName = appendName;
        // Every "+" is dropped, so "+12" becomes "12", and a result of exactly "0" is blanked so
        // the row shows no rating. rate must not be null.
        this.mScpRate = rate.replace("+", "");
        if (mScpRate.equals("0")) {
            mScpRate = "";
        }
        this.mImageViewItemResource = imageViewItemResource;
        this.mImageViewFavorite = imageViewFavorite;
    }

    public String getTitle() {
        return mScpTitle;
    }

    public String getType() {
        return mScpType;
    }

    public String getRate() {
        return mScpRate;
    }

    public void setTitle(String scpTitle) {
        this.mScpTitle = scpTitle.replaceAll("&quot;", "\"");
    }

    public String getPageLink() {
        return mPageLink;
    }

    public void setPageLink(String pageLink) {
        this.mPageLink = pageLink;
    }

    public String getScpNumber() {
        return mScpNumber;
    }

    public void setScpNumber(String scpNumber) {
        this.mScpNumber = scpNumber;
    }

    public int getImageViewItemResource() {
        return mImageViewItemResource;
    }

    public void setImageViewItemResource(int imageViewItemResource) {
        this.mImageViewItemResource = imageViewItemResource;
    }

    public int getImageViewItemFavorite() {
        return mImageViewFavorite;
    }

    public void setImageViewFavorite(int imageViewFavorite) {
        this.mImageViewFavorite = imageViewFavorite;
    }

    public String getScpAppendName() {
        return mAppendName;
    }

}
