/*
 * Runs SMSSender against an in-process HTTP server that records the raw query of each /send
 * request and replies with the status chosen by the test. The reply body is derived from that
 * query, so the tests can check both what was sent and what was returned.
 */
package com.wm.utils.sms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SMSSenderTest {

    private HttpServer gateway;
    private String query;
    private int status = 200;

    /** A gateway on the port of the shipped sms.url that keeps the query and answers with status. */
    @BeforeEach
    void start() throws Exception {
        gateway = HttpServer.create(new InetSocketAddress("localhost", 8089), 0);
        gateway.createContext("/send", exchange -> {
            query = exchange.getRequestURI().getRawQuery();
            // The reply embeds the query length, which shows that sendSMS returns the gateway's
            // own body.
            byte[] body = ("queued " + query.length()).getBytes();
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        gateway.start();
    }

    @AfterEach
    void stop() {
        gateway.stop(0);
    }

    @Test
    void sendSMSReachesTheGatewayAndReturnsItsAnswer() throws Exception {
        String answer = new SMSSender("SMS.properties").sendSMS("ME", "Hi there & bye", "919999999999");
        // Parameters go out in this order and form-encoded: spaces become + and & becomes %26, so
        // the message can't break the query apart.
        assertEquals("user=sms_user&password=YOUR_SMS_PASSWORD&from=ME&message=Hi+there+%26+bye&msisdns=919999999999", query);
        assertEquals("queued " + query.length(), answer);
    }

    @Test
    void gatewayErrorsGiveNull() throws Exception {
        status = 503;
        // A 503 from the gateway makes sendSMS return null instead of throwing.
        assertNull(new SMSSender("SMS.properties").sendSMS("ME", "Hi", "919999999999"));
    }

    @Test
    void settingsWithoutUrlAreRefused() {
        // Settings without a URL are refused in the constructor, before any send.
        assertThrows(IllegalStateException.class, () -> new SMSSender("no-url.properties"));
    }
}
