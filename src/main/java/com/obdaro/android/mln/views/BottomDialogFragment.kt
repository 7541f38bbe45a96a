/*
 * Shows a bottom sheet dialog that hosts a content fragment, named only by its class in the
 * arguments, above a confirm button. Builder packs the class name, an optional nested argument
 * bundle, the container height and the peak-height flag into the arguments. onViewCreated sizes
 * the container and wires the button, then onActivityCreated instantiates the content through the
 * activity's fragment factory and places it in the container. A click reports the hosted fragment
 * to the OnConfirmListener found on the parent fragment or activity, then dismisses the dialog.
 */
package com.obdaro.android.mln.views

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.obdaro.android.mln.R
import com.ixrotor.android.mln.views.bottomsheet.SizeableBottomSheetDialog

class BottomDialogFragment : AppCompatDialogFragment(), View.OnClickListener {

    companion object {
        private const val ARGS_CONTENT_FRAGMENT_NAME = "ARGS_CONTENT_FRAGMENT"
        private const val ARGS_DIALOG_HEIGHT = "ARGS_DIALOG_HEIGHT"
        private const val ARGS_CONTENT_ARGS = "ARGS_CONTENT_ARGS"
        private const val ARGS_OVERRIDE_PEAK_HEIGHT = "ARGS_OVERRIDE_PEAK_HEIGHT"

        /**
         * Bundle.getInt yields 0 for a missing key, so WRAP_CONTENT applies only when there are no
         * arguments at all; build always writes the key.
         */
        private fun getHeightArg(args: Bundle?) = args?.getInt(ARGS_DIALOG_HEIGHT) ?: WRAP_CONTENT

        /**
         * Requires context to be a FragmentActivity; null arguments and a missing class name both
         * throw, and a missing content bundle leaves the fragment's arguments null.
         */
        private fun getContentFragment(context: Context, args: Bundle?): Fragment {
            args?.let {
                val contentFragmentName = it.getString(ARGS_CONTENT_FRAGMENT_NAME)
                        ?: throw IllegalStateException("Unable to show bottom dialog fragment without a content fragment argument")
                val contentArgs = it.getParcelable<Bundle>(ARGS_CONTENT_ARGS)
                val activity = context as FragmentActivity
                return activity
                        .supportFragmentManager
                        .fragmentFactory
                        .instantiate(activity.classLoader, contentFragmentName)
                        .also {
                            it.arguments = contentArgs
                        }
            }
            throw IllegalStateException("Unable to show bottom dialog fragment without a content fragment argument")
        }
    }

    data class Builder(
        val contentFragment: Class<out Fragment>,
        var contentArgs: Bundle? = null,
        val dialogHeight: Int = WRAP_CONTENT,
        var overridePeakHeight: Boolean = true
    ) {
        /**
         * Reuses any existing bundle, so repeated calls add to the same arguments instead of
         * replacing them.
         */
        fun contentArgs(config: Bundle.() -> Unit): Builder {
            val args = contentArgs ?: Bundle()
            config(args)
            contentArgs = args
            return this
        }

        fun build(): BottomDialogFragment {
            val fragment = BottomDialogFragment()
            val args = Bundle().apply {
                putBoolean(ARGS_OVERRIDE_PEAK_HEIGHT, overridePeakHeight)
                putString(ARGS_CONTENT_FRAGMENT_NAME, contentFragment.name)
                contentArgs?.let {
                    putParcelable(ARGS_CONTENT_ARGS, it)
                }
                putInt(ARGS_DIALOG_HEIGHT, dialogHeight)
            }
            fragment.arguments = args
            return fragment
        }
    }

    interface OnConfirmListener {
        fun onDialogConfirmed(contentFragment: Fragment)
    }

    private var onConfirmListener: OnConfirmListener? = null
    private lateinit var confirmButton: Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates through an AppTheme wrapper, so the layout is styled by that theme whatever
        // theme the supplied context carries.
        return LayoutInflater.from(ContextThemeWrapper(inflater.context, R.style.AppTheme))
                .inflate(R.layout.fragment_bottom_dialog, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A parent fragment that implements the listener wins over the activity; neither means
        // confirmation is silently ignored.
        onConfirmListener = (parentFragment as? OnConfirmListener) ?: activity as? OnConfirmListener
        // The view already exists here because onViewCreated runs before onActivityCreated, so the
        // container id can be targeted by the transaction.
        val fragment = getContentFragment(requireContext(), arguments)
        childFragmentManager.beginTransaction()
                .replace(R.id.container, fragment)
                .commit()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val height = getHeightArg(arguments)
        val container = view.findViewById<View>(R.id.container)
                ?: throw IllegalStateException("Unable to find view with id ${view.resources.getResourceEntryName(R.id.container)} and type View")
        // Keeps any existing params and changes only their height; without params, a new
        // full-width one is created.
        container.layoutParams = container.layoutParams?.apply {
            this.height = height
        } ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        val button = view.findViewById<View>(R.id.ok_button) as? Button
                ?: throw IllegalStateException("Unable to find view with id ${view.resources.getResourceEntryName(R.id.ok_button)} and type Button")
        button.setOnClickListener(this)
        confirmButton = button
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // requireArguments throws unless the fragment was made by Builder.build or given arguments
        // some other way.
        return SizeableBottomSheetDialog(requireActivity(), theme, requireArguments().getBoolean(ARGS_OVERRIDE_PEAK_HEIGHT))
    }

    override fun onClick(v: View?) {
        // The fragment passed on is whatever currently sits in the container, and the dialog is
        // dismissed whether or not a listener exists.
        if (v == confirmButton) {
            childFragmentManager.findFragmentById(R.id.container)?.let {
                onConfirmListener?.onDialogConfirmed(it)
            }
        }
        dismiss()
    }

    /**
     * Uses the same lookup order as the confirm listener: the parent fragment if nested, otherwise
     * the host activity.
     */
    fun getRequester() = when {
        parentFragment != null -> parentFragment
        else -> activity
    }
}
