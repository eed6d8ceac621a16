/*
 * Requests a certificate for the current enrolment and shows the returned image in a dialog. When
 * the dialog is dismissed without cancelling, it downloads the image into the app's certificates
 * folder. It first checks connectivity and a positive enrolment id, then sends the user's course
 * content. After that it calls the certificate service, whose callbacks decide the outcome. A
 * missing URL, an unauthorised response or an error code each end in a message or a redirect to
 * sign-in.
 */
package com.telvarix.data.model;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.widget.Toast;

import com.telvarix.R;
import com.telvarix.data.model.user.UserCourseContent;
import com.telvarix.data.rest.CourseRestService;
import com.telvarix.ui.activities.SignInActivity;
import com.telvarix.util.Telvarix;
import com.telvarix.util.MyStorage;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.view.dialog.ConfirmDialog;
import com.view.dialog.ImageDialog;

import java.io.File;
import java.io.IOException;

public class Certificate {

    /**
     * get certification for current course
     *
     * @param context mandatory context of view
     */
    public static void Certification(final Context context) {

        // Without a connection or a positive EnrolID the method returns silently and shows
        // nothing.
        if (!Telvarix.IsConnected(context))
            return;

        if (Telvarix.EnrolID <= 0)
            return;

        // Course content is sent before the certificate is requested.
        UserCourseContent.SendContent(context);

        CourseRestService courseRestService = new CourseRestService(context);
        courseRestService.GenerateCertificate(new CourseRestService.CertificateReady() {
            @Override
            public void success(String strResult) {}

            @Override
            public void onCertificateIssuedReady(final String url) {
                // A null URL means no certificate was issued, so the user gets the
                // not_certification message instead of a dialog.
                if (url != null) {
                    final ImageDialog imageDialog = new ImageDialog(context, context.getString(R.string.certification), url);
                    imageDialog.show();
                    imageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // A cancelled dialog skips the download entirely.
                            if (!imageDialog.getIsCancel()) {
                                String path = context.getString(R.string.app_name_en) + "/my_certificates";
                                // The slash is kept. For ".../certs/123.jpg" this gives
                                // "/123.jpg", so path plus fileName reads
                                // "AppName/my_certificates/123.jpg".
                                String fileName = url.substring(url.lastIndexOf("/"));
                                File file;

                                try {
                                    file = MyStorage.CreateDirAndFileRoot(path, fileName);

                                    // Ion writes the response body into the created file and
                                    // reports the result through the callback.
                                    Ion.with(context.getApplicationContext()).load(url).write(file)
                                            .setCallback(new FutureCallback<File>() {
                                                @Override
                                                public void onCompleted(Exception e, File file) {
                                                    // A download error shows a toast, and no
                                                    // confirmation dialog appears.
                                                    if (e != null) {
                                                        Toast.makeText(context.getApplicationContext(), context.getString(R.string.download_failure), Toast.LENGTH_LONG).show();
                                                        return;
                                                    }

                                                    // The "" concatenation turns the Spanned from
                                                    // Html.fromHtml into a plain String, with the <br />
                                                    // becoming a line break.
                                                    ConfirmDialog confirmDialog = new ConfirmDialog(context, context.getString(R.string.download), Html.fromHtml(context.getString(R.string.download_success_with_path) + "<br />" + path + fileName) + "");
                                                    confirmDialog.setCancelable(true);
                                                    confirmDialog.show();
                                                }
                                            });

                                } catch (IOException e) {
                                    // If the directory or file cannot be created, the download is
                                    // not started and only a stack trace is printed.
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                } else
                    Toast.makeText(context, context.getString(R.string.not_certification), Toast.LENGTH_LONG).show();
            }

            @Override
            public void unAuthorized() {
                // An unauthorised response sends the user to the sign-in screen.
                Intent intent = new Intent(context, SignInActivity.class);
                context.startActivity(intent);
            }

            @Override
            public void error(int code) {
                // Every error code produces the same invalid_data message.
                Toast.makeText(context, context.getString(R.string.invalid_data), Toast.LENGTH_LONG).show();
            }
        }, Telvarix.EnrolID);
    }
}
