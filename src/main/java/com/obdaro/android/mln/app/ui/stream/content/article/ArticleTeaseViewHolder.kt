/*
 * Builds the list item holders that show article teasers in a stream and passes user taps to the
 * presenter, which calls back through the View methods to fill in text, images and media state, or
 * to open another screen. Factory picks one of four layouts: an audio or video media type decides
 * first, and only after that does the condensed flag choose the compact layout over the full one.
 * The base class handles the title, description, footer, tint, sharing and navigation intents, and
 * the subclasses add image loading and click handling for their media type. Video teasers also
 * take a player from outside through setPlayer and relinquishPlayer, play a muted preview and end
 * it after a delay. setMediaClick reads remote settings on every call to decide which view gets
 * the click and which presenter action it triggers.
 */
package com.obdaro.android.mln.app.ui.stream.content.article

import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.ui.stream.util.DateUtils
import com.obdaro.android.mln.app.ui.stream.video.activities.VideoStreamActivity
import com.obdaro.android.mln.app.ui.stream.video.interfaces.PlayerActivity
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.audio.AudioService
import com.obdaro.android.mln.categoryviewer.ArticleImageData
import com.obdaro.android.mln.content.navigation.MlnUriIntents
import com.obdaro.android.mln.features.gallery.view.activities.GalleryActivity
import com.obdaro.android.mln.kotlin.getSetting
import com.obdaro.android.mln.video.ExoUtils
import com.obdaro.android.mln.video.PlayerScrollListener
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.impl.ClickAction
import com.obdaro.mlndata.content.impl.MediaItem.MediaType
import com.obdaro.mlndata.content.impl.Shareable
import com.obdaro.mlndata.content.uri.MlnUri
import com.obdaro.mlndata.content.util.StringUtils
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.video.VideoListener
import com.ixrotor.android.mln.kotlin.extensions.bindOrHide
import com.ixrotor.android.mln.kotlin.extensions.context
import com.ixrotor.android.mln.kotlin.extensions.findDrawable
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory
import com.ixrotor.android.mln.streams.adapter.hookable.StreamTintHook
import com.ixrotor.android.mln.views.utils.AppThemeTinter
import com.squareup.picasso.Picasso
import rx.Subscription
import timber.log.Timber
import kotlin.math.roundToInt

// Finds a child view of the given type or fails with a descriptive message
private inline fun <reified T : View> View.findRequiredView(id: Int): T =
  findViewById<View>(id) as? T
    ?: throw IllegalStateException(
      "Unable to find view with id ${resources.getResourceEntryName(id)} and type ${T::class.java.simpleName}"
    )

/**
 * The base property initializers look up their views while the object is being built, so every
 * layout inflated for a subclass must contain the root card, title, description and footer ids, or
 * construction throws IllegalStateException. The constructor is private, so only the nested
 * classes below can extend this class.
 */
@Suppress("LeakingThis")
abstract class ArticleTeaseViewHolder private constructor(itemView: View) :
  PresentableViewHolder<ArticleTeasePresenter.View, ArticleTeasePresenter>(itemView),
  ArticleTeasePresenter.View, StreamTintHook.Tintable {

  private val cardView: CardView = itemView.findRequiredView(R.id.root_card)
  private val titleView: TextView = itemView.findRequiredView(R.id.title)
  private val descriptionView: TextView = itemView.findRequiredView(R.id.description)
  private val footerView: View = itemView.findRequiredView(R.id.article_card_footer)
  private val footerText: TextView = itemView.findRequiredView(R.id.article_card_footer_text)
  private val footerShareButton: ImageView = itemView.findRequiredView(R.id.article_card_footer_share_button)

  // Holds the media-type lookup that Video.setVideoUrl starts. detach and Video.relinquishPlayer
  // unsubscribe and clear it, so a recycled holder gets no late result for an earlier article.
  protected var mediaTypeSubscription: Subscription? = null

  init {
    footerShareButton.apply {
      // This fixed gray filter lasts only until setTint replaces it with the stream tint.
      setColorFilter(ContextCompat.getColor(this@ArticleTeaseViewHolder.context, R.color.share_icon_gray))
    }

    // Tapping the card navigates by default, and setMediaClick or Full.setMediaType may replace
    // this listener later. Taps that arrive before a presenter is bound do nothing because of the
    // null-safe call.
    itemView.setOnClickListener { presenter?.navigate() }
    footerShareButton.setOnClickListener { presenter?.share() }
  }

  override fun setTint(tint: Int) {
    // The foreground of the whole item is tinted first, and then the share button's filter is
    // replaced, which overrides the gray set in init.
    val appThemeTinter = AppThemeTinter(tint, false)
    appThemeTinter.tintForeground(itemView)
    footerShareButton.setColorFilter(tint)
  }

  override fun setTitle(title: String?) {
    titleView.bindOrHide(title) { text = it }
  }

  override fun setDescription(description: String?, duration: Int?) {
    descriptionView.bindOrHide(description) { text = it }
  }

  override fun setFooter(pubEpoch: Long?, shareable: Boolean) {
    // With no publish time the date stays null, so the footer text is cleared.
    val footerDate = pubEpoch?.let { DateUtils.formatElapsedTime(context.resources, it) }

    // The footer is hidden only when there is no date and nothing to share. For example, pubEpoch
    // null with shareable false gives GONE, while a date with shareable false keeps the footer and
    // hides only the share button.
    footerView.visibility = if (footerDate.isNullOrBlank() && !shareable)
      View.GONE
    else View.VISIBLE

    footerText.text = footerDate
    footerShareButton.visibility = if (shareable) View.VISIBLE else View.GONE
  }

  override fun setStyle(style: Article.Style) {
  }

  override fun setVideoUrl(videoUrl: String?) {}

  override fun detach() {
    mediaTypeSubscription?.unsubscribe()
    mediaTypeSubscription = null
  }

  override fun share(data: Shareable.Share) {
    val intent = MlnUriIntents.shareIntent(context, data)
    context.startActivity(intent)
  }

  // The screen type and content uri come from the click action, and shouldAutoPlay is passed on
  // unchanged to the built intent.
  override fun navigate(clickAction: ClickAction, fallbackUrl: String?, shouldAutoPlay: Boolean) {
    val intent = MlnUriIntents
      .forScreen(context, clickAction.screenType, clickAction.contentUri, fallbackUrl, shouldAutoPlay)

    context.startActivity(intent)
  }

  override fun onLaunchAudio(uri: MlnUri) {
    AudioService.Control.startAudio(context, uri)
  }

  override fun onLaunchVideoStream(uri: MlnUri) {
    val intent = VideoStreamActivity.newIntent(context, uri, true)
    context.startActivity(intent)
  }

  override fun onLaunchImageStream(uri: MlnUri) {
    val intent = GalleryActivity.newIntent(context, uri, false)
    context.startActivity(intent)
  }

  // Picks a listener by media type and settings, and a missing setting counts as false. IMAGE
  // opens the gallery only when GALLERY_TEASE_INTENT is set and otherwise navigates. VIDEO opens
  // the video stream when VIDEO_TEASE_INTENT is set and otherwise navigates with an autoplay flag.
  // AUDIO yields null, which removes any earlier listener from the target.
  protected fun setMediaClick(view: View, type: MediaType) {
    val settingRetriever = MobileLocalNews.getSettingRetriever()
    val clickListener: View.OnClickListener? = when (type) {
      MediaType.IMAGE -> {
        val useGalleryIntent = settingRetriever.getSetting("GALLERY_TEASE_INTENT") { StringUtils.testIntegerTruth(it) } ?: false
        if (useGalleryIntent) View.OnClickListener { presenter?.launchImageStream() }
        else View.OnClickListener { presenter?.navigate() }
      }
      MediaType.VIDEO -> {
        val videoTeaseIntent = settingRetriever.getSetting("VIDEO_TEASE_INTENT") { StringUtils.testIntegerTruth(it) } ?: false
        val disableTeaseClickToPlay = settingRetriever.getSetting("DISABLE_TEASE_CLICK_TO_PLAY") { StringUtils.testIntegerTruth(it) } ?: false
        // This is worked out once, when the listener is built, so a later change to the autoplay
        // preference does not reach this listener until setMediaClick runs again.
        val shouldAutoPlay = !disableTeaseClickToPlay && ExoUtils.getAutoPlay(view.context)

        if (videoTeaseIntent) View.OnClickListener { presenter?.launchVideoStream() }
        else View.OnClickListener { presenter?.navigate(shouldAutoPlay) }
      }
      MediaType.AUDIO -> null
    }

    // Example: a VIDEO tease with DUAL_TEASE_ACTION_ENABLED false puts its listener on itemView,
    // which replaces the default navigate set in init. With the setting true, or for any other
    // type, only the passed view gets the listener.
    val dualTeaseActionEnabled = settingRetriever.getSetting("DUAL_TEASE_ACTION_ENABLED") { StringUtils.testIntegerTruth(it) } ?: false
    // In normal video tease mode set click listener on the whole card
    if (type != MediaType.VIDEO || dualTeaseActionEnabled) {
      view.setOnClickListener(clickListener)
    } else {
      itemView.setOnClickListener(clickListener)
    }
  }

  // getViewHolderType returns the base class for all four variants, so the adapter sees one holder
  // type whichever layout was inflated.
  class Factory(private val condensed: Boolean, private val mediaType: MediaType?) : ViewHolderFactory<ArticleTeaseViewHolder> {
    override fun getViewHolderType(): Class<ArticleTeaseViewHolder> {
      return ArticleTeaseViewHolder::class.java
    }

    override fun createViewHolder(parent: ViewGroup) : ArticleTeaseViewHolder {
      val inflater = LayoutInflater.from(parent.context)

      // Media type is checked before condensed. For example, VIDEO with condensed true still
      // inflates the video layout, and condensed only matters when the media type is null or
      // IMAGE.
      if (mediaType == MediaType.AUDIO) {
        val view = inflater.inflate(R.layout.view_article_audio, parent, false)
        return Audio(view)
      }

      if (mediaType == MediaType.VIDEO) {
        val view = inflater.inflate(R.layout.view_article_video, parent, false)
        return Video(view)
      }

      if(condensed) {
        val view = inflater.inflate(R.layout.view_article_compact, parent, false)
        return Condensed(view)
      }

      val view = inflater.inflate(R.layout.view_article_full, parent, false)
      return Full(view)
    }

  }

  class Condensed(itemView: View) : ArticleTeaseViewHolder(itemView) {
    private val imageView: ImageView = itemView.findRequiredView(R.id.image_view)
    private val mediaTypeIcon: ImageView = itemView.findRequiredView(R.id.media_type_icon)

    override fun setImage(imageData: ArticleImageData?) {
      imageView.bindOrHide(imageData) {
        Picasso.get()
          .load(it.url)
          .fit()
          .centerCrop()
          .placeholder(R.drawable.image_placeholder)
          .into(this)
      }
    }

    override fun setMediaType(type: MediaType?, imageCount: Int, duration: Int?) {
      // The gallery icon and image click appear only for IMAGE with more than one image. A single
      // image or any other type clears the image's click handling, so taps fall through to the
      // card.
      val mediaIcon = if (type == MediaType.IMAGE && imageCount > 1) {
        val icon = context.findDrawable(R.drawable.ic_photo_library_white_24dp)
        setMediaClick(imageView, MediaType.IMAGE)
        icon
      } else {
        // setOnClickListener marks the view clickable even when given null, so isClickable must be
        // set to false after it, not before.
        imageView.setOnClickListener(null)
        imageView.isClickable = false
        null
      }
      mediaTypeIcon.bindOrHide(mediaIcon) { setImageDrawable(it) }
    }
  }

  class Full(itemView: View) : ArticleTeaseViewHolder(itemView) {
    private val imageView: ImageView = itemView.findRequiredView(R.id.image_view)
    private val mediaTypeIcon: ImageView = itemView.findRequiredView(R.id.media_type_icon)
    private val mediaTypeText: TextView = itemView.findRequiredView(R.id.media_type_text)

    override fun setImage(imageData: ArticleImageData?) {
      imageView.bindOrHide(imageData) {
        Picasso.get()
          .load(it.url)
          .fit()
          .centerCrop()
          .placeholder(R.drawable.image_placeholder)
          .into(this)
      }
    }

    override fun setMediaType(type: MediaType?, imageCount: Int, duration: Int?) {
      // Unlike Condensed, the gallery click goes on the whole card. In the else branch the card is
      // reset to navigate, which undoes a gallery listener left from an earlier binding of this
      // recycled holder.
      val (icon, text) = if (type == MediaType.IMAGE && imageCount > 1) {
        val icon = context.findDrawable(R.drawable.ic_photo_library_white_24dp)
        // The count both picks the plural form and fills the format argument. For example, 5
        // images pass "5" into the matching quantity string.
        val text = context.resources.getQuantityString(R.plurals.gallery_header_photo, imageCount, imageCount.toString())
        setMediaClick(itemView, MediaType.IMAGE)
        icon to text
      } else {
        itemView.setOnClickListener { presenter?.navigate() }
        null to null
      }
      mediaTypeIcon.bindOrHide(icon) { setImageDrawable(it) }
      mediaTypeText.bindOrHide(text) { this@bindOrHide.text = it }
    }
  }

  // setPlayer and relinquishPlayer are the PlayableTease entry points through which this tease is
  // given a player and later loses it.
  class Video(itemView: View) : ArticleTeaseViewHolder(itemView), PlayerScrollListener.PlayableTease {
    private val dimmerView: View = itemView.findRequiredView(R.id.dimmer_view)
    private val textureView: TextureView = itemView.findRequiredView(R.id.texture_surface)
    private val imageView: ImageView = itemView.findRequiredView(R.id.image_view)

    /**
     * This is non-null only between setPlayer and relinquishPlayer. endPreview checks it to know
     * whether a preview is still running.
     */
    private var player: SimpleExoPlayer? = null
    private var mediaSourceObject: ExoUtils.MediaSourceObject? = null

    private val videoListener = object : VideoListener {
      // The still image is hidden only once real frames show. The preview then ends 10000
      // milliseconds later, since postDelayed takes milliseconds.
      override fun onRenderedFirstFrame() {
        imageView.visibility = View.GONE
        itemView.postDelayed(endPreview, 10000)
      }

      override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {}
    }

    /**
     * Once the player is released, the image and dimmer are shown again. The visible dimmer then
     * makes setPlayer ignore new players until setImage hides it on the next bind.
     */
    private val endPreview = Runnable {
      if (player != null) {
        relinquishPlayer()

        imageView.visibility = View.VISIBLE
        dimmerView.visibility = View.VISIBLE
      }
    }

    /**
     * All three must hold: the autoplay preference, DISABLE_TEASE_AUTOPLAY not set, and a hosting
     * context that is a PlayerActivity reporting autoplay. Any other context gives false.
     */
    @Suppress("UNNECESSARY_SAFE_CALL")
    private fun shouldPlayTease(): Boolean {
      val autoPlay = ExoUtils.getAutoPlay(context)
      val settingRetriever = MobileLocalNews.getSettingRetriever()
      val disableTeaseAutoPlay = settingRetriever.getSetting("DISABLE_TEASE_AUTOPLAY") { StringUtils.testIntegerTruth(it) } ?: false

      return autoPlay
        && !disableTeaseAutoPlay
        && (context as? PlayerActivity)?.getAutoPlay() == true
    }

    override fun setImage(imageData: ArticleImageData?) {
      // When there is no image, a default still url from resources is loaded instead, so the tease
      // never shows an empty frame.
      val imageUrl = imageData?.url ?: imageView.context.getString(R.string.default_video_still)

      // Hiding the dimmer on every bind lets setPlayer work again after an earlier preview ended.
      dimmerView.visibility = View.GONE
      imageView.visibility = View.VISIBLE
      Picasso.get()
        .load(imageUrl)
        .placeholder(R.drawable.image_placeholder)
        .into(imageView)

      setMediaClick(imageView, MediaType.VIDEO)
    }

    /**
     * Does nothing unless teasers may autoplay. Any earlier lookup is cancelled first, so only the
     * latest url can start playback. A null url still cancels the old lookup but starts nothing,
     * and lookup errors are only logged.
     */
    override fun setVideoUrl(videoUrl: String?) {
      if (shouldPlayTease()) {
        mediaTypeSubscription?.unsubscribe()

        if (videoUrl != null) {
          mediaTypeSubscription = ExoUtils.resolveMediaType(videoUrl)
            .subscribe(
              {
                mediaSourceObject = ExoUtils.getMediaSourceObject(context, videoUrl, it)
                // The player may still be null here. In that case play does nothing, and a later
                // setPlayer starts the stored mediaSourceObject instead.
                playMedia(mediaSourceObject?.mediaSource)
              },
              { error ->
                Timber.w(error, "Error getting video type for $videoUrl. Not playing media")
              }
            )
        }
      }
    }

    private fun playMedia(mediaSource: MediaSource?) {
      mediaSourceObject?.setPlayer(player)
      play(player, mediaSource)
      setMediaClick(textureView, MediaType.VIDEO)
    }

    /**
     * Clearing mediaSourceObject stops a later setPlayer from replaying the previous article's
     * source.
     */
    override fun detach() {
      super.detach()
      relinquishPlayer()
      mediaSourceObject = null
    }

    private fun play(player: SimpleExoPlayer?, mediaSource: MediaSource?) {
      // The check is repeated because setPlayer also calls this. Playback starts muted and begins
      // as soon as the source is prepared.
      if (shouldPlayTease() && player != null && mediaSource != null) {
        player.setVideoTextureView(textureView)
        player.addVideoListener(videoListener)
        player.volume = 0f
        player.prepare(mediaSource)
        player.playWhenReady = true
      }
    }

    override fun setMediaType(type: MediaType?, imageCount: Int, duration: Int?) {}

    override val view: View get() = itemView

    /**
     * New players are ignored while the dimmer is visible, which means a finished preview does not
     * restart during the same binding.
     */
    override fun setPlayer(player: SimpleExoPlayer) {
      if (dimmerView.visibility != View.VISIBLE) {
        this.player = player
        mediaSourceObject?.setPlayer(player)
        play(player, mediaSourceObject?.mediaSource)
      }
    }

    /**
     * The pending endPreview is removed first so it cannot fire later. Next the lookup is
     * cancelled and the source released, then the player is stopped and the listener removed, so
     * that player's callbacks no longer reach this holder.
     */
    override fun relinquishPlayer() {
      itemView.removeCallbacks(endPreview)
      mediaTypeSubscription?.unsubscribe()
      mediaTypeSubscription = null
      mediaSourceObject?.release()
      player?.apply {
        stop()
        removeVideoListener(videoListener)
      }
      imageView.visibility = View.VISIBLE
      player = null
    }
  }

  class Audio(itemView: View) : ArticleTeaseViewHolder(itemView) {
    private var mediaType : MediaType? = null

    private val imageView: ImageView = itemView.findRequiredView(R.id.image_view)
    private val titleView: TextView = itemView.findRequiredView(R.id.title)
    private val descriptionView: TextView = itemView.findRequiredView(R.id.description)
    private val audioPlayFrame: FrameLayout = itemView.findRequiredView(R.id.audio_play_frame)
    private val audioPlayBackground: ImageView = itemView.findRequiredView(R.id.audio_play_background)
    private val audioPlayIcon: ImageView = itemView.findRequiredView(R.id.audio_play_icon)

    /**
     * Built once per holder during construction, so the theme color is fixed at that point. The
     * non-null assertion throws if no app theme tinter exists.
     */
    private val icon = getIcon()
    /**
     * Resource dimensions come back as float pixels, and toInt truncates them.
     */
    private val newBgDims = context.resources.getDimension(R.dimen.large_audio_tease_background).toInt()
    private val newIconDims = context.resources.getDimension(R.dimen.large_audio_tease_icon).toInt()

    private fun getIcon() = AppThemeTinter.getDrawable(
      context,
      R.drawable.ic_volume_up_white_18dp,
      MobileLocalNews.getAppThemeTinter()!!.color
    ).let { drawable ->
      drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)

      if (drawable != null) {
        // A one-character string with an ImageSpan over index 0 to 1 draws the icon in place of
        // the space. A null drawable gives an empty string, so titles get no icon.
        SpannableString(" ").apply {
          setSpan(ImageSpan(drawable), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
      } else SpannableString("")
    }

    override fun setTint(tint: Int) {
      super.setTint(tint)
      AppThemeTinter.colorizeImageView(audioPlayIcon, tint)
    }

    override fun setMediaType(type: MediaType?, imageCount: Int, duration: Int?) {
      mediaType = type

      audioPlayFrame.visibility = View.VISIBLE
      // The play frame and the image both launch audio, so either area starts playback.
      audioPlayFrame.setOnClickListener { presenter?.launchAudio() }
      imageView.setOnClickListener { presenter?.launchAudio() }
    }

    override fun setImage(imageData: ArticleImageData?) {
      imageView.bindOrHide(imageData, true) {
        Picasso.get()
          .load(it.url)
          .fit()
          .centerCrop()
          .into(this)
      }

      // With no image url, the play background grows to the large tease size and the icon is
      // centered inside it.
      if (imageData?.url == null) {
        audioPlayBackground.layoutParams = FrameLayout.LayoutParams(newBgDims, newBgDims)
        val iconLayoutParams = FrameLayout.LayoutParams(newIconDims, newIconDims)
        iconLayoutParams.gravity = Gravity.CENTER
        audioPlayIcon.setLayoutParams(iconLayoutParams)
      }
    }

    override fun setTitle(title: String?) {
      titleView.bindOrHide(title) {
        // The title becomes the speaker icon, two spaces, then the text.
        this@bindOrHide.text = SpannableStringBuilder()
          .append(icon)
          .append("  ")
          .append(it)
      }
    }

    override fun setDescription(description: String?, duration: Int?) {
      descriptionView.bindOrHide(description) {
        val description = StringBuilder()
        // Duration is divided by 60 and rounded. For example, 150 gives 2.5, which rounds to 3 and
        // shows "3 min - " before the text. A null or non-positive duration adds no prefix.
        if (duration != null && duration > 0) {
          description.append((duration.toFloat() / 60F).roundToInt().toString())
          description.append(" min - ")
        }
        description.append(it)

        this@bindOrHide.text = description
      }
    }

    /**
     * Removes the two audio listeners so a detached holder no longer launches playback.
     */
    override fun detach() {
      audioPlayFrame.setOnClickListener(null)
      imageView.setOnClickListener(null)
    }
  }

  companion object {
    private const val MAX_IMAGE_RATIO = 4F / 3F
    private const val MIN_IMAGE_RATIO = 7F / 11F
  }
}
