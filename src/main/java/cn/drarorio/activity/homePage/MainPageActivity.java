/*
 * Builds a home screen from four parts: an ad carousel fetched from the server with dot indicators
 * and auto-advance, a notice ticker, a grid of feature tiles the user can reorder, and a fixed
 * grid of personal tiles. initVariables builds both tile lists and their adapters, taking the
 * feature order from the "mainpagesort" value in SetMgr or from the defaults; initViews then wires
 * views, click routing, a delayed update check and the notice fetch. onResume fetches ads while
 * m_listTemp is empty. m_listTemp and m_currentItem are shared by the fetch callback, the pager
 * adapter, a background task started in onStart and stopped in onStop, and a main-thread Handler.
 * An EventBus subscriber rebuilds the feature grid when a GridItemToolEventList arrives.
 */
package cn.drarorio.activity.homePage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.contacts.add.AddContactActivity;
import cn.drarorio.activity.contacts.add.QRGroupActivity;
import cn.drarorio.activity.contacts.user.UserChatActivity;
import cn.drarorio.activity.homePage.assess.AssessActivity;
import cn.drarorio.activity.homePage.association.AssociationActivity;
import cn.drarorio.activity.homePage.cloud.FileCloudActivity;
import cn.drarorio.activity.homePage.daylisten.DayListenActivity;
import cn.drarorio.activity.homePage.entrepreneurship.EntrepreneurshipActivity;
import cn.drarorio.activity.homePage.org.OrgActivity;
import cn.drarorio.activity.homePage.policy.PolicyActivity;
import cn.drarorio.activity.homePage.server.ServerActivity;
import cn.drarorio.activity.login.LoginActvity;
import cn.drarorio.activity.mine.VoteActivity;
import cn.drarorio.activity.mine.mymeeting.MeetingTicketActivity;
import cn.drarorio.activity.mine.subscribe.MySubscribePolicyActivity;
import cn.drarorio.activity.toDo.SelectMemberActivity;
import cn.drarorio.adapter.NoticeAdapter;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.INewsResource;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.listener.ResultArrayCallBackNew;
import cn.drarorio.model.BasePopUpWindowModel;
import cn.drarorio.model.GridItem;
import cn.drarorio.model.GridItemTool;
import cn.drarorio.model.GridItemToolEventList;
import cn.drarorio.model.HomeAD;
import cn.drarorio.model.ImsNews;
import cn.drarorio.model.ImsUserInfo;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.JsonUtil;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.utils.imageutil.ImageLoaderUtil;
import cn.drarorio.utils.impl.SetMgr;
import cn.drarorio.view.AppUpdate;
import cn.drarorio.view.MyGridView;
import cn.drarorio.view.NoticeView;
import cn.drarorio.viewModel.PolicyViewModel;
import cn.drarorio.viewModel.UtilModel;

import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * 首页
 *
 */
public class MainPageActivity extends BaseActivity{

    /**
     * Default feature tiles, paired index by index with m_nameF; entries are mipmap resource names
     * resolved at bind time, and both arrays must keep the same length because the default loops
     * read m_nameF[i] for every index of m_imageF.
     */
    private String[] m_imageF = {"icon_policy", "icon_service", "icon_org", "icon_startup", "icon_assess", "icon_association" };
    private String[] m_nameF = { "政策通", "服务通", "政务通", "创业通", "双软评估", "关于协会" };

	/**
	 * Fixed personal tiles as resource ids, paired by index with m_nameM; OnMineClick routes on
	 * these exact labels, so a renamed label must be renamed there too.
	 */
	private int[] m_imageM={R.mipmap.icon_calender,R.mipmap.icon_listen,R.mipmap.icon_subscribe,R.mipmap.icon_sysmsg,R.mipmap.icon_cloud,R.mipmap.icon_onlineservice};
	private String[] m_nameM={"项目日历","每日一听","我的订阅","群发通知","云空间","在线客服"};
	
	/**
	 * Assigned only inside the delayed runnable in initViews, just before CheckUpdateTask runs,
	 * which is the only reader.
	 */
	private AppUpdate m_appUpdate;

	private List<GridItem> m_mineList;
	private List<GridItemTool> m_factoryList;
	private MyFactoryAdapter m_adapterTool;
	private MyMineAdapter m_adapterMine;
	private MyGridView m_gridViewFactory;
	private MyGridView m_gridViewMine;
	private TextView m_textSearch;
	private NoticeView m_noticeView;
	/**
	 * Ads from the last successful fetch; while it is empty, every onResume fetches again, and the
	 * pager adapter and ViewPagerTask both index into it.
	 */
	private ArrayList<HomeAD> m_listTemp;
	private ViewPager m_viewPager;
	private MyPageAdapter m_pageAdapter;
	private LinearLayout m_layoutImageAd;
	/**
	 * Dot views in ad order, rebuilt on each fetch; each dot's tag holds its ad index for
	 * dotClick.
	 */
	private List<View> m_dots;
	private LinearLayout m_layoutDot;

    /**
     * Page to show next; written under a lock on m_viewPager by updateImageDot on the main thread
     * and by ViewPagerTask on the executor thread.
     */
    private int m_currentItem;// 当前图片index
	private MyApplication m_application;
	//进行屏幕自动移动
    private ScheduledExecutorService scheduledExecutorService;

    /**
     * Shared by every carousel page: one placeholder covers loading, empty URI and failure,
     * loading waits one second, results are cached in memory and on disk, and RGB_565 uses two
     * bytes per pixel instead of four.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.image_load_ex)
            .showImageForEmptyUri(R.mipmap.image_load_ex).showImageOnFail(R.mipmap.image_load_ex)
            .delayBeforeLoading(1000).cacheInMemory(true).cacheOnDisk(true).cacheInMemory(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).build();

    @Override
	public int getMainLayout() {
		return R.layout.activity_mainpage;
	}

	@Override
	protected void initVariables() {
		
		m_application =(MyApplication) getApplication();
        m_listTemp = new ArrayList<HomeAD>();

        // The saved order is a JSON array, and the "[]" default makes a first launch take the
        // defaults branch below.
        String listStr = SetMgr.GetString("mainpagesort","[]");

        List<GridItemTool> listGridItem = JsonUtil.convertJsonToList(listStr, new TypeToken<List<GridItemTool>>(){}.getType());

        m_factoryList = new ArrayList<>();

        //本地缓存没有数据，直接显示默认数据
        if (StringUtils.isEmpty(listGridItem)){
            for (int i = 0; i < m_imageF.length; i++) {
                GridItemTool gridItem = new GridItemTool(m_nameF[i], m_imageF[i]);
                m_factoryList.add(gridItem);
            }
        }else {
            // Any saved entry with an empty name, or any exception while looking up its image,
            // discards the whole saved list rather than showing part of it.
            boolean isSuccess = true;
            try {

                for (int i=0; i< listGridItem.size(); i++){
                    if (StringUtils.isEmpty(listGridItem.get(i).getName())){
                        isSuccess = false;
                        break;
                    }
                    getResources().getIdentifier(listGridItem.get(i).getImage(), "mipmap", getPackageName());
                }
            }catch (Exception e){
                isSuccess = false;
            }

            // Only entries flagged as checked are shown, in saved order; for example, saved [A
            // checked, B unchecked, C checked] gives the tiles A, C and then the more tile.
            if (isSuccess){
                for (int i = 0; i < listGridItem.size(); i++) {
                    if (listGridItem.get(i).isM_IsCheck()){
                        GridItemTool gridItem = new GridItemTool(listGridItem.get(i).getName(), listGridItem.get(i).getImage());
                        m_factoryList.add(gridItem);
                    }
                }
            }else {
                // Overwrites the stored order so the bad value is not parsed again, then falls
                // back to the default tiles.
                SetMgr.PutString("mainpagesort", JsonUtil.getJson("[]"));
                for (int i = 0; i < m_imageF.length; i++) {
                    GridItemTool gridItem = new GridItemTool(m_nameF[i], m_imageF[i]);
                    m_factoryList.add(gridItem);
                }
            }
        }
        // The more tile is always appended last, after either branch; OnFactoryClick opens
        // MainPageSortActivity for it.
        m_factoryList.add(new GridItemTool("更多", "icon_more"));


		m_mineList = new ArrayList<GridItem>();
		for (int i = 0; i < m_nameM.length; i++) {
			GridItem gridItem = new GridItem(m_nameM[i], m_imageM[i]);
			m_mineList.add(gridItem);
		}
		
		// Each adapter keeps a reference to its list, so onEventMainThread swaps in a new list
		// together with a new adapter instead of editing the old list.
		m_adapterTool = new MyFactoryAdapter(this, m_factoryList);
		m_adapterMine = new MyMineAdapter(this, m_mineList);
	}
	
	@Override
	protected void initViews(Bundle savedInstanceState) {
        updateSuccessView();
		m_gridViewFactory = (MyGridView)findViewById(R.id.gridview_tool);
		m_gridViewMine = (MyGridView)findViewById(R.id.gridview_mine);
		m_textSearch = (TextView)findViewById(R.id.text_search);
		m_viewPager = (ViewPager) findViewById(R.id.viewpager_ad);
		m_layoutImageAd = (LinearLayout) getViewById(R.id.layout_image_ad);
		m_layoutDot = (LinearLayout) getViewById(R.id.layout_dot);//底部的小圆点
		m_noticeView = (NoticeView) getViewById(R.id.view_notice);
		
		//隐藏返回
		m_textBack.setVisibility(View.GONE);
		m_textTitle.setText("软件通");
		m_gridViewMine.setFocusable(false);

		setShowRight1Image(true);
		setResourceRight1Image(R.mipmap.icon_add);

		// Captured by the popup listener below for its login checks.
		MyApplication application = (MyApplication) getApplication();
		m_gridViewFactory.setAdapter(m_adapterTool);
		m_gridViewMine.setAdapter(m_adapterMine);


		CMTool.setHeightLinearLayout(this, m_layoutImageAd, 720, 184, 1.0f, 0.0f);
		m_textSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainPageActivity.this, SearchActivity.class);
				startActivity(intent);
				// The slide animation is applied through the parent activity, the same as in
				// jumpActivity.
				getParent().overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
			}
		});

		m_right1Image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Popup entries in display order; positions 0 and 1 in the item listener below map
				// to this order.
				List<BasePopUpWindowModel> list = new ArrayList<BasePopUpWindowModel>();
				BasePopUpWindowModel model = new BasePopUpWindowModel();
				model.m_nId = R.mipmap.icon_main_add;
                model.m_szName = "添加联系人";
				list.add(model);

				model = new BasePopUpWindowModel();
				model.m_nId = R.mipmap.icon_main_scan;
                model.m_szName = "扫一扫";
				list.add(model);

				ShowPopupWindow(v, list, new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Both entries require login; otherwise LoginActvity opens with the extra
						// "mark" set to "login".
						switch (position) {
						case 0:
							if (application.IsLogin()) {
								jumpActivity(new Intent(MainPageActivity.this, AddContactActivity.class));
							} else {
								Intent intent = new Intent(MainPageActivity.this, LoginActvity.class);
								intent.putExtra("mark", "login");
								jumpActivity(intent);
							}
							break;
						case 1:

							if (application.IsLogin()) {
								jumpActivity(new Intent(MainPageActivity.this, QRGroupActivity.class));
							} else {
								Intent intent = new Intent(MainPageActivity.this, LoginActvity.class);
								intent.putExtra("mark", "login");
								jumpActivity(intent);
							}
							break;
						default:
							break;
						}
					}
				});
			}
		});


		// Clicks are routed by the tile's label rather than by its position, because the user can
		// reorder the feature tiles.
		m_gridViewFactory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				OnFactoryClick(position);
			}
		});
		
		m_gridViewMine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				OnMineClick(position);
			}
		});

		// 滑动改变底部小园点
		m_viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Keeps the highlighted dot in step with the page, whether the change came from a
				// swipe, from auto-advance or from a dot tap.
				updateImageDot(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		// 延时执行检查更新
		Handler handler = new Handler();
		// The update check waits five seconds after view setup; AppUpdate is obtained in the same
		// runnable right before the task starts, so the task never reads an unset field.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				m_appUpdate = AppUpdate.GetInstance(MainPageActivity.this);
				new CheckUpdateTask().execute();
			}
		}, 5000);
		
		// Notices are fetched once per view creation, unlike ads, which onResume may fetch again.
		FetchTypeNews();
	}

	@Override
	public void action_Right2Image(View v) {
		Intent intent = new Intent(this, SearchActivity.class);
		jumpActivity(intent);
	}

	/**********************************************************************
	 * 加载首页数据
	 **********************************************************************/
	@Override
	protected void loadData() {
        // Only the ads are loaded here; notices come from initViews.
        FechMainPageAD();
	}

	@Override
	protected void onResume() {
	    // An empty ad response or a failure leaves m_listTemp empty, so the next resume retries,
	    // and once ads are loaded later resumes skip the request.
	    if (StringUtils.isEmpty(m_listTemp)){
            loadData();
        }
		
		
		super.onResume();
	}
	

    /**
     * 获取首页广告数据
     */
	private void FechMainPageAD() {

		Call<Object> call = UtilHttpRequest.getIHomeResource().HomeAdModelResource();
		UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {
			@SuppressWarnings({"rawtypes", "unchecked"})
			@Override
			public void onSuccess(ArrayList arrayList) {
				// Clears the old ads and dots first, so a refetch replaces them instead of
				// appending duplicates.
				m_listTemp.clear();
				m_layoutDot.removeAllViews();
				for (int i = 0; i < arrayList.size(); i++) {
					// Gson delivers each element as a LinkedTreeMap; it is cast twice, once for
					// the flat string fields and once to reach the nested "mapParameters" map.
					Map<String, String> linkTreeMap = (LinkedTreeMap<String, String>) arrayList.get(i);

					Map<String, Map<String, String>> mapid = (LinkedTreeMap<String, Map<String, String>>) arrayList.get(i);
					String strType = linkTreeMap.get("strType");
					String strImage = linkTreeMap.get("strImage");
					String strPacket = linkTreeMap.get("strPacket");
					String strTarget = linkTreeMap.get("strTarget");

					Map<String, String> mapParamaters = mapid.get("mapParameters");

					String strKey = null;
					String strMeetingID = null;

					// Only the last entry survives the loop: {"meetingid":"7"} gives idName
					// "meetingid" and meetingid "7", and with several entries the earlier ones are
					// overwritten; an empty map leaves both null.
					if (mapParamaters.size()>0){
					    for (Map.Entry<String, String> entry : mapParamaters.entrySet()) {
                            strKey = entry.getKey();
                            strMeetingID = entry.getValue();
                        }
                    }

					HomeAD homeAD = new HomeAD();
					homeAD.m_strType = strType;
					homeAD.m_strImage = strImage;
					homeAD.m_strPacket = strPacket;
					homeAD.m_strTarget = strTarget;
					homeAD.m_mapParamaters.idName = strKey;
					homeAD.m_mapParamaters.meetingid = strMeetingID;
					m_listTemp.add(homeAD);
				}

				// The first dot starts focused to match page 0 of the newly set adapter.
				m_dots = new ArrayList<View>();
				if (m_listTemp.size() > 0) {
					m_layoutImageAd.setVisibility(View.VISIBLE);
                    //小圆点图标
					for (int i = 0; i < m_listTemp.size(); i++) {
						View view = LayoutInflater.from(MainPageActivity.this).inflate(R.layout.layout_dot, null);
						m_layoutDot.addView(view);
						View dot = getViewById(view, R.id.view_dot);
						if (i == 0)
							dot.setBackgroundResource(R.drawable.dot_focused);
						// The index in the tag is what dotClick reads back.
						dot.setTag(i);
						m_dots.add(dot);
					}
				} else {
					m_layoutImageAd.setVisibility(View.GONE);
				}
				// A fresh adapter is needed on every fetch, because MyPageAdapter copies
				// m_listTemp into its own view list when it is constructed.
				m_pageAdapter=new MyPageAdapter(MainPageActivity.this);
				m_viewPager.setAdapter(m_pageAdapter);
			}

			@Override
			public void onFailure(String string) {
			}
		});
	}

	/*******************************************************************************************
	 * 首页设置的轮播图片的适配器
	 *******************************************************************************************/
	public class MyPageAdapter extends PagerAdapter {

		/**
		 * One ImageView per ad, created once in the constructor and reused whenever its page is
		 * instantiated again.
		 */
		private List<View> list;
		private Context context;

		public MyPageAdapter(Context context) {
			this.context = context;
			list = new ArrayList<View>();
			for (HomeAD homeAD : m_listTemp) {
				ImageView view = new ImageView(context);
				try {
				    // Appends a fixed query suffix to the image URL and keeps the result in the
				    // tag; the image itself is loaded later in instantiateItem.
				    String imgUrl = homeAD.m_strImage+"?a=1111";
					view.setTag(imgUrl);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				view.setScaleType(ImageView.ScaleType.FIT_XY);
				list.add(view);
			}
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView v = (ImageView) list.get(position);

			// The image is requested each time the page is instantiated; the memory and disk
			// caches in options keep repeat loads cheap.
			ImageLoaderUtil.displayImage(v,options, v.getTag()+"");
			
			container.addView(v);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// An ad with no target does nothing when tapped.
					if (m_listTemp.get(position).getStrTarget()==null
							||m_listTemp.get(position).m_strTarget.equals("")){
						return;
					}
					

					String type = m_listTemp.get(position).m_strType.trim();
					// Type "1" names a class built as strPacket + "." + strTarget and loads it by
					// reflection; if no such class exists, the stack trace is printed and the tap
					// is ignored.
					if (type.equals("1")) {
						String url = m_listTemp.get(position).getStrPacket() + "." + m_listTemp.get(position).getStrTarget();
						Class<?> activity = null;
						try {
							activity = Class.forName(url);
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
						if (activity != null) {
							Intent intent = new Intent(MainPageActivity.this, activity);

                            String mPageName = m_listTemp.get(position).getMapParamaters().idName;
                            String mPageId = m_listTemp.get(position).getMapParamaters().getMeetingid();

                            //判断是否是long型
                            if (CMTool.isInteger(mPageId)){
                                intent.putExtra(mPageName, Long.parseLong(m_listTemp.get(position).getMapParamaters().getMeetingid()));
                            }else {
                                intent.putExtra(mPageName, m_listTemp.get(position).getMapParamaters().getMeetingid());
                            }

							jumpActivity(intent);
						}
                    // web
					} else if (type.equals("0")) {
						Intent intent = new Intent(MainPageActivity.this, MainWebActivity.class);
						intent.putExtra("weburl", m_listTemp.get(position).m_strTarget);
						intent.putExtra("title", "详情");
						jumpActivity(intent);
						
					}
				}
			});
			
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only removes the view from the container; it stays in list so the page can be
			// instantiated again.
			container.removeView(list.get(position));
		}

	}

	/**
	 * 获取协会公告
	 */
	private void FetchTypeNews() {
		INewsResource iNews = UtilHttpRequest.getINewsResource();

		// Requests association notices with the session id; the result goes to OnFetchTypeNews,
		// and a failure goes to OnFailType.
		Call<Object> call =iNews.FetchAssociationNotice(MyApplication.m_szSessionId,0,5);
		PolicyViewModel.FetchTypeNews(this, call, new ResultArrayCallBack() {
			@Override
			public void onSuccess(List list) {
				OnFetchTypeNews(list);
			}

			@Override
			public void onFailure(String string) {
				OnFailType();

			}
		});

	}

	/**
	 * 获取公告失败，显示暂无数据
	 */
	private void OnFailType() {
		// Shows a single placeholder item, so the ticker still has something to cycle through
		// after a failure.
		ImsNews currentNews = null;
		List<ImsNews> newList = new ArrayList<ImsNews>();
		currentNews = new ImsNews();
		currentNews.m_szTitle = "暂无数据";
		currentNews.m_ulNewsID = 0;
		newList.add(currentNews);
		NoticeAdapter m_adapter = new NoticeAdapter(MainPageActivity.this, newList);
		m_noticeView.setAdapter(m_adapter);
		m_noticeView.start();
	}

	/**
	 * 显示公告
	 * 
	 * @param list
	 */
	@SuppressWarnings("unchecked")
	private void OnFetchTypeNews(List list) {
		// A null or empty result is shown the same way as a failure.
		if (list == null || list.size() == 0) {
			OnFailType();

		} else {
			// The cast assumes the callback delivers ImsNews elements.
			List<ImsNews> lists = list;
			NoticeAdapter m_adapter = new NoticeAdapter(MainPageActivity.this, lists);
			m_noticeView.setAdapter(m_adapter);
			m_noticeView.start();
		}
	}

	/**
	 * Receives the full tile list, for example from the sort screen, and keeps only checked
	 * entries plus the trailing more tile; a null or empty list leaves the grid unchanged, and
	 * nothing is written to SetMgr here.
	 */
	@Subscribe()
	public void onEventMainThread(GridItemToolEventList model){
        ArrayList<GridItemTool> list = model.getM_list();
        if (!StringUtils.isEmpty(list)){

            m_factoryList = new ArrayList<>();
            for (int i=0; i< list.size(); i++){
                if (list.get(i).isM_IsCheck()){
                    GridItemTool gridItem = new GridItemTool(list.get(i).getName(), list.get(i).getImage());
                    m_factoryList.add(gridItem);
                }
            }
            m_factoryList.add(new GridItemTool("更多", "icon_more"));


            // A new adapter is required because the old one still holds the replaced list.
            m_adapterTool = new MyFactoryAdapter(this, m_factoryList);
            m_gridViewFactory.setAdapter(m_adapterTool);

            //刷新布局文件
            findViewById(R.id.gridview_tool).postInvalidate();
            findViewById(R.id.layout_all).postInvalidate();
            findViewById(R.id.scroll_view).postInvalidate();
            findViewById(R.id.layout_root).postInvalidate();
        }
    }
	
	/**
	 * 工厂栏点击事件
	 * @param position 点击的工厂项
	 */
	private void OnFactoryClick(int position) {

        // Unknown labels fall through every branch and the click is ignored.
        String name = m_factoryList.get(position).getName().trim();
        if (name != null) {
            if (name.equals("政策通")) {
                jumpActivity(new Intent(this, PolicyActivity.class));
            }else if(name.equals("服务通")){
                jumpActivity(new Intent(this, ServerActivity.class));
            }else if(name.equals("双软评估")){
                jumpActivity(new Intent(this, AssessActivity.class));
            }else if(name.equals("政务通")){
                jumpActivity(new Intent(this, OrgActivity.class));
            }else if(name.equals("关于协会")){
                jumpActivity(new Intent(this, AssociationActivity.class));
            }else if(name.equals("创业通")){
                jumpActivity(new Intent(this, EntrepreneurshipActivity.class));
            } else if(name.equals("更多")){
                jumpActivity(new Intent(this, MainPageSortActivity.class));
            }
        }

	}
	
	/**
	 * 
	 * @param position 点击的选项
	 */
	private void OnMineClick(int position) {

		// The first two labels open without login; all other labels need login and otherwise open
		// LoginActvity, without the "mark" extra that the popup path adds.
		String name = m_mineList.get(position).getName().trim();
		if (name != null) {
			if (name.equals("项目日历")) {
				jumpActivity(new Intent(this, CalendarActivity.class));
			}
			else if(name.equals("每日一听")){
				jumpActivity(new Intent(this, DayListenActivity.class));
			}

			// 登录之后才可查看
			else if (m_application.IsLogin()) {
				if (name.equals("云空间")) {
					jumpActivity(new Intent(this, FileCloudActivity.class));
				}else if (name.equals("问卷调查")) {
					jumpActivity(new Intent(this, VoteActivity.class));
				}else if (name.equals("会议门票")) {
					jumpActivity(new Intent(this, MeetingTicketActivity.class));
				}else if (name.equals("群发通知")){
                    jumpActivity(new Intent(this, SelectMemberActivity.class));
                }else if (name.equals("我的订阅")){
                    jumpActivity(new Intent(this, MySubscribePolicyActivity.class));
                }else if (name.equals("在线客服")) {
                    MyApplication app = (MyApplication) getApplication();
                    // If the fixed user 102 is already known, a chat opens with the online-service
                    // flag; otherwise the user is only added as a temporary friend and this tap
                    // opens nothing.
                    ImsUserInfo userinfo = app.GetUserInfo(102L);
                    if (userinfo != null) {
                        Intent intent = new Intent(this, UserChatActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("cn.drarorio.ImsUserInfo", userinfo);
                        bundle.putBoolean("isOlineService", true);
                        intent.putExtras(bundle);
                        jumpActivity(intent);
                    } else {
                        app.m_IMCImpl.AddTempFriend(102L);
                    }
                }

			}else {
				Intent intent = new Intent(this, LoginActvity.class);
				jumpActivity(intent);
			}
		}
	}

    public void dotClick(View v){
        // Only Integer tags are used; the dot's index selects both the highlighted dot and the
        // page.
        if (v.getTag().getClass().equals(Integer.class)) {
            //设置当前位置，刷新图标，切换list中的图片
            int index = (Integer) v.getTag();
            updateImageDot(index);
            m_viewPager.setCurrentItem(index);

        }
    }

    /**
     * 改变底部小圆点图标
     * @param index 当前的图片下标
     */
    private void updateImageDot(int index){

        // m_dots stays null until the first ad fetch, so this guard makes calls made before then
        // do nothing.
        if (!StringUtils.isEmpty(m_dots)){

            for (int i=0; i< m_dots.size(); i++){
                if (i == index){
                    m_dots.get(i).setBackgroundResource(R.drawable.dot_focused);
                }else {
                    m_dots.get(i).setBackgroundResource(R.drawable.dot_normal);
                }
            }

            // Shares this lock with ViewPagerTask, so the index written here is not lost to a
            // concurrent increment.
            synchronized (m_viewPager) {
                m_currentItem = index;
            }
        }

    }

    //进行图片轮播 使用
    @Override
    protected void onStart() {

        // A new executor is created on every start, because onStop shuts the previous one down and
        // a shut-down executor cannot accept work.
        super.onStart();
        //当Activity显示出来后，每三秒切换一次图片显示
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();

        //每隔3秒执行一次Runnable
        scheduledExecutorService.scheduleWithFixedDelay(new ViewPagerTask(), 3, 3, TimeUnit.SECONDS);
    }


    @Override
    protected void onStop() {
        // shutdown stops further scheduled runs while the activity is not visible.
        super.onStop();
        //当Activity不可见的时候停止切换
        scheduledExecutorService.shutdown();
    }

    private class ViewPagerTask implements Runnable {
        @Override
        public void run() {
            synchronized (m_viewPager) {
                try {
                    // Wraps around the ads: with 3 ads, index 2 advances to 0. With no ads the
                    // modulo throws ArithmeticException, and the catch keeps it from cancelling
                    // the repeating schedule.
                    m_currentItem = (m_currentItem + 1) % m_listTemp.size();
                    // The page change is posted to the Handler, because views may only be touched
                    // on the main thread.
                    handler.obtainMessage().sendToTarget();
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * 接收子线程传递过来的数据
     */
    private Handler handler = new Handler() {
        // The Handler is created during field initialisation on the main thread, so handleMessage
        // runs there and reads whatever index the task last wrote.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            m_viewPager.setCurrentItem(m_currentItem);
        }
    };

	/*******************************************************************************************
	 * 
	 * 底部9宫格
	 **************************************************************************************** 
	 * 加载工厂栏
	 */
	public class MyFactoryAdapter extends BaseAdapter {

        private LayoutInflater layoutInflater;
        private List<GridItemTool> list;
        private Context context;

        public MyFactoryAdapter(Context context, List<GridItemTool> list) {
            this.list = list;
            this.context = context;
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder=null;
            if (view == null) {
                // The inflated row and its holder are reused through the view's tag whenever the
                // grid recycles a view.
                view = layoutInflater.inflate(R.layout.item_gridview_mine, null);
                holder = new ViewHolder();
                holder.imageView = (ImageView)view.findViewById(R.id.img_mine);
                holder.name = (TextView)view.findViewById(R.id.text_mine);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.name.setText(list.get(position).getName());

            // Tile images are stored as names and resolved to mipmap ids for every bind.
            int nId = getResources().getIdentifier(list.get(position).getImage(), "mipmap", getPackageName());
            holder.imageView.setImageResource(nId);

            return view;
        }

        public class ViewHolder {
            private ImageView imageView;
            private TextView name;
        }
    }
	/**
	 * 加载我的
	 */
	public class MyMineAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater;
		private List<GridItem> list;
		private Context context;

		public MyMineAdapter(Context context, List<GridItem> list) {
			this.list = list;
			this.context = context;
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder=null;
			if (view==null) {
				// Unlike the feature grid, this grid uses a different row layout and reads
				// resource ids directly from GridItem.
				view=layoutInflater.inflate(R.layout.item_gridview_down, null);
				holder=new ViewHolder();
				holder.imageView=(ImageView) view.findViewById(R.id.img_mine);
				holder.name=(TextView) view.findViewById(R.id.text_mine);
				view.setTag(holder);
			}else {
				holder=(ViewHolder) view.getTag();
			}
			
			holder.name.setText(list.get(position).getName());
			holder.imageView.setImageResource(list.get(position).getImage());
			return view;
		}

		public class ViewHolder {
			private ImageView imageView;
			private TextView name;
		}
	}
	
	/***********************************
	 *  检查更新
	 * 
	 ***********************************/
	private class CheckUpdateTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			// Runs the update check off the main thread; onPostExecute shows the update prompt on
			// the main thread, anchored to the window's decor view, only when the check returns
			// true.
			return m_appUpdate.CheckUpdateImmediately();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				m_appUpdate.ShowUpdate(getWindow().getDecorView(), MainPageActivity.this);
			}
			super.onPostExecute(result);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Adds nothing beyond the base class; the carousel executor is already stopped in onStop.
		super.onDestroy();
	}

	@Override
	public void jumpActivity(Intent intent) {
		// Every navigation from this screen goes through here, so all of it uses the right-to-left
		// slide applied through the parent activity.
		startActivity(intent);
		getParent().overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left);
	}


}
