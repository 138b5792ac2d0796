package com.privevan.morningkisses.editor.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.privevan.morningkisses.R;

/**
 * Dialog with a text field. OK hands the text to the host, which adds it as a new text layer.
 */
public class AddTextFragment extends DialogFragment {

    private AddTextListener mListener;

    public AddTextFragment() {
        // Required empty public constructor
    }

    /**
     * The two parameters are not used.
     */
    public static AddTextFragment newInstance(String param1, String param2) {
        return new AddTextFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DIALOG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_add_text, container, false);

        final EditText txt_text = view.findViewById(R.id.txt_text);
        Button bt_ok = view.findViewById(R.id.bt_ok);
        Button bt_cancel = view.findViewById(R.id.bt_cancel);

        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = txt_text.getText().toString();
                // An empty layer could be neither seen nor selected.
                if (text.trim().isEmpty()) {
                    Toast.makeText(getActivity(), R.string.tools_text_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                mListener.AddText(text);
                dismiss();
            }
        });

        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement AddTextListener, otherwise attaching throws.
        if (context instanceof AddTextListener) {
            this.mListener = (AddTextListener) context;
        }else{
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public final void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // Repeats the check only below API 23. Marked final so it cannot be overridden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (activity instanceof AddTextListener) {
                this.mListener = (AddTextListener) activity;
            }else{
                throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface AddTextListener {
        void AddText(String txt);
    }
}
