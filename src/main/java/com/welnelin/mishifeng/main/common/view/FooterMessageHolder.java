/*
 * Binds a FooterMessage to a list footer row, switching between a progress spinner and a text line
 * by the message state. It then applies the message's top and bottom margins, given in dp. Binding
 * goes through MultiTypeHolder, whose setData stores the message before the views are updated.
 */
package com.welnelin.mishifeng.main.common.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnelin.android.common.utils.DipUtil;
import com.welnelin.mishifeng.main.common.R;

public class FooterMessageHolder extends MultiTypeHolder<FooterMessage> {

    private TextView messageView;

    private ProgressBar progressBar;

    public FooterMessageHolder(View itemView) {
        super(itemView);

        messageView = itemView.findViewById(R.id.tv_message);
        progressBar = itemView.findViewById(R.id.progress_bar);
    }

    @Override
    public void setData(FooterMessage data) {
        super.setData(data);

        // State 1 shows only the progress bar, states 2 and 3 show only the text, and any other
        // value hides both.
        switch (data.state) {
            case 1:
                messageView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                break;
            case 3:
                messageView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                // An empty text leaves the view's previous text in place, which matters because
                // holders are reused for other rows.
                if (!TextUtils.isEmpty(data.text)) {
                    messageView.setText(data.text);
                }
                // State 3 also removes any compound drawables around the text; state 2 leaves them
                // as they were.
                messageView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                break;
            case 2:
                messageView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(data.text)) {
                    messageView.setText(data.text);
                }
                break;
            default:
                messageView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                break;
        }
        // The cast requires the item view to have RecyclerView layout params. The margins are
        // converted from dp and written into that existing params object.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        params.topMargin = DipUtil.dpToPx(itemView.getContext(), data.marginTop);
        params.bottomMargin = DipUtil.dpToPx(itemView.getContext(), data.marginBottom);
    }
}
