/*
 * Base for fragments that refresh their content through reload(), which each subclass supplies.
 */
package com.zalvirex.gallery.activity.fragment;

public abstract class AbstractPartyFragment extends KinFragment {
    public abstract void reload();
}
