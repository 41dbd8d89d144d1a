/*
 * Checks that opening a PDF link downloads the file into a temp folder under the public downloads
 * directory and shows it in WebViewActivity's PDF view. Each test runs its own loopback HttpServer
 * on a free port and counts the requests to it. UrlOpener.open, called from AboutActivity, starts
 * the web view screen, and the test builds that screen from the started intent. The servers answer
 * the first two requests for a file with the PDF and any later ones with 404, so the files on disk
 * can be checked against the first download. The first test checks one link; the second checks
 * that two links differing only in the query give two kept files.
 */
package com.sollenex.android.common.pdf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.R;
import com.sollenex.android.common.AboutActivity;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.common.WebViewActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class PDFViewerFragmentTest {

    @BeforeClass
    public static void servers() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void aPdfLinkIsDownloadedIntoTheTempFolderAndHandedToTheViewer() throws Exception {
        // The file host of an announcement: it serves one tiny PDF, with its length, for one download
        // (a length request and a read). Robolectric has no PDF renderer (no pdfium), so the
        // viewer's load fails and the fragment fetches again: that fetch finds nothing, and the
        // file stays as first written.
        byte[] pdf = ("%PDF-1.1\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
                + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 100 100]>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n").getBytes("ISO-8859-1");
        // Counts every request the server gets. The test uses the count to know when the refetch
        // has been answered.
        AtomicInteger served = new AtomicInteger();
        HttpServer files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        files.createContext("/", exchange -> {
            // The first two requests (the length request and the read) get the PDF. Every later
            // one is answered with a 404.
            boolean first = served.incrementAndGet() <= 2;
            // A length of -1 tells HttpServer that no response body follows, which fits the 404
            // branch, where nothing is written.
            exchange.sendResponseHeaders(first ? 200 : 404, first ? pdf.length : -1);
            if (first) {
                exchange.getResponseBody().write(pdf);
            }
            exchange.close();
        });
        files.start();
        try {
            String url = "http://127.0.0.1:" + files.getAddress().getPort() + "/notice/2020.pdf";
            Activity from = Robolectric.buildActivity(AboutActivity.class).setup().get();
            UrlOpener.open(url, from);
            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "acmeapp_pdf_temp/2020.pdf");
            // Four requests means the two good ones and the two 404 answers to the refetch, so the
            // file is checked only after the failed refetch. That shows the refetch did not
            // overwrite it.
            ProgramHost.waitUntil(() -> page.findViewById(R.id.pdf_view).isShown() && served.get() == 4);
            assertTrue(page.findViewById(R.id.pdf_view).isShown());
            // The saved file must equal the served bytes exactly.
            assertArrayEquals(pdf, Files.readAllBytes(file.toPath()));
            assertTrue(ProgramHost.visibleTexts(page).contains("2020.pdf"));
        } finally {
            files.stop(0);
        }
    }

    @Test
    public void twoLinksThatDifferOnlyInTheirQueryShowTheirOwnPdf() throws Exception {
        // One endpoint serves each announcement by its id, twice each (a length request and a
        // read); the refetch after the viewer's failed load finds nothing.
        String head = "%PDF-1.1\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
                + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 100 100]>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n";
        // Keeps a separate request counter for each query string, so each link gets its own two
        // good answers before the 404s.
        java.util.Map<String, AtomicInteger> served = new java.util.concurrent.ConcurrentHashMap<>();
        HttpServer files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        files.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            // The query is appended as a PDF comment line, so the two links give files with
            // different bytes and a file can be matched to its link.
            byte[] pdf = (head + "%" + query + "\n").getBytes("ISO-8859-1");
            // computeIfAbsent keeps one counter per query even if requests for different links run
            // at the same time.
            boolean first = served.computeIfAbsent(query, q -> new AtomicInteger()).incrementAndGet() <= 2;
            exchange.sendResponseHeaders(first ? 200 : 404, first ? pdf.length : -1);
            if (first) {
                exchange.getResponseBody().write(pdf);
            }
            exchange.close();
        });
        files.start();
        try {
            String base = "http://127.0.0.1:" + files.getAddress().getPort() + "/notice/file?id=";
            Activity from = Robolectric.buildActivity(AboutActivity.class).setup().get();
            UrlOpener.open(base + "1&type=.pdf", from);
            WebViewActivity one = Robolectric.buildActivity(WebViewActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
            // The second link is opened only after the first link's download and refetch are done,
            // so the two downloads do not overlap.
            ProgramHost.waitUntil(() -> one.findViewById(R.id.pdf_view).isShown() && served.getOrDefault("id=1&type=.pdf", new AtomicInteger()).get() == 4);
            UrlOpener.open(base + "2&type=.pdf", from);
            // The second screen is only set up; the test looks at the folder, not at that screen.
            Robolectric.buildActivity(WebViewActivity.class, shadowOf(from).getNextStartedActivity()).setup();
            File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "acmeapp_pdf_temp");
            byte[] second = (head + "%id=2&type=.pdf\n").getBytes("ISO-8859-1");
            // Waits until some file in the folder holds the second link's bytes, whatever the file
            // is named.
            ProgramHost.waitUntil(() -> {
                for (File file : folder.listFiles()) {
                    if (java.util.Arrays.equals(second, Files.readAllBytes(file.toPath()))) return true;
                }
                return false;
            });
            byte[] first = (head + "%id=1&type=.pdf\n").getBytes("ISO-8859-1");
            boolean firstKept = false;
            // Scans every file, so the test passes as long as the first link's bytes survive in
            // any file and were not overwritten by the second download.
            for (File file : folder.listFiles()) {
                firstKept |= java.util.Arrays.equals(first, Files.readAllBytes(file.toPath()));
            }
            assertTrue("the first link's PDF is kept beside the second's", firstKept);
        } finally {
            files.stop(0);
        }
    }
}
