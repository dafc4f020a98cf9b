/*
 * Tests EmailManager against a small SMTP peer on a free loopback port, started once for the
 * class. The peer thread writes the recipients, the decoded AUTH PLAIN string and the last message
 * body into static fields, which the tests then read. manager builds an unencrypted EmailManager
 * aimed at that port, with the test's password. The first test checks recipients, sign-in,
 * subject, HTML body and attachment. The second checks that an inline image gets a content id and
 * that a malformed address throws MessagingException.
 */
package com.fr.base;

import com.fr.base.attachtype.AttachFile;
import com.fr.plugin.ExtraClassManager;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.mail.MessagingException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class EmailManagerTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Port 0 lets the system pick a free port; manager reads it back through getLocalPort.
     */
    private static ServerSocket server;
    /**
     * Filled from RCPT lines in the order sent; the test clears it before sending.
     */
    private static final List<String> rcpts = new ArrayList<String>();
    /**
     * volatile so the test thread sees what the peer thread last wrote.
     */
    private static volatile String auth = "";
    private static volatile String data = "";

    /**
     * A small SMTP peer on 127.0.0.1: takes AUTH PLAIN and keeps the last message.
     */
    @BeforeClass
    public static void startPeer() throws Exception {
        ExtraClassManager.getInstance();
        // Backlog of 5, bound to loopback only.
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                // Each connection is one SMTP session; try-with-resources closes the socket after
                // QUIT or end of stream.
                try (Socket s = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
                    PrintWriter out = new PrintWriter(s.getOutputStream(), true);
                    // The client waits for the 220 greeting before sending EHLO.
                    out.print("220 peer\r\n");
                    out.flush();
                    String line;
                    while ((line = in.readLine()) != null) {
                        String up = line.toUpperCase();
                        if (up.startsWith("EHLO")) {
                            // A two-line reply: "250-" continues and "250 " ends it, and it
                            // advertises AUTH PLAIN as the only mechanism.
                            out.print("250-peer\r\n250 AUTH PLAIN\r\n");
                        } else if (up.startsWith("AUTH PLAIN")) {
                            // Skips the 11 characters of "AUTH PLAIN ". The decoded PLAIN form is
                            // authorization id, NUL, user, NUL, password.
                            auth = new String(Base64.getDecoder().decode(line.substring(11).trim()), StandardCharsets.UTF_8);
                            out.print("235 ok\r\n");
                        } else if (up.startsWith("RCPT")) {
                            rcpts.add(line.substring(line.indexOf('<') + 1, line.indexOf('>')));
                            out.print("250 ok\r\n");
                        } else if (up.startsWith("DATA")) {
                            out.print("354 go\r\n");
                            out.flush();
                            StringBuilder sb = new StringBuilder();
                            // Reads lines up to the lone "." that ends SMTP data; a null from a
                            // closed stream throws and is swallowed by the outer catch.
                            while (!(line = in.readLine()).equals(".")) {
                                sb.append(line).append('\n');
                            }
                            data = sb.toString();
                            out.print("250 ok\r\n");
                        } else if (up.startsWith("QUIT")) {
                            out.print("221 bye\r\n");
                            out.flush();
                            // Leaves the command loop, so the socket closes and the peer waits for
                            // the next connection.
                            break;
                        } else {
                            // MAIL FROM and any other command get a plain success.
                            out.print("250 ok\r\n");
                        }
                        out.flush();
                    }
                } catch (Exception ignore) {
                }
            }
        });
        // Daemon, so the blocked accept never keeps the JVM alive.
        t.setDaemon(true);
        t.start();
    }

    @AfterClass
    public static void stopPeer() throws Exception {
        // Closing the socket makes accept throw, and isClosed then ends the peer loop.
        server.close();
    }

    private static EmailManager manager(String password) {
        EmailManager manager = new EmailManager();
        manager.setMailHost("127.0.0.1");
        manager.setPort(String.valueOf(server.getLocalPort()));
        // No encryption, so the client talks plain SMTP to the peer.
        manager.setEncryptionMethod("none");
        manager.setUser("reporter");
        manager.setFromEmailAddress("reporter@example.org");
        manager.setPassword(password);
        return manager;
    }

    @Test
    public void sendsToEveryRecipientWithAttachmentAndSignsIn() throws Exception {
        File file = tmp.newFile("r.txt");
        Files.write(file.toPath(), "numbers".getBytes(StandardCharsets.UTF_8));
        rcpts.clear();
        // Three addresses in the first three arguments; rcpts must list all three in that order.
        manager("pw").send("a@example.org", "b@example.org", "c@example.org", null, "Monthly", "line1\nline2",
                new AttachFile[]{new AttachFile(file, "sales.txt")}, null);

        assertEquals("[a@example.org, b@example.org, c@example.org]", rcpts.toString());
        // The user in the sign-in is the from address, not the user name "reporter", followed by
        // the password.
        assertTrue(auth.endsWith("\0reporter@example.org\0pw"));
        assertTrue(data.contains("Subject: Monthly"));
        // Newlines of the text are sent as <br>.
        assertTrue(data.contains("line1<br>line2"));
        assertTrue(data.contains("sales.txt"));
        assertTrue(data.contains("numbers"));
        // no Bcc header is written
        assertTrue(!data.contains("c@example.org"));
    }

    @Test
    public void inlineImagesGetContentIdsAndBadAddressesFail() throws Exception {
        File png = tmp.newFile("chart.png");
        Files.write(png.toPath(), new byte[]{1, 2, 3});
        // The last argument is an image file sent inline; the body must refer to it by a cid
        // starting with templateImage.
        manager("").send("a@example.org", null, null, null, "Pic", "see", null, png);
        assertTrue(data.contains("cid:templateImage"));
        assertTrue(data.contains("Content-ID: <templateImage"));
        try {
            // A malformed address must make send throw MessagingException rather than send
            // nothing.
            manager("").send("not an address@@", "T", "x");
            fail("bad address");
        } catch (MessagingException expected) {
        }
    }
}
