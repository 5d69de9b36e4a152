package com.wm.utils.mail;

import java.io.File;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;

/**
 * A named attachment backed by a file path. The content id and inline flag are left for the sender
 * to map inline parts.
 */
public class Attachement
{
    private String _name,_asolutePath, _url, _contentId;
    private boolean isInline;

    public Attachement(String name, String absolutePath)
    {
        _name = name;
        _asolutePath = absolutePath;
    }

    public String getName()
    {
        return _name;
    }

    public String getAsolutePath()
    {
        return _asolutePath;
    }

    public String getContentId()
    {
        return _contentId;
    }

    public void setContentId(String contentId)
    {
        this._contentId = contentId;
    }

    public boolean isIsInline()
    {
        return isInline;
    }
    /**
     * Flags the attachment as inline attachment, this will
     * become an object for now which needs to be mapped
     * in the correct way using the cids by the sender
     * @param isInline 
     */
    public void setIsInline(boolean isInline)
    {
        this.isInline = isInline;
    }

    public String getUrl()
    {
        return _url;
    }

    public void setUrl(String _url)
    {
        this._url = _url;
    }

    public DataHandler getDataHandler()
    {
        // The file is not opened here; a missing path fails only when the handler's data is read.
        return new DataHandler(new FileDataSource(new File(getAsolutePath())));
    }
}
