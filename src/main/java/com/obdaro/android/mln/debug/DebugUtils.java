/*
 * Builds a styled, multi-section text report of app, device, session, location, push and weather
 * state. getDebugTextBlob refreshes the cached heap summary through init, then setText fills one
 * SpannableStringBuilder by calling each append method in a fixed order, with appendHeader opening
 * each section with a bold title. The heap summary is the only shared state, and getHeapDebugInfo
 * returns null until init has run once.
 */
package com.obdaro.android.mln.debug;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.obdaro.android.mln.BuildConfig;
import com.obdaro.android.mln.R;
import com.obdaro.android.mln.app.injection.PushModule;
import com.obdaro.android.mln.app.injection.WeatherModule;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.android.mln.weather.data.CurrentWeatherState;
import com.obdaro.mlndata.channels.ChannelManager;
import com.obdaro.mlndata.channels.weather.WeatherContentChannel;
import com.google.common.base.Optional;
import com.google.common.base.Strings;

import java.util.List;
import java.util.Locale;

import org.threeten.bp.format.DateTimeFormatter;

public class DebugUtils {
  /**
   * Gives session start and end times millisecond precision and a numeric zone offset.
   */
  private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS Z");
  /**
   * Stays null until init runs; while it is null or empty, appendAppInformation leaves out the
   * Heap line.
   */
  private static String heapDebugInfo = null;

  public static void init(final Context context) {
    final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

    // maxMemory is this process's heap ceiling in bytes, and the two divisions by 1024 turn it
    // into whole megabytes, so 268435456 bytes becomes 256.
    final long availableHeap = Runtime.getRuntime().maxMemory();
    final int availableHeapMb = (int) (availableHeap / 1024 / 1024);
    // Locale.US keeps the digits ASCII on any device locale. The result reads like "class 192/512,
    // max 256": memory class, large memory class, then max heap in MB.
    heapDebugInfo = String.format(Locale.US, "class %d/%d, max %d", manager.getMemoryClass(), manager.getLargeMemoryClass(), availableHeapMb);
  }

  public static Spannable getDebugTextBlob(final Context context) {
    // Calling init here makes the Heap line appear even if nothing else has called init before.
    init(context);
    final SpannableStringBuilder builder = new SpannableStringBuilder();
    setText(context, builder);
    return builder;
  }

  public static String getHeapDebugInfo() {
    return heapDebugInfo;
  }

  /**
   * The on-screen section order follows these calls. appendDebugState writes no header, so its
   * line sits at the end of the Phone Information block, after the layout stats.
   */
  private static void setText(final Context context, final SpannableStringBuilder builder) {
    appendAppIdInformation(context, builder);
    appendAppInformation(context, builder);
    appendDebugState(context, builder);
    appendSessionInformation(context, builder);
    appendLocationInformation(context,builder);
    appendPushInformation(context, builder);
    appendWeatherInformation(context,builder);
  }

  private static void appendAppInformation(final Context context, final SpannableStringBuilder builder) {
    appendHeader(context,builder,"Phone Information");
    builder.append("Model: ").append(MobileLocalNews.getPhoneModel()).append('\n');
    builder.append("Phone: ").append(Build.DISPLAY).append("\n");
    builder.append("Android: ").append(MobileLocalNews.getOsVersion()).append('\n');
    if (!Strings.isNullOrEmpty(heapDebugInfo)) {
      builder.append("Heap: ").append(heapDebugInfo).append('\n');
    }
    appendLayoutStats(context, builder);
  }

  private static void appendAppIdInformation(final Context context, final SpannableStringBuilder builder) {
    appendHeader(context, builder, "App Information");
    // The test suffix is appended before the newline so that it stays on the App Id line.
    builder.append("App Id: " + MobileLocalNews.getAppId());
    if (com.obdaro.android.mln.BuildConfig.TEST_MODE) {
      builder.append(" (TEST APP)");
    }
    builder.append('\n');
    builder.append("App Name: Sample Station").append('\n');
    builder.append("App Version: v5.09.02").append('\n');
    builder.append("App Version Code: 4908078").append('\n');
  }

  private static void appendDebugState(final Context context, final SpannableStringBuilder builder) {
    // %b turns the session's debug flag into true or false, and the tab keeps label and value on
    // one line.
    builder.append(String.format("Debug:\t%b", MLNSession.getExistingInstance(context).inDebugMode())).append('\n');
  }

  private static void appendPushInformation(final Context context, final SpannableStringBuilder builder) {
    final PushModule pushModule = MobileLocalNews.getPushModule();
    appendHeader(context,builder,"Push Information");
    builder.append("App Supports Push: " + pushModule.doesAppSupportPush()).append('\n');
    builder.append("Device Supports Push: " + pushModule.doesDeviceSupportPush()).append('\n');
    builder.append("Push UUID: ").append(MobileLocalNews.getUUID(context)).append('\n');
    // getFcmPushToken yields an Optional, and or puts in placeholder text when no token is held,
    // so the token line is never blank.
    builder.append("Push Token:").append('\n').append(pushModule.getFcmPushToken().or("No Token Available")).append('\n');
    // The subscription flag is passed as a format argument to a string resource, and the two tabs
    // indent it under its label.
    builder
      .append("Breaking News Push:").append("\n")
      .append("\t\t")
      .append(context.getString(R.string.debug_user_subscribed,MobileLocalNews.getPushModule().getPushManager().isPushEnabled()))
      .append("\n")
    ;
  }

  private static void appendSessionInformation(final Context context, final SpannableStringBuilder builder) {
    final MLNSession session = MLNSession.getExistingInstance(context);
    appendHeader(context,builder,"Session Information");
    builder.append("Run Id:").append('\n').append(session.getSessionId()).append('\n');
    builder.append("Session start:").append('\n').append(FORMATTER.format(session.getStartDate())).append('\n');
    builder.append("Session end:").append('\n').append(FORMATTER.format(session.getEndDate())).append('\n');
  }

  private static void appendLayoutStats(final Context context, final SpannableStringBuilder builder) {
    final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    final float density = metrics.density;
    String densityCategory = "unknown";
    // Only exact bucket densities get a name. A density such as 2.625 matches none of them and
    // stays "unknown".
    if (0.75d == density) {
      densityCategory = "ldpi";
    } else if (1d == density) {
      densityCategory = "mdpi";
    } else if (1.5d == density) {
      densityCategory = "hdpi";
    } else if (2d == density) {
      densityCategory = "xhdpi";
    } else if (3d == density) {
      densityCategory = "xxhdpi";
    } else if (4d == density) {
      densityCategory = "xxxhdpi";
    }

    final WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    final Display display = manager.getDefaultDisplay();
    final Point size = new Point();
    display.getSize(size);
    // Width in dp is the pixel width divided by density, truncated to int, so 1080 px at density
    // 2.625 gives 411.
    builder.append(context.getString(R.string.debug_layout_screen_width, (int) (metrics.widthPixels / metrics.density))).append('\n');
    builder.append(context.getString(R.string.debug_layout_denisty, density, densityCategory)).append('\n');
    builder.append(context.getString(R.string.debug_layout_viewport_size, size.x, size.y)).append('\n');
  }

  private static void appendLocationInformation(final Context context, final SpannableStringBuilder builder) {
    final double latitude;
    final double longitude;
    final String providerUsed;
    final Location location = MobileLocalNews.getDetectedLocation();
    // With no detected location, the build's default coordinates are shown and the provider reads
    // "default location", so this section always prints.
    if (null == location) {
      latitude = BuildConfig.DEFAULT_LATITUDE;
      longitude = BuildConfig.DEFAULT_LONGITUDE;
      providerUsed = "default location";
    } else {
      latitude = location.getLatitude();
      longitude = location.getLongitude();
      providerUsed = location.getProvider();
    }
    appendHeader(context,builder,"Location Information");
    builder.append(context.getString(R.string.debug_location_provider, providerUsed)).append('\n');
    builder.append(context.getString(R.string.debug_lat, Double.toString(latitude))).append('\n');
    builder.append(context.getString(R.string.debug_lng, Double.toString(longitude))).append('\n');
  }

  private static void appendHeader(
    final Context context,
    final SpannableStringBuilder builder,
    final String header
  ) {
    // The span starts before the leading newline, so the separator line and the title are bold
    // together. EXCLUSIVE_EXCLUSIVE keeps later appended text from widening the bold span.
    int startIdx = builder.length();
    builder
      .append('\n')
      .append(header)
      .append('\n')
    ;
    int endIdx = builder.length();
    builder.setSpan(new StyleSpan(Typeface.BOLD), startIdx, endIdx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
  }

  private static void appendWeatherInformation(
    final Context context,
    final SpannableStringBuilder builder
  ) {
    appendHeader(context,builder,"Weather Channels");

    final WeatherModule weatherModule = MobileLocalNews.getWeatherModule();
    // Subscriptions come from the push manager's weatherManager, which is apart from the
    // WeatherModule state used for channel selection.
    final ChannelManager channelManager = MobileLocalNews
      .getPushModule()
      .getPushManager()
      .weatherManager
    ;

    final CurrentWeatherState state = weatherModule.getState();
    final Optional<String> userActivatedChannelId = state.getUserActivatedChannelId();
    final Optional<WeatherContentChannel> resolvedLocationWeatherChannel = state.getResolvedLocationChannel();
    final WeatherContentChannel defaultWeatherChannel = state.getDefaultChannel();
    final String selectedId;
    final String selectionReason;
    // Precedence is the user's choice, then the location-resolved channel, then the default. For
    // example, when both a user id and a resolved channel are present, the user id is shown with
    // reason "user".
    if (userActivatedChannelId.isPresent()) {
      selectedId = userActivatedChannelId.get();
      selectionReason = "user";
    } else if (resolvedLocationWeatherChannel.isPresent()) {
      selectedId = resolvedLocationWeatherChannel.get().getId();
      selectionReason = "resolved";
    } else {
      selectedId = defaultWeatherChannel.getId();
      selectionReason = "default";
    }

    // The second line ignores the user's choice. It shows the resolved location channel when one
    // is present, otherwise the default channel, tagged "from location" or "from settings".
    builder
      .append(context.getString(R.string.debug_current_channel, selectedId, selectionReason))
      .append("\n")
      .append("\n")
      .append((resolvedLocationWeatherChannel.isPresent()
        ?
        context.getString(R.string.debug_default_channel,
          resolvedLocationWeatherChannel.get().getId(), "from location")
        :
        context.getString(R.string.debug_default_channel, defaultWeatherChannel.getId(), "from settings")
       ))
      .append("\n")
    ;

    // Show push info
    appendHeader(context, builder, "User Weather Channels");
    // Numbering starts at 1, because idx++ passes the current value before it is incremented.
    int idx = 1;
    // Each subscription's channel must be a WeatherContentChannel for the cast on the next line to
    // succeed.
    for (final ChannelManager.UserSubscription subscription : (List<ChannelManager.UserSubscription>) channelManager.getAllSubscriptions()) {
      final WeatherContentChannel channel = (WeatherContentChannel) subscription.channel;
      // "c-" reflects the channel's own push flag. "u-" reflects whether the channel manager
      // reports the user as subscribed, and userString repeats that in words.
      final String pushStatus = channel.isPushEnabled() ? "c-yes" : "c-no";
      final boolean isUserActive = channelManager.isSubscribed(channel.getId());
      final String userStatus = isUserActive ? "u-yes" : "u-no";
      final String userString = isUserActive ? "Enabled" : "Disabled";
      builder.append((context.getString(R.string.debug_user_channel, idx++, channel.getId(), pushStatus,userStatus, channel.getName(), userString)));
      builder.append("\n").append("\n");
    }
  }
}
