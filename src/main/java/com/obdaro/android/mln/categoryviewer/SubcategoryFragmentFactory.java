/*
 * Maps a subcategory's type to the fragment that displays it. Most types get an MlnNavUri built
 * from the category id and subcategory id. The web, live video and audio types also take the first
 * of the subcategory's paths as their URL. Any case that yields no fragment (a null subcategory, a
 * type with no case, or radar without Google Play Services) falls back to UnsupportFragment, a
 * text view naming the subcategory id.
 */
package com.obdaro.android.mln.categoryviewer;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.app.fragment.TrafficFragment;
import com.obdaro.android.mln.app.ui.stream.video.fragments.VideoStreamFragment;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.audio.data.PlayableAudioEntry;
import com.obdaro.android.mln.audio.views.StreamingAudioFragment;
import com.obdaro.android.mln.categoryviewer.webfragments.WebViewFragment;
import com.obdaro.android.mln.features.gallery.view.fragments.GalleryStreamFragment;
import com.obdaro.android.mln.weather.forecast.WeatherForecastFragment;
import com.obdaro.android.tools.data.PlayServicesUtils;
import com.obdaro.mlndata.content.Subcategory;
import com.obdaro.mlndata.content.uri.MlnNavUri;
import com.google.common.base.Optional;

public class SubcategoryFragmentFactory {
    public static Fragment createSubcategoryView(Context context, String categoryId, Subcategory subcategory) {
        // Stays null for unmatched cases so the fallback on the return line applies.
        Fragment fragment = null;
        if (subcategory != null) {
            switch (subcategory.getSubcategoryType()) {
                // These three types share the mixed stream fragment.
                case ARTICLE_STREAM:
                case MULTI_SLIDESHOW:
                case ARTICLE:
                    fragment = MixedStreamFragment.newInstance(new MlnNavUri(categoryId, subcategory.getId()));
                    break;
                case PUSH:
                    fragment = NotificationStreamFragment.newInstance(new MlnNavUri(categoryId, subcategory.getId()));
                    break;
                case WEB_VIEW:
                    // An empty string is passed when the subcategory has no paths.
                    final String subcatUrl = getPathForSubcategory(subcategory);

                    fragment = WebViewFragment.newInstance
                            (
                                    new MlnNavUri(categoryId, subcategory.getId()),
                                    subcatUrl
                            );
                    break;
                case TRAFFIC:
                    fragment = TrafficFragment.newInstance(new MlnNavUri(categoryId, subcategory.getId()));
                    break;
                case SLIDESHOW:
                    fragment = GalleryStreamFragment.newInstance(new MlnNavUri(categoryId, subcategory.getId()), true);
                    break;
                case VIDEO:
                    fragment = VideoStreamFragment.newInstance(new MlnNavUri(categoryId, subcategory.getId()), false);
                    break;
                case LIVE_VIDEO_STREAM:
                    final String liveVidStreamUrl = getPathForSubcategory(subcategory);
                    fragment = LiveVideoFragment.newInstance(
                            new MlnNavUri(categoryId, subcategory.getId()),
                            liveVidStreamUrl,
                            subcategory.getDefaultImage(),
                            subcategory.getPushInfo(),
                            subcategory.getName()
                            );
                    break;
                case WEATHER:
                    // Weather ignores the category and subcategory and passes an absent optional.
                    fragment = WeatherForecastFragment.newInstance(Optional.absent());
                    break;
                case RADAR:
                    boolean hasPlayServices = PlayServicesUtils.isGooglePlayServicesAvailable(context);
                    // Without Play Services the fragment stays null, so the unsupported view is
                    // shown.
                    if(hasPlayServices){
                        fragment = MobileLocalNews.getWeatherModule().getRadarProvider().newRadarFragment(null);
                    }
                    break;
                case AUDIO_STREAM:
                    // Audio builds its uri from the subcategory's parent id rather than from the
                    // categoryId argument.
                    final PlayableAudioEntry entry = new PlayableAudioEntry(
                            getPathForSubcategory(subcategory),
                            subcategory.getImageUrl(),
                            context.getString(R.string.streaming),
                            subcategory.getName(),
                            subcategory,
                            new MlnNavUri(subcategory.getParent().getId(),subcategory.getId())
                    );
                    fragment = StreamingAudioFragment.newInstance(entry);
                    break;
                case UGC:
                    // A missing UGC_EMAILS setting becomes an empty string.
                    final Optional<String> setting = MobileLocalNews.getSettingRetriever().getSettingForKey("UGC_EMAILS");
                    String ugcEmails = "";
                    if (setting.isPresent()){
                        ugcEmails = setting.get();
                    }

                    fragment = UGCFragment.newInstance(new MlnNavUri(categoryId, subcategory.getId()), ugcEmails);
                    break;
            }
        }
        // For a null subcategory the fallback gets a null id and shows "Unsupported null".
        return fragment == null ? UnsupportFragment.newInstance(subcategory != null ? subcategory.getId() : null) : fragment;
    }

    /**
     * Returns the first path in iteration order, or an empty string if there are none; for
     * example, paths [a, b] give a.
     */
    private static String getPathForSubcategory(Subcategory subcategory) {
        String path = "";
        for (String p : subcategory.getPaths()) {
            path = p;
            break;
        }
        return path;
    }

    /**
     * Placeholder fragment that shows "Unsupported" followed by the id stored in its arguments.
     */
    public static class UnsupportFragment extends Fragment {
        private static final String INDEX_KEY = "index";

        public static UnsupportFragment newInstance(String index) {
            final UnsupportFragment f = new UnsupportFragment();

            Bundle args = new Bundle();
            args.putString(INDEX_KEY, index);

            f.setArguments(args);
            return f;
        }


        public String getShownIndex() {
            // Throws NullPointerException if the fragment was created without newInstance, since
            // its arguments are then null.
            return getArguments().getString(INDEX_KEY);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // With no container the fragment is not being placed in a view, so it draws nothing.
            if (container == null) {
                return null;
            }

            TextView tv = new TextView(getActivity());
            // Converts 4dp to pixels for the current screen density; for example, a density of 2.0
            // gives 8 pixels.
            int padding = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 4,
                    getActivity().getResources().getDisplayMetrics());
            tv.setPadding(padding, padding, padding, padding);
            tv.setText("Unsupported " + getShownIndex());
            return tv;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            outState.putString("FAKE_KEY", "FAKE_VALUE");
            super.onSaveInstanceState(outState);
        }
    }
}
