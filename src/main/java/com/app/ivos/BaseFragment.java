/*
 * A base fragment that has MainActivity show its registration status whenever an options menu is
 * created, and keeps a showingChild flag for subclasses through protected accessors.
 */
package com.app.ivos;

import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;

public class BaseFragment extends Fragment {
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MainActivity.setRegistrationStatusVisible();
        super.onCreateOptionsMenu(menu, inflater);
    }

    private boolean showingChild;

    protected boolean isShowingChild() {
        return showingChild;
    }

    protected void setShowingChild(boolean showingChild) {
        this.showingChild = showingChild;
    }
}
