/*
 * Lets a fragment-hosted web view open popup windows and pick images for file inputs.
 * onCreateWindow builds a second web view, adds it to the container and hides the main view; the
 * CustomWebChromeClient attached to the popup reverses this on close. onShowFileChooser keeps the
 * page's callback and launches a chooser offering gallery images plus, when a camera app exists
 * and a temp file can be made, a camera capture. The host fragment must forward its
 * onActivityResult here so the callback receives the chosen or captured image URI.
 */
package com.obdaro.android.mln.categoryviewer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

public class CustomWebViewHelper extends WebChromeClient {

    /**
     * Passed to startActivityForResult; onActivityResult ignores results with any other request
     * code.
     */
    public static final int INPUT_FILE_REQUEST_CODE = 1;

    private static final String IMAGE_CHOOSER = "Image Chooser";

    Fragment fragment;
    LinearLayout container;
    WebView windowWebView;
    WebView webView;

    /**
     * Pending callback from the page's file input: set by onShowFileChooser and cleared once a
     * result is delivered.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Holds a file: URI string for the camera output, used as the result when the returned intent
     * carries no data.
     */
    private String mCameraPhotoPath;


    public CustomWebViewHelper(final LinearLayout container, final Fragment fragment, WebView webView) {
        this.container = container;
        this.fragment = fragment;
        this.webView = webView;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message msg) {
        handleCreateWebWindowRequest(msg);
        // Returning true claims the request, so handleCreateWebWindowRequest must send the result
        // message for the window to open.
        return true;
    }

    void handleCreateWebWindowRequest(Message resultMsg) {
        // Requests without a WebViewTransport payload are dropped and their message is never sent.
        if (resultMsg != null && resultMsg.obj instanceof WebView.WebViewTransport) {
            WebView.WebViewTransport results = (WebView.WebViewTransport) resultMsg.obj;
            windowWebView = new WebView(fragment.requireContext());

            // make sure the web view fills its parent
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            windowWebView.setLayoutParams(params);

            // enable web view features
            final WebSettings settings = windowWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setSupportMultipleWindows(true);

            windowWebView.setWebViewClient(new WebViewClient());
            // The popup's chrome client gets the main view and container so that closing the popup
            // can restore the main view.
            windowWebView.setWebChromeClient(new CustomWebChromeClient(webView, windowWebView, container));

            windowWebView.setVisibility(View.VISIBLE);
            container.addView(windowWebView);
            webView.setVisibility(View.GONE);

            // hand the new window web view back to the requesting web view
            results.setWebView(windowWebView);

            // Sending the message is what completes window creation in the requesting web view.
            resultMsg.sendToTarget();
        }
    }


    @Override
    public boolean onShowFileChooser(
            WebView webView, ValueCallback<Uri[]> filePathCallback,
            FileChooserParams fileChooserParams) {
        // An earlier chooser that never got a result is answered with null first, so that file
        // input is not left waiting.
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
        }
        mFilePathCallback = filePathCallback;

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Check whether there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(
                fragment.requireContext().getPackageManager())
                != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
                takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
            } catch (IOException ex) {
                // Error occurred while creating the File
                Timber.e("WebView: Unable to create Image File %s", ex.getMessage());
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
            } else {
                // Dropping the camera intent leaves only the gallery picker in the chooser.
                takePictureIntent = null;
            }
        }

        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");

        Intent[] intentArray;
        if (takePictureIntent != null) {
            intentArray = new Intent[] { takePictureIntent };
        } else {
            intentArray = new Intent[0];
        }

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, IMAGE_CHOOSER);
        // Camera capture, when present, is listed as an extra option beside the content picker.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

        fragment.startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);
        Timber.d("WebView: requesting upload file");
        return true;
    }

    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat(
                "yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        // createTempFile appends a unique suffix to this prefix, so two photos taken in the same
        // second still get distinct names.
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Results for other requests, or arriving with no pending callback, are ignored.
        if(requestCode != INPUT_FILE_REQUEST_CODE || mFilePathCallback == null) {
            return;
        }
        Uri[] result = null;
        if(resultCode == Activity.RESULT_OK) {
            if(intent == null) {
                if(mCameraPhotoPath != null) {
                    result = new Uri[]{ Uri.parse(mCameraPhotoPath) };
                }
            } else {
                String dataString = intent.getDataString();
                if (dataString != null) {
                    result = new Uri[]{ Uri.parse(dataString) };
                } else if (mCameraPhotoPath != null) {
                    result = new Uri[]{ Uri.parse(mCameraPhotoPath) };
                }
            }
        }
        // A cancelled or empty result delivers null, which ends the file input with no file;
        // clearing the field lets the next chooser start fresh.
        mFilePathCallback.onReceiveValue(result);
        mFilePathCallback = null;
    }
}
