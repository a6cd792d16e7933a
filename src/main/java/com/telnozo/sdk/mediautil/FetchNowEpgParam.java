/*
 * Holds one request for the program on at a channel: a media id, a UTC time and a language, "zh"
 * unless given. It is serializable so it can ride in a Bundle, and equals lets the fetch queue
 * drop a request that matches one already queued.
 */
package com.telnozo.sdk.mediautil;

import java.io.Serializable;

public class FetchNowEpgParam implements Serializable{
    private static final long serialVersionUID = 3055885629403886352L;

    public String mediaId = null;
    public long utc = 0;
    public String lang = "zh";

    public FetchNowEpgParam(String mediaId, long utc){
        this.mediaId = mediaId;
        this.utc = utc;
    }

    public FetchNowEpgParam(String mediaId, long utc, String lang){
        this.mediaId = mediaId;
        this.utc = utc;
        this.lang = lang;
    }

    @Override
    public FetchNowEpgParam clone(){
        return new FetchNowEpgParam(this.mediaId, this.utc, this.lang);
    }

    @Override
    public boolean equals(Object o){
        if(o == null)
            return false;

        FetchNowEpgParam other = (FetchNowEpgParam)o;

        if(this.utc != other.utc)
            return false;

        if(this.lang == null && other.lang != null)
            return false;

        if(this.lang != null && !this.lang.equals(other.lang))
            return false;

        if(this.mediaId == null && other.mediaId != null)
            return false;

        if(this.mediaId != null && !this.mediaId.equals(other.mediaId))
            return false;

        return true;
    }
}
