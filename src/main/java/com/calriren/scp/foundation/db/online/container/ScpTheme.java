/*
 * Maps a BLACK or WHITE choice to a matching set of display values: a CSS file name, a style
 * resource id, a background color and a text color. setTheme fills all four from one switch, and a
 * new instance starts as WHITE. getInstance lazily creates one shared instance, while the public
 * constructor still allows separate ones.
 */
package com.calriren.scp.foundation.db.online.container;

import android.graphics.Color;

import com.calriren.scp.foundation.db.online.R;

public class ScpTheme {
    public enum ThemeStyle {
        BLACK, WHITE
    }
    private static final ThemeStyle DEFAULT_THEME = ThemeStyle.WHITE;
    static final String CSS_DARK_FILE_NAME = "style_black.css";
    static final String CSS_WHITE_FILE_NAME = "style_white.css";
    private ThemeStyle mCurrentTheme;
    private String mCssFileName;
    /**
     * Holds an R.style resource id, not a text name.
     */
    private int mThemeName;
    private int mBackgroundColor;
    private int mTextColor;
    /**
     * Shared instance handed out by getInstance; it stays null until the first call.
     */
    static ScpTheme scpTheme;

    public ScpTheme() {
        setTheme(DEFAULT_THEME);
    }

    public static ScpTheme getInstance() {
        if (scpTheme == null) {
            scpTheme = new ScpTheme();
        }
        return scpTheme;
    }

    /**
     * A null theme throws NullPointerException at the switch.
     */
    public void setTheme(ThemeStyle theme) {
        mCurrentTheme = theme;
        switch (mCurrentTheme) {
            case BLACK:
                mCssFileName = CSS_DARK_FILE_NAME;
                mThemeName = R.style.AppThemeBlack;
                mBackgroundColor = Color.BLACK;
                mTextColor = Color.WHITE;
                break;
            case WHITE:
                mCssFileName = CSS_WHITE_FILE_NAME;
                mThemeName = R.style.AppThemeWhite;
                mBackgroundColor = Color.WHITE;
                mTextColor = Color.BLACK;
                break;
        }
    }

    public String getCssFileName() {
        return mCssFileName;
    }

    public int getThemeName() {
        return mThemeName;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public boolean isCurrentThemeBlack() {
        return mCurrentTheme == ThemeStyle.BLACK;
    }

    @Override
    public String toString() {
        return "isCurrentThemeBlack(): " + isCurrentThemeBlack() +
                "; textColor(): " + getTextColor() +
                "; backgroundColor: " + getBackgroundColor() +
                "; CssFileName: " + getCssFileName();
    }
}
