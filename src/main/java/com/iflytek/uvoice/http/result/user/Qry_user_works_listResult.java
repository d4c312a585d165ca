/*
 * Merges the user's works across pages and tells whether more pages remain.
 */
package com.iflytek.uvoice.http.result.user;

import com.iflytek.common.util.log.Logger;
import com.iflytek.domain.bean.UserWorks;
import com.iflytek.domain.net.PagedResponse;

import java.util.ArrayList;

public class Qry_user_works_listResult extends PagedResponse
{
    public ArrayList<UserWorks> userWorksList;

    public int mCurIndex;

    /**
     * Null or empty pages are skipped. The list is created on the first non-empty page, so size
     * stays 0 until then.
     */
    public void addList(ArrayList<UserWorks> workses)
    {
        if(workses != null && !workses.isEmpty())
        {
            if(userWorksList == null)
            {
                userWorksList = new ArrayList<UserWorks>();
            }

            userWorksList.addAll(workses);
        }
    }

    @Override
    public int size()
    {
        return userWorksList != null ? userWorksList.size() : 0;
    }

    @Override
    public boolean hasMore()
    {
        Logger.log("appdev", "size" + size() + "total_count" + total_count);
        // More remain while fewer works are held than total_count; for example, 20 loaded of 45
        // gives true. The line above logs both counts.
        return size() < total_count;
    }
}
