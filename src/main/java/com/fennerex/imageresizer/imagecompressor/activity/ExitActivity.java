/*
 * Screen that shows a three-column grid of entries from SplashActivity.appDataList through
 * ExitAdapter. Both the system back key and the on-screen back control open a bottom-sheet dialog.
 * "Yes" closes the app's activity stack. "No" dismisses the dialog and returns to StartActivity.
 */
package com.fennerex.imageresizer.imagecompressor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import com.fennerex.imageresizer.imagecompressor.R;

import app.adapter.ExitAdapter;
import image.util.DialogHelper;

public class ExitActivity extends Activity {
    public ExitAdapter mRecyclerViewAdapter;
    public RecyclerView serviceRecycler;


    @Override
    public void onBackPressed() {
        // A new dialog is built on each back press, so repeated presses each create their own
        // sheet.
        final BottomSheetDialog dialogexit = new BottomSheetDialog(this);
        dialogexit.setCancelable(true);
        dialogexit.setContentView(R.layout.dialog_back_exit);
        ((TextView) dialogexit.findViewById(R.id.txt_backExit)).setText(R.string.leaveapp_alert);
        // The dialog and this activity go to DialogHelper.showDialogAd before the buttons are
        // wired and the dialog is shown.
        DialogHelper.showDialogAd(dialogexit, this);
        dialogexit.findViewById(R.id.ll_yes).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // finishAffinity finishes this activity and the ones below it in the task that
                // share its affinity.
                finishAffinity();
            }
        });
        dialogexit.findViewById(R.id.ll_no).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialogexit.dismiss();
                Intent intent = new Intent(ExitActivity.this, StartActivity.class);
                // With CLEAR_TOP, if StartActivity is already in the task, the activities above
                // it, including this one, are finished instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        dialogexit.show();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        findViewById(R.id.ll_backexit).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                // The back arrow reuses onBackPressed, so it shows the same confirmation sheet as
                // the system back key.
                onBackPressed();
            }
        });
        LinearLayout linearService = findViewById(R.id.linearService);

        serviceRecycler = findViewById(R.id.rv_Service);
        serviceRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        // Reads a static list filled elsewhere; SplashActivity must have populated it before this
        // screen opens.
        mRecyclerViewAdapter = new ExitAdapter(this, SplashActivity.appDataList);
        serviceRecycler.setAdapter(mRecyclerViewAdapter);


    }
}
