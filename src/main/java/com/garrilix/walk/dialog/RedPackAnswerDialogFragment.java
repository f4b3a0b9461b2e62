/*
 * onCreateView wires both answer buttons to one listener, which tells right from wrong by the view
 * id. It shows the verdict and shows or hides the video button to match. The video button and the
 * close button each dismiss the dialog first and then notify the listener.
 */
package com.garrilix.walk.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrilix.walk.R;

/**
 * The red-packet quiz: a right answer offers the reward video that pays the red packet
 * (onWatchVideo); a wrong one asks to try again. Closing calls onClose.
 */
public class RedPackAnswerDialogFragment extends BaseDialogFragment {

    public interface AnswerListener {
        void onWatchVideo();

        void onClose();
    }

    /**
     * Set before showing; when it is null, the buttons only close the dialog.
     */
    private AnswerListener answerListener;

    public static RedPackAnswerDialogFragment newInstance() {
        return new RedPackAnswerDialogFragment();
    }

    public void setAnswerListener(AnswerListener answerListener) {
        this.answerListener = answerListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_red_pack_answer, container, false);
        TextView result = view.findViewById(R.id.answerResultTv);
        View video = view.findViewById(R.id.answerVideoTv);
        View.OnClickListener answer = v -> {
            // Only answer A is right. Tapping B shows the wrong text and hides the video button.
            // Tapping A afterwards shows the button again, since the answer can be changed at any
            // time.
            boolean right = v.getId() == R.id.answerATv;
            result.setText(right ? R.string.answer_right : R.string.answer_wrong);
            video.setVisibility(right ? View.VISIBLE : View.GONE);
        };
        view.findViewById(R.id.answerATv).setOnClickListener(answer);
        view.findViewById(R.id.answerBTv).setOnClickListener(answer);
        video.setOnClickListener(v -> {
            // The dialog closes before onWatchVideo, so the video is not started under it.
            dismissAllowingStateLoss();
            if (answerListener != null) answerListener.onWatchVideo();
        });
        view.findViewById(R.id.answerCloseTv).setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (answerListener != null) answerListener.onClose();
        });
        return view;
    }
}
