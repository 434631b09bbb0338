/*
 * Click handler that calls finish on the ShowMessageActivity given to its constructor whenever the
 * view it is attached to is clicked.
 */
package com.melrelix.easyfinder.phone;

import android.view.View;

class FinishClickListener implements android.view.View.OnClickListener 
{    
    final ShowMessageActivity activity;
    
    FinishClickListener(ShowMessageActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View view)
    {
        activity.finish();
    }
}
