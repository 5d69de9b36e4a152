/*
 * Sends two kinds of templated mail through one shared MailSender whose properties drive every
 * setting. For a marketing mail, sendEmailer checks the requested sender against the configured
 * team, builds an Emailer holding the account, subject, message file, inline promotion image and
 * attachment list, fills the message's placeholders with sender and recipient details, and sends
 * it with the matching attachments. For a photobooth mail, sendPhotoBoothMail fetches or creates a
 * subject and message template keyed by merchant, fills it from the given map, and sends it
 * without attachments. Emailer instances only carry configuration read from the properties.
 */
package com.wm.utils.mail;

import com.wm.utils.io.FileUtils;
import com.wm.utils.io.NotLoadedException;
import com.wm.utils.text.CachedStatement;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Emailer 
{
    /**
     * One sender, configured from "mail.properties" when the class loads, shared by every call;
     * its properties supply all the "emailer.*" and "photobooth.*" keys used below.
     */
    private static MailSender __mailSender = new MailSender("mail.properties");
    
    /**
     * Filled by getEmailer from the "emailer.*" properties; files holds a comma separated list of
     * attachment paths.
     */
    private String promotionFile, contentId, files, user, password, subject, merchant, messageFile;
    
    public String getMerchant() {
        return merchant;
    }

    public void setMerchant(String merchant) {
        this.merchant = merchant;
    }

    public static void sendEmailer(String merchant, String toName, String toEmail, String from, String file) throws Exception
    {
        Properties props = __mailSender.getProps();
        // Throws IllegalArgumentException before any message is built if from is not a registered
        // team member.
        Sender sender = getSender(props, from);
        
        Emailer emailer = getEmailer(props);
        emailer.setMerchant(merchant);
        
        // The message text is read on each call from the file or resource named by
        // "emailer.message", so a missing file fails here with NotLoadedException.
        String name = CachedStatement.add("emailer", emailer.getMessage());
        CachedStatement stmt = new CachedStatement(name);
            
        stmt.assign("toName", toName);
        stmt.assign("fromName", sender.getFromName());
        stmt.assign("fromTitle", sender.getTitle());
        stmt.assign("fromEmail", sender.getFromEmail());
        stmt.assign("fromPhone", sender.getPhone());

        // The merchant is appended after a space, e.g. subject "Offers" and merchant "Acme" give
        // "Offers Acme".
        String subject = emailer.getSubject()+" "+emailer.getMerchant();
        // The promotion image is sent inline; its content id must match the id the message body
        // refers to.
        Attachement promotion = new Attachement("Promotion", emailer.getPromotionFile());
        promotion.setContentId(emailer.getContentId());
        promotion.setIsInline(true);
        __mailSender.sendAttachmentMail(emailer.getUser(), emailer.getPassword(), subject, stmt.toSqlString(), 
                promotion,
                emailer.getAttachments(file), 
                sender, new Recipient(toEmail, toName));        
    }
    
    /**
     * Sends the mail about the photobooth completion to the recipient
     * given in the mail properties.
     * 
     * @param mailProps
     * @throws Exception 
     */
    public static void sendPhotoBoothMail(Map<String, String> mailProps) throws Exception
    {
        
        // Templates are cached per merchant, so property changes for a merchant already seen take
        // no effect until the sender's cache is replaced.
        String key = "photobooth."+mailProps.get("merchant");
        Properties props = __mailSender.getProps();
        MailTemplate photobooth = __mailSender.getTemplate(key);
        if(photobooth==null)
        { 
            photobooth = new MailTemplate(props.getProperty(key+".subject"),
                    props.getProperty(key+".msg"));
            __mailSender.addTemplate(key, photobooth);
        }
        CachedStatement stmt = new CachedStatement(photobooth.getMsg());
        
        stmt.assign("merchant", mailProps.get("merchant"));
        stmt.assign("picUrl", mailProps.get("picUrl"));
        stmt.assign("fbpage", mailProps.get("fbpage"));
        stmt.assign("website", mailProps.get("website"));
        stmt.assign("city", mailProps.get("city"));
        
        Sender sender = new Sender();
        sender.setFromName(mailProps.get("merchant"));
        List<Attachement> images = null;
        
        // No attachments are sent: the list is left null.
        __mailSender.sendAttachmentMail(photobooth.getSubject(), stmt.toSqlString(), images, null, sender, new Recipient(mailProps.get("toEmail"),null));        
    }
    
    private static Sender getSender(Properties props, String from)
    {
        // Replaces the caller's spelling with the configured one, which is then used to build the
        // "emailer.<name>.*" keys.
        from = checkSender(props, from);
        Sender sender = new Sender();
        sender.setFromName(props.getProperty("emailer."+from+".name"));
        sender.setFromEmail(props.getProperty("emailer."+from+".email"));
        sender.setTitle(props.getProperty("emailer."+from+".title"));
        sender.setPhone(props.getProperty("emailer."+from+".phone"));
        return sender;
    }
    
    private static Emailer getEmailer(Properties props)
    {
        Emailer emailer = new Emailer();
        emailer.setUser(props.getProperty("emailer.user"));
        emailer.setPassword(props.getProperty("emailer.password"));
        emailer.setSubject(props.getProperty("emailer.subject"));
        emailer.setMessageFile(props.getProperty("emailer.message"));
        emailer.setPromotionFile(props.getProperty("emailer.image"));
        emailer.setContentId(props.getProperty("emailer.contentId"));
        String files = props.getProperty("emailer.files");
        emailer.setFiles(files);
        return emailer;
    }
    
    private static String checkSender(Properties props, String from)
    {
        // Splitting on runs of commas ignores empty entries between doubled commas; entries are
        // trimmed and compared without case, so with a team of "alpha, Beta" a request for "beta"
        // returns "Beta".
        String[] senders = props.getProperty("emailer.team", "RFDWWE").split("[,]+");
        for(String sender :senders)
        {
            if(sender.trim().equalsIgnoreCase(from))
            {
                return sender.trim();
            }
        }
        throw new IllegalArgumentException(from+" - No such marketing person registered to send mails.");
    }

    public String getFiles() {
        return files;
    }

    public void setFiles(String files) {
        this.files = files;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setMessageFile(String messageFile) {
        this.messageFile = messageFile;
    }
    
    public String getMessage() throws NotLoadedException
    {
        return FileUtils.read(messageFile);
    }

    public String getPromotionFile() {
        return promotionFile;
    }

    public void setPromotionFile(String promotionFile) {
        this.promotionFile = promotionFile;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }
    
    
    public List<Attachement> getAttachments()
    {
        // Entries are not trimmed here, so spaces after commas stay part of each path.
        String[] files = this.files.split(",");
        List<Attachement> sources = new ArrayList<>();
        Attachement source;
        for(String file : files)
        {
            // Without a separator, lastIndexOf gives -1 and the whole path becomes the name.
            String name = file.substring(file.lastIndexOf(File.separator)+1);
            source = new Attachement(name, file);
            sources.add(source);
        }
        return sources;
    }
    
    /**
     * Picks every configured path that contains fileName as a substring, so "a.pdf" selects both
     * "docs/a.pdf" and "docs/data.pdf"; no match yields an empty list.
     */
    public List<Attachement> getAttachments(String fileName) throws NotLoadedException
    {
        String[] files = this.files.split(",");
        List<Attachement> sources = new ArrayList<>();
        for(String file : files)
        {
            file = file.trim();
            // Only the platform's File.separator is treated as a directory boundary when taking
            // the name.
            if(file.contains(fileName))
            {
                int lastIndex = file.lastIndexOf(File.separator);
                String name;
                if(lastIndex>-1)
                name = file.substring(lastIndex+1);
                else name=file;
                // Fails early if the attachment cannot be found
                InputStream locate = FileUtils.locate(file);
                // The located stream is only opened to prove the file exists; closing failures are
                // logged and the attachment is still added.
                try {
                    locate.close();
                } catch (IOException ex) {
                    Logger.getLogger(Emailer.class.getName()).log(Level.SEVERE, null, ex);
                }
                Attachement source = new Attachement(name, file);
                sources.add(source);
            }
        }
        return sources;
    }
    
    /**
     * Sends one photobooth mail with sample values for manual testing; any failure is logged
     * rather than rethrown.
     */
    public static void main(String [] args)
    {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("toEmail", "recipient@mail.example");
            map.put("merchant", "kittsu");
            map.put("picUrl", "http://asdsa/com");
            map.put("fbpage", "http://pages.example/merchant");
            map.put("city", "Noida");
            map.put("website", "http://asdas/cas/ss");
            sendPhotoBoothMail(map);
        } catch (Exception ex) {
            Logger.getLogger(Emailer.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
