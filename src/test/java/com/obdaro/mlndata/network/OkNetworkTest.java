/*
 * Checks the OkNetwork request path end to end against a StandInServer that serves files from a
 * temporary folder, and also covers the JSON mapping helpers in OkUtil and ModifiableURL's token
 * substitution. The JUnit rule and the before/after methods give each test a fresh folder and
 * server, while the OkNetwork and its client are created once per test instance. Responses travel
 * as observables: getUrl emits the response, and a composed transformer turns it into a typed
 * object, a string or an error.
 */
package com.obdaro.mlndata.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.annotations.Expose;
import com.obdaro.mlndata.network.util.OkUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.IOException;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import rx.observers.TestSubscriber;
import standin.StandInServer;

public class OkNetworkTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;
    private final OkNetwork network = new OkNetwork(new OkHttpClient());

    static class Named {
        @Expose String name;
        String hidden;
    }

    @Before
    public void start() throws IOException {
        // The file is written before the server is built, so it exists when first requested; the
        // hidden value lets the test show which fields the mapping reads.
        Files.write(data.newFile("named.json").toPath(), "{\"name\":\"News\",\"hidden\":\"x\"}".getBytes());
        server = new StandInServer(0, data.getRoot().toPath());
    }

    @After
    public void stop() {
        server.close();
    }

    @Test
    public void parsesExposedFieldsAndFailsOnErrorStatus() {
        Named named = network.getUrl(server.baseUrl() + "/named.json")
                .compose(OkUtil.responseAsType(Named.class)).toBlocking().single();
        assertEquals("News", named.name);
        // hidden stays null although the file carries a value, because the mapping reads only
        // fields marked @Expose.
        assertNull(named.hidden);

        TestSubscriber<String> missing = new TestSubscriber<>();
        network.getUrl(server.baseUrl() + "/missing.json").compose(OkNetwork.AS_STRING).subscribe(missing);
        // A missing file returns an error status, and AS_STRING surfaces it as an IOException
        // rather than as an empty string.
        missing.assertError(IOException.class);
    }

    @Test
    public void jsonSettingsThatDoNotParseBecomeNull() {
        // Malformed JSON gives null instead of an exception, so callers must null-check the
        // result.
        assertNull(OkUtil.mapJsonFromString(Named[].class).call("{broken"));
        assertEquals("a", OkUtil.mapJsonFromString(Named[].class).call("[{\"name\":\"a\"}]")[0].name);
    }

    @Test
    public void replacesOnlyTheFirstPlaceholder() {
        ModifiableURL url = ModifiableURL.parse("https://ads.example/r?app=_APP_ID_&alt=_APP_ID_");
        // Only the first occurrence is replaced, so the alt parameter keeps its token.
        url.replaceFirstMatchingValue("_APP_ID_", "2195");
        assertEquals("https://ads.example/r?app=2195&alt=_APP_ID_", url.toString());
        // parse returns null for unparseable input instead of throwing.
        assertNull(ModifiableURL.parse("not a url"));
    }
}
