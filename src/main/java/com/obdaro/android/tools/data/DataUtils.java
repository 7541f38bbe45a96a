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
     * Compares the remote version with "v5.09.02" part by part: positive when the remote version
     * is newer than the app, negative when it is older.
     */
    public static int compareToCurrentAppVersion(@NonNull String remoteVersion) {
        String majVerDelim = "\\.";
        final String[] appVersions = "v5.09.02".split(majVerDelim);
        final String[] remoteVersions = remoteVersion.split(majVerDelim);

        // discover the difference in the version values.
        int i;
        // Parts equal as text or as numbers ("09" and "9") are skipped.
        for (i = 0; i < appVersions.length && i < remoteVersions.length; i++) {
            // advance to the first non equal part.
            if (!appVersions[i].equals(remoteVersions[i])
                    && parsePart(appVersions[i]) != parsePart(remoteVersions[i])) {
                break;
            }
        }
        int result;
        // we had differences in a part.
        if (i < appVersions.length && i < remoteVersions.length) {
            // A leading non-digit prefix such as the "v" in "v5" is ignored when parsing a part.
            int appV = parsePart(appVersions[i]);
            int remoteV = parsePart(remoteVersions[i]);
            result = Integer.compare(remoteV, appV);
        }
        // there is no differential part, there is a differential length..
        else {
            result = remoteVersions.length - appVersions.length;
        }
        return result;
    }

    private static int parsePart(@NonNull String part) {
        return Integer.parseInt(part.replaceFirst("^\\D+", ""));
    }

    private static class SingletonHolder {

        private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
        public static final Gson GSON =
                new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    }
}
