/*
 * Shows a museum's art items in a pull-to-refresh waterfall list, fetched page by page from a web
 * service and optionally filtered by a guide number typed into a search box. Pull-down, load-more
 * and the initial load go through addItemToContainer, while a search submit posts directly. Every
 * request uses the one WaterfallCallBack, which tells the cases apart by the id given to post. The
 * callback and the request builders share currentPage and guideId, so a request's page and filter
 * are whatever those fields hold when getSubmitValue runs.
 */
package com.ld.smb.activity.book.hthmsg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.SearchView;

import com.ld.smb.R;
import com.ld.smb.activity.base.BaseActivity;
import com.ld.smb.adapter.WaterfallArtAdapter;
import com.ld.smb.bean.ArtBean;
import com.ld.smb.bean.JSONBean;
import com.ld.smb.bean.MuseumBean;
import com.ld.smb.common.ActivityManage;
import com.ld.smb.common.constant.base.Constants;
import com.ld.smb.common.utils.CheckUtils;
import com.ld.smb.common.utils.ImageLoaderUtils;
import com.ld.smb.common.utils.T;
import com.ld.smb.db.DBUtils;
import com.ld.smb.http.HttpUtil;
import com.ld.smb.http.ResponseCallBack;
import com.ld.smb.imp.MyOnClickListener;
import com.ld.smb.waterfall.dao.IXListViewListener;
import com.ld.smb.waterfall.lib.internal.PLA_AdapterView;
import com.ld.smb.waterfall.widget.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a MuseumBean from the launching intent and needs it before initContentView runs, because
 * the title and every request body read from it. Item lists arrive as JSON objects keyed by
 * language code, and only the list for Constants.language is shown.
 */
public class WaterfallActivity extends BaseActivity {
    /**
     * 下拉刷新唯一标识
     */
    private static final int ONREFRESH = 0xac001;
    /**
     * 上拉加载更多唯一标识
     */
    private static final int ONLOADMORE = 0xac002;

    /**
     * Body layouts for getSubmitValue. TYPE_GUIDE also serves as the search request's id, which
     * selects the callback branch that replaces the list.
     */
    private static final int TYPE_WATERFALL = 0xac003;
    private static final int TYPE_GUIDE = 0xac004;

    @ViewInject(R.id.waterfall_list)
    private XListView waterfallView = null;
    @ViewInject(R.id.searchview)
    private SearchView searchview = null;
    private WaterfallArtAdapter<ArtBean> artAdapter = null;
    /**
     * Page that the next request body sends. It starts at 1 and is moved by addItemToContainer,
     * the search submit and the callback's step-backs.
     */
    private int currentPage = 1;
    private MuseumBean museum = null;
    /**
     * Search text typed by the user. While it is non-empty, addItemToContainer sends the guide
     * body with a "number" field; onFinish sets it back to null.
     */
    private String guideId = null;
    /**
     * Maps a localized language name, such as getString(R.string.en), to its JSON key ("en"). Keys
     * other than cn, en and jp are stored under the cn name.
     */
    private Map<String, String> languageMap  = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            museum = getIntent().getParcelableExtra("museum");
        }
        // Must follow reading the museum extra, since the title is built from museum.getName().
        initContentView();
        ViewUtils.inject(this);
        // init creates artAdapter, so it must run before the adapter checks below and before the
        // first request.
        init();
        // Set before the first request so that addItemToContainer hands a live callback to post.
        responseCallBack = new WaterfallCallBack(this);
        if (artAdapter.getCount() > 0) {
            artAdapter.clear();
            artAdapter.notifyDataSetChanged();
        } else {
            waterfallView.setAdapter(artAdapter);
        }
        // First load: asks for page 1 under the load-more id, so the results go through setItemTop
        // rather than clearing the list.
        addItemToContainer(currentPage, ONLOADMORE);
    }

    private void init() {
        // 4301, 4302 and 4303 choose the cn, en and jp strings here and throughout the file. Any
        // other value leaves the hint unchanged.
        switch (Constants.language) {
            case 4301:
                searchview.setQueryHint(getString(R.string.txt_input_info));
                break;
            case 4302:
                searchview.setQueryHint(getString(R.string.txt_input_info_en));
                break;
            case 4303:
                searchview.setQueryHint(getString(R.string.txt_input_info_jp));
                break;
            default:
                break;
        }
        waterfallView.setPullLoadEnable(true);
        waterfallView.setXListViewListener(iXListViewListener);
        artAdapter = new WaterfallArtAdapter<ArtBean>(this, R.layout.item_waterfall, ImageLoaderUtils.buildImageOptions());
        waterfallView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is reduced by one before indexing the adapter's list, so
                // position 1 opens the first ArtBean.
                ArtBean artwork = artAdapter.getDatas().get(position - 1);
                //跳转
                Intent intent = new Intent(WaterfallActivity.this, ArtDetailActivity.class);
                intent.putExtra("artwork", artwork);
                intent.putExtra("museum", museum);
                ActivityManage.intentMigration(WaterfallActivity.this, intent, false);
            }
        });

        searchview.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                guideId = query;
                // A search shows its results from their first page.
                currentPage = 1;
                // A search posts to the collection endpoint rather than the boutique one, with id
                // TYPE_GUIDE. The body carries the guide number and page 1.
                HttpUtil.getClient().post(WaterfallActivity.this, "http://service.example/museumapp/handset/guide/collection", getSubmitValue(TYPE_GUIDE), responseCallBack, TYPE_GUIDE, true);
                // Empties the list while the search is in flight, so the user does not see stale
                // items next to the results.
                artAdapter.clear();
                artAdapter.notifyDataSetChanged();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return true;
            }
        });
        searchview.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning true tells SearchView the close has been handled, so its default close
                // behaviour does not run.
                return true;
            }
        });
    }

    private void initContentView() {
        initContentView(R.layout.activity_hthmsg)
                .title("" + museum.getName())
                .left(R.drawable.common_button_back, new MyOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        // The back button goes through onKeyDown, so it behaves like the hardware
                        // back key and finishes the activity.
                        onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    }
                })
                .rightText(null);
    }

    private IXListViewListener iXListViewListener = new IXListViewListener() {

        @Override
        public void onRefresh() {
            // Passing 1 makes addItemToContainer reset currentPage. For example, a refresh made
            // while on page 5 sends page 1, and the next load-more asks for page 2.
            addItemToContainer(1, ONREFRESH);
        }

        @Override
        public void onLoadMore() {
            // The page is advanced before the request; failure, cancellation and a non-1 response
            // code each step it back, so a failed load of page 3 leaves currentPage at 2 and the
            // next load-more asks for 3 again. A refresh advances nothing, so its failure steps nothing back.
            addItemToContainer(++currentPage, ONLOADMORE);
        }
    };

    /**
     * Handles success, failure, cancellation and finish for every request this activity makes.
     * getFlag() is compared with the ids passed to post to decide how results are merged and
     * whether currentPage steps back.
     */
    private class WaterfallCallBack extends ResponseCallBack {

        public WaterfallCallBack(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(int statusCode, String response, int id) {
            // Hides the soft keyboard only when some view has focus, because getWindowToken is
            // called on the focused view.
            if (getCurrentFocus() != null) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
            searchview.clearFocus();
            try {
                switch (Constants.language) {
                    case 4301:
                        searchview.setQueryHint(getString(R.string.txt_input_info));
                        break;
                    case 4302:
                        searchview.setQueryHint(getString(R.string.txt_input_info_en));
                        break;
                    case 4303:
                        searchview.setQueryHint(getString(R.string.txt_input_info_jp));
                        break;
                    default:
                        break;
                }
                // Looks up the stored museum row for the current language by id and retitles the
                // screen with its localized name. A missing row keeps the title, and a DbException
                // is only logged.
                MuseumBean temp = DBUtils.getInstance(WaterfallActivity.this).findFirst(Selector.from(MuseumBean.class).where("museum_id", "=", museum.getId()).and("language", "=", Constants.language));
                if (temp != null) title(temp.getName());
            } catch (DbException e) {
                e.printStackTrace();
            }
            // The default case covers TYPE_GUIDE, which may have been started from either gesture,
            // so both indicators are stopped.
            switch (getFlag()) {
                case ONREFRESH:
                    waterfallView.stopRefresh();
                    break;
                case ONLOADMORE:
                    waterfallView.stopLoadMore();
                    break;
                default:
                    waterfallView.stopLoadMore();
                    waterfallView.stopRefresh();
                    break;
            }

            JSONBean jsonBean = onResolve(response);
            if (jsonBean.getCode() == 1) {
                List<JSONObject> datas = jsonBean.getArray();
                // An empty or absent array returns before the adapter or currentPage is touched.
                // For example, an empty load-more reply for page 4 leaves currentPage at 4.
                if (datas == null || datas.size() == 0) {
                    return;
                }
                Map<String, List<ArtBean>> artsMap = new HashMap<>();
                List<ArtBean> artList = null;
                // Builds one list per language key across all objects. For example, [{cn:A, en:B},
                // {cn:C}] gives cn→[A, C] and en→[B].
                for (JSONObject jsonObject : datas) {
                    Iterator<String> artlangs = jsonObject.keys();
                    while (artlangs.hasNext()) {
                        String language = artlangs.next();
                        String dialogLang;
                        switch (language) {
                            case "cn":
                                dialogLang = getString(R.string.cn);
                                break;
                            case "en":
                                dialogLang = getString(R.string.en);
                                break;
                            case "jp":
                                dialogLang = getString(R.string.jp);
                                break;
                            default:
                                dialogLang = getString(R.string.cn);
                                break;
                        }
                        languageMap.put(dialogLang, language);
                        artList = artsMap.get(language);
                        // An existing non-empty list for the key is reused, so items accumulate
                        // across objects; an empty or absent one is replaced by a new list.
                        if (artList == null || artList.size() == 0)
                            artList = new ArrayList<>();
                        JSONObject artJson = jsonObject.optJSONObject(language);
                        if (artJson != null) {
                            // Each bean is created from a freshly obtained empty Parcel, filled by
                            // resolve(artJson), and the Parcel is recycled once the bean is in the
                            // list.
                            Parcel parcel = Parcel.obtain();
                            ArtBean artwork = ArtBean.CREATOR.createFromParcel(parcel).resolve(artJson);
                            artList.add(artwork);
                            parcel.recycle();
                        }
                        artsMap.put(language, artList);
                    }
                }
                // ONREFRESH and TYPE_GUIDE clear the adapter and set the new list, while
                // ONLOADMORE passes the list to setItemTop without clearing. In every case
                // artsMap.get may return null when the reply lacks the current language's key.
                switch (getFlag()) {
                    case ONREFRESH:
                        artAdapter.clear();
                        switch (Constants.language) {
                            case 4301:
                                artAdapter.setDatas(artsMap.get("cn"));
                                setRightText(getString(R.string.cn));
                                break;
                            case 4302:
                                artAdapter.setDatas(artsMap.get("en"));
                                setRightText(getString(R.string.en));
                                break;
                            case 4303:
                                artAdapter.setDatas(artsMap.get("jp"));
                                setRightText(getString(R.string.jp));
                                break;
                            default:
                                artAdapter.setDatas(artsMap.get("cn"));
                                setRightText(getString(R.string.cn));
                                break;
                        }
                        artAdapter.notifyDataSetChanged();
                        break;
                    case ONLOADMORE:
                        switch (Constants.language) {
                            case 4301:
                                artAdapter.setItemTop(artsMap.get("cn"));
                                setRightText(getString(R.string.cn));
                                break;
                            case 4302:
                                artAdapter.setItemTop(artsMap.get("en"));
                                setRightText(getString(R.string.en));
                                break;
                            case 4303:
                                artAdapter.setItemTop(artsMap.get("jp"));
                                setRightText(getString(R.string.jp));
                                break;
                            default:
                                artAdapter.setItemTop(artsMap.get("cn"));
                                setRightText(getString(R.string.cn));
                                break;
                        }
                        artAdapter.notifyDataSetChanged();
                        break;
                    case TYPE_GUIDE:
                        artAdapter.clear();
                        switch (Constants.language) {
                            case 4301:
                                artAdapter.setDatas(artsMap.get("cn"));
                                setRightText(getString(R.string.cn));
                                break;
                            case 4302:
                                artAdapter.setDatas(artsMap.get("en"));
                                setRightText(getString(R.string.en));
                                break;
                            case 4303:
                                artAdapter.setDatas(artsMap.get("jp"));
                                setRightText(getString(R.string.jp));
                                break;
                            default:
                                artAdapter.setDatas(artsMap.get("cn"));
                                setRightText(getString(R.string.cn));
                                break;
                        }
                        artAdapter.notifyDataSetChanged();
                        break;
                }
            } else {
                // Any code other than 1 shows the same message in the current language, with
                // Chinese as the default.
                switch (Constants.language) {
                    case 4301:
                        T.toast(WaterfallActivity.this, "今日的精品典藏只有这些，明天的藏品更加精彩。");
                        break;
                    case 4302:
                        T.toast(WaterfallActivity.this, "Today the fine collection of only these collections more wonderful tomorrow.");
                        break;
                    case 4303:
                        T.toast(WaterfallActivity.this, "今日の逸品のコレクションそれだけ、更にすばらしい明日のコレクション。");
                        break;
                    default:
                        T.toast(WaterfallActivity.this, "今日的精品典藏只有这些，明天的藏品更加精彩。");
                        break;
                }
                // A non-1 code undoes the page increment made for this request; a refresh made none.
                if (getFlag() != ONREFRESH) currentPage--;
            }
        }

        @Override
        public void onCancelled() {
            // Cancellation undoes the page advance in the same way as a non-1 response.
            super.onCancelled();
            if (getFlag() != ONREFRESH) currentPage--;
        }

        @Override
        public void onFailure(String text, int id) {
            super.onFailure(text, id);
            if (getFlag() != ONREFRESH) currentPage--;
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Runs after every request, so a search filters only the request it starts. The next
            // load-more or refresh goes back to the unfiltered body unless new text is submitted.
            guideId = null;
            // Clears the query text without submitting it, so no new search is started.
            searchview.setQuery(null, false);
        }
    }

    /**
     * Stores pageindex into currentPage before building the body, because getSubmitValue reads the
     * field, not the argument. The id is passed through to post and comes back as the callback's
     * flag.
     */
    private void addItemToContainer(int pageindex, int id) {
        currentPage = pageindex;
        // Both branches post to the boutique endpoint. Non-empty search text only switches the
        // body to the guide layout with its "number" field.
        if (!CheckUtils.isNotEmpty(guideId)) {
            HttpUtil.getClient().post(this, "http://service.example/museumapp/handset/guide/boutique", getSubmitValue(TYPE_WATERFALL), responseCallBack, id, true);
        } else {
            HttpUtil.getClient().post(this, "http://service.example/museumapp/handset/guide/boutique", getSubmitValue(TYPE_GUIDE), responseCallBack, id, true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and still hands the event to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                this.finish();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Packs the request into a single form field named rqdata whose value is a JSON string, for
     * example {"museum":7,"language":4302,"page":3}. The guide layout adds "number", and a type
     * matching neither case sends "{}". A JSONException is only logged, leaving whatever fields
     * were already put.
     */
    private List<NameValuePair> getSubmitValue(int type) {
        List<NameValuePair> submitValue = new ArrayList<NameValuePair>();
        JSONObject jsonObject = new JSONObject();
        switch (type) {
            case TYPE_WATERFALL:
                try {
                    jsonObject.put("museum", museum.getMuseum_id());
                    jsonObject.put("language", Constants.language);
                    jsonObject.put("page", currentPage);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case TYPE_GUIDE:
                try {
                    jsonObject.put("museum", museum.getMuseum_id());
                    jsonObject.put("number", guideId);
                    jsonObject.put("language", Constants.language);
                    jsonObject.put("page", currentPage);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
        submitValue.add(new BasicNameValuePair("rqdata", jsonObject.toString()));
        return submitValue;
    }
}
