/*
 * Reads MLN URI strings and resolves URIs against a ContentRetriever. tryParseUri checks the
 * prefix, reads the action and hands the string to MlnJumpUri or MlnNavUri, which call
 * getPathElements and parseMediaFilter. getCategory, getSubcategory and getArticle each build on
 * the level above, so articles are only looked for inside subcategories of matching categories.
 * GsonAdapter stores URIs as their strings.
 */
package com.obdaro.mlndata.content.uri;

import com.obdaro.mlndata.content.Article;
import com.obdaro.mlndata.content.Category;
import com.obdaro.mlndata.content.ContentRetriever;
import com.obdaro.mlndata.content.Subcategory;
import com.obdaro.mlndata.content.impl.MediaItem;
import com.obdaro.mlndata.content.util.Categories;
import com.obdaro.mlndata.content.util.RxDataUtils;
import com.google.common.base.Optional;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.net.URI;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/**
 * Parsing and resolving of MLN URIs. Their string form is a fragment-only URI,
 * {@code #MLNJUMP/<action>/...}: action "jump" is an {@link MlnJumpUri}, "nav" an {@link MlnNavUri}.
 */
public final class MlnUris {
    private static final String MARKER = "MLNJUMP";
    private static final String PREFIX = "#" + MARKER + "/";

    private static final String LABEL_TYPE = "type:";
    private static final String LABEL_INDEX = "index:";
    private static final String LABEL_URL = "url:";

    private MlnUris() {
    }

    public static String getUriPrefix() {
        return PREFIX;
    }

    /** The non-empty {@code /}-separated elements after the {@code MLNJUMP} marker, starting with the action. */
    public static ImmutableList<String> getPathElements(URI uri) {
        // A URI without a fragment gives an empty string and so an empty list, meaning callers see
        // no action rather than a null.
        String fragment = Strings.nullToEmpty(uri.getFragment());
        // omitEmptyStrings makes MLNJUMP//nav/news and MLNJUMP/nav/news/ split the same as
        // MLNJUMP/nav/news, into [MLNJUMP, nav, news].
        List<String> elements = Splitter.on('/').omitEmptyStrings().splitToList(fragment);
        // The marker is removed only when it is the first element; a fragment without it is
        // returned whole, and its first element is then taken as the action.
        if (!elements.isEmpty() && MARKER.equals(elements.get(0))) {
            elements = elements.subList(1, elements.size());
        }
        return ImmutableList.copyOf(elements);
    }

    /**
     * The media filter of a URI element: {@code type:IMAGE}, {@code index:0} or {@code url:xyz}, or
     * the unlabeled forms URIs are written with (a media type name or an index). Null or empty
     * gives null, and so does an unlabeled element that is neither.
     *
     * @throws IllegalArgumentException for a labeled element whose value does not parse
     */
    public static MediaFilter parseMediaFilter(String element) {
        if (Strings.isNullOrEmpty(element)) {
            return null;
        }
        // Labeled forms are checked first, so a label decides the kind even when the value would
        // also read as a type name or a number.
        if (element.startsWith(LABEL_TYPE)) {
            // valueOf is case-sensitive and throws IllegalArgumentException for an unknown name
            // such as type:image.
            return new MediaFilter.TypeFilter(MediaItem.MediaType.valueOf(element.substring(LABEL_TYPE.length())));
        } else if (element.startsWith(LABEL_INDEX)) {
            // parseInt throws NumberFormatException, a kind of IllegalArgumentException, for
            // index:x or for a value beyond int range.
            return new MediaFilter.OrderFilter(Integer.parseInt(element.substring(LABEL_INDEX.length())));
        } else if (element.startsWith(LABEL_URL)) {
            return new MediaFilter.UrlFilter(element.substring(LABEL_URL.length()));
        }
        // Unlabeled forms: an exact type name such as VIDEO gives a type filter; anything else is
        // tried as an integer, so 3 gives index 3 and image gives null.
        for (MediaItem.MediaType type : MediaItem.MediaType.values()) {
            if (type.name().equals(element)) {
                return new MediaFilter.TypeFilter(type);
            }
        }
        Integer index = RxDataUtils.STRING_AS_INTEGER.call(element);
        return index == null ? null : new MediaFilter.OrderFilter(index);
    }

    /** Any MLN URI; absent for null, another kind of string, or one that does not parse. */
    public static Optional<MlnUri> tryParseUri(String uriString) {
        // The prefix test runs before any parsing, so null and ordinary web links are rejected
        // without reaching URI.create.
        if (Strings.isNullOrEmpty(uriString) || !uriString.startsWith(PREFIX)) {
            return Optional.absent();
        }
        try {
            List<String> elements = getPathElements(URI.create(uriString));
            String action = elements.isEmpty() ? null : elements.get(0);
            // The action is read here only to choose a parser; each parser reads the elements
            // again and checks its own action.
            if (MlnJumpUri.ACTION.equals(action)) {
                return Optional.<MlnUri>of(MlnJumpUri.parseUri(uriString));
            } else if (MlnNavUri.ACTION.equals(action)) {
                return Optional.<MlnUri>of(MlnNavUri.parseUri(uriString));
            }
        } catch (IllegalArgumentException e) {
            // not an MLN URI we can read
        }
        return Optional.absent();
    }

    /** The retriever's categories that pass the URI's category filter. */
    public static Iterable<Category> getCategory(ContentRetriever retriever, MlnUri uri) {
        // Lazy: the filter runs each time the result is iterated, not here.
        FluentIterable<Category> categories = FluentIterable.from(retriever.getCategories());
        Func1<Category, Boolean> filter = uri.getCategoryFilter();
        return filter == null ? categories : categories.filter(RxDataUtils.filterAsPredicate(filter));
    }

    /** The subcategories of the matching categories that pass the URI's subcategory filter. */
    public static Iterable<Subcategory> getSubcategory(ContentRetriever retriever, MlnUri uri) {
        // Flattens the subcategory lists of the matching categories in category order; the
        // subcategory filter sees only these, so a subcategory is never matched inside a category
        // that was dropped.
        FluentIterable<Subcategory> subcategories =
                FluentIterable.from(getCategory(retriever, uri)).transformAndConcat(Categories.TO_SUBCATS);
        Func1<Subcategory, Boolean> filter = uri.getSubcategoryFilter();
        return filter == null ? subcategories : subcategories.filter(RxDataUtils.filterAsPredicate(filter));
    }

    /** The articles of every matching subcategory that pass the URI's article filter. */
    public static Observable<Article> getArticle(final ContentRetriever retriever, MlnUri uri) {
        // concatMap subscribes to each subcategory's content only after the previous one
        // completes, so articles arrive grouped by subcategory in order; nothing is fetched until
        // the result is subscribed.
        Observable<Article> articles = Observable.from(getSubcategory(retriever, uri))
                .concatMap(new Func1<Subcategory, Observable<Article>>() {
                    @Override
                    public Observable<Article> call(Subcategory subcategory) {
                        return retriever.getContent(subcategory);
                    }
                });
        Func1<Article, Boolean> filter = uri.getArticleFilter();
        return filter == null ? articles : articles.filter(filter);
    }

    /** Reads and writes an {@link MlnUri} as its string form; a string that does not parse reads as null. */
    public static class GsonAdapter implements JsonDeserializer<MlnUri>, JsonSerializer<MlnUri> {
        @Override
        public MlnUri deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            // JSON null arrives as JsonNull, which is not a primitive, so it reads as null, just
            // as an object or array would.
            if (json == null || !json.isJsonPrimitive()) {
                return null;
            }
            return tryParseUri(json.getAsString()).orNull();
        }

        @Override
        public JsonElement serialize(MlnUri src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.asStringUrl());
        }
    }
}
