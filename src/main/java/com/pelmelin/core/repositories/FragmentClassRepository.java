package com.pelmelin.core.repositories;

import com.pelmelin.core.fragments.BaseFragment;

/**
 * Finds the screen classes of the optional modules by name (see ReflectionUtils). A module that is
 * not included gives null.
 */
public class FragmentClassRepository {

    public Class<? extends BaseFragment> getFragmentClass(String className) {
        try {
            return Class.forName(className).asSubclass(BaseFragment.class);
        } catch (ClassNotFoundException | ClassCastException e) {
            return null;
        }
    }
}
