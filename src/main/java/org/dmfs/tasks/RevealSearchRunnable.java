package org.dmfs.tasks;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Updates the search menu to show the search field.
 *
 */
class RevealSearchRunnable implements Runnable
{
    final SearchFragment owner;


    RevealSearchRunnable(SearchFragment owner)
    {
        this.owner = owner;
    }


    /**
     * Must run on the UI thread, since it changes views.
     */
    @Override
    public void run()
    {
        // fade out the title and fade in the search
        owner.searchBar.animate()
                .alpha(1)
                .setDuration(250L)
                .start();
        owner.titleView.animate()
                .alpha(0)
                .setDuration(250L)
                .start();
        owner.searchButton.setEnabled(true);
        owner.clearButton.setEnabled(true);
        // Selecting the old query first lets typing replace it; focus must be taken before
        // showSoftInput opens the keyboard for this field.
        owner.searchField.selectAll();
        owner.searchField.requestFocus();

        // show the soft keyboard
        InputMethodManager inputMethodManager = (InputMethodManager) owner.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(owner.searchField, 0);

    }

}
