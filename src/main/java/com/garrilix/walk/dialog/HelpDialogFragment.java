/*
 * newInstance returns a plain instance, and onCreateView fills the shared home card with the help
 * title and rules, with one button that closes it.
 */
package com.garrilix.walk.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrilix.walk.R;

/** The rules of the red-packet gifts. */
public class HelpDialogFragment extends BaseDialogFragment {

    public static HelpDialogFragment newInstance() {
        return new HelpDialogFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_home_message, container, false);
        // The null amount hides the amount row, leaving only the title, the rules and the close
        // button.
        HomeMessageLayout.bindKnown(this, view, getString(R.string.help_title), null, getString(R.string.help_message));
        return view;
    }
}
