/*
 * Checks the MLN URI family against strings that start "#MLNJUMP/". MlnNavUri covers category
 * paths, MlnJumpUri covers subcategory-type jumps with an optional article and media filter,
 * MlnUris holds the lenient parser and filter parsing, and MlnWrappedUri derives a URI from a
 * base. The strict parseUri methods throw IllegalArgumentException on bad input. tryParseUri
 * returns an empty Optional for the same cases, and every asStringUrl output parses back equal.
 */
package com.obdaro.mlndata.content.uri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obdaro.mlndata.content.SubcategoryType;
import com.obdaro.mlndata.content.impl.MediaItem;

import org.junit.Test;

import java.net.URI;
import java.util.Arrays;

/**
 * Parsing and writing of MLN URIs: nav and jump round trips, the dispatch of tryParseUri, media
 * filters, and the builder that replaces a URI's article or media.
 */
public class MlnUrisTest {

    @Test
    public void navUrisRoundTripAtEveryDepth() {
        // Covers every depth from category alone to category, subcategory and article, plus a nav
        // URI with null parts. Each must survive writing and both parsers.
        for (MlnNavUri uri : Arrays.asList(new MlnNavUri("100"), new MlnNavUri("100", "101"),
                new MlnNavUri("100", "101", "GD16-4DB4"), new MlnNavUri(null, null))) {
            assertEquals(uri, MlnNavUri.parseUri(uri.asStringUrl()));
            assertEquals(uri, MlnUris.tryParseUri(uri.asStringUrl()).get());
        }
        assertEquals("#MLNJUMP/nav/100/101/g1", new MlnNavUri("100", "101", "g1").asStringUrl());
        // a null subcategory ends the path
        assertEquals("#MLNJUMP/nav/100", new MlnNavUri("100", null, "g1").asStringUrl());
        // A part absent from the URI reads as null, not as an empty value.
        assertNull(new MlnNavUri("100").getSubcategoryFilter());
        assertNull(new MlnNavUri("100", "101").getArticleFilter());
    }

    @Test
    public void jumpUrisParseAndRoundTrip() {
        // The path element "hls" maps to LIVE_VIDEO_STREAM and is written back as "hls".
        MlnJumpUri hls = MlnJumpUri.parseUri("#MLNJUMP/jump/subcategoryType/hls");
        assertEquals(new MlnJumpUri(SubcategoryType.LIVE_VIDEO_STREAM), hls);
        assertEquals("#MLNJUMP/jump/subcategoryType/hls", hls.asStringUrl());

        // A trailing article and a labeled "type:IMAGE" become the jump's article id and a
        // TypeFilter.
        MlnJumpUri typed = MlnJumpUri.parseUri("#MLNJUMP/jump/subcategoryType/video/article/GD16/type:IMAGE");
        assertEquals(new MlnJumpUri(SubcategoryType.VIDEO, "GD16",
                new MediaFilter.TypeFilter(MediaItem.MediaType.IMAGE)), typed);
        assertEquals(typed, MlnUris.tryParseUri(typed.asStringUrl()).get());

        MlnJumpUri indexed = MlnJumpUri.parseUri("#MLNJUMP/jump/subcategoryType/slideshow/article/GD16/index:2");
        assertEquals(indexed, MlnJumpUri.parseUri(indexed.asStringUrl()));
        // An unrecognised subcategory type still parses, as UNKNOWN, instead of failing.
        assertEquals(SubcategoryType.UNKNOWN, ((MlnJumpUri) MlnUris.tryParseUri("#MLNJUMP/jump/subcategoryType/xyz").get()).type);

        // Rejected inputs: a jump key other than subcategoryType, an "article" element with no id,
        // and a segment other than "article" after the type.
        for (String bad : Arrays.asList("#MLNJUMP/jump/other/hls", "#MLNJUMP/jump/subcategoryType/hls/article",
                "#MLNJUMP/jump/subcategoryType/hls/story/1")) {
            try {
                MlnJumpUri.parseUri(bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {
                assertFalse(MlnUris.tryParseUri(bad).isPresent());
            }
        }
    }

    @Test
    public void tryParseUriRejectsOtherStrings() {
        // Gives an empty Optional, not an exception, for null, empty text, a URL with the prefix
        // only in its fragment, an unknown action, a bare prefix, and a jump with an unknown media
        // type.
        for (String other : Arrays.asList(null, "", "https://news.example/a#MLNJUMP/nav/1", "#MLNJUMP/open/1",
                "#MLNJUMP/", "#MLNJUMP/jump/subcategoryType/hls/article/1/type:PDF")) {
            assertFalse(String.valueOf(other), MlnUris.tryParseUri(other).isPresent());
        }
        // Empty segments from doubled and trailing slashes are dropped, and the elements come back
        // without the prefix.
        assertEquals(Arrays.asList("jump", "subcategoryType", "hls"),
                MlnUris.getPathElements(URI.create("#MLNJUMP//jump/subcategoryType/hls/")));
    }

    @Test
    public void mediaFiltersParseLabeledAndUnlabeledForms() {
        // Unlabeled text that matches nothing gives null, while a labeled value that fails to
        // parse throws.
        assertNull(MlnUris.parseMediaFilter(null));
        assertNull(MlnUris.parseMediaFilter(""));
        assertNull(MlnUris.parseMediaFilter("whatever"));
        assertEquals(new MediaFilter.TypeFilter(MediaItem.MediaType.VIDEO), MlnUris.parseMediaFilter("type:VIDEO"));
        // Without a label, a media type name becomes a TypeFilter and a number an OrderFilter.
        assertEquals(new MediaFilter.TypeFilter(MediaItem.MediaType.AUDIO), MlnUris.parseMediaFilter("AUDIO"));
        assertEquals(new MediaFilter.OrderFilter(3), MlnUris.parseMediaFilter("index:3"));
        assertEquals(new MediaFilter.OrderFilter(0), MlnUris.parseMediaFilter("0"));
        assertEquals(new MediaFilter.UrlFilter("ThIP6264nVk"), MlnUris.parseMediaFilter("url:ThIP6264nVk"));
        for (String bad : Arrays.asList("type:PDF", "index:x")) {
            try {
                MlnUris.parseMediaFilter(bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {
                // labeled values must parse
            }
        }
    }

    @Test
    public void wrappedUrisReplaceArticleAndMediaOfTheirBase() {
        // Wrapping a nav URI and adding an article gives back a plain MlnNavUri equal to one built
        // with that article.
        MlnUri article = MlnWrappedUri.from(new MlnNavUri("100", "101")).withArticle("g1").build();
        assertEquals(new MlnNavUri("100", "101", "g1"), article);

        // The media filter follows the article in the nav path, and an order filter is written
        // without a label.
        MlnUri media = new MlnWrappedUri.Builder(article).withMedia(new MediaFilter.OrderFilter(1)).build();
        assertEquals("#MLNJUMP/nav/100/101/g1/1", media.asStringUrl());
        assertEquals(media, MlnUris.tryParseUri(media.asStringUrl()).get());

        // A jump base stays an MlnJumpUri and gains an "article/v9" suffix.
        MlnUri jump = MlnWrappedUri.from(new MlnJumpUri(SubcategoryType.VIDEO)).withArticle("v9").build();
        assertEquals("#MLNJUMP/jump/subcategoryType/video/article/v9", jump.asStringUrl());
        assertTrue(jump instanceof MlnJumpUri);
    }
}
