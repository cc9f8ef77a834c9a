/*
 * Shows the comment list for one artwork in one museum and lets the user post a new comment.
 * onCreate reads the "artwork" and "museum" parcelables from the intent, builds the screen and
 * installs one CommentCallBack as the shared response handler. Every request goes through that
 * callback, which tells list loads from submissions by the flag posted with the request.
 * commentPageIndex is shared state: onResume and a successful submit set it to 1 so the next reply
 * replaces the list, and each successful list load advances it so a pull-up fetches the following
 * page. strComment carries the dialog text into the submit request body.
 */
package com.ld.smb.activity.book.hthmsg;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ld.smb.R;
import com.ld.smb.activity.base.BaseActivity;
import com.ld.smb.adapter.CommentAdapter;
import com.ld.smb.bean.ArtBean;
import com.ld.smb.bean.CommentBean;
import com.ld.smb.bean.JSONBean;
import com.ld.smb.bean.MuseumBean;
import com.ld.smb.common.constant.base.Constants;
import com.ld.smb.common.utils.CheckUtils;
import com.ld.smb.common.utils.ImageLoaderUtils;
import com.ld.smb.common.utils.PreferencesUtils;
import com.ld.smb.common.utils.T;
import com.ld.smb.common.utils.dialog.DialogUtils;
import com.ld.smb.http.HttpUtil;
import com.ld.smb.http.ResponseCallBack;
import com.ld.smb.imp.MyOnClickListener;
import com.ld.smb.imp.ReviewListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description 评论页面
 */
public class CommentActivity extends BaseActivity {

    @ViewInject(R.id.lst_comment)
    private PullToRefreshListView lstComment = null;
    @ViewInject(R.id.btn_art_review)
    private Button btnComment = null;
    private CommentAdapter commentAdapter = null;

    /**
     * Page number sent with the next list request; a reply that arrives while it is 1 clears the
     * adapter before rows are added.
     */
    private int commentPageIndex = 1;
    /**
     * Each flag is both the key getSubmitValue uses to choose the body fields and the value
     * CommentCallBack reads back through getFlag to choose how to handle the reply.
     */
    private static final int REQ_SUBMIT = 0xa10001;//提交请求
    private static final int REQ_COMMENT = 0xa10002;//评论请求
    private String strComment = null;// 提交的评论的内容
    private MuseumBean museum = null;
    private ArtBean artwork = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSubmitValue reads ids from both beans for every request, so the screen depends on
        // these extras being present.
        if (getIntent() != null && getIntent().getExtras() != null) {
            artwork = getIntent().getParcelableExtra("artwork");
            museum = getIntent().getParcelableExtra("museum");
        }
        // initContentView sets the layout before ViewUtils.inject, so the @ViewInject fields can
        // be bound; initCommentList then uses those fields, and the callback exists before the
        // first request, which onResume sends.
        initContentView();
        ViewUtils.inject(this);
        initCommentList();
        responseCallBack = new CommentCallBack(this);
    }

    private void initCommentList() {

        // Only pulling up from the end is enabled, so the empty onPullDownToRefresh is never used;
        // the list restarts from page 1 only in onResume and after a submit.
        lstComment.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        lstComment.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {//加载更多
                // Asks for the page held in commentPageIndex, with the final flag false, unlike
                // the first load in onResume.
                HttpUtil.getClient().post(CommentActivity.this, "http://wx.guide.example/museum/handset/guide/comment", getSubmitValue(REQ_COMMENT), responseCallBack, REQ_COMMENT, false);
            }
        });

        commentAdapter = new CommentAdapter(this, R.layout.item_comment, ImageLoaderUtils.buildImageOptions());
        lstComment.setAdapter(commentAdapter);
        String txtReview = null;
        // The language code picks the button caption; any code not listed falls back to the
        // Chinese string.
        switch (Constants.language) {
            case 4301:// 中文
                txtReview = getString(R.string.write_review);
                break;
            case 4302:// 英文
                txtReview = getString(R.string.txt_write_review_en);
                break;
            case 4303:// 日文
                txtReview = getString(R.string.txt_write_review_jp);
                break;
            default:
                txtReview = getString(R.string.write_review);
                break;
        }
        btnComment.setText(txtReview);
        btnComment.setOnClickListener(new MyOnClickListener() {
            @Override
            public void doClick(View view) {
                DialogUtils.getInstance(CommentActivity.this, R.style.dialogCommon).dialogReview(new ReviewListener() {

                    @Override
                    public void onSuer(String comment) {

                        // Stored before validation because getSubmitValue reads the text from this
                        // field rather than from a parameter; only the last branch sends it.
                        strComment = comment;
                        // Empty input only shows a toast and sends nothing.
                        if (!CheckUtils.isNotEmpty(comment)) {
                            T.toast(CommentActivity.this, "请先输入评论内容");
                        } else if (comment.length() > 500) {
                            T.toast(CommentActivity.this, "您输入的内容过多，请分段发送");
                            return;
                        } else {
                            HttpUtil.getClient().post(CommentActivity.this, "http://wx.guide.example/museum/handset/guide/submit_comment", getSubmitValue(REQ_SUBMIT), responseCallBack, REQ_SUBMIT, true);
                        }
                    }
                });
            }
        });
    }

    // 加载界面
    private void initContentView() {
        String title = null;
        // Same language mapping as the button caption, with the Chinese title as the default.
        switch (Constants.language) {
            case 4301:// 中文
                title = getString(R.string.artwork_comment);
                break;
            case 4302:// 英文
                title = getString(R.string.txt_review_en);
                break;
            case 4303:// 日文
                title = getString(R.string.txt_review_jp);
                break;
            default:
                title = getString(R.string.artwork_comment);
                break;
        }
        // The back arrow calls onKeyDown, so the arrow and the hardware back key share one exit
        // path.
        initContentView(R.layout.activity_artwork_comment).title(title).left(R.drawable.common_button_back, new View.OnClickListener() {//返回

            @Override
            public void onClick(View view) {
                onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
        });
    }

    @Override
    protected void onResume() {
        // This fires on every return to the foreground and starts the list again from page 1.
        super.onResume();
        //加载评论数据
        commentPageIndex = 1;
        // The page was reset just above, so the reply clears the adapter and the list is rebuilt
        // rather than extended.
        HttpUtil.getClient().post(CommentActivity.this, "http://wx.guide.example/museum/handset/guide/comment", getSubmitValue(REQ_COMMENT), responseCallBack, REQ_COMMENT, true);
    }
    /**
     * 设置请求参数
     */
    private List<NameValuePair> getSubmitValue(int flag) {
        // All parameters go into one JSON object, posted as a single form field named "rqdata".
        List<NameValuePair> values = new ArrayList<NameValuePair>();
        JSONObject rqdata = new JSONObject();
        try {
            // A flag matching neither case sends an empty JSON object; if put throws, the fields
            // added before the failure are still sent.
            switch (flag) {
                case REQ_COMMENT:
                    rqdata.put("museum", museum.getMuseum_id());
                    rqdata.put("collection", artwork.getArt_id());
                    rqdata.put("page", commentPageIndex);
                    break;
                case REQ_SUBMIT:
                    rqdata.put("museum", museum.getMuseum_id());
                    rqdata.put("collection", artwork.getArt_id());
                    rqdata.put("content", strComment);
                    rqdata.put("user", PreferencesUtils.getString(this, "clientid"));
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        values.add(new BasicNameValuePair("rqdata", rqdata.toString()));
        return values;
    }

    private class CommentCallBack extends ResponseCallBack {

        public CommentCallBack(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(int statusCode, String response, int code) {
            // Only a reply code of 1 is acted on; any other code leaves the list and page index
            // unchanged.
            JSONBean jBean = super.onResolve(response);
            if (jBean.getCode() == 1) {
                switch (getFlag()) {
                    case REQ_COMMENT:
                        if (commentPageIndex == 1) {
                            commentAdapter.clear();
                        }
                        // Each JSON item becomes a CommentBean by creating an empty bean from a
                        // fresh Parcel and filling it with resolve; the parcel is recycled at
                        // once.
                        List<CommentBean> comments = new LinkedList<CommentBean>();
                        List<JSONObject> items = jBean.getArray();
                        for (int i = 0; i < items.size(); i++) {
                            JSONObject jo = items.get(i);
                            // 获取需要解析的bean
                            Parcel parcel = Parcel.obtain();
                            CommentBean comment = CommentBean.CREATOR.createFromParcel(parcel).resolve(jo);
                            parcel.recycle();
                            comments.add(comment);
                        }
                        // Only this reply's rows are passed; for page 1 the adapter was cleared
                        // first.
                        commentAdapter.setDatas(comments);
                        commentAdapter.notifyDataSetChanged();
                        // Advanced only on success, so a failed load leaves the same page for the
                        // next pull; after page 1 loads the index is 2 and the next pull-up asks
                        // for page 2.
                        commentPageIndex++;
                        break;
                    case REQ_SUBMIT://评论提交
                        // After a successful post the text is dropped and the list is fetched
                        // again from its first page.
                        strComment = null;
                        commentPageIndex = 1;
                        HttpUtil.getClient().post(CommentActivity.this, "http://wx.guide.example/museum/handset/guide/comment", getSubmitValue(REQ_COMMENT), responseCallBack, REQ_COMMENT, false);
                        break;
                }
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Ends the pull-up indicator; this handler serves list loads and submissions alike.
            lstComment.onRefreshComplete();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    // 设置返回监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, and the event is still passed on to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

}
