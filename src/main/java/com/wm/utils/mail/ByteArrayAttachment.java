package com.wm.utils.mail;

import javax.activation.DataHandler;

/**
 * Wraps the byteArray to be sent as attachment to the specified type 
 * 
 */
public class ByteArrayAttachment extends Attachement
{
    private final byte[] data;
    private final String mime;
    public ByteArrayAttachment(String name, byte[] data, String mime)
    {
        // There is no file path, so getDataHandler is overridden to serve the bytes with the given
        // MIME type.
        super(name, null);
        this.data = data;
        this.mime=mime;
    }

    @Override
    public DataHandler getDataHandler()
    {
        return new DataHandler(data, mime);
    }
}
