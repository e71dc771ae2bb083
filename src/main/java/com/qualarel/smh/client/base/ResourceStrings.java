/*
 * Looks up string resources through the application instance. The two constants resolve once, at
 * class load, so ClientApplication must already exist.
 */
package com.qualarel.smh.client.base;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;

public class ResourceStrings {
    public static final String shareUsefulText=ClientApplication.getInstance().getString(R.string.share_is_userful);
    public static final String shareFunctionText=ClientApplication.getInstance().getString(R.string.share_function);
    public static String getString(int id){
        return ClientApplication.getInstance().getResources().getString(id);
    }
}
