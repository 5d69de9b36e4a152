/*
 * Holds a sender's name, address, title and phone as four separate mutable strings with plain
 * getters and setters. Nothing is checked or defaulted, so any field left unset reads back as
 * null.
 */
package com.wm.utils.mail;

/**
 * The person a mail is sent from, as it is signed.
 */
public class Sender
{
    private String fromName, fromEmail, title, phone;

    public String getFromName()
    {
        return fromName;
    }

    public void setFromName(String fromName)
    {
        this.fromName = fromName;
    }

    public String getFromEmail()
    {
        return fromEmail;
    }

    public void setFromEmail(String fromEmail)
    {
        this.fromEmail = fromEmail;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getPhone()
    {
        return phone;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }
}
