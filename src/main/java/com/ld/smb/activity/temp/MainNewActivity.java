/*
 * Shows a swipeable daily calendar where each page pairs a day-of-month image, a month label, a
 * lunar date with the weekday, and one of ten bundled artworks, and wires buttons to a menu dialog
 * and to a museum introduction. onCreate must build the layout, inject views, fill artTemps and
 * create calendar before any page is drawn, because initCalendar reads all of them. The shared
 * fields imgBelow, imgTop, txvMonth and txvDate always point at the page being drawn, and
 * calendar, index and artTemp carry the current day and artwork between page changes. Back must be
 * pressed twice within two seconds to leave the program.
 */
package com.ld.smb.activity.temp;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ld.smb.R;
import com.ld.smb.activity.base.BaseActivity;
import com.ld.smb.activity.book.IntroductionActivity;
import com.ld.smb.activity.common.web.WebActivity;
import com.ld.smb.adapter.MainAdapter;
import com.ld.smb.bean.ArtTemp;
import com.ld.smb.bean.MuseumBean;
import com.ld.smb.common.ActivityManage;
import com.ld.smb.common.Lauar;
import com.ld.smb.common.utils.ImageLoaderUtils;
import com.ld.smb.common.utils.PreferencesUtils;
import com.ld.smb.common.utils.T;
import com.ld.smb.common.utils.TimeUtils;
import com.ld.smb.common.utils.dialog.DialogUtils;
import com.ld.smb.db.DBUtils;
import com.ld.smb.http.HttpUtil;
import com.ld.smb.imp.OnClickDialogItemListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MainNewActivity extends BaseActivity{
	@ViewInject(R.id.btn_main_menu) private Button btnMainMenu = null;//主菜单
	@ViewInject(R.id.btn_main_dl) private Button btnMainDL = null;//博物馆介绍

	private ViewPager viewPager = null;//ViewPager
	private  List<View> views = new ArrayList<View>();//页数List
	private MainAdapter adpter = null;//ViewPager适配器
	/**
	 * Reassigned to the views of whichever page is being drawn; initCalendar writes only to the
	 * views these fields hold at call time.
	 */
	private ImageView imgBelow = null,imgTop = null;//下上层图片
	private TextView txvMonth = null,txvDate = null;//月、农历日期
	private Calendar calendar = null;//日期
	/**
	 * lastIndex starts at Integer.MAX_VALUE / 2 (1073741823), so pages can be swiped in both
	 * directions from the start; 1073741823 % 4 is 3, so the first page uses views[3]. index
	 * counts net swipes from today and picks the artwork.
	 */
	private int lastIndex = Integer.MAX_VALUE / 2 ,index = 0;//索引位置
	
	/********************************************初始化页面信息List*************************************************************/
	private List<ArtTemp> artTemps = new ArrayList<ArtTemp>();//页面具体信息变量
	/**
	 * Written by initCalendar and read when a picture is clicked, so every picture's listener
	 * opens whichever artwork was loaded last.
	 */
	private ArtTemp artTemp = null;//当前索引图片及详情
	/********************************************初始化页面信息List*************************************************************/
	
	private long exitTime = 0;//上次按返回键的时间
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initContentView must run before ViewUtils.inject, because injection looks up the button
		// IDs in the layout it sets.
		super.onCreate(savedInstanceState);
		initContentView();//设置布局
		ViewUtils.inject(this);//模板注入
		// Both button setups come after injection, since they call methods on the injected
		// buttons.
		initMainMenu();//主菜单
		// Must precede the page loop, since initCalendar indexes artTemps and would fail on an
		// empty list.
		initData();//本地URL获取初始化图片
		initDL();//博物馆介绍
		calendar = Calendar.getInstance();
		viewPager = (ViewPager)findViewById(R.id.list_pager);
		// Each of the four inflated pages is drawn with today's date and artwork 0, because
		// calendar and index do not change inside this loop.
		for(int i = 0; i < 4; i++){//加载ViewPager
			View view = LayoutInflater.from(this).inflate(R.layout.fragment_page, null);//添加页面
			imgBelow = (ImageView)view.findViewById(R.id.img_below);
			imgTop = (ImageView)view.findViewById(R.id.img_top);
			txvMonth = (TextView)view.findViewById(R.id.txv_month);
			txvDate = (TextView)view.findViewById(R.id.txv_date);
			// Relies on the four fields just assigned, so it has to follow the findViewById calls
			// for this page.
			initCalendar();//加载日历
			views.add(view);//添加页面到页数List
		}
		adpter = new MainAdapter(views);//ViewPager适配器
		viewPager.setAdapter(adpter);
		viewPager.setCurrentItem(lastIndex);//默认索引
		viewPager.setOnPageChangeListener(new OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int arg0) {}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageSelected(int arg0) {
				// The modulo maps any pager position onto one of the four reused views, e.g.
				// position 1073741824 gives views[0].
				View view = views.get(arg0 % views.size());
				imgBelow = (ImageView)view.findViewById(R.id.img_below);
				imgTop = (ImageView)view.findViewById(R.id.img_top);
				txvMonth = (TextView)view.findViewById(R.id.txv_month);
				txvDate = (TextView)view.findViewById(R.id.txv_date);
				// Direction comes only from comparing with the previously selected position, so a
				// jump of several pages still moves the date by one day.
				if(lastIndex < arg0){//向右滑动
					index++;
					// Calendar is lenient by default, so setting day 32 of January rolls over to
					// February 1, which keeps DAY_OF_MONTH within 1 to 31 for the switch below.
					calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);
				} else {//向左滑动
					index--;
					calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 1);
				}
				// Must be stored before the next selection, or the following comparison would use
				// the old position.
				lastIndex = arg0;
				initCalendar();//加载日历
			}
		});
	}
	
	/*******************************************本地URL获取初始化图片**********************************************************/
	private void initData(){
		// Builds the fixed list of ten artworks loaded from assets; initCalendar cycles through it
		// with index % 10, so adding or removing entries changes which artwork each day shows.
		ArtTemp artTemp = new ArtTemp();
		artTemp.setName("虬枝钓出一团冰");
		artTemp.setUrl("assets://image/000000000001.jpg");
		artTemp.setIntroduction("虬枝钓出一团冰。乙亥之初冬写宋人杨万里诗句，豆庐生天衡于海上之百乐斋南窗下。");
		artTemps.add(artTemp);
		
		ArtTemp artTemp1 = new ArtTemp();
		artTemp1.setName("七彩夏色");
		artTemp1.setUrl("assets://image/000000000005.jpg");
		artTemp1.setIntroduction("七彩夏色。丙戌之初夏，天衡");
		artTemps.add(artTemp1);
		
		ArtTemp artTemp2 = new ArtTemp();
		artTemp2.setName("草篆 李白《秋浦歌》");
		artTemp2.setUrl("assets://image/000000000016.jpg");
		artTemp2.setIntroduction("题识：切玉法，天衡。此李太白富于浪漫式千古绝唱，天衡草篆，时在癸亥。");
		artTemps.add(artTemp2);
		
		ArtTemp artTemp3 = new ArtTemp();
		artTemp3.setName("草篆 诗心文胆");
		artTemp3.setUrl("assets://image/000000000025.jpg");
		artTemp3.setIntroduction("题识：书画印艺，吾皆以此四字绳之，恩师壮暮翁尝令吾制押角印，钤于画作。此十一年前故事也。戊子酷暑，味闲草堂天衡并记。");
		artTemps.add(artTemp3);
		
		ArtTemp artTemp4 = new ArtTemp();
		artTemp4.setName("楷书贾岛、戴叔伦等四屏条");
		artTemp4.setUrl("assets://image/000000000030.jpg");
		artTemp4.setIntroduction("释文：一、迥临飞鸟上，高出世尘间。天势围平野，河流入断山。"
				+ " 二、松下问童子, 言师采药去。只在此山中, 云深不知处。"
				+ " 三、万木已清霜，江边村事忙。故溪黄稻熟，一夜梦中香。"
				+ " 四、披翠五云中，擎天不计功。谁能凌绝顶，看取日升东。"
				+ " 题识：一、旸当诗，味闲草堂豆庐叟书。 二、贾岛诗，豆庐叟韩天衡书。 三、钱珝诗，豆庐七三叟韩天衡。 四、戴叔伦诗，壬辰冬至豆庐书。");
		artTemps.add(artTemp4);
		
		ArtTemp artTemp5 = new ArtTemp();
		artTemp5.setName("鱼乐图");
		artTemp5.setUrl("assets://image/000000000078.jpg");
		artTemp5.setIntroduction("题识：鱼乐图。庚午二月，写于海上百乐斋，豆庐天衡。钤印：豆庐（朱文）、百乐斋印（白文）、韩（白文）、天衡（朱文）");
		artTemps.add(artTemp5);
		
		ArtTemp artTemp6 = new ArtTemp();
		artTemp6.setName("秋菊蟹肥图");
		artTemp6.setUrl("assets://image/000000000080.jpg");
		artTemp6.setIntroduction("题识：持熬笑酒老江东。庚午写于海上百乐斋，韩天衡。钤印：韩（白文）、天衡（朱文）、天衡（朱文）、百乐斋制（白文）");
		artTemps.add(artTemp6);
		
		ArtTemp artTemp7 = new ArtTemp();
		artTemp7.setName("李商隐诗意荷花图");
		artTemp7.setUrl("assets://image/000000000100.jpg");
		artTemp7.setIntroduction("题识：都无色可并不奈此香何。李商隐诗意，乙酉冬寒写于味闲草堂，韩天衡钤印：神畅（朱文）、大自在（白文）、陶化太和（白文）、韩印（白文）、天衡（白文）、乐者（白文）、陶陶（白文）");
		artTemps.add(artTemp7);
		
		ArtTemp artTemp8 = new ArtTemp();
		artTemp8.setName("榜书 涛声");
		artTemp8.setUrl("assets://image/000000000174.jpg");
		artTemp8.setIntroduction("释文：涛声。题识：庚寅四月，豆庐生天衡于海上之味闲草堂。钤印：韩氏（白文）、衡翁（白文）、神畅（朱文）、大自在（白文）、乐者（白文）、心经（朱文）、味外心绪（白文）");
		artTemps.add(artTemp8);
		
		ArtTemp artTemp9 = new ArtTemp();
		artTemp9.setName("古玺印章-关中侯印");
		artTemp9.setUrl("assets://image/000000000565.jpg");
		artTemp9.setIntroduction("形式：白文\r\n" 
				+"年代：汉官印\r\n"
				+"材质：金\r\n"
				+"印钮：龟钮\r\n"
				+"长/宽/高：24*24*22 mm\r\n"
				+"重量： 137.7g");
		artTemps.add(artTemp9);
	}
	/*******************************************本地URL获取初始化图片**********************************************************/

	private void initCalendar(){
		int dataOfMonth = calendar.get(Calendar.DAY_OF_MONTH);//日期
		// Every possible DAY_OF_MONTH value from 1 to 31 has a case, so imgTop always gets an
		// image.
		switch(dataOfMonth){//阳历日期
			case 1:
				imgTop.setImageResource(R.drawable.main_temp_calendar_1);
				break;
			case 2:
				imgTop.setImageResource(R.drawable.main_temp_calendar_2);
				break;
			case 3:
				imgTop.setImageResource(R.drawable.main_temp_calendar_3);
				break;
			case 4:
				imgTop.setImageResource(R.drawable.main_temp_calendar_4);
				break;
			case 5:
				imgTop.setImageResource(R.drawable.main_temp_calendar_5);
				break;
			case 6:
				imgTop.setImageResource(R.drawable.main_temp_calendar_6);
				break;
			case 7:
				imgTop.setImageResource(R.drawable.main_temp_calendar_7);
				break;
			case 8:
				imgTop.setImageResource(R.drawable.main_temp_calendar_8);
				break;
			case 9:
				imgTop.setImageResource(R.drawable.main_temp_calendar_9);
				break;
			case 10:
				imgTop.setImageResource(R.drawable.main_temp_calendar_10);
				break;
			case 11:
				imgTop.setImageResource(R.drawable.main_temp_calendar_11);
				break;
			case 12:
				imgTop.setImageResource(R.drawable.main_temp_calendar_12);
				break;
			case 13:
				imgTop.setImageResource(R.drawable.main_temp_calendar_13);
				break;
			case 14:
				imgTop.setImageResource(R.drawable.main_temp_calendar_14);
				break;
			case 15:
				imgTop.setImageResource(R.drawable.main_temp_calendar_15);
				break;
			case 16:
				imgTop.setImageResource(R.drawable.main_temp_calendar_16);
				break;
			case 17:
				imgTop.setImageResource(R.drawable.main_temp_calendar_17);
				break;
			case 18:
				imgTop.setImageResource(R.drawable.main_temp_calendar_18);
				break;
			case 19:
				imgTop.setImageResource(R.drawable.main_temp_calendar_19);
				break;
			case 20:
				imgTop.setImageResource(R.drawable.main_temp_calendar_20);
				break;
			case 21:
				imgTop.setImageResource(R.drawable.main_temp_calendar_21);
				break;
			case 22:
				imgTop.setImageResource(R.drawable.main_temp_calendar_22);
				break;
			case 23:
				imgTop.setImageResource(R.drawable.main_temp_calendar_23);
				break;
			case 24:
				imgTop.setImageResource(R.drawable.main_temp_calendar_24);
				break;
			case 25:
				imgTop.setImageResource(R.drawable.main_temp_calendar_25);
				break;
			case 26:
				imgTop.setImageResource(R.drawable.main_temp_calendar_26);
				break;
			case 27:
				imgTop.setImageResource(R.drawable.main_temp_calendar_27);
				break;
			case 28:
				imgTop.setImageResource(R.drawable.main_temp_calendar_28);
				break;
			case 29:
				imgTop.setImageResource(R.drawable.main_temp_calendar_29);
				break;
			case 30:
				imgTop.setImageResource(R.drawable.main_temp_calendar_30);
				break;
			case 31:
				imgTop.setImageResource(R.drawable.main_temp_calendar_31);
				break;
		}
		
		//跳转详细页面
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainNewActivity.this, DetailNewActivity.class);
				// Reads the artTemp field at click time rather than a captured value, so the
				// detail page shows the artwork most recently loaded.
				intent.putExtra("item", artTemp);
				ActivityManage.intentMigration(MainNewActivity.this, intent, false);
			}
		};
		
		// Replaces any earlier listener on this reused view, so one listener per page is kept.
		imgBelow.setOnClickListener(onClickListener);//添加跳转监听器
		
		//设置字体、月、农历日期
		Typeface typeFace =Typeface.createFromAsset(getAssets(),"fonts/mnjng.TTF");
		// Calendar.MONTH is zero-based, so one is added, e.g. January becomes 1 before conversion.
		txvMonth.setText(TimeUtils.getMonthOfChineseCharacter(calendar.get(Calendar.MONTH)+1));
		txvMonth.setTypeface(typeFace);
		String strWeek = "";
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), which is the order the cases follow.
		int week = calendar.get(Calendar.DAY_OF_WEEK);
		switch(week){//星期
			case 1:
				strWeek = "星期日";
				break;
			case 2:
				strWeek = "星期一";
				break;
			case 3:
				strWeek = "星期二";
				break;
			case 4:
				strWeek = "星期三";
				break;
			case 5:
				strWeek = "星期四";
				break;
			case 6:
				strWeek = "星期五";
				break;
			case 7:
				strWeek = "星期六";
				break;
		}
		// The month is again shifted by one for Lauar.getLunar, and the weekday name is appended
		// after a dot.
		txvDate.setText(Lauar.getLunar(
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1, 
				calendar.get(Calendar.DAY_OF_MONTH)) + "·" + strWeek);
		txvDate.setTypeface(typeFace);
		
		//当前页作品图片
		artTemp = artTemps.get(Math.abs(index % 10));
		// Math.abs gives the mirrored entry when index is negative: index -1 gives -1 % 10 = -1
		// and so entry 1, while index 12 gives entry 2.
		ImageLoader.getInstance().displayImage(artTemp.getUrl(), imgBelow, ImageLoaderUtils.buildImageOptions());
	}
	
	
	/*******************************************主菜单************************************************************************/
	private void initMainMenu(){
		btnMainMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog reports the chosen item as a position from 1 to 4; any other value
				// falls through the switch and does nothing.
				DialogUtils dialogUtils = DialogUtils.getInstance(MainNewActivity.this, R.style.dialogCommon);
				dialogUtils.dialogMainMenu(new OnClickDialogItemListener() {
					@Override
					public void onClick(int postion) {
						switch (postion) {
						case 1://博览
							Intent intent = new Intent(MainNewActivity.this, WebActivity.class);
							intent.putExtra("type", 2);
							intent.putExtra("title", "博览");
							// The web page URL is built by HttpUtil from the base address and the
							// access token parameters returned by getSubmitValue.
							intent.putExtra("url", HttpUtil.getClient().url("https://wap.app-portal.example/index.php?m=wap&c=app", getSubmitValue()));
							ActivityManage.intentMigration(MainNewActivity.this, intent, false);
							break;
						case 2://作品导航
							ActivityManage.intentMigration(MainNewActivity.this, NavigateTempActivity.class, false);
							break;
						case 3://拼图
							ActivityManage.intentMigration(MainNewActivity.this, GameTempActivity.class, false);
							break;
						case 4://个人中心
							ActivityManage.intentMigration(MainNewActivity.this, UserNewActivity.class, false);
							break;
						}
					}
				});
			}
		});
	}
	/*******************************************主菜单************************************************************************/
	
	/********************************************博物馆介绍*********************************************************************/
	private void initDL(){
		btnMainDL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					// Looks up one record by a fixed museum_id in the local database; findFirst
					// returning null means no matching row is stored yet.
					MuseumBean museumBean = DBUtils.getInstance(MainNewActivity.this)
							.findFirst(
									Selector.from(MuseumBean.class)
											.where(WhereBuilder.b("museum_id", "=", "MU0002")));//博物馆ID
					// Shows a message and stays on this screen instead of starting
					// IntroductionActivity without a museum.
					if (museumBean == null) {//博物馆数据尚未同步
						T.toast(MainNewActivity.this, "没有搜索到任何结果");
						return;
					}
					Intent intent = new Intent(MainNewActivity.this, IntroductionActivity.class);
 					intent.putExtra("museum", museumBean);
					ActivityManage.intentMigration(MainNewActivity.this, intent, false);
				} catch (DbException e) {
					// A database failure is logged and its message shown, and no activity is
					// started.
					e.printStackTrace();
					T.toast(MainNewActivity.this, e.getLocalizedMessage());
				}
			}
		});
	}
	/*******************************************博物馆介绍**********************************************************************/
	
	//获取提交参数
	private List<NameValuePair> getSubmitValue(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The token is read from preferences at click time, so a token saved after startup is
		// still sent.
		params.add(new BasicNameValuePair("access_token", PreferencesUtils.getString(this, "access_token", "")));
		return params;
	}
	
	//初始化布局
	private void initContentView(){
		// Sets the main layout and hides the title bar that the base activity provides.
		super.initContentView(R.layout.activity_main_new).titleVisibility(View.GONE);
	}
	
	//友盟统计
	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent needs the matching onResume and onPause calls to measure time spent on
		// this screen.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// exitTime starts at 0, so the first press always takes this branch; a second press
			// within 2000 ms skips it and exits.
			if(System.currentTimeMillis() - exitTime > 2000){
				T.toast(this, "再按一次退出晒墨宝");
				exitTime = System.currentTimeMillis();
				// Returning without calling super keeps the first press from closing the activity.
				return false;
			}
			// Reports the process end to MobclickAgent before finishProgram; control then falls
			// through to super.onKeyDown.
			MobclickAgent.onKillProcess(this);//退出友盟
			ActivityManage.finishProgram(getPackageName());
			//退出后继续交给父类处理
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
}
