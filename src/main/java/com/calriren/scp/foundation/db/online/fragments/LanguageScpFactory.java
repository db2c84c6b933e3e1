/*
 * Maps an integer language id to a newly built LanguageScp made of a language code string, a wiki
 * site URL, a database file name and an ordered array of display titles. The single static method
 * switches on the id, resolves every title through the supplied Context's string resources at call
 * time, and returns the result; the class holds no state between calls. Ids 1 to 7 each select one
 * hard-coded set, and every other value falls through to the default set. All eight title arrays
 * share the same entries at both ends but differ in the middle, so an array position only means
 * the same range within one language.
 */
package com.calriren.scp.foundation.db.online.fragments;

import android.content.Context;

import com.calriren.scp.foundation.db.online.R;
import com.calriren.scp.foundation.db.online.container.LanguageScp;

/**
 * Builds the LanguageScp settings (prefix, site, database and section titles) for a language id
 */
public class LanguageScpFactory {

    /**
     * Returns a new LanguageScp for the id and never returns null, because every branch, default
     * included, assigns ret before breaking. The context is used only for getString and is not
     * passed to LanguageScp, so the result carries plain strings resolved against the context's
     * resources at the moment of the call. A null context throws NullPointerException on the first
     * getString call, before any object is built. Example: getLanguage(ctx, 4) builds the FR set
     * with 26 titles, while getLanguage(ctx, 0) or getLanguage(ctx, 99) both build the default set
     * with 33.
     */
    public static LanguageScp getLanguage(Context context, int languageId) {

        // Declared without an initializer; the return below compiles only because the switch has a
        // default and every branch assigns ret. Removing default, or adding a case that breaks
        // without assigning, makes ret not definitely assigned and the class fails to compile.
        LanguageScp ret;
        // The id is matched by exact value with no range check, so 0, negatives and anything above
        // 7 all reach default. Every array built below starts with the favorites title at index 0
        // and ends with the Creative Commons license title at length minus 2 and the site title at
        // length minus 1. Indices 0 to 20 (favorites, then 001_099 through 1900_1999 in steps of
        // 100) hold the same titles in all eight branches; beyond index 20 the layouts diverge.
        switch (languageId) {
            // KO set, 40 titles: 1 favorites, 27 shared numbered ranges, 10 _ko ranges, then
            // license and site. The numbered run stops at 2900_2999 but has no 2400_2499,
            // 2700_2799 or 2800_2899, so index 23 is 2200_2299, 24 is 2300_2399, 25 is 2500_2599,
            // 26 is 2600_2699 and 27 is 2900_2999; indices 28 to 37 are the _ko ranges, license is
            // 38 and site is 39.
            case 1:
                // Arguments go in the same order in every branch: language code string, site base
                // URL with no trailing slash, database file name, then the title array. For cases
                // 1 to 6 the database file name ends in the code in lower case, here KO giving
                // scp_online_ko.db.
                ret = new LanguageScp(
                        "KO",
                        "http://ko.scp-wiki.net",
                        "scp_online_ko.db",
                        new String[]{context.getString(R.string.title_section_favorites),
                                context.getString(R.string.title_section_001_099),
                                context.getString(R.string.title_section_100_199),
                                context.getString(R.string.title_section_200_299),
                                context.getString(R.string.title_section_300_399),
                                context.getString(R.string.title_section_400_499),
                                context.getString(R.string.title_section_500_599),
                                context.getString(R.string.title_section_600_699),
                                context.getString(R.string.title_section_700_799),
                                context.getString(R.string.title_section_800_899),
                                context.getString(R.string.title_section_900_999),
                                context.getString(R.string.title_section_1000_1099),
                                context.getString(R.string.title_section_1100_1199),
                                context.getString(R.string.title_section_1200_1299),
                                context.getString(R.string.title_section_1300_1399),
                                context.getString(R.string.title_section_1400_1499),
                                context.getString(R.string.title_section_1500_1599),
                                context.getString(R.string.title_section_1600_1699),
                                context.getString(R.string.title_section_1700_1799),
                                context.getString(R.string.title_section_1800_1899),
                                context.getString(R.string.title_section_1900_1999),
                                context.getString(R.string.title_section_2000_2099),
                                context.getString(R.string.title_section_2100_2199),
                                context.getString(R.string.title_section_2200_2299),
                                context.getString(R.string.title_section_2300_2399),
                                context.getString(R.string.title_section_2500_2599),
                                context.getString(R.string.title_section_2600_2699),
                                context.getString(R.string.title_section_2900_2999),
                                context.getString(R.string.title_section_001_099_ko),
                                context.getString(R.string.title_section_100_199_ko),
                                context.getString(R.string.title_section_200_299_ko),
                                context.getString(R.string.title_section_300_399_ko),
                                context.getString(R.string.title_section_400_499_ko),
                                context.getString(R.string.title_section_500_599_ko),
                                context.getString(R.string.title_section_600_699_ko),
                                context.getString(R.string.title_section_700_799_ko),
                                context.getString(R.string.title_section_800_899_ko),
                                context.getString(R.string.title_section_900_999_ko),
                                context.getString(R.string.title_creative_common_license),
                                context.getString(R.string.title_site)});
                // Without this break control falls into case 2 and ret is overwritten with the JP
                // set; each case below ends the same way for the same reason.
                break;
            // JP set, 37 titles: 1 favorites, 24 shared numbered ranges, 10 _jp ranges, then
            // license and site. Indices 0 to 22 match KO, ending with 2100_2199 at 22.
            case 2:
                // After 2100_2199 the JP array lists only 2300_2399 at index 23 and 2500_2599 at
                // index 24, with no 2200_2299 or 2400_2499. So index 23 means 2200_2299 in the KO
                // array but 2300_2399 here. Indices 25 to 34 are the _jp ranges, license is 35 and
                // site is 36.
                ret = new LanguageScp(
                        "JP",
                        "http://ja.scp-wiki.net",
                        "scp_online_jp.db",
                        new String[]{context.getString(R.string.title_section_favorites),
                                context.getString(R.string.title_section_001_099),
                                context.getString(R.string.title_section_100_199),
                                context.getString(R.string.title_section_200_299),
                                context.getString(R.string.title_section_300_399),
                                context.getString(R.string.title_section_400_499),
                                context.getString(R.string.title_section_500_599),
                                context.getString(R.string.title_section_600_699),
                                context.getString(R.string.title_section_700_799),
                                context.getString(R.string.title_section_800_899),
                                context.getString(R.string.title_section_900_999),
                                context.getString(R.string.title_section_1000_1099),
                                context.getString(R.string.title_section_1100_1199),
                                context.getString(R.string.title_section_1200_1299),
                                context.getString(R.string.title_section_1300_1399),
                                context.getString(R.string.title_section_1400_1499),
                                context.getString(R.string.title_section_1500_1599),
                                context.getString(R.string.title_section_1600_1699),
                                context.getString(R.string.title_section_1700_1799),
                                context.getString(R.string.title_section_1800_1899),
                                context.getString(R.string.title_section_1900_1999),
                                context.getString(R.string.title_section_2000_2099),
                                context.getString(R.string.title_section_2100_2199),
                                context.getString(R.string.title_section_2300_2399),
                                context.getString(R.string.title_section_2500_2599),
                                context.getString(R.string.title_section_001_099_jp),
                                context.getString(R.string.title_section_100_199_jp),
                                context.getString(R.string.title_section_200_299_jp),
                                context.getString(R.string.title_section_300_399_jp),
                                context.getString(R.string.title_section_400_499_jp),
                                context.getString(R.string.title_section_500_599_jp),
                                context.getString(R.string.title_section_600_699_jp),
                                context.getString(R.string.title_section_700_799_jp),
                                context.getString(R.string.title_section_800_899_jp),
                                context.getString(R.string.title_section_900_999_jp),
                                context.getString(R.string.title_creative_common_license),
                                context.getString(R.string.title_site)});
                break;
            // ES set, 32 titles: 1 favorites, 28 shared numbered ranges, a single local range,
            // then license and site. Indices 11 to 24 run unbroken from 1000_1099 to 2300_2399.
            // Then 2500_2599 through 2800_2899 fill indices 25 to 28, with no 2400_2499. The lone
            // 001_099_es sits at 29, license at 30 and site at 31.
            case 3:
                ret = new LanguageScp(
                        "ES",
                        "http://lafundacionscp.wikidot.com",
                        "scp_online_es.db",
                        new String[]{context.getString(R.string.title_section_favorites),
                                context.getString(R.string.title_section_001_099),
                                context.getString(R.string.title_section_100_199),
                                context.getString(R.string.title_section_200_299),
                                context.getString(R.string.title_section_300_399),
                                context.getString(R.string.title_section_400_499),
                                context.getString(R.string.title_section_500_599),
                                context.getString(R.string.title_section_600_699),
                                context.getString(R.string.title_section_700_799),
                                context.getString(R.string.title_section_800_899),
                                context.getString(R.string.title_section_900_999),
                                context.getString(R.string.title_section_1000_1099),
                                context.getString(R.string.title_section_1100_1199),
                                context.getString(R.string.title_section_1200_1299),
                                context.getString(R.string.title_section_1300_1399),
                                context.getString(R.string.title_section_1400_1499),
                                context.getString(R.string.title_section_1500_1599),
                                context.getString(R.string.title_section_1600_1699),
                                context.getString(R.string.title_section_1700_1799),
                                context.getString(R.string.title_section_1800_1899),
                                context.getString(R.string.title_section_1900_1999),
                                context.getString(R.string.title_section_2000_2099),
                                context.getString(R.string.title_section_2100_2199),
                                context.getString(R.string.title_section_2200_2299),
                                context.getString(R.string.title_section_2300_2399),
                                context.getString(R.string.title_section_2500_2599),
                                context.getString(R.string.title_section_2600_2699),
                                context.getString(R.string.title_section_2700_2799),
                                context.getString(R.string.title_section_2800_2899),
                                context.getString(R.string.title_section_001_099_es),
                                context.getString(R.string.title_creative_common_license),
                                context.getString(R.string.title_site)});
                break;
            // FR set, 26 titles, the same length as PL but with a different middle. Indices 11 to
            // 21 cover 1000_1099 through 2000_2099, index 22 jumps to 2200_2299 with no 2100_2199,
            // and index 23 is the only local range, 001_099_fr. That leaves license at 24 and site
            // at 25; 1 + 22 + 1 + 2 = 26.
            case 4:
                ret = new LanguageScp(
                        "FR",
                        "http://fondationscp.wikidot.com",
                        "scp_online_fr.db",
                        new String[]{context.getString(R.string.title_section_favorites),
                                context.getString(R.string.title_section_001_099),
                                context.getString(R.string.title_section_100_199),
                                context.getString(R.string.title_section_200_299),
                                context.getString(R.string.title_section_300_399),
                                context.getString(R.string.title_section_400_499),
                                context.getString(R.string.title_section_500_599),
                                context.getString(R.string.title_section_600_699),
                                context.getString(R.string.title_section_700_799),
                                context.getString(R.string.title_section_800_899),
                                context.getString(R.string.title_section_900_999),
                                context.getString(R.string.title_section_1000_1099),
                                context.getString(R.string.title_section_1100_1199),
                                context.getString(R.string.title_section_1200_1299),
                                context.getString(R.string.title_section_1300_1399),
                                context.getString(R.string.title_section_1400_1499),
                                context.getString(R.string.title_section_1500_1599),
                                context.getString(R.string.title_section_1600_1699),
                                context.getString(R.string.title_section_1700_1799),
                                context.getString(R.string.title_section_1800_1899),
                                context.getString(R.string.title_section_1900_1999),
                                context.getString(R.string.title_section_2000_2099),
                                context.getString(R.string.title_section_2200_2299),
                                context.getString(R.string.title_section_001_099_fr),
                                context.getString(R.string.title_creative_common_license),
                                context.getString(R.string.title_site)});
                break;
            // TH set, 35 titles. Its first 23 entries match FR exactly, ending with 2200_2299 at
            // index 22. They are followed by ten _th ranges at indices 23 to 32, license at 33 and
            // site at 34; 23 + 10 + 2 = 35.
            case 5:
                ret = new LanguageScp(
                        "TH",
                        "http://scp-th.wikidot.com",
                        "scp_online_th.db",
                        new String[]{context.getString(R.string.title_section_favorites),
                                context.getString(R.string.title_section_001_099),
                                context.getString(R.string.title_section_100_199),
                                context.getString(R.string.title_section_200_299),
                                context.getString(R.string.title_section_300_399),
                                context.getString(R.string.title_section_400_499),
                                context.getString(R.string.title_section_500_599),
                                context.getString(R.string.title_section_600_699),
                                context.getString(R.string.title_section_700_799),
                                context.getString(R.string.title_section_800_899),
                                context.getString(R.string.title_section_900_999),
                                context.getString(R.string.title_section_1000_1099),
                                context.getString(R.string.title_section_1100_1199),
                                context.getString(R.string.title_section_1200_1299),
                                context.getString(R.string.title_section_1300_1399),
                                context.getString(R.string.title_section_1400_1499),
                                context.getString(R.string.title_section_1500_1599),
                                context.getString(R.string.title_section_1600_1699),
                                context.getString(R.string.title_section_1700_1799),
                                context.getString(R.string.title_section_1800_1899),
                                context.getString(R.string.title_section_1900_1999),
                                context.getString(R.string.title_section_2000_2099),
                                context.getString(R.string.title_section_2200_2299),
                                context.getString(R.string.title_section_001_099_th),
                                context.getString(R.string.title_section_100_199_th),
                                context.getString(R.string.title_section_200_299_th),
                                context.getString(R.string.title_section_300_399_th),
                                context.getString(R.string.title_section_400_499_th),
                                context.getString(R.string.title_section_500_599_th),
                                context.getString(R.string.title_section_600_699_th),
                                context.getString(R.string.title_section_700_799_th),
                                context.getString(R.string.title_section_800_899_th),
                                context.getString(R.string.title_section_900_999_th),
                                context.getString(R.string.title_creative_common_license),
                                context.getString(R.string.title_site)});
                break;
            // PL set, 26 titles, with the shortest numbered run, which stops at 1900_1999 at index
            // 20. Index 21 is 001_099_pl, whereas every other branch has 2000_2099 there. The _pl
            // 100 and 200 ranges follow at 22 and 23, then license at 24 and site at 25.
            case 6:
                ret = new LanguageScp(
                        "PL",
                        "http://scp-wiki.pl",
                        "scp_online_pl.db",
                        new String[]{context.getString(R.string.title_section_favorites),
                                context.getString(R.string.title_section_001_099),
                                context.getString(R.string.title_section_100_199),
                                context.getString(R.string.title_section_200_299),
                                context.getString(R.string.title_section_300_399),
                                context.getString(R.string.title_section_400_499),
                                context.getString(R.string.title_section_500_599),
                                context.getString(R.string.title_section_600_699),
                                context.getString(R.string.title_section_700_799),
                                context.getString(R.string.title_section_800_899),
                                context.getString(R.string.title_section_900_999),
                                context.getString(R.string.title_section_1000_1099),
                                context.getString(R.string.title_section_1100_1199),
                                context.getString(R.string.title_section_1200_1299),
                                context.getString(R.string.title_section_1300_1399),
                                context.getString(R.string.title_section_1400_1499),
                                context.getString(R.string.title_section_1500_1599),
                                context.getString(R.string.title_section_1600_1699),
                                context.getString(R.string.title_section_1700_1799),
                                context.getString(R.string.title_section_1800_1899),
                                context.getString(R.string.title_section_1900_1999),
                                context.getString(R.string.title_section_001_099_pl),
                                context.getString(R.string.title_section_100_199_pl),
                                context.getString(R.string.title_section_200_299_pl),
                                context.getString(R.string.title_creative_common_license),
                                context.getString(R.string.title_site)});
                break;
            // Case 7 passes an empty code string where cases 1 to 6 pass two uppercase letters,
            // and its database file ends in cn. Its 33 titles match the default branch entry for
            // entry: the full run from 001_099 through 2900_2999 at indices 1 to 30 with no local
            // ranges, license at 31 and site at 32. Only the URL and the database file name tell
            // the two apart.
            case 7:
                ret = new LanguageScp(
                        "",
                        "http://www.scp-wiki-cn.org",
                        "scp_online_cn.db",
                        new String[]{context.getString(R.string.title_section_favorites),
                                context.getString(R.string.title_section_001_099),
                                context.getString(R.string.title_section_100_199),
                                context.getString(R.string.title_section_200_299),
                                context.getString(R.string.title_section_300_399),
                                context.getString(R.string.title_section_400_499),
                                context.getString(R.string.title_section_500_599),
                                context.getString(R.string.title_section_600_699),
                                context.getString(R.string.title_section_700_799),
                                context.getString(R.string.title_section_800_899),
                                context.getString(R.string.title_section_900_999),
                                context.getString(R.string.title_section_1000_1099),
                                context.getString(R.string.title_section_1100_1199),
                                context.getString(R.string.title_section_1200_1299),
                                context.getString(R.string.title_section_1300_1399),
                                context.getString(R.string.title_section_1400_1499),
                                context.getString(R.string.title_section_1500_1599),
                                context.getString(R.string.title_section_1600_1699),
                                context.getString(R.string.title_section_1700_1799),
                                context.getString(R.string.title_section_1800_1899),
                                context.getString(R.string.title_section_1900_1999),
                                context.getString(R.string.title_section_2000_2099),
                                context.getString(R.string.title_section_2100_2199),
                                context.getString(R.string.title_section_2200_2299),
                                context.getString(R.string.title_section_2300_2399),
                                context.getString(R.string.title_section_2400_2499),
                                context.getString(R.string.title_section_2500_2599),
                                context.getString(R.string.title_section_2600_2699),
                                context.getString(R.string.title_section_2700_2799),
                                context.getString(R.string.title_section_2800_2899),
                                context.getString(R.string.title_section_2900_2999),
                                context.getString(R.string.title_creative_common_license),
                                context.getString(R.string.title_site)});

                // Without this break control would fall into default and overwrite ret. Case 7
                // would then return the default URL and scp_online_en.db, while its titles would
                // look unchanged because both arrays are the same.
                break;
            // Reached for any id other than 1 to 7, so an unrecognized id yields this set rather
            // than an error. It uses scp_online_en.db, the same empty code string as case 7 and
            // the same 33-title array.
            default:
                ret = new LanguageScp(
                        "",
                        "http://www.scp-wiki.net",
                        "scp_online_en.db",
                        new String[]{context.getString(R.string.title_section_favorites),
                                context.getString(R.string.title_section_001_099),
                                context.getString(R.string.title_section_100_199),
                                context.getString(R.string.title_section_200_299),
                                context.getString(R.string.title_section_300_399),
                                context.getString(R.string.title_section_400_499),
                                context.getString(R.string.title_section_500_599),
                                context.getString(R.string.title_section_600_699),
                                context.getString(R.string.title_section_700_799),
                                context.getString(R.string.title_section_800_899),
                                context.getString(R.string.title_section_900_999),
                                context.getString(R.string.title_section_1000_1099),
                                context.getString(R.string.title_section_1100_1199),
                                context.getString(R.string.title_section_1200_1299),
                                context.getString(R.string.title_section_1300_1399),
                                context.getString(R.string.title_section_1400_1499),
                                context.getString(R.string.title_section_1500_1599),
                                context.getString(R.string.title_section_1600_1699),
                                context.getString(R.string.title_section_1700_1799),
                                context.getString(R.string.title_section_1800_1899),
                                context.getString(R.string.title_section_1900_1999),
                                context.getString(R.string.title_section_2000_2099),
                                context.getString(R.string.title_section_2100_2199),
                                context.getString(R.string.title_section_2200_2299),
                                context.getString(R.string.title_section_2300_2399),
                                context.getString(R.string.title_section_2400_2499),
                                context.getString(R.string.title_section_2500_2599),
                                context.getString(R.string.title_section_2600_2699),
                                context.getString(R.string.title_section_2700_2799),
                                context.getString(R.string.title_section_2800_2899),
                                context.getString(R.string.title_section_2900_2999),
                                context.getString(R.string.title_creative_common_license),
                                context.getString(R.string.title_site)});
                break;
        }

        // Each call constructs a new object, so two calls with the same id return different
        // instances, each with its own freshly resolved titles.
        return ret;
    }
}
