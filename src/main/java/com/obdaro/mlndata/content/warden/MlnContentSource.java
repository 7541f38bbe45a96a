/*
 * Turns three kinds of remote JSON documents into Rx streams of app settings, categories and
 * articles. Every fetch goes through fetchJson, which waits until subscription to send the
 * request, reads the whole body, unpacks it if needed and requires a top-level JSON object.
 * getCategories records the content file's URL in contentBase, and resolve uses it to make
 * relative feed paths absolute. So getContent with relative paths works only after a categories
 * stream has received its JSON. getContent fetches a provider's paths one after another and hands
 * the provider's push info to each article's inheritPushInfo.
 */
package com.obdaro.mlndata.content.warden;

import com.obdaro.mlndata.content.AppSetting;
import com.obdaro.mlndata.content.Article;
import com.obdaro.mlndata.content.Category;
import com.obdaro.mlndata.content.ContentSource;
import com.obdaro.mlndata.content.FeedPathProvider;
import com.obdaro.mlndata.content.Subcategory;
import com.obdaro.mlndata.content.data.CategoryData;
import com.obdaro.mlndata.content.data.PushInfo;
import com.obdaro.mlndata.content.impl.BaseArticle;
import com.obdaro.mlndata.content.impl.FeedPathContainer;
import com.obdaro.mlndata.content.util.AppSettings;
import com.obdaro.mlndata.network.OkNetwork;
import com.obdaro.mlndata.network.util.OkUtil;
import com.google.common.io.ByteStreams;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import okhttp3.HttpUrl;
import okhttp3.Response;
import rx.Observable;
import rx.functions.Func1;

/**
 * The app's content source: fetches the settings file, the content file (category tree) and the
 * article feeds through {@link OkNetwork}. Each body is JSON, gzip-compressed or not (a body that
 * starts with the gzip magic bytes is unpacked whatever its headers say).
 *
 * <p>Shapes (all values of settings are strings; JSON-valued settings are JSON text in the string):
 * <pre>
 * settings:  {"id": "2195", "name": "…", "generated": "…", "modified": "…", "linkid": "…",
 *             "settings": [{"name": "SUPPORT_EMAIL", "value": "help@…"}, …]}
 *            (the five app attributes are emitted as settings too, before the rows)
 * content:   {"categories": [{"id", "name", "order": "1", "image", "description", "live": "1",
 *             "type": 1, "subcategories": [{"id", "name", "order", "image", "description", "live",
 *             "type": "article_stream", "path": "…", "mergePaths": […], "devices": ["android", …],
 *             "metered": "0", "pushAudienceId", "defaultImage", "itemCount": 20, "enableAds": true}]}]}
 * feed:      {"articles": [{"guid", "title", "summary", "author", "link", "pubEpoch": (epoch ms),
 *             "endDisplay": (ISO zoned), "pointer", "primaryMediaType": "IMAGE",
 *             "displayTypes": ["ARTICLE"], "style": "NORMAL", "thumbnailImage", "nativeContent",
 *             "htmlContent", "allowFoldAd", "allowFooterAd", "audienceName",
 *             "clickAction": {"screenType": "ARTICLE_VIEWER", "contentUri": "#MLNJUMP/nav/…"},
 *             "pushInfo": {"channelId", "channelType": "TOPIC", "sourceName"},
 *             "media": [[{"mediaClass": "IMAGE", "url", "width", "height", "title", "description",
 *                         "credit", "videoId", "thumbnailUrl", "duration": (seconds)}]]}]}
 * </pre>
 * A feed path is an absolute URL, or relative to the content file's URL. Articles without push info
 * take the push info of the subcategory or path container they were fetched for.
 */
public class MlnContentSource implements ContentSource {
    /**
     * Top-level keys of the settings JSON that are copied out as settings under their own key
     * names, in this order, before the settings rows.
     */
    private static final String[] APP_ATTRIBUTES = {AppSettings.APP_ID, AppSettings.APP_NAME_KEY,
            AppSettings.GENERATED, AppSettings.MODIFIED, AppSettings.LINK_ID_KEY};

    private final OkNetwork network;
    private final CategoryConverter converter;
    /**
     * Written by getCategories each time its JSON arrives and read by resolve. Volatile, so a
     * value written on the thread that delivered the categories is seen by a later resolve on
     * another thread. It is null until then, and relative feed paths fail while it is null.
     */
    private volatile HttpUrl contentBase;

    public MlnContentSource(OkNetwork network, CategoryConverter converter) {
        this.network = network;
        this.converter = converter;
    }

    @Override
    public Observable<AppSetting> getSettings(String settingsUrl) {
        // Each settings document yields its attributes and rows as separate AppSetting emissions.
        // An attribute that is missing, JSON null or not a primitive (say an object) is skipped
        // rather than failing the stream.
        return fetchJson(settingsUrl).flatMap(new Func1<JsonObject, Observable<AppSetting>>() {
            @Override
            public Observable<AppSetting> call(JsonObject json) {
                List<AppSetting> settings = new ArrayList<>();
                for (String attribute : APP_ATTRIBUTES) {
                    JsonElement value = json.get(attribute);
                    if (value != null && value.isJsonPrimitive()) {
                        settings.add(new AppSetting(attribute, value.getAsString()));
                    }
                }
                // Rows are bound by the shared Gson, which fills only @Expose fields, so
                // AppSetting's own mapping decides which row keys are read. A missing or non-array
                // settings key yields just the attributes.
                JsonElement rows = json.get("settings");
                if (rows != null && rows.isJsonArray()) {
                    List<AppSetting> list = OkUtil.gson().fromJson(rows, new TypeToken<List<AppSetting>>() {
                    }.getType());
                    settings.addAll(list);
                }
                return Observable.from(settings);
            }
        });
    }

    @Override
    public Observable<Category> getCategories(final String categoriesUrl) {
        return fetchJson(categoriesUrl).flatMap(new Func1<JsonObject, Observable<Category>>() {
            @Override
            public Observable<Category> call(JsonObject json) {
                // Set before the categories key is checked, so even a content file that then fails
                // to parse becomes the base for relative feed paths. Each subscription overwrites
                // it, and the last one to arrive wins.
                contentBase = HttpUrl.parse(categoriesUrl);
                JsonElement categories = json.get("categories");
                if (categories == null || !categories.isJsonArray()) {
                    throw new JsonParseException("no categories in " + categoriesUrl);
                }
                // The converter turns the raw CategoryData list into Category objects, and each
                // one is then emitted separately.
                List<CategoryData> data = OkUtil.gson().fromJson(categories, new TypeToken<List<CategoryData>>() {
                }.getType());
                return Observable.from(converter.convert(data));
            }
        });
    }

    @Override
    public Observable<Article> getContent(FeedPathProvider provider) {
        // Computed once per call and shared by every path's articles. It is null for a provider
        // that is neither a Subcategory nor a FeedPathContainer.
        final PushInfo pushInfo = pushInfoOf(provider);
        List<Observable<Article>> feeds = new ArrayList<>();
        for (String path : provider.getPaths()) {
            // defer delays resolve until subscription, so a relative path is resolved against
            // whatever contentBase holds then. A path that cannot be resolved surfaces as onError
            // of that feed, not as a throw from getContent.
            feeds.add(Observable.defer(() -> fetchJson(resolve(path))).flatMap(new Func1<JsonObject, Observable<Article>>() {
                @Override
                public Observable<Article> call(JsonObject json) {
                    return Observable.from(parseArticles(json, pushInfo));
                }
            }));
        }
        // concat subscribes to the feeds one at a time in path order, so all of the first path's
        // articles come before the second's. An error in any feed ends the whole stream and skips
        // the later paths. An empty path list completes with nothing.
        return Observable.concat(Observable.from(feeds));
    }

    private static List<Article> parseArticles(JsonObject json, PushInfo pushInfo) {
        List<Article> articles = new ArrayList<>();
        JsonElement items = json.get("articles");
        if (items != null && items.isJsonArray()) {
            // Non-object entries such as strings or nulls are skipped. A missing or non-array
            // articles key yields no articles rather than an error.
            for (JsonElement item : (JsonArray) items) {
                if (item.isJsonObject()) {
                    BaseArticle article = BaseArticle.fromJson(OkUtil.gson(), item.getAsJsonObject());
                    article.inheritPushInfo(pushInfo);
                    articles.add(article);
                }
            }
        }
        return articles;
    }

    /**
     * The Subcategory check comes first, so an object that is both types uses its Subcategory push
     * info.
     */
    private static PushInfo pushInfoOf(FeedPathProvider provider) {
        if (provider instanceof Subcategory) {
            return ((Subcategory) provider).getPushInfo();
        } else if (provider instanceof FeedPathContainer) {
            return ((FeedPathContainer) provider).getPushInfo();
        }
        return null;
    }

    /** An absolute path as is; a relative one against the content file's URL, once that is known. */
    private String resolve(String path) {
        // Only http and https URLs parse here; anything else is tried as a relative reference
        // against contentBase.
        HttpUrl absolute = HttpUrl.parse(path);
        if (absolute != null) {
            return path;
        }
        HttpUrl base = contentBase;
        // A path such as feeds/top.json replaces the last segment of the content file's URL, while
        // one starting with a slash replaces its whole path.
        HttpUrl resolved = base == null ? null : base.resolve(path);
        if (resolved == null) {
            throw new IllegalArgumentException("cannot resolve feed path " + path);
        }
        return resolved.toString();
    }

    private Observable<JsonObject> fetchJson(final String url) {
        // The response is closed in finally once its bytes are read, whether parsing succeeds or
        // not. The IOException is wrapped so the Rx map can deliver it as onError. The bytes are
        // decoded as UTF-8 whatever charset the response declares.
        return Observable.defer(() -> network.getUrl(url)).map(new Func1<Response, JsonObject>() {
            @Override
            public JsonObject call(Response response) {
                try {
                    byte[] body = response.body().bytes();
                    JsonElement json = JsonParser.parseString(new String(unpack(body), StandardCharsets.UTF_8));
                    if (!json.isJsonObject()) {
                        throw new JsonParseException("not a JSON object: " + url);
                    }
                    return json.getAsJsonObject();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static byte[] unpack(byte[] body) throws IOException {
        // A body shorter than two bytes cannot carry the signature and is returned unchanged, as
        // is any other body without it. The returned array may be the very one passed in.
        if (body.length >= 2 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b) {
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
                return ByteStreams.toByteArray(in);
            }
        }
        return body;
    }
}
