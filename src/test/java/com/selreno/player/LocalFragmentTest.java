package com.selreno.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.selreno.player.bean.FeedBack;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

public class LocalFragmentTest extends AppTest {

    private MainActivity mMain;

    private void send(String text) {
        ((EditText) mMain.findViewById(R.id.feedback)).setText(text);
        click(mMain.findViewById(R.id.commit));
    }

    private String text() {
        return ((EditText) mMain.findViewById(R.id.feedback)).getText().toString();
    }

    private List<String> saved() {
        final List<String> contents = new ArrayList<>();
        new BmobQuery<FeedBack>().findObjects(new FindListener<FeedBack>() {
            @Override
            public void done(List<FeedBack> list, BmobException e) {
                for (FeedBack feedBack : list) {
                    contents.add(feedBack.getContent());
                }
            }
        });
        Host.run(100);
        return contents;
    }

    private void openFeedback() throws Exception {
        mMain = startApp();
        select(mMain, R.id.nav_feedback);
    }

    @Test
    public void feedbackIsSavedClearedAndThanked() throws Exception {
        openFeedback();
        send("睡得很好");
        assertEquals("", text());
        assertTrue(shows(mMain, "反馈成功，感谢提交"));
        assertEquals("[睡得很好]", saved().toString());
    }

    @Test
    public void shortTextGetsAHintAndBlankTextIsIgnored() throws Exception {
        openFeedback();
        send("好的");
        assertTrue(shows(mMain, "反馈不能小于3个字"));
        assertEquals("好的", text());
        Host.run(3000);
        send("    ");
        assertFalse(shows(mMain, "反馈不能小于3个字"));
        assertFalse(new File(mStore, "FeedBack.json").exists());
    }

    @Test
    public void fourthFeedbackIsRefused() throws Exception {
        openFeedback();
        send("第一条反馈");
        send("第二条反馈");
        send("第三条反馈");
        Host.run(3000);
        send("第四条反馈");
        assertTrue(shows(mMain, "至多反馈3次哦！！"));
        assertEquals("第四条反馈", text());
        assertEquals(3, saved().size());
    }

    @Test
    public void failedSaveKeepsTheTextAndAsksForARetry() throws Exception {
        openFeedback();
        mTemp.delete();
        send("睡得很好");
        assertTrue(shows(mMain, "反馈不成功，请重试"));
        assertEquals("睡得很好", text());
    }
}
