/*
 * A feedback form. It trims the typed text, checks it, and saves it to Bmob as a FeedBack record.
 * Each fragment instance accepts at most three successful submissions. The BaseView callbacks are
 * empty here.
 */
package com.selreno.player.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.selreno.player.R;
import com.selreno.player.bean.FeedBack;

public class LocalFragment extends Fragment implements BaseView {

    private View mView;
    private EditText mEditText;
    private Button mButton;
    /**
     * Counts saves that succeeded, not clicks. It is raised only in the success branch of the save
     * callback and starts at zero for each new fragment instance.
     */
    private int mCommitCount;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated once and reused when the view is recreated. The lookups and the
        // click listener below are rebound on every call.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_local, container, false);
        }

        mEditText = mView.findViewById(R.id.feedback);
        mButton = mView.findViewById(R.id.commit);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A value above 2 means three saves have already succeeded, so the fourth tap only
                // shows the limit message.
                if (mCommitCount > 2) {
                    Snackbar.make(mView, "至多反馈3次哦！！", Snackbar.LENGTH_SHORT).show();
                    return;
                }
                String content = mEditText.getText().toString().trim();
                // Blank or whitespace-only input returns without any message.
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                // The length is measured after trimming, so "ab" is rejected but "abc" is saved.
                if (content.length() < 3) {
                    Snackbar.make(mView, "反馈不能小于3个字", Snackbar.LENGTH_SHORT).show();
                    return;
                }
                FeedBack feedBack = new FeedBack();
                feedBack.setContent(content);

                feedBack.save(new SaveListener<String>() {
                    @Override
                    public void done(String s, BmobException e) {
                        // On success the box is cleared and the count goes up. A failed save
                        // leaves the text in place so it can be sent again.
                        if(e == null){
                            Snackbar.make(mView, "反馈成功，感谢提交", Snackbar.LENGTH_SHORT).show();
                            mEditText.setText("");
                            mCommitCount++;
                        } else{
                            Snackbar.make(mView, "反馈不成功，请重试", Snackbar.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        return mView;
    }

    @Override
    public void loading() {

    }

    @Override
    public void reLoad() {

    }

    @Override
    public void loadFinish() {

    }
}
