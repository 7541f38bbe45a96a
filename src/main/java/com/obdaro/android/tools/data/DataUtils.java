package com.obdaro.android.tools.data;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class DataUtils {

    /**
     * Returns a singleton instance of {@link Gson}
     *
     * @return the shared {@link Gson} instance
     */
    @NonNull
    public static Gson gson() {
        return SingletonHolder.GSON;
    }

    /**
     * Compares "v5.09.02" with the remote version part by part: negative when the app is older,
     * positive when newer.
     */
    public static int compareToCurrentAppVersion(@NonNull String remoteVersion) {
        String majVerDelim = "\\.";
        final String[] appVersions = "v5.09.02".split(majVerDelim);
        final String[] remoteVersions = remoteVersion.split(majVerDelim);

        // discover the difference in the version values.
        int i;
        // Parts are compared as strings first, so "09" and "9" count as different and fall to
        // numeric comparison.
        for (i = 0; i < appVersions.length && i < remoteVersions.length; i++) {
            // advance to the first non equal part.
            if (!appVersions[i].equals(remoteVersions[i])) {
                break;
            }
        }
        int result;
        // we had differences in a part.
        if (i < appVersions.length && i < remoteVersions.length) {
            // A non-numeric differing part such as "v5" against "v6" throws NumberFormatException.
            int appV = Integer.valueOf(appVersions[i]);
            int remoteV = Integer.valueOf(remoteVersions[i]);
            result = ((Integer)appV).compareTo(remoteV);
        }
        // there is no differential part, there is a differential length..
        else {
            result = remoteVersions.length - appVersions.length;
        }
        return result;
    }

    private static class SingletonHolder {

        private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
        public static final Gson GSON =
                new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    }
}
