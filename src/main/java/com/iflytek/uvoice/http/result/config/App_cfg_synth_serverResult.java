/*
 * Picks a synthesis server URL for a speaker number from the configured server list.
 */
package com.iflytek.uvoice.http.result.config;

import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.SynthServer;
import com.iflytek.domain.net.BaseResponse;

import java.util.ArrayList;

public class App_cfg_synth_serverResult extends BaseResponse
{
    public ArrayList<SynthServer> synth_servers;

    /**
     * Returns the url of the first server whose hasSpeakerNo matches. If that url is empty, or no
     * server matches, the first server's url is used instead. Returns null for an empty speaker
     * number or an empty or null list.
     */
    public String getServer(String speaker_no)
    {
        if(StringUtils.isNotEmpty(speaker_no) && size() > 0)
        {
            for(SynthServer server : synth_servers)
            {
                if(server.hasSpeakerNo(speaker_no))
                {
                    return StringUtils.isEmpty(server.url) ? synth_servers.get(0).url : server.url;
                }
            }

            // no server serves this speaker: fall back to the first one
            return synth_servers.get(0).url;
        }

        return null;
    }

    public int size()
    {
        return synth_servers != null ? synth_servers.size() : 0;
    }
}
