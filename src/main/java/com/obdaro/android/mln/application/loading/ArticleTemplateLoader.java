/*
 * Builds an observable that creates the article template and maps each emitted template to a
 * LoadingResult whose applier primes the loading activity with that template. A
 * MalformedURLException from template creation is returned as an error emission instead of being
 * thrown to the caller.
 */
package com.obdaro.android.mln.application.loading;

import com.obdaro.android.mln.articles.web.ArticleTemplate;
import com.obdaro.android.mln.features.splash.views.AppLoadingActivity;
import com.obdaro.mlndata.content.ContentRetriever;
import com.obdaro.mlndata.content.SettingRetriever;
import com.obdaro.mlndata.network.OkNetwork;

import java.net.MalformedURLException;

import rx.Observable;
import rx.functions.Func1;

/**
* Loads the article template during app loading and primes the loading activity with it.
*/


public class ArticleTemplateLoader implements Func1<ArticleTemplate, LoadingResult> {

    public static final String TAG = ArticleTemplateLoader.class.getSimpleName();

    final private long startMs; 

    public static Observable<LoadingResult> loadArticle(OkNetwork network, SettingRetriever settingRetriever, ContentRetriever contentRetriever){

        // The start time is read when loadArticle is called, so the completion message measures
        // from the request, not from when the template arrives.
        final long startMs = AppLoadingActivity.getElapsedMs();

        try {
            return ArticleTemplate.createInstance(network, settingRetriever, contentRetriever)
                    .map(new ArticleTemplateLoader(startMs));
        } catch (MalformedURLException e) {
            // Wrapping the exception in Observable.error lets subscribers handle it through the
            // stream's error path like any other loading failure.
            return Observable.error(e);
        }
    }

    private ArticleTemplateLoader(final long startMs){
        this.startMs = startMs;
    }

    @Override
    public LoadingResult call(final ArticleTemplate articleTemplate) {
        // The applier holds the template and primes the activity only when applyResult is invoked
        // later.
        return new LoadingResult(TAG, startMs, new LoadingResult.Applier() {
            @Override
            public void applyLoadingResult(AppLoadingActivity activity) {
                activity.primeArticleTemplate(articleTemplate);
            }
        });
    }
}
