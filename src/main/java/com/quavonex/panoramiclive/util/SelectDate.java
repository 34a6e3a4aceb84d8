/*
 * Shows a date picker seeded from a yyyy-MM-dd string passed through newInstance, and on a pick
 * sends the new birthday to the user update endpoint. updateUser posts one field together with the
 * stored token. Only when the reply code equals Constants.SUCCESS_CODE does it run the caller's
 * Runnable, and SelectGender reuses it. The Runnable here commits the value to
 * MainActivity.sharedPreferences and refreshes the profile screen's static text view when that
 * view is set.
 */
package com.quavonex.panoramiclive.util;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.quavonex.panoramiclive.Constants;
import com.quavonex.panoramiclive.activity.EditUserInfoActivity;
import com.quavonex.panoramiclive.activity.MainActivity;
import com.quavonex.panoramiclive.http.OKHttp;
import com.quavonex.panoramiclive.http.RequestCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 选择生日：保存到服务器后更新资料页的生日与本地 birthday（yyyy-MM-dd）
 */
public class SelectDate extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public static SelectDate newInstance(String birthday) {
        SelectDate selectDate = new SelectDate();
        Bundle bundle = new Bundle();
        bundle.putString("birthday", birthday);
        selectDate.setArguments(bundle);
        return selectDate;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        // If the argument doesn't parse, the calendar keeps the current date as the starting
        // selection.
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(getArguments().getString("birthday")));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        DatePickerDialog dialog = new DatePickerDialog(requireContext(), this,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Capping the picker at the current moment rules out future birthdays.
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // DatePicker months count from 0, hence month + 1. For example, month 0 and day 5 format
        // as -01-05 after the padded year.
        final String birthday = String.format(Locale.CHINA, "%04d-%02d-%02d", year, month + 1, dayOfMonth);
        updateUser(requireContext(), "birthday", birthday, new Runnable() {
            @Override
            public void run() {
                // commit writes synchronously, so the stored birthday is in place before the text
                // view updates.
                MainActivity.sharedPreferences.edit().putString("birthday", birthday).commit();
                if (EditUserInfoActivity.birthdayTV != null) {
                    EditUserInfoActivity.birthdayTV.setText(birthday);
                }
            }
        });
    }

    /** 修改资料的一项（updUser），成功后执行 onSaved */
    static void updateUser(final Context context, String key, Object value, final Runnable onSaved) {
        JSONObject object = new JSONObject();
        try {
            object.put(key, value);
            // A missing token is sent as an empty string.
            object.put("token", MainActivity.sharedPreferences.getString("token", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttp.post("http://app-server.example/user/api/user/updUser", object.toString(), new RequestCallback() {
            @Override
            public void onBeforeRequest(Object data) {
            }

            @Override
            public void onTimeout(Object data) {
            }

            @Override
            public void onSuccess(Object data) {
                try {
                    JSONObject jsonObject = new JSONObject(data.toString());
                    if (jsonObject.optInt("code") == Constants.SUCCESS_CODE) {
                        onSaved.run();
                    }
                    // The server's message is toasted whether or not the code signals success, so
                    // rejections still reach the user.
                    ToastUtils.shortToast(context, jsonObject.optString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(Object data) {
                // onSaved doesn't run on this path, so the local preference and text view stay
                // unchanged.
                ToastUtils.shortToast(context, "网络请求失败");
            }

            @Override
            public void onComplete(Object data) {
            }
        }, context);
    }
}
