package com.iflytek.uvoice.res;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.AnimationActivity;

public class StartUpClientTransitActivity extends AnimationActivity
{
    public static final String[] PAGES = {
            "workdetail", "speakerdetail", "videodetail", "create"
    };

    private boolean isSupportedPage(String pageName)
    {
        boolean isSupported = false;
        Log.e("devone", "action:" + pageName);
        if (!StringUtils.isEmpty(pageName))
        {
            for (String page : PAGES)
            {
                if (page.equalsIgnoreCase(pageName))
                {
                    isSupported = true;
                    break;
                }
            }
        }
        return isSupported;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri == null)
        {
            finish();
            Log.e("devtwo", "没有传递URI");
            return;
        }
        String uriStr = uri.toString();
        if (uriStr.toLowerCase().startsWith("uvoice://"))
        {

            int pageStartIndex = uriStr.indexOf("/", "uvoice://".length()) + 1;
            int pageEndIndex = uriStr.indexOf("?", "uvoice://".length());
            if(pageStartIndex > "uvoice://".length() && pageEndIndex > pageStartIndex)
            {
                String pageName = uriStr.substring(pageStartIndex, pageEndIndex);
                if(isSupportedPage(pageName))
                {
                    String realUri = pageName + uri.toString().substring(uri.toString().indexOf(":/"));
                    Intent startIntent = new Intent();
                    startIntent.setData(Uri.parse(realUri));
                    startActivity(startIntent);
                }
                else
                {
                    Log.e("devtwo", "没有传递page，或者page不合法");
                }
            }
        }

        // Reached on every path, so this activity never stays on screen.
        finish();
    }
}
