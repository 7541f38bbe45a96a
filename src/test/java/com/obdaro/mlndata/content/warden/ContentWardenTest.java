/*
 * Runs a JDK HttpServer on a loopback port that serves fixture bytes by request path. It builds a
 * ContentWarden over an MlnContentSource with an Android-only category filter, then checks
 * settings, category filtering and order, article merging, and cache policies. Every request bumps
 * a per-path hit counter, which is how the cache tests see whether a feed was fetched. Fixtures
 * are written with single quotes and turned into JSON by json(); settings and content are gzipped,
 * feeds are plain. A test may replace or remove a body in bodies to change the next answer.
 */
package com.obdaro.mlndata.content.warden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obdaro.mlndata.content.Article;
import com.obdaro.mlndata.content.Category;
import com.obdaro.mlndata.content.ChannelType;
import com.obdaro.mlndata.content.Subcategory;
import com.obdaro.mlndata.content.SubcategoryType;
import com.obdaro.mlndata.content.impl.ClickAction;
import com.obdaro.mlndata.content.impl.MediaItem;
import com.obdaro.mlndata.content.uri.MlnNavUri;
import com.obdaro.mlndata.content.warden.ContentWarden.CachePolicy;
import com.obdaro.mlndata.network.OkNetwork;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

import okhttp3.OkHttpClient;

/**
 * The warden over MlnContentSource, served by a local HTTP server: settings and category parsing,
 * the converter's filters, and the content cache policies. (Robolectric: RxJava 1 sees the
 * Android classes on the test class path and needs them to work.)
 */
@RunWith(RobolectricTestRunner.class)
public class ContentWardenTest {
    /**
     * Has one empty value and one name given twice, so the checks can show that empty values are
     * dropped and the later duplicate wins. The top-level id and name are also exposed as
     * settings.
     */
    private static final String SETTINGS = "{'id':'2195','name':'Example News','linkid':'7','settings':["
            + "{'name':'SUPPORT_EMAIL','value':'a@b.example'},{'name':'EMPTY','value':''},"
            + "{'name':'DUP','value':'first'},{'name':'DUP','value':'second'}]}";
    /**
     * Fields shared by every subcategory fixture, spliced into each one.
     */
    private static final String SUB = "'live':'1','image':'','description':'','itemCount':20,'enableAds':true";
    /**
     * Category 200 orders after 100. Category 300 holds only an iPad subcategory, so once device
     * filtering empties it the category is removed. Only 101, with two merge paths, and 102, with
     * one path and a push audience id, survive in News.
     */
    private static final String CONTENT = "{'categories':["
            + "{'id':'200','name':'Weather','order':'2','live':'1','type':1,'subcategories':["
            + "  {'id':'201','name':'Radar','order':'1','type':'radar','devices':['android']," + SUB + "}]},"
            + "{'id':'100','name':'News','order':'1','live':'1','type':1,'subcategories':["
            + "  {'id':'102','name':'Top','order':'2','type':'article_stream','path':'feed.json',"
            + "   'pushAudienceId':'topic-102','devices':['android','iphone']," + SUB + "},"
            + "  {'id':'101','name':'Mixed','order':'1','type':'article_stream','mergePaths':['feed.json','feed2.json'],"
            + "   'devices':['android']," + SUB + "},"
            + "  {'id':'103','name':'Phones','order':'3','type':'video','path':'feed.json','devices':['iphone']," + SUB + "},"
            + "  {'id':'104','name':'Odd','order':'4','type':'hologram','path':'feed.json','devices':['android']," + SUB + "},"
            + "  {'id':'105','name':'Dead','order':'5','type':'video','devices':['android']," + SUB + "}]},"
            + "{'id':'300','name':'Empty','order':'3','live':'1','type':1,'subcategories':["
            + "  {'id':'301','name':'Only iPad','order':'1','type':'video','path':'feed.json','devices':['ipad']," + SUB + "}]}]}";
    /**
     * "old" carries an image, a click action to a nav URI and no summary. "new" carries its own
     * weather push info. pubEpoch decides the newest-first order.
     */
    private static final String FEED = "{'articles':["
            + "{'guid':'old','title':'Old','pubEpoch':1000,'media':[[{'mediaClass':'IMAGE','url':'https://i.example/a.jpg'}]],"
            + " 'clickAction':{'screenType':'ARTICLE_VIEWER','contentUri':'#MLNJUMP/nav/100/102/old'}},"
            + "{'guid':'new','title':'New','pubEpoch':3000,'pushInfo':{'channelId':'wx-1','channelType':'WEATHER'}}]}";
    /**
     * Also contains "new", so the merge with FEED must not duplicate it; the merged list reads
     * new, mid, old.
     */
    private static final String FEED2 = "{'articles':[{'guid':'mid','pubEpoch':2000},{'guid':'new','pubEpoch':3000}]}";

    private HttpServer server;
    /**
     * Response bytes by request path; a path with no entry gets a 404 and no body.
     */
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    /**
     * Counted before the body lookup, so 404 answers are counted too.
     */
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
    private ContentWarden warden;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port; url() reads the real port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            hits.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
            byte[] body = bodies.get(path);
            // A length of -1 tells HttpServer that there is no response body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
        // The feed paths named in the content are relative and resolve against the content
        // document's directory.
        bodies.put("/2195/4000/android/settings.gz", gzip(SETTINGS));
        bodies.put("/2195/5000/content_and_images.gz", gzip(CONTENT));
        bodies.put("/2195/5000/feed.json", json(FEED));
        bodies.put("/2195/5000/feed2.json", json(FEED2));
        // Every test starts with a warden that has already fetched settings and content.
        warden = create("/2195/5000/content_and_images.gz");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void settingsIncludeAppAttributesAndDropEmptyValuesLastDuplicateWins() {
        // id and name come from the document's top-level attributes, not from the settings list.
        assertEquals("2195", warden.getSettingForKey("id").get());
        assertEquals("Example News", warden.getSettingForKey("name").get());
        assertEquals("a@b.example", warden.getSettingForKey("SUPPORT_EMAIL").get());
        assertEquals("second", warden.getSettingForKey("DUP").get());
        assertFalse(warden.getSettingForKey("EMPTY").isPresent());
        assertFalse(warden.getSettingForKey("generated").isPresent());
    }

    @Test
    public void categoriesAreSortedAndFilteredForAndroid() {
        List<Category> categories = warden.getCategories();
        // Category 300 is gone and the rest are sorted by order, so News (order 1) comes first.
        assertEquals(2, categories.size());
        Category news = categories.get(0);
        assertEquals("100", news.getId());
        // iphone-only, unknown-type and path-less video subcategories are gone; the rest is in order
        assertEquals(2, news.getSubcategories().size());
        Subcategory mixed = news.getSubcategories().get(0);
        Subcategory top = news.getSubcategories().get(1);
        assertEquals("101", mixed.getId());
        assertEquals(2, mixed.getPaths().size());
        assertEquals(news, top.getParent());
        assertEquals(ChannelType.TOPIC, top.getPushInfo().getChannelType());
        // The radar subcategory survives because create sets filterUnsupportedRadar to false.
        assertEquals(SubcategoryType.RADAR, categories.get(1).getSubcategories().get(0).getSubcategoryType());
    }

    @Test
    public void noSurvivingCategoryFailsTheWarden() {
        bodies.put("/other/content.json", json("{'categories':[]}"));
        try {
            create("/other/content.json");
            throw new AssertionError("expected failure");
        } catch (IllegalStateException expected) {
            // The warden cannot be created without categories; create throws IllegalStateException
            // naming the cause.
            assertTrue(expected.getMessage().contains("no categories"));
        }
    }

    @Test
    public void articlesAreMergedNewestFirstWithRelativePathsAndInheritedPushInfo() {
        Subcategory mixed = warden.getCategories().get(0).getSubcategories().get(0);
        // Subcategory 101 merges both feeds, and the shared "new" appears once.
        List<Article> articles = warden.getContent(mixed).toList().toBlocking().single();
        assertEquals(3, articles.size());
        assertEquals("new", articles.get(0).getGuid());
        assertEquals("mid", articles.get(1).getGuid());
        Article old = articles.get(2);
        // The primary media type comes from the media entry's mediaClass.
        assertEquals(MediaItem.MediaType.IMAGE, old.getPrimaryMediaType());
        assertEquals("https://i.example/a.jpg", old.getMedia().get(0).getEntry().getUrl());
        assertEquals(ClickAction.ScreenType.ARTICLE_VIEWER, old.getClickAction().getScreenType());
        assertEquals(new MlnNavUri("100", "102", "old"), old.getClickAction().getContentUri());
        // The article's raw JSON is kept beside its parsed fields.
        assertTrue(old.getRawJson().contains("\"guid\":\"old\""));
        // A missing summary reads as an empty string, not null.
        assertEquals("", old.getSummary());

        Subcategory top = warden.getCategories().get(0).getSubcategories().get(1);
        List<Article> topArticles = warden.getContent(top).toList().toBlocking().single();
        // In the single feed, index 1 is "old" (epoch 1000 after 3000). It has no push info of its
        // own and takes the subcategory's push audience id.
        assertEquals("topic-102", topArticles.get(1).getPushInfo().getChannelId());
        // an article's own push info is kept
        assertEquals("wx-1", topArticles.get(0).getPushInfo().getChannelId());
    }

    @Test
    public void cachePoliciesDecideWhenTheFeedIsFetched() {
        Subcategory top = warden.getCategories().get(0).getSubcategories().get(1);
        // CACHE_ONLY on an empty cache emits nothing and makes no request.
        assertEquals(0, count(top, CachePolicy.CACHE_ONLY));
        assertEquals(0, feedHits());
        // The first CACHE_FIRST fetches and fills the cache. The second CACHE_FIRST and the next
        // CACHE_ONLY are served from it, so the feed was hit once.
        assertEquals(2, count(top, CachePolicy.CACHE_FIRST));
        assertEquals(2, count(top, CachePolicy.CACHE_FIRST));
        assertEquals(2, count(top, CachePolicy.CACHE_ONLY));
        assertEquals(1, feedHits());
        // SOURCE_ONLY fetches every time, raising the hits to two.
        assertEquals(2, count(top, CachePolicy.SOURCE_ONLY));
        assertEquals(2, feedHits());

        // the same articles again are not "newer"; a changed feed is
        List<Article> existing = warden.getContent(top, CachePolicy.CACHE_ONLY).toList().toBlocking().single();
        // getContentIfNewer fetches and emits only when the feed differs from the given list; the
        // same two articles yield nothing.
        assertEquals(0, (int) warden.getContentIfNewer(top, existing).count().toBlocking().single());
        bodies.put("/2195/5000/feed.json", json(FEED2));
        // After FEED2 replaces the body at that path, the changed feed is emitted whole, both of
        // its articles.
        assertEquals(2, (int) warden.getContentIfNewer(top, existing).count().toBlocking().single());
    }

    @Test
    public void aFailingFeedIsAnErrorAndLeavesTheCacheAlone() {
        Subcategory top = warden.getCategories().get(0).getSubcategories().get(1);
        // From now on the feed answers 404.
        bodies.remove("/2195/5000/feed.json");
        try {
            warden.getContent(top, CachePolicy.CACHE_FIRST).toList().toBlocking().single();
            throw new AssertionError("expected failure");
        } catch (RuntimeException expected) {
            // The blocking call rethrows the failure wrapped, and the cause's text carries the 404
            // status.
            assertTrue(String.valueOf(expected.getCause()).contains("404"));
        }
        // The failed fetch stored nothing, so the cache is still empty.
        assertEquals(0, count(top, CachePolicy.CACHE_ONLY));
    }

    private ContentWarden create(String contentPath) {
        // The converter drops dead, empty, non-android and unknown-type entries, but not
        // unsupported radar ones.
        MlnContentSource source = new MlnContentSource(new OkNetwork(new OkHttpClient()),
                new CategoryConverter.Builder().filterDead(true).filterEmpty(true).filterDeviceTypes("android")
                        .filterUnknown(true).filterUnsupportedRadar(false).build());
        // Blocks until settings and content are loaded; a failure is thrown here.
        return ContentWarden.create(source, url("/2195/4000/android/settings.gz"), url(contentPath))
                .toBlocking().single();
    }

    private int count(Subcategory sub, CachePolicy policy) {
        // count drains the stream, so it counts every article emitted under the policy.
        return warden.getContent(sub, policy).count().toBlocking().single();
    }

    private int feedHits() {
        AtomicInteger n = hits.get("/2195/5000/feed.json");
        // No entry means the feed path was never requested.
        return n == null ? 0 : n.get();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static byte[] json(String singleQuoted) {
        // Every ' becomes ", so no fixture value may contain an apostrophe.
        return singleQuoted.replace('\'', '"').getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] gzip(String singleQuoted) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the gzip stream writes its trailer, which is why toByteArray comes after the try
        // block.
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(json(singleQuoted));
        }
        return bytes.toByteArray();
    }
}
