/*
 * Contract for a background job: supply a context, do the work in doInBackground (which may
 * throw), finish in onPostExecute, and hold a crouton flag plus reload-page and progress-bar ids.
 */
package com.zoho.zohobox;

import android.content.Context;

import com.zoho.creator.jframework.ZCException;

public interface ZCTaskInvoker {
    
    Context getContext();

    public void onPostExecute();

    public boolean getShowCrouton();

    public void setShowCrouton(boolean showCrouton);

    public void doInBackground() throws ZCException, CloneNotSupportedException;

    public int getReloadPageId();

    public void setReloadPageId(int reload_page_id);

    public int getProgressBarId();

    public void setProgressBarId(int progress_bar_id);
}
