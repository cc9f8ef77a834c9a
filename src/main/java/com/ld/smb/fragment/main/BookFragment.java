/*
 * Shows a pull-to-refresh list of museums read from the local database and keeps that database in
 * step with a server guide feed. onViewCreated installs BookCallBack and calls init. init reads
 * museums and their pictures from the database; when that read yields null, it posts the feed
 * request instead of building the list. BookCallBack turns a successful reply into museum and
 * location beans, replaces all museum, picture and location rows, and then calls init again so the
 * list is rebuilt from the stored rows. A pull-down repeats the same request at any time.
 */
package com.ld.smb.fragment.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ld.smb.R;
import com.ld.smb.activity.book.IntroductionActivity;
import com.ld.smb.adapter.MuseumAdapter;
import com.ld.smb.bean.JSONBean;
import com.ld.smb.bean.LocationBean;
import com.ld.smb.bean.MuseumBean;
import com.ld.smb.bean.PictureBean;
import com.ld.smb.common.ActivityManage;
import com.ld.smb.common.utils.ImageLoaderUtils;
import com.ld.smb.common.utils.T;
import com.ld.smb.db.DBUtils;
import com.ld.smb.fragment.base.BaseFragment;
import com.ld.smb.http.HttpUtil;
import com.ld.smb.http.ResponseCallBack;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：导览
 */
public class BookFragment extends BaseFragment
{
    @ViewInject(R.id.lst_museum)
    private PullToRefreshListView lstMuseum      = null;
    
    private MuseumAdapter         museumAdapter  = null;
    
    public static BookFragment newInstance()
    {
        return new BookFragment();
    }
    
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        setView(inflater.inflate(R.layout.fragment_book, container, false));
        // Injection needs the inflated root, so setView must run first. lstMuseum stays null until
        // this call.
        ViewUtils.inject(this, getView());
        return getView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The callback must be registered before init, because init may post a request that
        // reports to it.
        setResponseCallBack(new BookCallBack(getContext()));
        init();
    }
    
    /**
     * @return 提交数据(测试)
     */
    private List<NameValuePair> getSubmitValue()
    {
        // Every post sends a new empty parameter list, so both requests carry no form values.
        return new ArrayList<NameValuePair>();
    }
    
    private void init()
    {
        if (museumAdapter == null)
        {
            museumAdapter = new MuseumAdapter(getActivity(), R.layout.item_museum, ImageLoaderUtils.buildImageOptions());
        }
        else
        {
            // On later calls, such as after a reply has been stored, the existing adapter is
            // emptied and the list is refreshed before the new rows are set.
            museumAdapter.clear();
            museumAdapter.notifyDataSetChanged();
        }
        List<MuseumBean> museumList = initMuseums();
        // Only a null result triggers the network load. An empty list still takes the branch
        // below, where a pull-down fetches the feed.
        if (museumList == null)
        {
            // Once this reply is stored, BookCallBack calls init again, which then finds the rows
            // and builds the list.
            HttpUtil.getClient().post(getContext(), "http://guide.example/LongMuseum/handset/guide/init", getSubmitValue(),
                    getResponseCallBack(), 0, false);
        }
        else
        {
            // The mode, listeners and adapter are set again on every init call, each replacing the
            // previous one.
            lstMuseum.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            // 设置下拉刷新事件
            lstMuseum.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
            {
                
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
                {
                    String label = DateUtils.formatDateTime(getContext(), System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    // 更新刷新头任务列表日期
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    
                    // Same request as the first load but with code 130. BookCallBack ignores the
                    // request code, so both replies are handled the same way.
                    HttpUtil.getClient().post(getContext(), "http://guide.example/LongMuseum/handset/guide/init",
                            getSubmitValue(), getResponseCallBack(), 130, false);
                }
                
                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
                {
                }
            });
            museumAdapter.setDatas(museumList);
            lstMuseum.setAdapter(museumAdapter);
            // 条目点击监听
            lstMuseum.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // Looks the item up through the adapter the list view actually holds, so the
                    // position is resolved against any wrapper around museumAdapter.
                    MuseumBean museum = (MuseumBean) parent.getAdapter().getItem(position);
                    Intent intent = new Intent(getActivity(), IntroductionActivity.class);
                    // Passes the tapped MuseumBean under the key museum.
                    intent.putExtra("museum", museum);
                    ActivityManage.intentMigration(getActivity(), intent, false);
                }
            });
        }
    }
    
    private List<MuseumBean> initMuseums()
    {
        List<MuseumBean> museumList = null;
        try
        {
            // Each museum's pictures come from a second query matching PictureBean.tar_id to its
            // museum_id. For example, 3 museums cost 1 findAll plus 3 picture queries.
            museumList = DBUtils.getInstance(getActivity()).findAll(MuseumBean.class);
            if (museumList != null)
            {
                for (int i = 0; i < museumList.size(); i++)
                {
                    MuseumBean museumBean = museumList.get(i);
                    String museum_id = museumBean.getMuseum_id();
                    List<PictureBean> picList = DBUtils.getInstance(getActivity()).findAll(
                            Selector.from(PictureBean.class).where("tar_id", "=", museum_id));
                    museumBean.setPictures(new ArrayList<PictureBean>(picList));
                }
                return museumList;
            }
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
        // If the first findAll fails, this returns null and init falls back to the network. If a
        // picture query fails, it returns the museums loaded so far, some without pictures.
        return museumList;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // Paired with onPageEnd in onPause under the same class name, so the analytics page span
        // covers the time this fragment is resumed.
        MobclickAgent.onPageStart(getClass().getName());
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
    
    private class BookCallBack extends ResponseCallBack
    {
        public BookCallBack(final Context cont)
        {
            super(cont);
        }
        
        @Override
        public void onSuccess(int statusCode, String response, int reqCode)
        {
            // Only code 1 counts as success. Any other code shows the server message as a toast
            // and stores nothing.
            JSONBean jsonBean = super.onResolve(response);
            if (jsonBean.getCode() == 1)
            {
                List<JSONObject> jsonList = jsonBean.getArray();
                // An empty array leaves the stored rows and the list untouched and only shows a
                // no-results toast.
                if (jsonList.size() != 0)
                {
                    // Each museum maps to the locations parsed from its own entry in the reply.
                    final Map<MuseumBean, List<LocationBean>> infoMap = new HashMap<MuseumBean, List<LocationBean>>();
                    for (JSONObject jsonObject : jsonList)
                    {
                        // Each bean gets its own obtained Parcel, which is recycled as soon as
                        // resolve returns.
                        Parcel parcel = Parcel.obtain();
                        JSONObject museumJson = jsonObject.optJSONObject("museum");
                        final MuseumBean museumBean = new MuseumBean(parcel).resolve(museumJson);
                        parcel.recycle();
                        
                        final List<LocationBean> locationList = new LinkedList<LocationBean>();
                        // A missing macs array gives that museum an empty location list rather
                        // than skipping the museum.
                        JSONArray macjArray = jsonObject.optJSONArray("macs");
                        if (macjArray != null)
                        {
                            for (int i = 0; i < macjArray.length(); i++)
                            {
                                JSONObject macJson = macjArray.optJSONObject(i);
                                parcel = Parcel.obtain();
                                LocationBean locationbean = new LocationBean(parcel).resolve(macJson);
                                // Tags each location with its museum's id, linking the saved
                                // location rows back to that museum.
                                locationbean.setMuseum_id(museumBean.getMuseum_id());
                                parcel.recycle();
                                locationList.add(locationbean);
                            }
                        }
                        infoMap.put(museumBean, locationList);
                    }
                    if (!infoMap.isEmpty())
                    {
                        try
						{
                            DbUtils db = DBUtils.getInstance(getActivity());
                            // 存入本地前，先删除所有表中的数据
                            db.deleteAll(MuseumBean.class);
                            // All three tables are wiped before saving, so the store holds only
                            // the latest feed. Museums missing from the feed lose their pictures
                            // and locations as well.
                            db.deleteAll(PictureBean.class);
                            db.deleteAll(LocationBean.class);
                            Set<MuseumBean> museumSet = infoMap.keySet();
                            List<MuseumBean> museumList = new ArrayList<MuseumBean>(museumSet);
                            // Museums are saved first, then each museum's picture list as attached
                            // by resolve, then each location list.
                            db.saveAll(museumList);
                            for (int i = 0; i < museumList.size(); i++)
                            {
                                List<PictureBean> pics = museumList.get(i).getPictures();
                                db.saveAll(pics);
                            }
							for (MuseumBean museumBean : museumSet) {
								List<LocationBean> locationList = infoMap.get(museumBean);
								db.saveAll(locationList);
							}
							// Rebuilds the list from the rows just saved. If any delete or save
							// throws, this is skipped and the tables keep only what was written
							// before the failure.
							init();
						} catch (DbException e)
						{
							e.printStackTrace();
						}
					}
				}
				else
				{
					T.toast(getActivity(), "没有搜索到任何结果");
				}
			}
			else
			{
				T.toast(getActivity(), jsonBean.getMessage());
			}
		}
		
		@Override
		public void onFinish()
		{
			super.onFinish();
			// Runs when the request ends and stops the pull-to-refresh indicator that a pull-down
			// started.
			lstMuseum.onRefreshComplete();
		}
	}
}
