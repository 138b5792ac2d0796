/*
 * Shows a dialog with a ViewFlipper of date and time pickers, then builds a Firebase Cloud
 * Messaging payload for the topic MorningKisses that carries the quote, the post key and the
 * picked moment as a formatted string. Both send buttons build the same payload, and the only
 * difference is the isScheduled flag. Each then hands the payload to sendNotification, which reads
 * a server key from database node S and posts the JSON with Volley. Create the fragment through
 * newInstance: onCreateDialog reads post_key and quotes from its arguments, and onCreateView sets
 * up the Firebase handles that sendNotification later uses.
 */
package com.privevan.morningkisses.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.privevan.morningkisses.R;
import com.privevan.morningkisses.utilis.MySingleton;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class SetNotificationFragment extends DialogFragment {

    private static final String TAG = "Constraints";
    /**
     * The endpoint can be overridden with the system property morningkisses.fcm.url. Otherwise it
     * is the public FCM HTTP send URL.
     */
    private static final String FCM_API = System.getProperty("morningkisses.fcm.url", "https://fcm.googleapis.com/fcm/send");

    private ViewFlipper flipper;
    private DatePicker date_picker;
    private TimePicker time_picker;
    private FirebaseAuth mAuth;
    private DatabaseReference mDatabase;
    /**
     * Filled from the fragment arguments in onCreateDialog and copied unchanged into every payload
     * as message and postKey.
     */
    private String post_key, quotes;

    /**
     * The values go into the arguments Bundle so they survive fragment recreation. Building the
     * fragment with the plain constructor leaves no arguments, and onCreateDialog then throws
     * NullPointerException from requireNonNull.
     */
    public static SetNotificationFragment newInstance(String post_key, String quotes) {
        SetNotificationFragment fragment = new SetNotificationFragment();
        Bundle args = new Bundle();
        args.putString("post_key", post_key);
        args.putString("quotes", quotes);
        fragment.setArguments(args);
        return fragment;
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        post_key = Objects.requireNonNull(getArguments()).getString("post_key");
        quotes = getArguments().getString("quotes");
        return new Dialog(Objects.requireNonNull(getActivity()), getTheme()) {

            // Back steps through the flipper pages before closing the dialog
            @Override
            public void onBackPressed() {
                // A flipper index above 0 means a later page is showing, so Back moves one page
                // back and the dialog stays open. Only on page 0 does Back fall through and close
                // the dialog.
                if (flipper.getDisplayedChild() != 0)
                    flipper.showPrevious();
                else
                    super.onBackPressed();
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The window is stretched horizontally and given a transparent background, so the window
        // draws none of its own.
        if (Objects.requireNonNull(getDialog()).getWindow() != null) {
            // Set location
            Objects.requireNonNull(getDialog().getWindow()).getAttributes().gravity = Gravity.FILL_HORIZONTAL;
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // These handles are assigned here, before any button listener exists, so sendNotification
        // never runs with them unset.
        mAuth = FirebaseAuth.getInstance();
        mDatabase = FirebaseDatabase.getInstance().getReference();
        View view = inflater.inflate(R.layout.fragment_set_notification, container, false);
        flipper = view.findViewById(R.id.flipper);
        // Both animations are set once and apply to showNext and to showPrevious, so the back step
        // from onBackPressed also slides left.
        flipper.setInAnimation(getActivity(), R.anim.activity_slide_left_in);
        flipper.setOutAnimation(getActivity(), R.anim.activity_slide_left_out);
        date_picker = view.findViewById(R.id.date_picker);
        time_picker = view.findViewById(R.id.time_picker);
        Button bt_next = view.findViewById(R.id.bt_next);
        bt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // There is no bound check here. ViewFlipper wraps around, so a press on the last
                // page returns to page 0.
                flipper.showNext();
            }
        });
        Button bt_send_now = view.findViewById(R.id.bt_send_now);
        bt_send_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // TimePicker.getHour and getMinute exist only from API 23. Below that the whole
                // handler does nothing: no toast and no request.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    // The Calendar starts at the current instant in the device time zone, and only
                    // the date, hour and minute fields are overwritten. DatePicker months are
                    // 0-based like Calendar.MONTH, so they copy across directly. Seconds are
                    // zeroed, but milliseconds are not, so they carry over from the moment of the
                    // click.
                    Calendar cal = Calendar.getInstance(Locale.ENGLISH);
                    cal.set(Calendar.DAY_OF_MONTH, date_picker.getDayOfMonth());
                    cal.set(Calendar.MONTH, date_picker.getMonth());
                    cal.set(Calendar.YEAR, date_picker.getYear());

                    cal.set(Calendar.HOUR_OF_DAY, time_picker.getHour());
                    cal.set(Calendar.MINUTE, time_picker.getMinute());
                    cal.set(Calendar.SECOND, 0);
                    // For a picked time of 18:30, the string ends in 18:30:00.xxx, where xxx is
                    // the leftover milliseconds from the click.
                    String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH).format(cal.getTimeInMillis());
                    Toast.makeText(getActivity(), date, Toast.LENGTH_LONG).show();

                    // The payload has only a top-level to and a data object, and no notification
                    // block.
                    JSONObject notification = new JSONObject();
                    JSONObject notifcationData = new JSONObject();
                    try {
                        notifcationData.put("title", "Morning Kisses");
                        notifcationData.put("message", quotes);
                        // false here is the only field that differs from the bt_set handler below.
                        notifcationData.put("isScheduled", false);
                        notifcationData.put("scheduledTime", date);
                        notifcationData.put("postKey", post_key);
                        notification.put("to", "/topics/MorningKisses");
                        notification.put("data", notifcationData);
                    } catch (JSONException e) {
                        // If a put fails, the error is only logged, and the partly filled object
                        // is still passed to sendNotification.
                        Log.e(TAG, "onCreate: " + e.getMessage());
                    }
                    sendNotification(notification);
                }


            }
        });
        // Builds the same payload as bt_send_now, but with isScheduled set to true. The request is
        // still posted at once.
        Button bt_set = view.findViewById(R.id.bt_set);
        bt_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    Calendar cal = Calendar.getInstance(Locale.ENGLISH);
                    cal.set(Calendar.DAY_OF_MONTH, date_picker.getDayOfMonth());
                    cal.set(Calendar.MONTH, date_picker.getMonth());
                    cal.set(Calendar.YEAR, date_picker.getYear());

                    cal.set(Calendar.HOUR_OF_DAY, time_picker.getHour());
                    cal.set(Calendar.MINUTE, time_picker.getMinute());
                    cal.set(Calendar.SECOND, 0);
                    String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH).format(cal.getTimeInMillis());
                    Toast.makeText(getActivity(), date, Toast.LENGTH_LONG).show();

                    JSONObject notification = new JSONObject();
                    JSONObject notifcationData = new JSONObject();
                    try {
                        notifcationData.put("title", "Morning Kisses");
                        notifcationData.put("message", quotes);
                        notifcationData.put("isScheduled", true);
                        notifcationData.put("scheduledTime", date);
                        notifcationData.put("postKey", post_key);
                        notification.put("to", "/topics/MorningKisses");
                        notification.put("data", notifcationData);
                    } catch (JSONException e) {
                        Log.e(TAG, "onCreate: " + e.getMessage());
                    }
                    // Like the other handler, this sends whatever was built, even after a
                    // JSONException.
                    sendNotification(notification);
                }
            }
        });
        return view;
    }





    /**
     * Does nothing unless a user is signed in. It reads node S once, and only if a non-null key
     * child exists does it post the payload. Success logs the response and dismisses the dialog. A
     * request error shows a toast and keeps the dialog open. A missing key or a cancelled read
     * gives no feedback at all.
     */
    private void sendNotification (JSONObject notification) {

        if (mAuth.getCurrentUser() != null) {
            // The server key is read from the database before posting to FCM
            mDatabase.child("S").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // If the key child is absent or not a String value, nothing is sent and the
                    // dialog stays open.
                    if (dataSnapshot.hasChild("key")) {
                        final String key = dataSnapshot.child("key").getValue(String.class);
                        if (key != null) {

                            // With a non-null body, this Volley constructor issues a POST.
                            final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(FCM_API, notification,
                                    new Response.Listener<JSONObject>() {

                                        @Override
                                        public void onResponse(JSONObject response) {
                                            Log.i(TAG, "onResponse: " + response.toString());
                                            // The dialog closes only after the server has answered
                                            // successfully.
                                            dismiss();
                                        }
                                    },
                                    new Response.ErrorListener() {

                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            Toast.makeText(getActivity(), "Request error", Toast.LENGTH_LONG).show();
                                            Log.i(TAG, "onErrorResponse: Didn't work");
                                        }
                                    }) {

                                @Override
                                public Map<String, String> getHeaders() {
                                    Map<String, String> params = new HashMap<>();
                                    // The database value is sent with a key= prefix in the
                                    // Authorization header, the format FCM uses for server-key
                                    // authentication.
                                    params.put("Authorization", "key=" + key);
                                    params.put("Content-Type", "application/json");
                                    return params;
                                }
                            };

                            // The request goes onto the queue shared through MySingleton, keyed by
                            // the hosting activity.
                            MySingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);
                        }
                    }
                }

                // A cancelled or denied read is ignored. Nothing is sent and no message is shown.
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });


        }
    }
}
