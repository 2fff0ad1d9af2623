/*
 * Checks that the URL whitelist allows nothing until a list is known, that a list fetched from the
 * test server is saved and read back by a newly built manager, and how wildcard patterns match.
 * Each test clears the singleton so that getInstance builds a new manager from stored state rather
 * than reusing one from an earlier test.
 */
package app.content;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import mo.gov.iam.TestServer;
import mo.gov.iam.value.Whitelist;

/**
 * The URL whitelist: the stand-in server's list, kept for the next start, and its wildcard rules.
 */
@RunWith(RobolectricTestRunner.class)
public class WhitelistManagerTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        WhitelistManager.instance = null;
    }

    @Test
    public void fetchedListAllowsItsPrefixesAndIsKeptForTheNextStart() {
        String base = TestServer.server.url();
        assertFalse("nothing is allowed before a list is known", WhitelistManager.getInstance().isAllowed(base + "web/demo.html"));

        WhitelistManager.getInstance().fetchWhitelist();
        // Waits for the asynchronous fetch to finish; the restarted manager below can only find
        // the list if it was saved by then.
        TestServer.settle();

        // Dropping the instance makes the next getInstance rebuild from storage, which is what
        // shows the list was kept.
        WhitelistManager.instance = null;
        WhitelistManager restarted = WhitelistManager.getInstance();
        assertTrue(restarted.isAllowed(base + "web/demo.html?lang=en"));
        assertTrue(restarted.isAllowed("https://www.portal.example/a/b?x=1"));
        // A match must begin at the start of the URL, so a longer host, the http scheme, or the
        // allowed address placed inside another host's query all fail.
        assertFalse(restarted.isAllowed("https://www.portal.example.evil.example/"));
        assertFalse(restarted.isAllowed("http://www.portal.example/"));
        assertFalse(restarted.isAllowed("https://evil.example/?https://www.portal.example/"));
    }

    @Test
    public void wildcardsMatchWithinOrAcrossPathSegmentsAndOtherCharactersAsThemselves() {
        WhitelistManager manager = WhitelistManager.getInstance();
        // Installs the two entries directly, with no server call.
        manager.updatePatterns(Arrays.asList(entry("https://*.gov.example/"), entry("https://files.example/**/doc?.pdf")));

        assertTrue(manager.isAllowed("https://www.gov.example/page"));
        assertFalse("* stays within one segment", manager.isAllowed("https://evil.example/.gov.example/"));
        assertTrue(manager.isAllowed("https://files.example/a/b/doc1.pdf"));
        // ? stands for exactly one character, so doc1 passes and doc12 fails; the ** before it
        // spans both a and b.
        assertFalse(manager.isAllowed("https://files.example/a/b/doc12.pdf"));
        assertFalse("a dot is a dot", manager.isAllowed("https://wwwxgov.example/"));
        assertFalse("a dot is a dot", manager.isAllowed("https://www.govxexample/"));
    }

    static Whitelist entry(String url) {
        Whitelist whitelist = new Whitelist();
        whitelist.url = url;
        return whitelist;
    }
}
