/*
 * Builds article HTML pages for display by filling a downloaded template with app settings and
 * article JSON. createInstance reads template URLs from settings and downloads the ordinary
 * template. It also downloads a stream template, but only when some category holds an
 * ARTICLE_STREAM subcategory, and emits one immutable instance. Later calls pick a template and
 * base URL by the subcategory's type. getDisplayableContent then swaps the insertion tag for
 * script variables built from preferences, the theme and the article.
 */
package com.obdaro.android.mln.articles.web;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdaro.android.mln.BuildConfig;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.application.Persistence;
import com.obdaro.android.tools.data.DataUtils;
import com.obdaro.mlndata.content.Article;
import com.obdaro.mlndata.content.Category;
import com.obdaro.mlndata.content.ContentRetriever;
import com.obdaro.mlndata.content.SettingRetriever;
import com.obdaro.mlndata.content.Subcategory;
import com.obdaro.mlndata.content.SubcategoryType;
import com.obdaro.mlndata.content.util.Categories;
import com.obdaro.mlndata.content.util.RxDataUtils;
import com.obdaro.mlndata.content.util.Subcategories;
import com.obdaro.mlndata.network.OkNetwork;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.ixrotor.android.mln.views.utils.AppThemeTinter;

import java.net.MalformedURLException;
import java.net.URL;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

import timber.log.Timber;

import static com.obdaro.mlndata.content.SubcategoryType.ARTICLE_STREAM;
import static com.google.common.base.Preconditions.checkNotNull;

public class ArticleTemplate {

    /**
     * Emits one instance built from one or two downloaded templates, and throws at once, before
     * returning, when a needed URL setting is missing or malformed.
     */
    @SuppressWarnings("unchecked")
    public static Observable<ArticleTemplate> createInstance(OkNetwork net, SettingRetriever settingRetriever,
            ContentRetriever contentRetriever)
            throws MalformedURLException {
        // Optional.get throws IllegalStateException when the setting is absent, so this key must
        // be configured.
        final String htmlTemplateUrl =
                settingRetriever.getSettingForKey("ARTICLE_HYBRID_TEMPLATE_URL").get();
        final String htmlTemplateBaseUrl = findBaseUrlForTemplate(htmlTemplateUrl);
        Observable<String> bodyTemplate = net.getUrl(htmlTemplateUrl).compose(OkNetwork.AS_STRING);

        FluentIterable<Category> categories = FluentIterable.from(contentRetriever.getCategories());
        // Flattens the subcategories of all categories in their order and keeps the first of type
        // ARTICLE_STREAM; only whether it exists, and its names for logging, matter here.
        final Optional<Subcategory> streamSubcategoryLookup =
                categories.transformAndConcat(Categories.TO_SUBCATS).firstMatch(
                        RxDataUtils.filterAsPredicate(
                                Subcategories.getTypeFilter(SubcategoryType.ARTICLE_STREAM)));

        final Observable<ArticleTemplate> result;

        // With no stream subcategory the stream fields stay null, so the stream getters below
        // throw if later asked about a stream subcategory.
        if (!streamSubcategoryLookup.isPresent()) {
            Timber.d("Skipping download of Stream Article Template because no subcategory of type %s was found",
                    ARTICLE_STREAM);
            result = bodyTemplate.map(new Func1<String, ArticleTemplate>() {
                @Override
                public ArticleTemplate call(String s) {
                    return new ArticleTemplate(htmlTemplateBaseUrl, s, null, null);
                }
            });
        } else {
            Subcategory streamSubcategory = streamSubcategoryLookup.get();
            final Category streamCategory = streamSubcategory.getParent();
            Timber.d("Downloading stream template because (%s) %s/(%s) %s is of type %s", streamCategory.getId(),
                    streamCategory.getName(), streamSubcategory.getId(), streamSubcategory.getName(),
                    ARTICLE_STREAM);

            final String streamArticleTemplateUrl =
                    settingRetriever.getSettingForKey("ARTICLE_STREAM_HTML_TEMPLATE_URL").orNull();
            final String streamTemplateUrlBase = findBaseUrlForTemplate(streamArticleTemplateUrl);
            Observable<String> streamArticleTemplate =
                    net.getUrl(streamArticleTemplateUrl).compose(OkNetwork.AS_STRING);
            // zip emits once each download has produced its string, pairing the first of each; an
            // error from either download ends the result with that error.
            result = Observable.zip(bodyTemplate, streamArticleTemplate, new Func2<String, String, ArticleTemplate>() {
                @Override
                public ArticleTemplate call(String ordinaryArticleTemplate, String streamArticleTemplate) {
                    return new ArticleTemplate(htmlTemplateBaseUrl, ordinaryArticleTemplate, streamTemplateUrlBase,
                            streamArticleTemplate);
                }
            });
        }
        return result;
    }


    private static final String ARTICLE_INSERTION_TAG = "<!--MLN_ARTICLE-->";
    /**
     * Three JavaScript variable assignments, filled in order with the settings JSON, the ad
     * options and the article's raw JSON.
     */
    private static final String ARTICLE_INSERTION_FMT =
            "var application=%s;\n var ad_options=%s;\n var article=%s;\n";

    private static final boolean SUPPORTS_NATIVE_AUDIO = true;
    private final String articleStreamTemplateContent;
    private final String articleStreamTemplateBaseUrl;
    private final String articleTemplateContent;
    private final String articleTemplateBaseUrl;

    private ArticleTemplate(String articleTemplateBaseUrl, String ordinaryArticleTemplate,
            String streamTemplateUrlBase,
            String streamArticleTemplate) {
        articleStreamTemplateContent = streamArticleTemplate;
        articleStreamTemplateBaseUrl = streamTemplateUrlBase;

        articleTemplateContent = ordinaryArticleTemplate;
        this.articleTemplateBaseUrl = articleTemplateBaseUrl;
    }


    /**
     * Stream subcategories need the stream base URL, and checkNotNull turns its absence into a
     * NullPointerException with this message when the stream template was skipped.
     */
    public String getTemplateBaseUrlForSubcategory(Subcategory sub) {
        if (sub.getSubcategoryType().equals(ARTICLE_STREAM)) {
            return checkNotNull(articleStreamTemplateBaseUrl,
                    "Skipped stream template download but was asked for a stream template base url");
        }
        return articleTemplateBaseUrl;
    }

    /**
     * Same choice by subcategory type as the base URL lookup, over template text instead.
     */
    public String getTemplateForSubcategory(Subcategory sub) {
        if (sub.getSubcategoryType().equals(ARTICLE_STREAM)) {
            return checkNotNull(articleStreamTemplateContent,
                    "Skipped stream template download but was asked for a stream template");
        }
        return articleTemplateContent;
    }

    public String getDisplayableContent(Subcategory sub, Article article, Context c) {
        checkNotNull(article);
        checkNotNull(sub);
        checkNotNull(c);
        String template = getTemplateForSubcategory(sub);

        SharedPreferences sharedPreferences = MobileLocalNews.getSharedPreferences(c);
        int articleFontSize = Persistence.getArticleFontSizeIndex(sharedPreferences);
        final boolean testMode = BuildConfig.TEST_MODE;
        final AppThemeTinter appThemeTinter = MobileLocalNews.getAppThemeTinter();

        // Masks off the alpha byte and prints six uppercase hex digits, so 0xFF3366CC becomes
        // #3366CC and 0x80000A0B becomes #000A0B.
        final String articleColorString = String.format("#%06X", (0xFFFFFF & appThemeTinter.getColor()));
        final boolean shadeTop = appThemeTinter.isInverted();
        final String mlnVersion = "v5.09.02";
        final ArticleTemplateAppSettings articleTemplateAppSettings =
                new ArticleTemplateAppSettings(articleColorString, shadeTop, articleFontSize, SUPPORTS_NATIVE_AUDIO,
                        testMode, MobileLocalNews.getAppId(), "Example Local Station", mlnVersion);

        final String serializedSettings = DataUtils.gson().toJson(articleTemplateAppSettings);

        // String.format writes a null argument as the text null, so the page receives var
        // ad_options=null;.
        final String adOptionsJson = null;
        final String articleJson = article.getRawJson();
        final String toInsert =
                String.format(ARTICLE_INSERTION_FMT, serializedSettings, adOptionsJson, articleJson);

        // String.replace swaps every occurrence of the tag; a template without the tag comes back
        // unchanged.
        String result = checkNotNull(template).replace(ARTICLE_INSERTION_TAG, toInsert);
        Timber.d("Adding the following to the article: %s", toInsert);
        return result;
    }

    private String getBaseUrlForTemplateUrl(String templateHtmlUrl) {
        if (!Strings.isNullOrEmpty(templateHtmlUrl)) {
            try {
                return findBaseUrlForTemplate(templateHtmlUrl);
            } catch (Exception e) {
                //MalformedUrlException (or whatever exception may occur)
                //grab the exception and fall through to return no Base Url
            }
        }
        return "";
    }

    private static String findBaseUrlForTemplate(String htmlTemplateUrl) throws MalformedURLException {
        final URL url = new URL(htmlTemplateUrl);
        final String folder = url.getFile().substring(0, url.getFile().lastIndexOf('/'));
        return url.getProtocol() + "://" + url.getHost() + folder + "/";
    }
}
