/*
 * Lets the user choose an app from a list fetched with a username and password, using an
 * auto-complete text field. On start, if the adapter is empty, it shows a progress bar and asks
 * the host activity's login interactor for the list, passing itself as the receiver. On success
 * the list is reordered so the saved app id comes first, loaded into the adapter, and the entry
 * field is shown with its drop-down. Picking an item, or pressing done with text typed, passes the
 * app id to the host activity, and done on an empty field can remove the search. The containing
 * activity must implement Host, and stopping cancels any pending request.
 */
package com.obdaro.android.mln.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.app.interactor.AppListLoginInteractor;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.mlndata.applist.data.AppDescription;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AppSelectionFragment extends Fragment implements AppListLoginInteractor.Receiver {
    private static final String ARG_DISMISSIBLE = AppSelectionFragment.class.getSimpleName() + ".ARG_DISMISSIBLE";
    private static final String ARG_USERNAME = AppSelectionFragment.class.getSimpleName() + ".ARG_USERNAME";
    private static final String ARG_PASSWORD = AppSelectionFragment.class.getSimpleName() + ".ARG_PASSWORD";
    public static final String TAG = "AppSelectionFragment";

    /**
     * Callbacks the containing activity must implement; getHostingActivity throws
     * IllegalStateException when it does not.
     */
    public static interface Host {
        public void onAppSelected(String appId);

        public void removeSearch();

        public AppListLoginInteractor getLoginInteractor();
    }

    /**
     * Non-null only while an app-list request is pending: onStart sets it, and onStop,
     * onLoginSuccess and onLoginFailed clear it.
     */
    private AppListLoginInteractor listLoginInteractor;
    private boolean dismissible;
    private String username;
    private String password;
    private AutoCompleteTextView entryText;
    private ProgressBar progressBar;
    private ArrayAdapter<AppInfoWrapper> appNameAdapter;

    /**
     * Values go into the arguments Bundle rather than fields, so Android can restore them when it
     * recreates the fragment.
     */
    public static AppSelectionFragment newFragment(final boolean dismissible, final String username, final String password) {
        final Bundle arguments = new Bundle();
        arguments.putBoolean(ARG_DISMISSIBLE, dismissible);
        arguments.putString(ARG_USERNAME, username);
        arguments.putString(ARG_PASSWORD, password);

        final AppSelectionFragment fragment = new AppSelectionFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires creation through newFragment, since the arguments are read without a null
        // check.
        final Bundle arguments = getArguments();
        dismissible = arguments.getBoolean(ARG_DISMISSIBLE);
        username = arguments.getString(ARG_USERNAME);
        password = arguments.getString(ARG_PASSWORD);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final Context context = inflater.getContext();

        final View root = inflater.inflate(R.layout.fragment_app_selection, container, false);
        entryText = root.findViewById(R.id.enter_app_name);
        progressBar = root.findViewById(R.id.progress);

        appNameAdapter = createAdapter(context);
        entryText.setAdapter(appNameAdapter);

        // popup_space is optional in the layout. When present, every layout change places the
        // drop-down below its top padding and sizes it to the rest: measured height 800 with top
        // padding 40 gives offset 40 and drop-down height 760.
        final View popupSpace = root.findViewById(R.id.popup_space);
        if (null != popupSpace) {
            // size the drop-down to fill the popup space
            popupSpace.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(final View v,
                                           final int left, final int top, final int right, final int bottom,
                                           final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
                    final int windowHeight = v.getMeasuredHeight();
                    entryText.setDropDownVerticalOffset(v.getPaddingTop());
                    entryText.setDropDownHeight(windowHeight - v.getPaddingTop());
                    entryText.setDropDownWidth(v.getMeasuredWidth());
                    entryText.requestLayout();
                }
            });
        }

        entryText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                final AppInfoWrapper selectedAppInfo = appNameAdapter.getItem(position);
                completeSelection(selectedAppInfo);
            }
        });

        entryText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                boolean handled = false;

                // && binds tighter than ||, so this matches IME_ACTION_DONE, or a key-down event
                // reported with IME_NULL, as a hardware Enter key sends.
                if ((EditorInfo.IME_ACTION_DONE == actionId)
                        || ((null != event) && (event.getAction() == KeyEvent.ACTION_DOWN))
                                && (EditorInfo.IME_NULL == actionId)) {
                    final CharSequence potentialAppName = v.getText();
                    // Empty text tries to dismiss, which does nothing unless the fragment is
                    // dismissible. Otherwise the first filtered suggestion is chosen. With no
                    // suggestions nothing is chosen, but the action is still consumed.
                    if ((null == potentialAppName) || (0 == potentialAppName.length())) {
                        dismiss();
                    } else if (appNameAdapter.getCount() > 0) {
                        completeSelection(appNameAdapter.getItem(0));
                    }
                    handled = true;
                }

                return handled;
            }
        });

        root.setClickable(true);

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The adapter keeps its items while the view exists, so returning from a stop skips the
        // fetch. After a failed fetch it is still empty, and the next start requests the list
        // again.
        if (appNameAdapter.getCount() == 0) {
            showLoading();
            listLoginInteractor = getHostingActivity().getLoginInteractor();
            listLoginInteractor.requestApps(username, password, this);
        } else {
            showEntryField();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Cancels a request still pending, so no result is delivered to a stopped fragment.
        if (null != listLoginInteractor) {
            listLoginInteractor.cancelRequest();
            listLoginInteractor = null;
        }
    }

    @Override
    public void onLoginSuccess(final List<AppDescription> apps) {
        listLoginInteractor = null;

        setAvailableApps(apps);
        showEntryField();
    }

    @Override
    public void onLoginFailed() {
        listLoginInteractor = null;
        // The progress bar stays visible; only the toast reports the failure.
        Toast.makeText(getActivity(), "Failed to get app list", Toast.LENGTH_SHORT).show();
    }

    private void completeSelection(final AppInfoWrapper selectedAppInfo) {
        final FragmentActivity parent = getActivity();
        // getActivity is null once the fragment is detached, and the selection is dropped then.
        if (null != parent) {
            hideInputMethod(parent);
            getHostingActivity().onAppSelected(selectedAppInfo.id);
        }
    }

    /**
     * Moves the app whose id matches the saved app id to the front and keeps the rest in order:
     * [A, B, C] with B saved gives [B, A, C]. With no activity, no saved id or no match, the order
     * is unchanged.
     */
    private void setAvailableApps(List<AppDescription> apps) {
        FluentIterable<AppDescription> appsIter = null;

        final Optional<String> lastAppId;
        if (null != getActivity()) {
            final MobileLocalNews app = MobileLocalNews.getInstance(getActivity());
            lastAppId = app.getSavedAppId();
        } else {
            lastAppId = Optional.absent();
        }

        if (lastAppId.isPresent()) {
            final String appIdToFind = lastAppId.get();
            int matchLocation = -1;

            for (int i = 0, size = apps.size(); i < size; i++) {
                final AppDescription description = apps.get(i);
                if (appIdToFind.equals(description.getId())) {
                    matchLocation = i;
                    break;
                }
            }

            if (matchLocation > -1) {
                // For a match at index 1 of 3, subList(0, 1) is [A] and subList(2, 3) is [C], so
                // the matched item is left out of both parts.
                appsIter = FluentIterable.from(ImmutableList.of(apps.get(matchLocation)))
                        .append(apps.subList(0, (matchLocation)))
                        .append(apps.subList(matchLocation + 1, apps.size()));
            }
        }

        if (null == appsIter) {
            appsIter = FluentIterable.from(apps);
        }

        final ImmutableList<AppInfoWrapper> newApps = appsIter.transform(AppInfoWrapper.CONVERTER).toList();
        // Clearing before adding replaces the list, so a repeated load does not duplicate entries.
        appNameAdapter.clear();
        appNameAdapter.addAll(newApps);
        appNameAdapter.notifyDataSetChanged();
    }

    private void showLoading() {
        entryText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void showEntryField() {
        progressBar.setVisibility(View.GONE);
        entryText.setVisibility(View.VISIBLE);
        entryText.clearAnimation();
        entryText.animate().alpha(1f).setDuration(300).start();
        entryText.showDropDown();

        // Setting the text back to itself triggers AutoCompleteTextView's filtering, so the
        // drop-down reflects the newly loaded list. The cursor is then moved to the end.
        final String textInBox = entryText.getText().toString();
        entryText.setText(textInBox);
        entryText.setSelection(textInBox.length());
        entryText.requestFocus();

        final Context context;
        if (null != (context = getActivity())) {
            final InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    private void hideInputMethod(final Context context) {
        final InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != manager) {
            manager.hideSoftInputFromWindow(entryText.getWindowToken(), 0);
        }
    }

    /**
     * Acts only when the fragment was created dismissible; removeSearch is called only if the
     * activity implements Host.
     */
    private boolean dismiss() {
        if (dismissible) {
            final FragmentActivity activity = getActivity();
            hideInputMethod(activity);

            if (activity instanceof Host) {
                ((Host) activity).removeSearch();
            }
        }
        return dismissible;
    }

    private Host getHostingActivity() {
        final FragmentActivity activity = getActivity();
        Preconditions.checkState((null != activity) && (activity instanceof Host), "Containing activity must implement Host");
        return (Host) activity;
    }

    @SuppressWarnings("Guava")
    private static class AppInfoWrapper {
        public static Function<AppDescription, AppInfoWrapper> CONVERTER = new Function<AppDescription, AppInfoWrapper>() {

            @Nullable
            @Override
            public AppInfoWrapper apply(final AppDescription input) {
                return new AppInfoWrapper(input.getName(), input.getId(), input.getIconUrl());
            }
        };
        final String name;
        final String id;
        final String iconUri;

        public AppInfoWrapper(final String name, final String id, final String iconUri) {
            this.name = name;
            this.id = id;
            this.iconUri = iconUri;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private ArrayAdapter<AppInfoWrapper> createAdapter(final Context context) {
        // ArrayAdapter fills R.id.text in each cell from the item's toString; the icon is added on
        // top of that.
        return new ArrayAdapter<AppInfoWrapper>(context, R.layout.app_list_cell_layout, R.id.text) {

            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent) {
                final View cell = super.getView(position, convertView, parent);
                // The icon view is cached as a tag on the cell, so findViewById runs once per cell
                // even when cells are recycled.
                ImageView icon = (ImageView) cell.getTag(R.id.icon);
                if (null == icon) {
                    icon = cell.findViewById(R.id.icon);
                    cell.setTag(R.id.icon, icon);
                }
                final AppInfoWrapper itemInfo = getItem(position);
                // A null or empty icon URI is passed as null, and Picasso then shows the
                // placeholder instead of loading an image.
                final String url = Strings.isNullOrEmpty(itemInfo.iconUri) == false ? itemInfo.iconUri : null;
                Picasso.get().load(url).placeholder(R.drawable.image_placeholder).fit().centerInside().into(icon);

                return cell;
            }
        };
    }
}
