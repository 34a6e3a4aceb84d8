/*
 * Offers two choices in a list dialog and saves the pick through SelectDate.updateUser, which runs
 * the Runnable only on a successful reply. The list index maps to the stored code by adding 1, so
 * the code, the preference and the label all come from the same index.
 */
package com.quavonex.panoramiclive.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.quavonex.panoramiclive.activity.EditUserInfoActivity;
import com.quavonex.panoramiclive.activity.MainActivity;

/**
 * 选择性别（1 男，2 女）：保存到服务器后更新资料页的性别与本地 gender
 */
public class SelectGender extends DialogFragment {
    private final String[] genders = new String[]{"男", "女"};

    public static SelectGender newInstance() {
        return new SelectGender();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // AlertDialog list items dismiss the dialog on tap, so no explicit dismiss is needed.
        return new AlertDialog.Builder(requireContext()).setTitle("选择性别")
                .setItems(genders, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        // Example: tapping the second item gives which 1, sends gender 2, stores 2
                        // and shows 女.
                        SelectDate.updateUser(requireContext(), "gender", which + 1, new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.sharedPreferences.edit().putInt("gender", which + 1).commit();
                                if (EditUserInfoActivity.genderTV != null) {
                                    EditUserInfoActivity.genderTV.setText(genders[which]);
                                }
                            }
                        });
                    }
                }).create();
    }
}
