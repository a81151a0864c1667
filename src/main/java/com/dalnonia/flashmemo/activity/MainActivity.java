/*
 * Main screen that pages notes (FMAsset rows) out of the local database into a list and keeps a
 * drawer of categories beside it, with search, pull-to-refresh sync and long-press menus for notes
 * and categories. onCreate loads the categories, binds page one, starts and binds DaemonService
 * through a handler message, registers SyncReceiver, and schedules a first sync and an update
 * check. Every list reload goes through bindAssets, which builds an FMSearch from the current
 * page, keywords and selected category. The category ids it filters on (selected, primary,
 * default, recycle) and the saved page live in the shared FMContext application object. Sync runs
 * on the thread pool, and its callbacks post spinner, toast and reload work back through
 * mainThreadHandler.
 */
package com.dalnonia.flashmemo.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dalnonia.flashmemo.R;
import com.dalnonia.flashmemo.conservice.DatabaseOpenHelper;
import com.dalnonia.flashmemo.contract.IAssetService;
import com.dalnonia.flashmemo.contract.ICategoryService;
import com.dalnonia.flashmemo.function.FMContext;
import com.dalnonia.flashmemo.function.FMProgressBar;
import com.dalnonia.flashmemo.function.MyAssetAdapter;
import com.dalnonia.flashmemo.function.UpdateApp;
import com.dalnonia.flashmemo.function.UserInfoPref;
import com.dalnonia.flashmemo.model.FMAsset;
import com.dalnonia.flashmemo.model.FMCategory;
import com.dalnonia.flashmemo.model.FMSearch;
import com.dalnonia.flashmemo.publiceObject.PublicEnum;
import com.dalnonia.flashmemo.service.DaemonService;
import com.dalnonia.flashmemo.service.NetworkJudger;
import com.dalnonia.flashmemo.service.Sync;
import com.dalnonia.flashmemo.util.BaiDuLocation;
import com.dalnonia.flashmemo.util.FMToast;
import com.dalnonia.simpleFunction.Common;
import com.dalnonia.simpleFunction.Encrypt;
import com.dalnonia.simpleFunction.TimeConvert;
import com.dalnonia.simpleFunction.UpdateHelper;
import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The activity is its own scroll listener, which drives both pull-to-refresh enabling and loading
 * the next page.
 */
@SuppressLint("NewApi")
public class MainActivity extends OrmLiteBaseActivity<DatabaseOpenHelper>
		implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Message codes for mainThreadHandler; each handler instance switches on the ones it knows.
	 */
	private static final int ASSET_LOAD_FINISH = 1;
	private static final int CATEGORY_LOAD_FINISH = 2;
	private static final int START_SYNC_DAEMON = 3;
	public static final String TAG = "MainActivity";
	/**
	 * Set once the DaemonService binding connects, and read by SyncReceiver on SYNC_UPDATE;
	 * static, so every instance shares it.
	 */
	private static DaemonService daemonService;
	/**
	 * Holds the first instance created, because onCreate assigns it only while it is still null.
	 */
	private static MainActivity mActivity = null;
	private SwipeRefreshLayout refreshLayout;
	private TextView refreshHint;
	private LinearLayout mDrawerView;
	private DrawerLayout mDrawerLayout;
	private CharSequence mTitle;
	private UserInfoPref fmUserInfo;
	private String localCurrentAppId;
	private SimpleAdapter categoryAdapter;
	private ArrayList<HashMap<String, String>> categories;
	private MyAssetAdapter myAssetAdapter;
	private ListView assetsListView;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private ServiceConnection serviceConnection;
	private String categoryName;
	/** 是否隐藏搜索框 */
	private boolean hideSearch = false;
	/**
	 * Lets anonymous inner classes refer to the activity where a plain "this" would mean the inner
	 * object.
	 */
	private final MainActivity mainActivity = this;
	private PublicEnum.Direction direction;
	private int lastIndex = 0;
	/**
	 * Rows per page; for example, page 3 asks FMSearch for rows 25 to 36.
	 */
	private int pagesize = 12;
	/**
	 * Set to 1 on every reload and incremented once per bottom-of-list load; copied to FMContext
	 * before leaving for another screen.
	 */
	private volatile int currentPage;
	private volatile boolean isTop;
	/**
	 * Latched by onScroll so reaching the last row triggers only one next-page load, until the
	 * user scrolls away from the end.
	 */
	private volatile boolean isBottom;
	private FMToast toast;
	private ProgressBar progressBar;
	private volatile Object syncObj = new Object();
	/**
	 * Search text from the action bar; null or blank switches bindAssets to newest-first ordering.
	 */
	private String keywords = null;
	/**
	 * Created lazily by syncAsset, so its callbacks are built once and reused for every sync.
	 */
	private Sync syncAsset;
	private ICategoryService categoryDao;
	private IAssetService assetDao;
	private FMContext context;
	/**
	 * Registered in onCreate for SYNC_START and SYNC_UPDATE, and unregistered in onDestroy.
	 */
	private final SyncReceiver syncReceiver = new SyncReceiver();
	/**
	 * Runs sync jobs off the UI thread; it is shut down in onDestroy.
	 */
	private ExecutorService threadPool = Executors.newFixedThreadPool(5);

	public ExecutorService getThreadPool() {
		return threadPool;
	}

	/**
	 * Returns whatever handler the field holds now, which after onCreate is the replacement built
	 * there, not the initial one.
	 */
	@Override
	public Handler getMainThreadHandler() {
		return mainThreadHandler;
	}

	public Context getContext() {
		return context;
	}

	public static MainActivity getInstance() {
		return mActivity;
	}

	private ActionBar actionBar;

	/**
	 * This first handler receives only messages sent before onCreate swaps the field: the
	 * START_SYNC_DAEMON message and the CATEGORY_LOAD_FINISH from the first loadCategories call.
	 */
	private Handler mainThreadHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ASSET_LOAD_FINISH:
				break;
			case CATEGORY_LOAD_FINISH:
				if (categoryAdapter != null) {
					categoryAdapter.notifyDataSetChanged();
				}
				break;
			case START_SYNC_DAEMON:
				// doInBackground does nothing, so the work is in the two UI-thread hooks:
				// onPreExecute starts and binds the service, and onPostExecute broadcasts
				// SYNC_UPDATE right after.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						return null;
					}

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						// Binding is asynchronous, so daemonService stays unset until
						// onServiceConnected runs.
						serviceConnection = new ServiceConnection() {
							@Override
							public void onServiceDisconnected(ComponentName name) {
							}

							@Override
							public void onServiceConnected(ComponentName name,
									IBinder service) {
								try {
									DaemonService.DaemonBinder binder = (DaemonService.DaemonBinder) service;
									// Keeps the service in the static field so SyncReceiver can
									// call autoSync on it.
									daemonService = binder.getService();
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						};
						Intent isItent = new Intent();
						isItent.setClass(mainActivity, DaemonService.class);
						// startService comes before bindService, so the service keeps running
						// after the binding is dropped.
						startService(isItent);
						context.bindService(isItent, serviceConnection,
								Context.BIND_AUTO_CREATE);
					}

					@Override
					protected void onPostExecute(Void aVoid) {
						super.onPostExecute(aVoid);
						// The intent is addressed to the SyncReceiver class; its SYNC_UPDATE
						// branch calls daemonService.autoSync().
						Intent intent = new Intent(DaemonService.SYNC_UPDATE);
						intent.setClass(mainActivity, SyncReceiver.class);
						sendBroadcast(intent);
					}
				}.execute();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Time of the last accepted bindAssets call; resetting it to 0 lets the next call past the 100
	 * ms guard.
	 */
	private long stampBindAsset = 0;
	/**
	 * Both flags are read in onStart and cleared in onStop, so a flag set while away affects only
	 * one return to this screen.
	 */
	public boolean shouldBindAssetsOnStart = false;
	public boolean shouldRefreshAssetsOnStart = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application object is assumed to be FMContext; all shared selection and session
		// state is kept there.
		context = (FMContext) this.getApplication();
		if (mActivity == null) {
			mActivity = this;
		}
		this.getWindow().getDecorView()
				.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		// Both DAOs come from the ORMLite helper that OrmLiteBaseActivity manages for this
		// activity.
		assetDao = this.getHelper().getIAssetService();
		categoryDao = this.getHelper().getICategoryService();
		setContentView(R.layout.activity_main);
		toast = new FMToast(this);

		fmUserInfo = context.getUserInfoPref();
		// App id used to pick which categories to load and stamped on categories created from the
		// menu.
		localCurrentAppId = fmUserInfo.getCurrentAppid();

		setUserSpaceInfo();

		TextView tvUserName = (TextView) findViewById(R.id.user_name);
		tvUserName.setText(Common.getAccountDesc(fmUserInfo));
		// Must run before the toggle is built, because it is what assigns mDrawerLayout.
		initListViewCategory();
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_drawer, R.string.drawer_open,
				R.string.drawer_close) {

			// Closing the drawer restores the search item (hideSearch false) and the title saved
			// by setTitle.
			public void onDrawerClosed(View view) {
				hideSearch = false;
				mainActivity.getWindow().invalidatePanelMenu(
						Window.FEATURE_OPTIONS_PANEL);
				getActionBar().setTitle(mTitle);
				invalidateOptionsMenu();
			}

			// Opening the drawer swaps the menu to the drawer-only items and reloads categories so
			// the counts are current.
			public void onDrawerOpened(View drawerView) {
				hideSearch = true;
				mainActivity.getWindow().invalidatePanelMenu(
						Window.FEATURE_OPTIONS_PANEL);
				invalidateOptionsMenu();
				loadCategories();
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		Log.e("cc", "Main id " + context.getId());
		initListViewAsset();
		progressBar = new ProgressBar(this);
		progressBar.setPadding(0, 0, 0, 15);
		TextView textView = new TextView(this);
		textView.setText("加载中...");
		textView.setGravity(Gravity.CENTER_VERTICAL);
		// onScroll needs assetsListView and myAssetAdapter, which initListViewAsset has just set.
		assetsListView.setOnScrollListener(this);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshable_view);
		refreshHint = (TextView) findViewById(R.id.refresh_hint);
		refreshLayout.setColorScheme(R.drawable.black, R.drawable.info,
				R.drawable.pref, R.drawable.white);
		refreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// A pull-down starts a sync; the spinner and hint are driven by Sync's
						// callbacks, not by this listener.
						syncAsset();
					}
				});
		actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		Drawable myDrawable = getResources().getDrawable(R.drawable.background);
		actionBar.setBackgroundDrawable(myDrawable);
		actionBar.setStackedBackgroundDrawable(myDrawable);
		actionBar.setSplitBackgroundDrawable(myDrawable);

		int h = actionBar.getHeight();
		Log.e("actionbar height", "" + h);

		// Sent before the field is replaced below; a queued message keeps the handler it was sent
		// through, so the daemon start still runs in the first handler.
		mainThreadHandler.sendEmptyMessage(START_SYNC_DAEMON);
		IntentFilter syncFilter = new IntentFilter(DaemonService.SYNC_START);
		syncFilter.addAction(DaemonService.SYNC_UPDATE);
		registerReceiver(syncReceiver, syncFilter);
		// From here on, the sync callbacks post to this handler. Its ASSET_LOAD_FINISH case reads
		// a "Code" int from the message bundle: 200 reloads notes and categories and reports sync
		// done, and 301 reports offline.
		mainThreadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Log.e("handle", "handleMessage");
				switch (msg.what) {
				case ASSET_LOAD_FINISH:
					Bundle resultBundle = msg.getData();
					int noticeCode = resultBundle.getInt("Code");
					switch (noticeCode) {
					case 200:
						bindAssets();
						if (categoryAdapter != null) {
							categories = categoryDao.getAllCategories();
							categoryAdapter.notifyDataSetChanged();
						}
						toast.show(R.string.syncOver);
						break;
					case 301:
						toast.show(R.string.offline);
						break;
					default:
						break;
					}
				default:
					break;
				}
			}
		};
		// Requests a location once; the result's first value is only logged.
		BaiDuLocation location = new BaiDuLocation(this.getApplicationContext(),
				new com.dalnonia.flashmemo.function.Callback() {

			@Override
			public Object onProgress(Object val) {
				return null;
			}

			@Override
			public void onCall(Object... vals) {

			}

			@Override
			public Object onComplete(Object... vals) {
				Log.d(TAG, vals[0].toString());
				return null;
			}
		});
		location.requstLocation();
		// Loads page one of the selected category straight away, before any sync.
		bindAssets();
		// When FMContext reports no sync yet, a sync starts 5 seconds later on the UI thread's
		// handler.
		if (!context.iSynced()) {
			
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					syncAsset();
				}
			}, 5000);
		}
		Log.d(TAG, "On Start:" + context.getCurrentSelectedCategoryId());
		new UpdateHelper(context).setBackupApk();
		// The update check waits 10 seconds so it does not compete with startup and the first
		// sync.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				UpdateApp updateApp = new UpdateApp(MainActivity.this,
						getHelper(), context.getTicket(),
						context.getAppVersion(), true);
				updateApp.checkUpdate();
			}
		}, 10000);
		Log.d(TAG, "On Create:" + context.getCurrentSelectedCategoryId());
		System.gc();
	}

	/**
	 * Percent is used*100/total in long arithmetic, for example 512 MB used of 2048 MB gives 25. A
	 * zero total throws ArithmeticException and a null value throws on unboxing; both are caught
	 * and logged, leaving the bar unset.
	 */
	private void setUserSpaceInfo() {
		try {
			FMProgressBar spaceBar = (FMProgressBar) this
					.findViewById(R.id.spaceProgress);
			TextView usedSpaceText = (TextView) this
					.findViewById(R.id.used_space);
			TextView totalSpaceText = (TextView) this
					.findViewById(R.id.total_space);

			Long usedSpace = fmUserInfo.getUsedspace();
			Long totalSpace = fmUserInfo.getTotalspace();
			usedSpaceText.setText(Common.formatBytes(usedSpace));
			totalSpaceText.setText(Common.formatBytes(totalSpace));
			int percent = (int) (usedSpace * 100 / totalSpace);
			spaceBar.setProgress(percent);
		} catch (Exception ex) {
			Log.e(TAG, "Error:", ex);
		}
	}

	/**
	 * Finds the drawer views, fills the category list and wires its click and long-press handling.
	 */
	private void initListViewCategory() {
		try {
			mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			mDrawerList = (ListView) findViewById(R.id.left_drawer);
			loadCategories();
			mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
			// A long press installs a fresh context-menu creator that captures the pressed
			// position. Returning false leaves the press unconsumed so the list goes on to build
			// the menu with it.
			mDrawerList
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> adapter,
								View view, int position, long id) {

							mDrawerList
									.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
										@Override
										public void onCreateContextMenu(
												ContextMenu menu, View view,
												ContextMenu.ContextMenuInfo menuInfo) {
											ListView view2 = (ListView) view;
											@SuppressWarnings("unchecked")
											HashMap<String, String> data = (HashMap<String, String>) view2
													.getItemAtPosition(position);

											// Menu ids here (6 to 12) match the category branch of
											// onContextItemSelected, which treats ids of 6 and up
											// as category operations.
											if ("".equals(data.get("id"))) {
												menu.setHeaderTitle(R.string.categoryOp);
												menu.add(Menu.FIRST, 9,
														Menu.NONE,
														R.string.create);
											} else if ("废件箱".equals(data.get("name")
													.trim())) {
												menu.setHeaderTitle(R.string.categoryOp);
												menu.add(Menu.FIRST, 10,
														Menu.NONE,
														R.string.emptyTrash);
											} else {
												menu.setHeaderTitle(R.string.categoryOp);
												menu.add(Menu.FIRST, 6,
														Menu.NONE,
														R.string.delete);
												menu.add(Menu.FIRST, 7,
														Menu.NONE,
														R.string.rename);
												menu.add(Menu.FIRST, 8,
														Menu.NONE,
														R.string.viewAttrs);
												// Primary state is the string "true" or "false" in
												// the row map; only a primary category other than
												// the default one (named 默认) can have primary
												// cancelled.
												if ("false".equals(data
														.get("isPrimary"))) {
													menu.add(Menu.FIRST, 11,
															Menu.NONE,
															R.string.asPrimary);
												} else if ("true"
														.equals(data
																.get("isPrimary"))
														&& !"默认"
																.equals(data
																		.get("name"))) {
													menu.add(Menu.FIRST, 12,
															Menu.NONE,
															R.string.cancelPrimary);
												}
											}
										}
									});
							return false;
						}
					});
			// mDrawerView,drawer的main view
			mDrawerView = (LinearLayout) findViewById(R.id.drawer);
			mDrawerView.setClickable(true);
		} catch (Exception ex) {
			Log.e(TAG, "Error:", ex);
		}
	}

	/**
	 * Binds the note adapter and installs long-press, touch and click handling on the note list.
	 */
	private void initListViewAsset() {
		try {
			assetsListView = (ListView) findViewById(R.id.asset_list);

			// asset listView背景色
			assetsListView.setBackgroundColor(Color.parseColor("#e9e9e9"));
			myAssetAdapter = new MyAssetAdapter(this);
			assetsListView.setAdapter(myAssetAdapter);
			assetsListView
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> arg0,
								View view, int position, long id) {

							// While a sync is running, a long press only shows the sync notice and
							// builds no menu.
							if (refreshLayout.isRefreshing()) {
								if (refreshHint.getVisibility() != View.GONE)
									refreshHint.setVisibility(View.VISIBLE);
								toast.show("正在同步中...");
							} else {
								if (assetsListView.isPressed()) {
									assetsListView
											.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
												@Override
												public void onCreateContextMenu(
														ContextMenu menu,
														View view,
														ContextMenu.ContextMenuInfo menuInfo) {

													ListView listview = (ListView) view;
													FMAsset data = (FMAsset) listview
															.getItemAtPosition(position);
													boolean isMark = data
															.getIsMark();
													Log.e("long click", "click");
													menu.setHeaderTitle(R.string.assetOp);

													// Outside the recycle category, items 0 to 2 offer
													// edit and the mark toggle; delete (3) is always
													// present. These ids fall in onContextItemSelected's
													// note branch (0 to 5).
													if (!context
															.getRecycleCategoryId()
															.equals(context
																	.getCurrentSelectedCategoryId())) {
														menu.add(Menu.NONE, 0,
																Menu.NONE,
																R.string.edit);
														if (isMark)
															menu.add(Menu.NONE,
																	1,
																	Menu.NONE,
																	"解除重要标记");
														else
															menu.add(Menu.NONE,
																	2,
																	Menu.NONE,
																	"标记为重要");
													}
													menu.add(Menu.NONE, 3,
															Menu.NONE,
															R.string.delete);
												}
											});
								}
								Log.e(TAG, "click");
							}
							return false;
						}

					});

			assetsListView
					.setOnTouchListener(new AdapterView.OnTouchListener() {
						// Per-gesture state; mDownEvent is a copy of the down event, so the move
						// delta is measured from where the finger first landed.
						float prevY = 0;
						MotionEvent mDownEvent;

						@Override
						public boolean onTouch(View v, MotionEvent event) {

							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								mDownEvent = MotionEvent.obtain(event);
								prevY = event.getY();
								break;
							case MotionEvent.ACTION_MOVE:
								if (mDownEvent != null) {

									float curY = event.getY();
									// Delta is in pixels from the down point, for example down at
									// y=100 and move to y=130 gives 30, past the 20 px threshold,
									// so UP. Moves within ±20 px leave direction as it was.
									float delta = curY - mDownEvent.getY();
									if (delta > 20) {
										direction = PublicEnum.Direction.UP;
									} else if (delta < -20) {
										direction = PublicEnum.Direction.DOWN;
									}
								}
								break;
							case MotionEvent.ACTION_UP:

								break;
							case MotionEvent.ACTION_CANCEL:

								if (mDownEvent != null) {
									mDownEvent.recycle();
									mDownEvent = null;
								}
								break;
							}

							// Returning false lets the list keep handling the touch for scrolling
							// and clicks.
							return false;
						}
					});

			assetsListView
					.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							try {
								Log.i(TAG, "onItemClick");
								FMAsset curAsset = (FMAsset) assetsListView
										.getAdapter().getItem(position);

								if (null != curAsset) {
									Intent godetail = new Intent();
									godetail.setClass(MainActivity.this,
											AssetActivity.class);
									Bundle itemdetail = new Bundle();
									itemdetail.putString("id",
											curAsset.getId());
									godetail.putExtras(itemdetail);
									// Saves the page so the list position can be restored through
									// FMContext after the detail screen.
									context.setCurrentPage(currentPage);
									startActivity(godetail);
								}
							} catch (Exception ex) {
								Log.e(TAG, "ERROR:", ex);
							}
						}
					});
			assetsListView.setFocusable(true);
			assetsListView.setFocusableInTouchMode(true);
			assetsListView.requestFocus();
			assetsListView.requestFocusFromTouch();
		} catch (Exception ex) {
			Log.e(TAG, "Error:", ex);
		}
	}

	/**
	 * A LayoutInflater accepts a factory only once, which is why one is installed only when none
	 * is set yet.
	 */
	protected void setMenuBackground() {
		LayoutInflater.Factory factory = getLayoutInflater().getFactory();
		if (factory == null) {
			getLayoutInflater().setFactory(new LayoutInflater.Factory() {
				public View onCreateView(String name, Context context,
						AttributeSet attrs) {
					Log.i("name", name);

					// Only that internal menu item view class is inflated here; returning null for
					// every other name leaves default inflation in place.
					if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {
						try {
							LayoutInflater f = getLayoutInflater();
							final View view = f.createView(name, null, attrs);

							// The background is set in a posted runnable so it is applied after
							// inflation has finished with the view.
							new Handler().post(new Runnable() {
								public void run() {
									view.setBackgroundResource(R.drawable.info);
								}
							});
							return view;

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					return null;
				}
			});
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Runs on every scroll step, so the work is limited to flag checks and at most one page load.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		Log.i(TAG, "onScroll");
		// An empty list or nothing visible gives no usable positions, so both pull-to-refresh and
		// paging are left alone.
		if (totalItemCount == 0 || visibleItemCount == 0)
			return;
		if (firstVisibleItem == 0) {
			isTop = true;
		} else {
			isTop = false;
		}
		// Pull-to-refresh is enabled only while the first row is at the top; otherwise a pull in
		// mid-list would start a sync.
		if (refreshLayout != null) {
			if (isTop) {
				if (!refreshLayout.isEnabled())
					refreshLayout.setEnabled(true);
			} else {
				refreshLayout.setEnabled(false);
			}
		}
		// For example, first visible 5 plus 7 visible gives 12, which equals the 12 rows of page
		// one, so page 2 is requested once.
		lastIndex = firstVisibleItem + visibleItemCount;
		if (lastIndex == myAssetAdapter.getCount()) {

			if (!isBottom) {
				isBottom = true;
				bindAssets(true);
			}

		} else
			isBottom = false;

		Log.i(TAG, "lastItem:" + lastIndex);

	}

	public void bindAssets() {
		bindAssets(false);

	}

	/**
	 * Calls arriving within 100 ms of the last accepted call are dropped whole, including the page
	 * step. For example, a bottom-of-list load fired 40 ms after a reload does not advance
	 * currentPage. The query runs on the calling thread; the adapter's new rows and its
	 * notification are posted to the UI thread.
	 */
	private void bindAssets(boolean isBindMore) {
		// The stamp and 100 ms guard are explained above; note that the page step happens only
		// after the guard passes.
		long stampCur = TimeConvert.getCurrentStamp();
		if (stampCur - stampBindAsset < 100)
			return;
		stampBindAsset = TimeConvert.getCurrentStamp();
		try {
			if (!isBindMore) {
				currentPage = 1;
			} else
				currentPage++;
			FMSearch search = new FMSearch();
			search.pageSize = pagesize;
			search.currentPageIndex = currentPage;
			search.keywords = keywords;
			search.categoryId = context.getCurrentSelectedCategoryId();
			// With no keywords, the newest notes come first; with keywords, the sort is left to
			// the asset service.
			if((search.keywords == null || search.keywords.trim().length() == 0)){
				search.sortColumn="addTimeStamp";
				search.sortType="DESC";
			}					
			// The query runs synchronously on whatever thread called, including the sync thread
			// through onProgress.
			final List<FMAsset> tempAssets = getHelper().getIAssetService()
					.getAssetList(search);
			mainActivity.runOnUiThread(new Runnable() {
				public void run() {
					try {
						// isBindMore tells the adapter whether these rows are a next page or a
						// fresh list.
						myAssetAdapter.setData(tempAssets, isBindMore);
						myAssetAdapter.notifyDataSetChanged();
						// Only a fresh list jumps back to the top; a next page keeps the current
						// scroll position.
						if (!isBindMore)
							assetsListView.setSelection(0);
					} catch (Exception ex) {
						Log.e(TAG, "bindAssets:", ex);
					}
				}
			});
		} catch (Exception ex) {
			Log.e(TAG, "bindAssets:", ex);
		}
	}

	/**
	 * Rebuilds the drawer adapter from the database for the current app id, recording special
	 * category ids in FMContext as it goes.
	 */
	private void loadCategories() {
		int position = 0;
		categories = categoryDao.findCategoriesByCurrentAppId(localCurrentAppId);
		for (HashMap<String, String> data : categories) {
			String id = data.get("id");
			// Primary, default and recycle ids are found by the row's isPrimary flag and by the
			// exact category names; the context menus and delete logic depend on these ids.
			if ("true".equals(data.get("isPrimary"))) {
				context.setCurrentPrimaryCategoryId(id);
			}
			if ("默认".equals(data.get("name"))) {
				context.setDefaultCategoryId(id);
			} else if ("废件箱".equals(data.get("name"))) {
				context.setRecycleCategoryId(id);
			}
			// Finds the row to highlight; if nothing is selected or the id is not found, position
			// stays 0.
			if (context.getCurrentSelectedCategoryId() != null
					&& context.getCurrentSelectedCategoryId().equals(id)) {
				position = categories.indexOf(data);
			}

		}

		categoryAdapter = new SimpleAdapter(this, categories,
				R.layout.drawer_list_item, new String[] { "isPrimary", "name",
						"id", "assetNo" }, new int[] {
						R.id.isPrimaryCategoty, R.id.categoryName,
						R.id.categoryId, R.id.assetNum });
		categoryAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {

				// The isPrimary marker gets custom binding: visible for "true", invisible but
				// keeping its space for "false", gone otherwise. Returning true stops default text
				// binding for it; other views return false and get SimpleAdapter's default text
				// binding.
				if (view.getId() == R.id.isPrimaryCategoty) {
					if (textRepresentation.equalsIgnoreCase("true"))
						view.setVisibility(View.VISIBLE);
					else if (textRepresentation.equalsIgnoreCase("false"))
						view.setVisibility(View.INVISIBLE);
					else
						view.setVisibility(View.GONE);
					return true;
				}

				return false;
			}
		});
		mDrawerList.setAdapter(categoryAdapter);
		// After onCreate this goes to the replacement handler, which has no case for it, so the
		// new adapter set just above is what updates the drawer.
		mainThreadHandler.sendEmptyMessage(CATEGORY_LOAD_FINISH);

		mDrawerList.setItemChecked(position, true);
	}

	/**
	 * Uses item positions from options_menu: position 0 shows only with the drawer closed,
	 * positions 1 and 2 only with it open.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (hideSearch) {
			menu.getItem(0).setVisible(false);
			menu.getItem(1).setVisible(true);
			menu.getItem(2).setVisible(true);
		} else {
			menu.getItem(0).setVisible(true);
			menu.getItem(1).setVisible(false);
			menu.getItem(2).setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.options_menu, menu);

		// Must run before any menu item views are inflated for the factory to take effect.
		setMenuBackground();
		// 获得searchmanager对象，用于search view搜索关键字
		SearchManager searchManager = (SearchManager) getApplicationContext()
				.getSystemService(Context.SEARCH_SERVICE);

		// 获得searchview对象
		SearchView searchView = (SearchView) menu.findItem(R.id.search)
				.getActionView();
		searchView.setQueryHint("多个关键字用空格分隔");
		searchView.setSearchableInfo(searchManager
				.getSearchableInfo(getComponentName()));

		searchView
				.setOnCloseListener(new android.widget.SearchView.OnCloseListener() {

					// Closing the search reloads page one; keywords are not cleared here, so the
					// list keeps the last filter until the text changes.
					@Override
					public boolean onClose() {
						bindAssets();
						return true;
					}
				});

		searchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("search", v.getId() + "  16908332");
			}
		});

		// Searching happens as the user types; submit is consumed so the system does not launch a
		// separate search.
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			// 提交搜索时触发
			@Override
			public boolean onQueryTextSubmit(String query) {
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				try {
					if (newText != null && !"".equals(newText.trim())) {
						// Comparison is on trimmed text, so typing "note" then "note " does not
						// reload. Reloads that come within 100 ms of the last one are dropped by
						// bindAssets.
						if (keywords != null && keywords.equals(newText.trim())) {
							// no new search;
						} else {
							keywords = newText;
							bindAssets();
						}
					} else if (keywords != null && keywords.length() != 0) {
						keywords = newText;
						bindAssets();
					}
				} catch (Exception ex) {
					Log.e(TAG, "ERROR:", ex);
				}
				return true;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home/up action should open or close the drawer.
		// ActionBarDrawerToggle will take care of this.
		boolean isSelect = true;
		// The drawer toggle gets the first chance at every item, so the home button opens and
		// closes the drawer.
		if (!mDrawerToggle.onOptionsItemSelected(item)) {
			switch (item.getItemId()) {
			case android.R.id.home:
				Log.e("homebtn", "click");
				break;
			case R.id.logout:
				// Logging out resets the saved page to 1 before opening the login screen.
				context.changeAutoLoginFile();
				Intent logout = new Intent();
				logout.setClass(this, LoginActivity.class);
				context.setCurrentPage(1);
				startActivity(logout);
				break;
			case R.id.setting:
				context.setCurrentPage(currentPage);
				Intent gosetting = new Intent();
				gosetting.setClass(this, SettingActivity.class);
				startActivity(gosetting);
				break;
			default:
				break;
			}
			isSelect = super.onOptionsItemSelected(item);
		}
		return isSelect;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.position is the row that was long-pressed in whichever list built the menu; the id
		// range decides which list's adapter it indexes.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int operaId = item.getItemId();
		if (operaId >= 0 && operaId < 6) { // asset operate;
			try {
				FMAsset asset = (FMAsset) assetsListView.getAdapter().getItem(
						info.position);
				switch (operaId) {
				case 0: // to edit FMAsset;
					context.setCurrentPage(currentPage);
					Intent edit = new Intent();
					edit.setClass(this, EditAssetActivity.class);
					edit.putExtra("id", asset.getId());
					startActivity(edit);
					break;
				// Items 1 and 2 write IsMark false or true through a local update and then reload
				// page one to show it.
				case 1: // db update
					HashMap<PublicEnum.UpdateFieldsAsset, Object> hashMap = new HashMap<PublicEnum.UpdateFieldsAsset, Object>();
					hashMap.put(PublicEnum.UpdateFieldsAsset.IsMark, false);
					assetDao.updateAssetByLocal(
							asset.getId(), hashMap, null);

					bindAssets();
					break;
				case 2: // db update
					HashMap<PublicEnum.UpdateFieldsAsset, Object> hashMap1 = new HashMap<PublicEnum.UpdateFieldsAsset, Object>();
					hashMap1.put(PublicEnum.UpdateFieldsAsset.IsMark, true);
					assetDao.updateAssetByLocal(
							asset.getId(), hashMap1, null);

					bindAssets();
					break;
				// In the recycle category a note is deleted for good; anywhere else it is moved to
				// the recycle category. Either way the row is removed from the adapter without a
				// requery.
				case 3:
					// 如果当前分类是废件箱.则删除数据.
					if (context.getCurrentSelectedCategoryId().equals(
							context.getRecycleCategoryId())) {
						assetDao.deleteAsset(asset.getId(), true);
					} else {
						HashMap<PublicEnum.UpdateFieldsAsset, Object> hashMap2 = new HashMap<PublicEnum.UpdateFieldsAsset, Object>();
						hashMap2.put(
								PublicEnum.UpdateFieldsAsset.Category,
								getHelper().getICategoryService()
										.getRecycleCategory().getCategoryId());
						assetDao.updateAssetByLocal(
								asset.getId(), hashMap2, null);
					}

					myAssetAdapter.removeItem(asset);
					myAssetAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			} catch (Exception ex) {
				Log.e(TAG, "ERROR:", ex);
			}
		}
		// category operate;
		else if (operaId >= 6) {
			try {
				@SuppressWarnings("unchecked")
				final HashMap<String, Object> curCategory = (HashMap<String, Object>) mDrawerList
						.getAdapter().getItem(info.position);
				final String categoryId = (String) curCategory.get("id");
				switch (operaId) {
				// After confirmation, the category and each of its notes are deleted. If it was
				// the primary category, the default becomes primary. The selection is cleared to
				// "", then the drawer and list reload.
				case 6:
					AlertDialog.Builder builderConfirm = new AlertDialog.Builder(
							this);
					builderConfirm
							.setTitle("警告")
							.setMessage(
									"将删除\"" + curCategory.get("name")
											+ "\"下所有笔记，且不可恢复,继续吗?")
							.setNegativeButton("取消", null)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											context.setCurrentSelectedCategoryId(categoryId);
											if (context
													.getCurrentSelectedCategoryId()
													.equals(context
															.getCurrentPrimaryCategoryId()))
												context.setCurrentPrimaryCategoryId(context
														.getDefaultCategoryId());
											categoryDao
													.deleteCategory(
															context.getCurrentSelectedCategoryId(),
															true);
											List<FMAsset> assetList = assetDao
													.getAssetListByCategoryId(context
															.getCurrentSelectedCategoryId());
											for (FMAsset asset : assetList) {
												assetDao.deleteAsset(
														asset.getId(), true);
											}
											context.setCurrentSelectedCategoryId("");
											loadCategories();
											bindAssets();

										}
									}).show();

					break;
				case 7:
					LayoutInflater factory = LayoutInflater.from(this);
					final View view = factory.inflate(
							R.layout.updatecategory_dialog, null);
					final EditText updatecategoryName = (EditText) view
							.findViewById(R.id.updated_category_name);
					updatecategoryName.setText(curCategory.get("name")
							.toString());
					AlertDialog.Builder updatebuilderConfirm = new AlertDialog.Builder(
							this);
					updatebuilderConfirm
							.setTitle("重命名类别")
							.setView(view)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// An empty name only shows a toast; otherwise the name
											// is written locally and the drawer reloads.
											categoryName = updatecategoryName
													.getText().toString();
											if ("".equals(categoryName)
													|| categoryName == null
													|| categoryName.length() == 0) {
												(new FMToast(MainActivity.this))
														.show(R.string.input_a_category_name);
												updatecategoryName
														.requestFocus();
											} else {
												categoryDao
														.updateCategoryByLocal(
																categoryId,
																PublicEnum.UpdateFieldsCategory.CategoryName,
																categoryName);
												loadCategories();
											}
										}
									}).setNegativeButton("取消", null).show();
					break;
				case 8:
					FMCategory category = categoryDao
							.getCategoryById(categoryId);
					Long createTime = category.getAddTimeStamp();
					String isFirst;
					if (category.getIsFirst())
						isFirst = "是";
					else
						isFirst = "否";

					// The count string has its first and last characters stripped, so "(15)" gives
					// 15; a value that is not wrapped this way throws and is logged by the catch
					// below.
					String assetNo = curCategory.get("assetNo").toString();
					long sumAsset = Long.valueOf(assetNo.substring(1,
							assetNo.length() - 1));

					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("\"" + category.getCategoryName() + "\" 属性")
							.setMessage(
									"创建时间：" + TimeConvert.getDateFromTimeStamp(createTime)
											+ "\n笔记数量：" + sumAsset + "\n首选类别："
											+ isFirst)
							.setPositiveButton("确定", null).show();
					break;
				case 9:
					LayoutInflater addfactory = LayoutInflater.from(this);
					final View addview = addfactory.inflate(
							R.layout.createcategory_dialog, null);
					final EditText addcategoryName = (EditText) addview
							.findViewById(R.id.add_category_name);
					AlertDialog.Builder addbuilderConfirm = new AlertDialog.Builder(
							this);
					addbuilderConfirm
							.setTitle("添加类别")
							.setView(addview)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											categoryName = addcategoryName
													.getText().toString();
											if ("".equals(categoryName)
													|| categoryName == null
													|| categoryName.length() == 0) {
												(new FMToast(MainActivity.this))
														.show(R.string.input_a_category_name);
												addcategoryName.requestFocus();
											} else {
												// Builds a new category with a fresh UUID, the
												// current app id, the current time and state Add,
												// then reloads the drawer.
												FMCategory category = new FMCategory();
												category.setCategoryId(Encrypt
														.getUUId());
												category.setCategoryName(categoryName);
												category.setAppId(localCurrentAppId);
												category.setAddTimeStamp(new Date()
														.getTime());
												category.setFlag(0);
												category.setIsFirst(false);
												category.setLibraryId("10000");
												category.setState(PublicEnum.ObjState.Add);
												categoryDao.addCategory(category);
												loadCategories();
											}
										}
									}).setNegativeButton("取消", null).show();
					break;
				// Emptying the recycle category selects it and deletes each of its notes, then
				// reloads so the list shows it empty.
				case 10:
					context.setCurrentSelectedCategoryId(categoryId);
					List<FMAsset> assetList = assetDao
							.getAssetListByCategoryId(context
									.getCurrentSelectedCategoryId());
					for (FMAsset asset : assetList) {
						assetDao.deleteAsset(asset.getId(), true);
					}
					loadCategories();
					bindAssets();
					break;
				case 11: {
					// Marks this category primary in the database and in FMContext; this branch
					// does not write IsFirst on the previous primary.
					categoryDao.updateCategoryByLocal(
							categoryId,
							PublicEnum.UpdateFieldsCategory.IsFirst,
							true);
					context.setCurrentPrimaryCategoryId(categoryId);
					loadCategories();
					break;
				}
				case 12: {
					// Cancelling primary moves it to the default category: both records are
					// changed in memory, FMContext is updated, and both are saved before the
					// reload.
					FMCategory curCategory1 = categoryDao
							.getCategoryById(categoryId);
					curCategory1.setIsFirst(false);
					FMCategory defaultCategory = categoryDao
							.getDefaultCategory();
					defaultCategory.setIsFirst(true);
					context.setCurrentPrimaryCategoryId(context
							.getDefaultCategoryId());
					categoryDao.updateCategory(curCategory1);
					categoryDao.updateCategory(defaultCategory);

					loadCategories();
					break;
				}
				default:
					break;
				}
			} catch (Exception ex) {
				Log.e(TAG, "ERROR:", ex);
			}
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * swipeListView 同步
	 */
	public void syncAsset() {
		// Callbacks may be invoked from the sync thread, which is why every UI change inside them
		// is posted to mainThreadHandler.
		if (syncAsset == null) {
			syncAsset = new Sync(new com.dalnonia.flashmemo.function.Callback() {

				@Override
				public void onCall(final Object... vals) {
					// 使用handler.post(runnable)不会生成新线程.只会使用当前线程.就像本来就是运行在当前线程中一样...
					mainThreadHandler.post(new Runnable() {
						@Override
						public void run() {
							if (refreshHint != null)
								refreshHint.setVisibility(View.VISIBLE);
							if (refreshLayout != null
									&& !refreshLayout.isRefreshing())
								refreshLayout.setRefreshing(true);
							toast.show(R.string.startSync);
						}
					});
				}

				@Override
				public Object onComplete(Object... vals) {
					mainThreadHandler.post(new Runnable() {
						@Override
						public void run() {

							if (refreshLayout != null
									&& refreshLayout.isRefreshing())
								refreshLayout.setRefreshing(false);
							if (refreshHint != null)
								refreshHint.setVisibility(View.GONE);
							// vals[0] must be an integer string. 1 shows success and reloads the
							// list, past bindAssets' 100 ms guard; -1 shows offline; other codes
							// only stop the spinner.
							int code = Integer.parseInt(vals[0].toString());
							switch (code) {
							case 1:
								toast.show("同步成功");
								stampBindAsset = 0;
								bindAssets();
								break;
							case -1:
								toast.show(R.string.offline);
								break;
							}
						}
					});

					return null;
				}

				@Override
				public Object onProgress(Object val) {
					// Called during sync, possibly off the UI thread; bindAssets posts its own UI
					// work, so this is allowed.
					bindAssets();
					return null;
				}
			});
		}

		// A new sync job is submitted only when getSyncState() reports false, so pulling during a
		// running sync does not queue a second one.
		if (syncAsset.getSyncState() == false) {
			threadPool.submit(new Runnable() {
				@Override
				public void run() {
					syncAsset.synAsset(getHelper(), context.getTicket());
				}
			});
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		// Kept so onDrawerClosed can restore this title.
		mTitle = title;
		getActionBar().setTitle(mTitle);
	}

	/**
	 * When using the ActionBarDrawerToggle, you must call it during
	 * onPostCreate() and onConfigurationChanged()...
	 */

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggls
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		// shutdown() refuses new sync jobs but lets one already running finish.
		unregisterReceiver(syncReceiver);
		threadPool.shutdown();
		super.onDestroy();
	}

	/**
	 * Static so every instance shares the double-press window; the Timer thread clears it.
	 */
	private static Boolean isExit = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		}
		return false;
	}

	/**
	 * 双击退出
	 */
	private void exitBy2Click() {
		// First press arms the flag and shows a hint; a second press within 2000 ms ends the
		// process. For example, presses at 0 s and 1.5 s exit, while a second press at 2.5 s only
		// shows the hint again.
		if (!isExit) {
			isExit = true; // 准备退出
			toast.show(R.string.clickOneMore);
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
		} else {
			System.exit(0);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.i(TAG, "onItemClick");
		String cId = ((HashMap<String, String>) assetsListView.getAdapter()
				.getItem(position)).get("id").toString();
		Log.e("id", "" + id);
		Intent godetail = new Intent();
		godetail.setClass(this, AssetActivity.class);
		Bundle itemdetail = new Bundle();
		itemdetail.putString("id", cId);
		godetail.putExtras(itemdetail);
		context.setCurrentPage(1);
		startActivity(godetail);

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onStart() {
		super.onStart();
		// A full requery takes precedence; otherwise the adapter only redraws its current rows.
		if (shouldBindAssetsOnStart) {
			bindAssets();
		} else if (shouldRefreshAssetsOnStart) {
			myAssetAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		shouldBindAssetsOnStart = false;
		shouldRefreshAssetsOnStart = false;
	}

	// 广播接收器
	public class SyncReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 区分广播
			String action = intent.getAction();

			if (DaemonService.SYNC_UPDATE.equals(action)) {
				// daemonService is set only once onServiceConnected has run.
				daemonService.autoSync();
			} else if (DaemonService.SYNC_START.equals(action)) {
				// The "context" parameter shadows the field, so the FMContext setting is read
				// through getInstance(), and the receiver's Context is passed to the Wi-Fi check.
				boolean isWifiAutoSync = getInstance().context.isAutoSyncWithWifi();
				if (isWifiAutoSync) {
					// 如果只在wifi下自动同步.则判断当前是否是wifi
					if (NetworkJudger.isWifiConnected(context)) {
						syncAsset();
					}
				} else {
					// 如果不是只在wifi下自动同步
					syncAsset();
				}
			}
		}
	}

	/**
	 * strings[0] is the note id and strings[1] is "true" or "false" for isMove: a move removes the
	 * row, otherwise the row is reloaded from the database and replaced.
	 */
	class UpdateSampleAssetThread extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... strings) {
			long diffMseconds = 500;
			long stampBegin = TimeConvert.getCurrentStamp();

			final String assetId = strings[0];
			boolean isMove = Boolean.parseBoolean(strings[1]);

			try {
				// The rows change on the UI thread, where the list reads them.
				if (isMove) {
					runOnUiThread(new Runnable() {
						public void run() {
							myAssetAdapter.removeItemByAssetId(assetId);
						}
					});
				} else {
					final FMAsset assetNew = getHelper().getIAssetService()
							.getAssetById(assetId, false);
					// A note that no longer exists returns false with the adapter unchanged;
					// onPostExecute still redraws.
					if (assetNew == null)
						return false;
					runOnUiThread(new Runnable() {
						public void run() {
							myAssetAdapter.updateItemByAssetId(assetId, assetNew);
						}
					});
				}

				// Pads the task to at least 500 ms, for example 120 ms of work sleeps another 380
				// ms.
				long stampEnd = TimeConvert.getCurrentStamp();
				long diff = stampEnd - stampBegin;
				if (diff < diffMseconds)
					Thread.sleep(diffMseconds - diff);
			} catch (Exception ex) {
				Log.e(TAG, "error:", ex);
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean sucess) {
			// Runs on the UI thread after the posted row change, since both are queued in order on
			// the main looper.
			myAssetAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 界面返回后.刷新笔记
	 * 
	 * @param assetId
	 * @param isMove
	 */
	public void updateSampleAsset(String assetId, boolean isMove) {
		// Each call creates a new task, because an AsyncTask can be executed only once.
		UpdateSampleAssetThread updateSampleAssetThread = new UpdateSampleAssetThread();
		updateSampleAssetThread
				.execute(new String[] { assetId, String.valueOf(isMove) });

	}

	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			currentPage = 1;
			// The category id is read from the row's hidden categoryId text view, which
			// SimpleAdapter filled from the "id" field.
			TextView idView = (TextView) view.findViewById(R.id.categoryId);
			context.setCurrentSelectedCategoryId(idView.getText().toString());
			// Reloads page one of the newly selected category before the drawer closes.
			bindAssets();

			mDrawerLayout.closeDrawer(mDrawerView);
		}
	}

}
