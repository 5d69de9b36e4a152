package com.wm.utils.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.util.Map;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EmailerTest {

    private final GreenMail smtp = new GreenMail(ServerSetupTest.SMTP)
        .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());

    @BeforeEach
    void start() {
        smtp.start();
    }

    @AfterEach
    void stop() {
        smtp.stop();
    }

    @Test
    void photoBoothMailArrivesFilled() throws Exception {
        Emailer.sendPhotoBoothMail(Map.of("toEmail", "guest@sampleco.example", "merchant", "kittsu",
            "picUrl", "http://pics.example/1", "fbpage", "http://pages.example/kittsu",
            "website", "http://kittsu.example", "city", "Noida"));
        MimeMultipart body = MailSenderTest.received(smtp);
        InternetAddress from = (InternetAddress) smtp.getReceivedMessages()[0].getFrom()[0];
        assertEquals("kittsu", from.getPersonal());
        assertTrue(from.getAddress().endsWith("@sampleco.example"));
        String html = GreenMailUtil.getBody(body.getBodyPart(0));
        assertTrue(html.contains("from kittsu in Noida"), html);
        assertTrue(html.contains("http://pics.example/1") && html.contains("http://kittsu.example"), html);
        assertTrue(!html.contains("${"), html);
    }

    @Test
    void emailerArrivesFromTheTeamMemberWithTheMatchingFiles() throws Exception {
        Emailer.sendEmailer("Acme", "Ravi", "ravi@sampleco.example", "ASHA", "brochure");
        MimeMultipart body = MailSenderTest.received(smtp);
        assertEquals("Offers for Acme", smtp.getReceivedMessages()[0].getSubject());
        assertEquals("Asha Rao", ((InternetAddress) smtp.getReceivedMessages()[0].getFrom()[0]).getPersonal());
        String html = GreenMailUtil.getBody(body.getBodyPart(0));
        assertTrue(html.contains("Dear Ravi") && html.contains("Sales Manager") && html.contains("asha@sampleco.example"), html);
        assertEquals(3, body.getCount());
        assertEquals("<promotion>", ((MimeBodyPart) body.getBodyPart(1)).getContentID());
        assertEquals("brochure.txt", body.getBodyPart(2).getFileName());
    }

    @Test
    void unregisteredSenderIsRefused() {
        assertThrows(IllegalArgumentException.class,
            () -> Emailer.sendEmailer("Acme", "Ravi", "ravi@sampleco.example", "mallory", "brochure"));
        assertEquals(0, smtp.getReceivedMessages().length);
    }
}
