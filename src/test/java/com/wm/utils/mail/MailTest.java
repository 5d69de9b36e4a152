/*
 * Starts an in-memory GreenMail SMTP server before each test and stops it after, sends through
 * MailSender or the static Emailer methods, and inspects what arrived. Anything can arrive only if
 * mail.properties points at GreenMail's test SMTP port, since both senders read their settings
 * from it.
 */
package com.wm.utils.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.util.List;
import java.util.Map;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** MailSender and Emailer against an in-process GreenMail, through the shipped mail settings. */
class MailTest {

    private static final Recipient TESTER = new Recipient("tester@sampleco.example", "Tester");

    /**
     * Authentication is disabled, so the server accepts whatever credentials the settings supply.
     */
    private final GreenMail smtp = new GreenMail(ServerSetupTest.SMTP)
        .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
    private final MailSender sender = new MailSender("mail.properties");

    @BeforeEach
    void start() {
        smtp.start();
    }

    @AfterEach
    void stop() {
        smtp.stop();
    }

    private MimeMultipart received() throws Exception {
        // Fails if nothing arrives within five seconds. Exactly one message is required, so a send
        // that produced two would fail as well.
        assertTrue(smtp.waitForIncomingEmail(5000, 1));
        MimeMessage[] mails = smtp.getReceivedMessages();
        assertEquals(1, mails.length);
        // Every send is expected to build a multipart body, even a text-only mail, or this cast
        // fails.
        return (MimeMultipart) mails[0].getContent();
    }

    @Test
    void textMailArrivesWithSubjectAndBody() throws Exception {
        sender.sendTextMail("Hello", "<b>body</b>", TESTER);
        MimeMultipart body = received();
        assertEquals("Hello", smtp.getReceivedMessages()[0].getSubject());
        assertEquals("<b>body</b>", GreenMailUtil.getBody(body.getBodyPart(0)));
    }

    @Test
    void recipientsOutsideSampleCoAreRefusedBeforeSending() throws Exception {
        Recipient outsider = new Recipient("someone@mail.example", null);
        // Addresses outside the allowed domain throw IllegalArgumentException before anything is
        // sent. The attachment variant checks too, even with null attachments and an empty Sender.
        assertThrows(IllegalArgumentException.class, () -> sender.sendTextMail("x", "y", outsider));
        assertThrows(IllegalArgumentException.class,
            () -> sender.sendAttachmentMail("x", "y", (Attachement) null, null, new Sender(), outsider));
        assertEquals(0, smtp.getReceivedMessages().length);
    }

    @Test
    void byteArrayAttachmentArrivesAsItsPart() throws Exception {
        Sender from = new Sender();
        from.setFromName("Reports");
        sender.sendAttachmentMail("Primes", "<p>see file</p>", (Attachement) null,
            List.of(new ByteArrayAttachment("primes.csv", "2,3,5,7".getBytes(), "text/csv")), from, TESTER);
        MimeMultipart body = received();
        // A Sender with only a name set goes out under that name with the no-reply address, so
        // fromEmail need not be set.
        assertEquals("Reports <noreply@sampleco.example>", smtp.getReceivedMessages()[0].getFrom()[0].toString());
        // Part 0 is the HTML body and part 1 is the byte-array attachment, carrying its file name
        // and the attachment disposition.
        MimeBodyPart part = (MimeBodyPart) body.getBodyPart(1);
        assertEquals("primes.csv", part.getFileName());
        assertEquals(MimeBodyPart.ATTACHMENT, part.getDisposition());
        assertEquals("2,3,5,7", GreenMailUtil.getBody(part));
    }

    @Test
    void sendMailCarriesItsFileInlineAsDiwali() throws Exception {
        sender.sendMail("Greetings", "Happy Diwali",
            new Attachement("card.png", "src/main/resources/mail/promotion.png"), TESTER);
        MimeMultipart body = received();
        // The file is embedded inline under the content id diwali, not under its card.png name,
        // and the body links to it through cid:diwali.
        assertTrue(GreenMailUtil.getBody(body.getBodyPart(0)).contains("cid:diwali"));
        MimeBodyPart image = (MimeBodyPart) body.getBodyPart(1);
        assertEquals("<diwali>", image.getContentID());
        assertEquals(MimeBodyPart.INLINE, image.getDisposition());
    }

    @Test
    void templatesFileIsLoaded() {
        // Template keys match only as written: forgot.passowrd resolves, while forgot.password
        // returns null.
        assertEquals("Reset your password", sender.getTemplate("forgot.passowrd").getSubject());
        assertNotNull(sender.getTemplate("feedback.report"));
        assertNull(sender.getTemplate("forgot.password"));
        assertEquals("mail/emailer.html", sender.getProps().getProperty("emailer.message"));
    }

    @Test
    void photoBoothMailArrivesFilled() throws Exception {
        // toEmail is the recipient and merchant becomes the sender's display name. The other keys
        // fill the HTML template.
        Emailer.sendPhotoBoothMail(Map.of("toEmail", "guest@sampleco.example", "merchant", "kittsu",
            "picUrl", "http://pics.example/1", "fbpage", "http://pages.example/kittsu",
            "website", "http://kittsu.example", "city", "Noida"));
        MimeMultipart body = received();
        InternetAddress from = (InternetAddress) smtp.getReceivedMessages()[0].getFrom()[0];
        assertEquals("kittsu", from.getPersonal());
        assertTrue(from.getAddress().endsWith("@sampleco.example"));
        String html = GreenMailUtil.getBody(body.getBodyPart(0));
        assertTrue(html.contains("from kittsu in Noida"), html);
        assertTrue(html.contains("http://pics.example/1") && html.contains("http://kittsu.example"), html);
        // No "${" may remain, so every placeholder the template uses must be supplied by the map.
        assertTrue(!html.contains("${"), html);
    }

    @Test
    void emailerArrivesFromTheTeamMemberWithTheMatchingFiles() throws Exception {
        // The upper-case sender key still finds the registered team member. That member's name,
        // title and address fill the body, and the member's name with the marketing address makes
        // up the From header.
        Emailer.sendEmailer("Acme", "Ravi", "ravi@sampleco.example", "ASHA", "brochure");
        MimeMultipart body = received();
        assertEquals("Offers for Acme", smtp.getReceivedMessages()[0].getSubject());
        assertEquals("Asha Rao <marketing@sampleco.example>", smtp.getReceivedMessages()[0].getFrom()[0].toString());
        String html = GreenMailUtil.getBody(body.getBodyPart(0));
        assertTrue(html.contains("Dear Ravi") && html.contains("Sales Manager") && html.contains("asha@sampleco.example"), html);
        // Three parts: the HTML body, the inline promotion image, and the file named after the
        // last argument with .txt added.
        assertEquals(3, body.getCount());
        assertEquals("<promotion>", ((MimeBodyPart) body.getBodyPart(1)).getContentID());
        assertEquals("brochure.txt", body.getBodyPart(2).getFileName());
    }

    @Test
    void unregisteredSenderIsRefused() {
        // A sender key with no registered member throws before anything reaches the server.
        assertThrows(IllegalArgumentException.class,
            () -> Emailer.sendEmailer("Acme", "Ravi", "ravi@sampleco.example", "mallory", "brochure"));
        assertEquals(0, smtp.getReceivedMessages().length);
    }
}
