/*
 * Base dialog for pickers backed by wheel widgets. It loads the province/city/district hierarchy
 * from the province.xml asset into lookup tables keyed by name, and keeps the current selection at
 * each level. It also holds gender and date arrays with their current values. Content and window
 * settings go through a static DialogUtils shared by every instance, so inflater and that dialog
 * must be assigned before setContentView or initWindow run. initProvinceDatas must run before
 * updateCities or updateAreas, which read the tables it fills.
 */
package com.ld.smb.common.utils.dialog.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.ld.smb.bean.area.CityBean;
import com.ld.smb.bean.area.DistrictBean;
import com.ld.smb.bean.area.ProvinceBean;
import com.ld.smb.common.constant.Constant;
import com.ld.smb.common.utils.StringUtils;
import com.ld.smb.common.utils.dialog.DialogUtils;
import com.ld.smb.view.wheel.WheelView;
import com.ld.smb.view.wheel.adapters.ArrayWheelAdapter;
import com.ld.smb.xml.area.XmlAreaHandler;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * 一般化指的是几公分的"小窗口";泛化指的是接近整个屏幕的"大窗口",由于大窗口里面有子业务,所以泛化
 */
public class BaseDialog extends Dialog implements Constant
{
	/**	 全局上下文 */
	private Context			context		= null;
	/**	 公用的dialog */
	protected static DialogUtils	dialog		= null;
	/**
	 * Not assigned in this class. A subclass must set it before setContentView, which inflates
	 * through it.
	 */
	protected LayoutInflater		inflater	= null;
	private View			view;
	/******************************** 省市县数据 **************************/
	/**所有省*/
	protected String[]					provinceDatas;
	/**key-省,value-市*/
	protected Map<String, String[]>		citisDatasMap	= new HashMap<String, String[]>();
	/**key-市,value-区*/
	protected Map<String, String[]>		districtDatasMap	= new HashMap<String, String[]>();
	/**key-区,value-邮编*/
	protected Map<String, String> 		zipcodeDatasMap = new HashMap<String, String>();
	/**当前省份*/
	protected String 			currentProviceName;
	/**当前城市*/
	protected String 			currentCityName;
	/**当前地区*/
	protected String 			currentDistrictName;
	/**当前地区邮编*/
	protected String 			currentZipCode;
	/******************************** 用户个人资料 **************************/
	/**性别数据*/
	protected String[] 				sex 	= {"男","女"};
	/**默认当前*/
	protected String 				currentSex 	= sex[0];
	/**年份数组*/
	protected String[] 		year 			= StringUtils.formatArray(1950, 70);
	/**月份数组*/
	protected String[] 		month 		= StringUtils.formatArray(1, 12);
	/**日期数组*/
	protected String[] 		day;
	/**
	 * The current year and month start at the first entries of their arrays, and the current day
	 * starts empty.
	 */
	protected String 		currentYear 	= year[0];
	protected String 		currentMonth 	= month[0];
	protected String 		currentDay 		= "";

	public BaseDialog(Context context, int theme)
	{
		super(context, theme);
	}

	public BaseDialog(Context context)
	{
		super(context);
	}

	protected BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
	}

	/**
	 * The constructors do not fill the context field, so this returns null until setDialogContext
	 * is called.
	 */
	public Context getDialogContext()
	{
		return context;
	}

	public void setDialogContext(Context context)
	{
		this.context = context;
	}

	/**
	 * Inflates the layout with no parent and installs it on the static shared dialog, not on this
	 * Dialog. The root view is kept for getView. Because the dialog is shared, it shows the layout
	 * from the most recent call on any instance.
	 */
	public void setContentView(int layout)
	{
		view = inflater.inflate(layout, null);
		dialog.setContentView(view);
	}

	public View getView()
	{
		return view;
	}

	/**
	 * Applies gravity, width, height and the animation style to the shared dialog's window, so
	 * that dialog must already exist.
	 */
	public void initWindow(int dialogGravity, int windowWidth, int windowHeight, int animations)
	{
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(dialogGravity);
		dialogWindow.setLayout(windowWidth, windowHeight);
		dialogWindow.setWindowAnimations(animations);
	}
	/**
	 * 初始化省市区数据
	 * 
	 * @param context	上下文
	 */
	protected void initProvinceDatas(Context context)
	{
		// Parses the province.xml asset with SAX. XmlAreaHandler returns a list of provinces, each
		// holding its cities, and each city holding its districts.
		AssetManager asset = context.getAssets();
		try
		{
			InputStream input = asset.open("province.xml");
			// 创建一个解析xml的工厂对象
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// 解析xml
			SAXParser parser = spf.newSAXParser();
			XmlAreaHandler handler = new XmlAreaHandler();
			parser.parse(input, handler);
			input.close();
			// 获取解析出来的数据
			List<ProvinceBean> provinceList = handler.getDataList();
			// * 逐个解析省市区
			if (provinceList != null && !provinceList.isEmpty())
			{
				// The first province, its first city and that city's first district become the
				// starting selection, so the current values match index 0 at every level.
				currentProviceName = provinceList.get(0).getName();
				List<CityBean> cityList = provinceList.get(0).getCityList();
				if (cityList != null && !cityList.isEmpty())
				{
					currentCityName = cityList.get(0).getName();
					List<DistrictBean> districtList = cityList.get(0).getDistrictList();
					currentDistrictName = districtList.get(0).getName(); 
					currentZipCode = districtList.get(0).getZipcode();
				}
				// Provinces are stored in list order, so a province wheel index can be used
				// directly as an index into provinceDatas.
				provinceDatas = new String[provinceList.size()];
				// * 遍历所有省的数据
				for (int i = 0; i < provinceList.size(); i++)
				{
					provinceDatas[i] = provinceList.get(i).getName();
					List<CityBean> cityList1 = provinceList.get(i).getCityList();
					String[] cityNames = new String[cityList1.size()];
					// * 遍历省下面的所有市的数据
					for (int j = 0; j < cityList1.size(); j++)
					{
						cityNames[j] = cityList1.get(j).getName();
						List<DistrictBean> districtList = cityList1.get(j).getDistrictList();
						String[] distrinctNameArray = new String[districtList.size()];
						DistrictBean[] distrinctArray = new DistrictBean[districtList.size()];
						// * 遍历市下面所有区/县的数据
						for (int k = 0; k < districtList.size(); k++)
						{
							// * 区/县对于的邮编，保存到zipcodeDatasMap
							DistrictBean districtModel = new DistrictBean(districtList.get(k).getName(), districtList.get(k).getZipcode());
							// Every table is keyed by name, so a city or district name that
							// appears twice keeps only the entry stored last. For example, two
							// districts with the same name leave the later zip code.
							zipcodeDatasMap.put(districtList.get(k).getName(), districtList.get(k).getZipcode());
							distrinctArray[k] = districtModel;
							distrinctNameArray[k] = districtModel.getName();
						}
						// * 市-区/县的数据，保存到districtDatasMap
						districtDatasMap.put(cityNames[j], distrinctNameArray);
					}
					// * 省-市的数据，保存到citisDatasMap
					citisDatasMap.put(provinceList.get(i).getName(), cityNames);
				}
			}
		} catch (Throwable e)
		{
			// Any failure, including a missing asset or a parse error, is only printed. Tables
			// filled before it keep their entries. provinceDatas stays null if the failure happens
			// before the array is created.
			e.printStackTrace();
		}
	}
	/**
	 * 根据当前的省，更新市WheelView的信息
	 */
	protected void updateCities(Context context, WheelView whlProvince, WheelView whlCity, WheelView whlDistrict) {
		// Requires initProvinceDatas to have filled provinceDatas, because the wheel index is used
		// directly as the array index.
		int pCurrent = whlProvince.getCurrentItem();
		currentProviceName = provinceDatas[pCurrent];
		String[] cities = citisDatasMap.get(currentProviceName);
		if (cities == null) {
			cities = new String[] {""};
		}
		whlCity.setViewAdapter(new ArrayWheelAdapter<String>(context, cities));
		// The city wheel returns to its first item before updateAreas reads it. For example,
		// choosing province index 2 selects provinceDatas[2], then its first city, then that
		// city's first district.
		whlCity.setCurrentItem(0);
		updateAreas(context, whlCity, whlDistrict);
	}
	/**
	 * 根据当前的市，更新区WheelView的信息
	 */
	protected void updateAreas(Context context, WheelView whlCity, WheelView whlDistrict) {
		int pCurrent = whlCity.getCurrentItem();
		// Reads currentProviceName, so updateCities must set it before calling this method.
		currentCityName = citisDatasMap.get(currentProviceName)[pCurrent];
		String[] areas = districtDatasMap.get(currentCityName);
		
		if (areas == null) {
			areas = new String[] {""};
		}
		whlDistrict.setViewAdapter(new ArrayWheelAdapter<String>(context, areas));
		// The current district and zip code follow the district wheel's first entry. The zip code
		// is null when that name has no entry in zipcodeDatasMap.
		whlDistrict.setCurrentItem(0);
		currentDistrictName = areas[0];
		currentZipCode = zipcodeDatasMap.get(currentDistrictName);
	}
}
