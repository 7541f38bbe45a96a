/*
 * Shows a screen that invites the reader to email a story to one or more addresses. onCreateView
 * reads a comma-separated address string from the fragment arguments into emailList, then inflates
 * and fills the views. If there are no addresses, it hides the launch button and shows a different
 * explanation. onClick reads the same emailList to build an ACTION_SEND chooser. Build the
 * fragment with newInstance so that the arguments carry the address string.
 */
package com.obdaro.android.mln.categoryviewer

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.obdaro.android.mln.BuildConfig
import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.mlndata.content.SubcategoryType
import com.obdaro.mlndata.content.uri.MlnUri
import com.ixrotor.android.mln.kotlin.extensions.dp
import com.ixrotor.android.mln.kotlin.extensions.findDrawable
import com.ixrotor.android.mln.views.utils.AppThemeTinter

// finds a view of the given type or fails with the id's resource name
private inline fun <reified T : View> View.findRequiredView(id: Int): T =
    findViewById<View>(id) as? T
        ?: throw IllegalStateException(
            "Unable to find view with id ${resources.getResourceEntryName(id)} and type ${T::class.java.simpleName}"
        )

class UGCFragment : SubcategoryBaseFragment(), View.OnClickListener {
    // Filled by onCreateView and read by onClick. Each onCreateView call appends to this list and
    // nothing clears it.
    private val emailList = arrayListOf<String>()
    private lateinit var imageView: ImageView
    private lateinit var titleView: TextView
    private lateinit var explanationView: TextView
    private lateinit var launchButton: Button

    override fun getSubcatType() = SubcategoryType.UGC

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        //get the email address
        var emailAsString = arguments?.getString(EXTRA_EMAIL_STRING)
        // A missing or blank argument means no recipients. Otherwise split(",") does no trimming,
        // so "a@x,b@y" gives two entries and "a@x, b@y" gives "a@x" and " b@y".
        if (emailAsString.isNullOrBlank())
            emailAsString = null
        if (emailAsString != null) {
            emailList.addAll(emailAsString.split(","))
        }

        val view = inflater.inflate(R.layout.fragment_simple_ugc, container, false)

        // set up the image view
        imageView = view.findRequiredView<ImageView>(R.id.mail_icon)
            .apply {
                // The icon drawable is tinted with the app-wide theme tinter so it matches the
                // current theme.
                val themeTinter = MobileLocalNews.getAppThemeTinter()
                setImageDrawable(themeTinter.tintDrawable(context.findDrawable(R.drawable.ic_email)))
            }

        // let's see if we should even show the image view
        val heightPixels = inflater.context.resources.displayMetrics.heightPixels
        // Compares the raw display height in pixels with the value dp(592) returns. On shorter
        // screens the image background is removed from layout entirely, not just made invisible.
        if (heightPixels < inflater.context.dp(592)) {
            val imageBackground = view.findRequiredView<View>(R.id.image_background)
            imageBackground.visibility = View.GONE
        }

        // set up the title view
        titleView = view.findRequiredView<TextView>(R.id.title).apply {
            text = context.getString(R.string.send_story)
        }

        // set up the explanation view
        explanationView = view.findRequiredView<TextView>(R.id.explanation_view).apply {
            // The normal explanation appears only when there are recipients. Otherwise a fallback
            // string is formatted with the app name.
            text = if (emailList.isNotEmpty())
                context.getString(R.string.ugc_explanation)
            else
                context.getString(R.string.ugc_shame, BuildConfig.APP_NAME)
        }

        // set up the launch button
        launchButton = view.findRequiredView<Button>(R.id.launch_button).apply {
            val appThemeTinter: AppThemeTinter = MobileLocalNews.getAppThemeTinter()
            background = appThemeTinter.tintDrawable(background)
            text = context.getString(R.string.send_a_story)
            // The fragment itself is the listener, so a tap goes to onClick below.
            setOnClickListener(this@UGCFragment)
        }

        // With no recipients the button is GONE, so in that case onClick cannot be reached through
        // it.
        if (emailList.isEmpty())
            launchButton.visibility = View.GONE

        return view
    }

    override fun onClick(v: View) {
        // EXTRA_EMAIL expects a String array, so emailList is copied and converted here.
        val recipients = ArrayList<String>().apply {
            addAll(emailList)
        }
        val recipientArray = recipients.toTypedArray()
        val emailIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_EMAIL, recipientArray)
            putExtra(
                Intent.EXTRA_SUBJECT, requireContext().getString(
                    R.string.ugc_email_subject, BuildConfig.APP_NAME
                )
            )
        }
        startActivityForResult(
            Intent.createChooser(emailIntent, "Pick an app to start building your email"), 1
        )
    }

    companion object {
        @JvmStatic
        val EXTRA_EMAIL_STRING = "$TAG.EXTRA_EMAIL_STRING"

        /**
         * Starts from the base class's arguments for the uri and adds the raw address string under
         * EXTRA_EMAIL_STRING, the key onCreateView reads.
         */
        @JvmStatic
        fun newInstance(uri: MlnUri, emailString: String): UGCFragment {
            return UGCFragment().apply {
                arguments = SubcategoryBaseFragment.createArguments(uri).apply {
                    putString(EXTRA_EMAIL_STRING, emailString)
                }
            }
        }
    }
}
