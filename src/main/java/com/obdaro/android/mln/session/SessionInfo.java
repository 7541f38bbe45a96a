/*
 * Persists analytics session records as JSON files under filesDir/sessions, one file per session
 * id. getExistingMostRecentSession picks the newest .json file by modification time, deletes every
 * other entry in the directory, and parses the one it kept. getNewSessionInfo then makes a fresh
 * record linked to a closed copy of that record. updateEndTime moves the end stamp forward as the
 * session is used, and the getters derive the duration and the zoned dates from the stored millis.
 * This class only names the file, through getSessionInfoFile, and writes nothing.
 */
package com.obdaro.android.mln.session;

import android.content.Context;
import android.location.Location;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.tools.data.LocationUtils;

import org.threeten.bp.Clock;
import org.threeten.bp.Duration;
import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.UUID;

import timber.log.Timber;

/**
 * The stored record of one analytics session: its id, when it started and last saw use, the
 * (coarsened) place it started, and the session before it. Gson writes it to a file per session
 * (plain exposed fields only, so no type adapters are needed), and the newest file revives the
 * session when the process starts again.
 */
public class SessionInfo implements ReadableSessionInfo {

    private static final String SESSION_DIR = "sessions";
    private static final String SESSION_SUFFIX = ".json";
    /** Decimal places kept of the location a session records. */
    private static final int LOCATION_PRECISION = 2;

    /**
     * The id is a random UUID string, and a parsed record without one is treated as unreadable.
     */
    @Expose
    private String sessionId;
    /**
     * Both times are epoch millis from the session's Clock. endMillis starts equal to startMillis,
     * so a new session's duration is zero.
     */
    @Expose
    private long startMillis;
    @Expose
    private long endMillis;
    /**
     * The clock's zone id at creation. A null value, meaning it was absent from the JSON, makes
     * toDate use the system default zone.
     */
    @Expose
    private String zoneId;
    /**
     * Latitude and longitude stay 0.0 when no location was detected, so 0,0 also reads as
     * "unknown".
     */
    @Expose
    private double latitude;
    @Expose
    private double longitude;
    /**
     * Only the copy stored as the previous session is set to true; a newly made record starts
     * false.
     */
    @Expose
    private boolean closed;
    /**
     * Holds at most one level, because getNewSessionInfo nulls the copy's own lastSession; the
     * stored JSON therefore nests at most two records.
     */
    @Expose
    @Nullable
    private SessionInfo lastSession;

    /**
     * Records come only from the two factories or from Gson parsing.
     */
    private SessionInfo() {
    }

    /** The newest stored session, or null when none is stored or it cannot be read. */
    @Nullable
    public static SessionInfo getExistingMostRecentSession(Context context, Gson gson) {
        // listFiles returns null when the directory does not exist or cannot be read, for example
        // before any session has been saved.
        final File[] files = getSessionDir(context).listFiles();
        if (files == null) {
            return null;
        }
        File newest = null;
        for (File file : files) {
            // The comparison is strict, so when two files have equal times the one listed first
            // wins. Example: a.json modified at 100 and b.json at 200 gives b.json.
            if (file.getName().endsWith(SESSION_SUFFIX)
                    && (newest == null || file.lastModified() > newest.lastModified())) {
                newest = file;
            }
        }
        // With no .json file present, the method returns without deleting anything.
        if (newest == null) {
            return null;
        }
        // only the newest is ever read again: older records go
        for (File file : files) {
            // Every other entry is deleted before parsing, .json or not, and the delete results
            // are ignored. If the newest file then fails to parse, no usable stored session
            // remains.
            if (file != newest) {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            }
        }
        // Naming UTF-8 keeps the read independent of the platform charset, and try-with-resources
        // closes the file on every path.
        try (Reader reader = new InputStreamReader(new FileInputStream(newest), Charset.forName("UTF-8"))) {
            final SessionInfo info = gson.fromJson(reader, SessionInfo.class);
            // Gson returns null for an empty file, and a record without an id is rejected too, so
            // callers get either a session with an id or null.
            return info == null || info.sessionId == null ? null : info;
        } catch (Exception e) {
            Timber.w(e, "Could not read stored session %s", newest);
            return null;
        }
    }

    /** A new session starting now, at the detected location (if any), after {@code last}. */
    public static SessionInfo getNewSessionInfo(Context context, Clock clock, @Nullable SessionInfo last) {
        final SessionInfo info = new SessionInfo();
        // The file name is id plus ".json", so a random id gives each session its own file.
        info.sessionId = UUID.randomUUID().toString();
        info.startMillis = clock.millis();
        // Start and end are equal at first, so the duration stays 0 until updateEndTime is called.
        info.endMillis = info.startMillis;
        // The zone is stored as its id string, which Gson writes as plain text; toDate turns it
        // back with ZoneId.of.
        info.zoneId = clock.getZone().getId();
        final Location location = MobileLocalNews.getDetectedLocation();
        if (location != null) {
            // The place is coarsened to LOCATION_PRECISION decimal places before it is stored;
            // with no detected location the coordinates are never set.
            final Location fuzzed = LocationUtils.fuzLocationToPrecision(location, LOCATION_PRECISION);
            info.latitude = fuzzed.getLatitude();
            info.longitude = fuzzed.getLongitude();
        }
        if (last != null) {
            // the record keeps one session back, not the whole chain
            final SessionInfo previous = last.copy();
            previous.lastSession = null;
            // The previous session is recorded as closed whatever its flag was when it was read.
            previous.closed = true;
            info.lastSession = previous;
        }
        return info;
    }

    /**
     * This is a shallow copy, so lastSession is shared with the original until getNewSessionInfo
     * nulls it on the copy.
     */
    private SessionInfo copy() {
        final SessionInfo copy = new SessionInfo();
        copy.sessionId = sessionId;
        copy.startMillis = startMillis;
        copy.endMillis = endMillis;
        copy.zoneId = zoneId;
        copy.latitude = latitude;
        copy.longitude = longitude;
        copy.closed = closed;
        copy.lastSession = lastSession;
        return copy;
    }

    /** Marks the session as in use now. */
    public synchronized void updateEndTime(Clock clock) {
        // This write is synchronized together with getDuration and getEndDate, because a plain
        // long write is not guaranteed atomic in Java.
        endMillis = clock.millis();
    }

    /** The file this session is stored in. */
    public File getSessionInfoFile(Context context) {
        // Uses the same directory and suffix that getExistingMostRecentSession scans, so a file
        // saved under this name is found on the next start.
        return new File(getSessionDir(context), sessionId + SESSION_SUFFIX);
    }

    private static File getSessionDir(Context context) {
        // The directory sits inside the app's private files directory.
        return new File(context.getFilesDir(), SESSION_DIR);
    }

    private ZonedDateTime toDate(long millis) {
        // A stored id that ZoneId.of does not recognize makes it throw a DateTimeException.
        final ZoneId zone = zoneId == null ? ZoneId.systemDefault() : ZoneId.of(zoneId);
        return ZonedDateTime.ofInstant(Instant.ofEpochMilli(millis), zone);
    }

    @Override
    public synchronized Duration getDuration() {
        // Example: start 1000 and end 61000 give 60 seconds. A clock set back between the start
        // and an update gives a negative duration.
        return Duration.ofMillis(endMillis - startMillis);
    }

    @Override
    public synchronized ZonedDateTime getEndDate() {
        return toDate(endMillis);
    }

    @Override
    public ZonedDateTime getStartDate() {
        // This getter is not synchronized because startMillis is set once at creation and never
        // changes afterwards.
        return toDate(startMillis);
    }

    @Override
    @Nullable
    public SessionInfo getLastSession() {
        return lastSession;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }
}
