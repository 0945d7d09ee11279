/*
 * Picks the app's first screen after checking the network. On create, if Online.isNetworkAvailable
 * reports a connection, it starts WelcomeActivity on the first recorded launch or GenralActivity
 * otherwise, then finishes itself. When offline, it shows a dialog whose OK button reruns the same
 * check and whose cancel button closes the activity.
 */
package com.garmebex.petsapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.garmebex.petsapp.helpers.AppSharedPreference;
import com.garmebex.petsapp.helpers.Online;

public class SplashActivity extends AppCompatActivity {
    private AppSharedPreference apppref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before Startapp runs, because StartActivity reads the first-launch flag from
        // it.
        apppref = new AppSharedPreference(this);
        //check connection and start app
        Startapp();
    }

    private void Startapp() {
        if (Online.isNetworkAvailable(this)) {
            StartActivity();
        } else showAlert();
    }

    private void showAlert() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        // setCancelable(false) stops back presses and outside taps from dismissing the dialog, so
        // the user has to choose retry or exit.
        dialog.setTitle(getString(R.string.connectioncheck)).setCancelable(false).setMessage(getString(R.string.connectioncheckmsg))
                .setPositiveButton(getString(R.string.okbtn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        // Reruns the whole check. While still offline this shows a new dialog, so
                        // the loop lasts until a connection appears or the user cancels.
                        Startapp();
                    }
                })
                .setNegativeButton(getString(R.string.cancelbtn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        finish();
                    }
                });
        dialog.show();


    }

    private void StartActivity() {
        Intent intent = new Intent(this, GenralActivity.class);
        if (apppref.isFirstTimeLaunch()) {
            // The flag is cleared before the welcome screen starts, so that screen shows only once
            // even if the user leaves it early.
            apppref.setFirstTimeLaunch(false);
            intent = new Intent(this, WelcomeActivity.class);
        }
        startActivity(intent);
        // Finishing removes the splash from the task, so pressing back on the next screen does not
        // return here.
        finish();
    }
}
