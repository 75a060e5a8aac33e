/*
 * Holds a language's display name and code, orders languages by name, and parses both from the
 * langs string-array resource, whose entries take the form code:name.
 */
package com.solderex.colorwords.model;

import android.content.Context;

import com.solderex.colorwords.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Lang implements Comparable<Lang> {

    // region Fields
    private String name;
    private String code;
    // endregion

    // region Constructor
    public Lang(String name, String code) {
        this.name = name;
        this.code = code;
    }
    // endregion

    // region Getters
    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
    // endregion

    // region Methods
    @Override
    public int compareTo(Lang lang) {
        // Uses case-sensitive String ordering on the name only, so two languages with equal names
        // compare equal even when their codes differ.
        return name.compareTo(lang.name);
    }
    // endregion

    // region Static Methods
    public static ArrayList<Lang> getLangs(Context context) {
        ArrayList<Lang> arrayList = new ArrayList<>();
        String[] languages = context.getResources().getStringArray(R.array.langs);

        for (String str : languages) {
            // An entry such as en:English becomes name English and code en; parts after a second
            // colon are dropped, and an entry without a colon throws
            // ArrayIndexOutOfBoundsException. The list keeps resource order.
            String[] split = str.split(":");
            arrayList.add(new Lang(split[1], split[0]));
        }

        return arrayList;
    }

    public static HashMap<String, String> getLangMap(Context context) {
        HashMap<String, String> hashMap = new HashMap<>();
        String[] languages = context.getResources().getStringArray(R.array.langs);

        for (String str : languages) {
            String[] split = str.split(":");
            // Maps code to name; a repeated code keeps the later entry's name.
            hashMap.put(split[0], split[1]);
        }

        return hashMap;
    }
    // endregion

}
