/*
 * Checks the server for a newer app version and offers to download it. The request returns a
 * version record. If that record's version code is higher than the installed one, a dialog shows
 * the record's message. The dialog's positive button starts the library's download service with
 * the record's package address, and the negative button only closes the dialog. In every other
 * case nothing appears.
 */
package com.selvabex.app.dinner.busi;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.loveplusplus.update.DownloadService;
import com.selvabex.app.dinner.App;
import com.selvabex.app.dinner.R;
import com.selvabex.app.dinner.api.Net;
import com.selvabex.app.dinner.api.Ret;
import com.selvabex.app.dinner.model.Ver;

public class Service {
  /**
   * The same context builds the dialog and starts the download service, so it must be able to do
   * both when the response arrives.
   */
  public static final void update(final Context context) {
    Net.api(context, "GET", "Service/Ver", null,
        new TypeToken<Ret<Ver>>() {
        },
        new FutureCallback<Ret<Ver>>() {

          @Override
          public void onCompleted(Exception e, Ret<Ver> ret) {
            // The exception argument is never read, so a failed request arrives as a null or
            // unsuccessful result and is skipped with no message.
            if (ret != null && ret.e == Net.E_SUCCESS && ret.d != null) {
              // The comparison is strictly greater. For example, server code 12 against installed
              // 12 shows no dialog, while 13 against 12 does.
              if (ret.d.verCode > App.getVerCode()) {
                // Stored in a final local so the click listener can still read the package address
                // after this callback has returned.
                final Ver ver = ret.d;
                new AlertDialog.Builder(context).setTitle(R.string.newUpdateAvailable)
                    .setMessage(ver.msg)
                    .setCancelable(false)
                    .setPositiveButton("现在升级",
                        new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog, int whichButton) {
                            Intent myIntent = new Intent(context, DownloadService.class);
                            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The package address is passed to the download service under the
                            // extra key that the update library uses.
                            myIntent.putExtra("com.loveplusplus.update.URL", ver.pkg);
                            context.startService(myIntent);
                          }
                        })
                    .setNegativeButton("暂不升级", null)
                    .create()
                    .show();
              }
            }
          }
        });
  }
}
