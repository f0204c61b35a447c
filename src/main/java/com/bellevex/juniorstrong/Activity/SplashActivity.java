/*
 * Runs the app's launch screen: it fades in the welcome layout, asks the server for the current
 * Android version, and either offers to download and install a new package or moves on through
 * splash(). splash() sets up the image loader, then, for a stored login, re-verifies the token,
 * refreshes the shared UserInfo profile and fetches push tags and alias for JPush, before opening
 * MainActivity after a two-second delay. The download runs on a worker thread that shares fileSize
 * and downLoadFileSize with the main-thread handler, and reports through numbered messages 0, 1
 * and 2. Each path that leaves the version check, whether cancel, failure, same version or
 * rejected package, ends in splash().
 */
package com.bellevex.juniorstrong.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.LogTools;
import com.bellevex.juniorstrong.Utils.MD5Utils;
import com.bellevex.juniorstrong.bean.AliasBean;
import com.bellevex.juniorstrong.bean.LoginBean;
import com.bellevex.juniorstrong.bean.StandardISMLBean;
import com.bellevex.juniorstrong.bean.TagsBean;
import com.bellevex.juniorstrong.bean.UserInfo;
import com.bellevex.juniorstrong.bean.VersionBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎界面
 */
public class SplashActivity extends BaseActivity {
	/**
	 * Tags collected by getTags() and handed to JPush.setTags by pushHandler. Each successful
	 * getTags() adds one tag, and the set is never cleared, so tags from repeated splash() runs
	 * accumulate here.
	 */
	private Set<String> set = new HashSet<String>();

	View view;
	private RelativeLayout welcom;
	private Context mContext;
	/**
	 * Fixed download target, used both by the download thread and by installApk() through the
	 * message 2 path.
	 */
	private static final String savePath = "/sdcard/updatedemo/";
	private static final String saveFileName = savePath + "UpdateDemo.apk";
	private ProgressDialog mpDialog;
	/**
	 * Written by the download thread and read by the main-thread handler to compute the
	 * percentage. fileSize holds Content-Length, which is -1 when the server does not send it.
	 */
	private long downLoadFileSize;
	private long fileSize;
	Intent intent;
	private UserInfo userInfo = UserInfo.sharedUserInfo();
	private TextView mGoalFirst;
	private TextView mGoalSecond;
	private TextView mGoalThird;
	private TextView mGoalFourth;
	/**
	 * Version endpoint, queried once from onCreate().
	 */
	String url = "https://www.sportsapp.example/index.php/port/system/get_android_version2";
	/**
	 * oldVersion comes from getVersion() and may be null. newVersion and path are filled from the
	 * server response in updateVersion().
	 */
	String oldVersion = "";
	String newVersion = "";
	String path = "";
	private static final int GET_ALIAS_SUCCESS = 101;
	private static final int GET_TAGS_SUCCESS = 102;
	/**
	 * Created without a looper argument, so it uses the looper of the thread that builds the
	 * activity. It receives the messages that getAlias() and getTags() post, and registers the
	 * alias or tags with JPush, ignoring the callback result.
	 */
	private Handler pushHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_ALIAS_SUCCESS:
				// set alias
				JPushInterface.setAlias(SplashActivity.this, alias,
						new TagAliasCallback() {
							@Override
							public void gotResult(int arg0, String arg1,
									Set<String> arg2) {
							}
						});
				break;
			case GET_TAGS_SUCCESS:
				// set tag
				JPushInterface.setTags(SplashActivity.this, set,
						new TagAliasCallback() {
							@Override
							public void gotResult(int arg0, String arg1,
									Set<String> arg2) {
							}
						});
				break;

			default:
				break;
			}
		};
	};
	private String alias;

	/**
	 * Shows a non-cancelable prompt that has the server message appended. Confirming starts the
	 * download, and cancelling falls through to splash(). The context stored in mContext is reused
	 * later by installApk() for the toast and the installer launch.
	 */
	public void downloadApp(Context context, String info_New, final String url) {
		mContext = context;
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage("有新的版本升级，是否下载安装？\n" + info_New);
		builder.setTitle("发现新版本!");
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, int which) {
				// Kept in a field so the handler can update it. Its maximum is set only when
				// message 0 arrives from the worker thread.
				mpDialog = new ProgressDialog(mContext);
				// 表示水平状态条
				mpDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				// 设置标题
				mpDialog.setTitle("提示");
				// 设置信息
				mpDialog.setMessage("正在下载中，请稍后");
				// 设置不能确定状态条
				mpDialog.setIndeterminate(false);
				// 设置不能取消
				mpDialog.setCanceledOnTouchOutside(false);
				// 设置默认进度为0
				mpDialog.setProgress(0);
				// 进度增加1
				mpDialog.incrementProgressBy(1);
				// 显示水平状态条对话框
				mpDialog.show();

				// Network and file I/O run off the main thread. All dialog updates go through
				// sendMsg() to the main-looper handler.
				new Thread() {
					public void run() {
						try {
							URL downloadUrl = new URL(url);
							HttpURLConnection con = (HttpURLConnection) downloadUrl
									.openConnection();
							InputStream in = con.getInputStream();
							// Can be -1 for an unknown length; the handler then skips progress
							// updates instead of dividing by it.
							fileSize = con.getContentLength();
							File file = new File(savePath);
							// mkdir creates only the last directory level, and its result is not
							// checked.
							file.mkdir();
							File fileOut = new File(saveFileName);
							FileOutputStream out = new FileOutputStream(fileOut);

							// Reads in 1 KB chunks and posts message 1 after each chunk, so a 1 MB
							// package produces about 1024 progress messages.
							byte[] bytes = new byte[1024];
							int c;
							downLoadFileSize = 0;
							// Message 0 sets the bar maximum to 100 before any progress message is
							// handled.
							sendMsg(0);
							while ((c = in.read(bytes)) != -1) {

								out.write(bytes, 0, c);

								downLoadFileSize += c;
								sendMsg(1);
							}

							in.close();
							out.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Sent outside the try, so installation is attempted even after an
						// exception. A missing or partial file then fails the signature check,
						// since getPackageArchiveInfo returns null for an archive it cannot parse.
						sendMsg(2);
					}
				}.start();

				// Only the confirmation dialog closes here; the progress dialog stays until
				// installApk() cancels it.
				dialog.dismiss();
			}

		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 取消更新版本,直接进入MainActivity
				dialog.dismiss();
				splash();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * On a rejected package it deletes the file, closes the progress dialog, shows a toast and
	 * continues with splash(). On success it hands the file to the system installer through
	 * ACTION_VIEW with the package-archive MIME type, and does not call splash().
	 */
	private void installApk(String filename) {
		File file = new File(filename);
		if (!isSignedLikeThisApp(filename)) {
			file.delete();
			if (mpDialog != null) {
				mpDialog.cancel();
			}
			Toast.makeText(mContext, "安装包校验失败", Toast.LENGTH_SHORT).show();
			splash();
			return;
		}
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		String type = "application/vnd.android.package-archive";
		intent.setDataAndType(Uri.fromFile(file), type);
		mContext.startActivity(intent);
		if (mpDialog != null) {
			mpDialog.cancel();
		}
	}

	/**
	 * Returns true only when the archive parses, has this app's package name, carries at least one
	 * signature, and its signature array equals the installed one element by element in order. Any
	 * exception counts as false.
	 */
	private boolean isSignedLikeThisApp(String filename) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(filename,
					PackageManager.GET_SIGNATURES);
			if (archive == null || !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return archive.signatures != null && archive.signatures.length > 0
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Bound to the main looper so that dialog updates run on the UI thread whatever thread calls
	 * sendMsg().
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					mpDialog.setMax(100);
					break;
				case 1:
					/**
					 * 设置进度条
					 */
					// 文件大小未知时不更新进度
					if (fileSize > 0) {
						// Multiplies before dividing, in long arithmetic. For example, 512000 of
						// 2048000 bytes gives 100*512000/2048000 = 25, while dividing first would
						// give 0 until the download finished.
						mpDialog.setProgress((int) (100 * downLoadFileSize / fileSize));
					}
					break;
				case 2:
					mpDialog.setMessage("文件下载完成");
					installApk(saveFileName);
					break;
				case -1:
					// Reads the text from the message's data bundle under the key "error".
					String error = msg.getData().getString("error");
					mpDialog.setMessage(error);
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 消息传送
	 * 
	 * @param flag
	 */
	private void sendMsg(int flag) {
		// Only the what code is set; codes 0, 1 and 2 carry no payload because progress is read
		// from the shared fields.
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置欢迎界面布局文件
		view = View.inflate(this, R.layout.welcom, null);
		setContentView(view);

		oldVersion = getVersion();
		mGoalFirst = (TextView) findViewById(R.id.tv_splash_goalfirst);

		// 加载欢迎界面动画
		splash_animation();
		updateVersion(url);
	}

	/**
	 * 加载欢迎界面动画
	 */
	private void splash_animation() {
		// The whole layout fades from 30% to full opacity over one second, and only then does the
		// first goal text become visible and fade in over 600 ms.
		AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
		animation.setDuration(1000);
		view.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mGoalFirst.setVisibility(View.VISIBLE);
				AlphaAnimation animationfirst = new AlphaAnimation(0.0f, 1.0f);
				animationfirst.setDuration(600);
				mGoalFirst.startAnimation(animationfirst);
				animationfirst.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {

					}
				});
			}
		});
	}

	/**
	 * Failure or any code other than 200 goes straight to splash(). The data map must hold "dl"
	 * for the package URL and "version" for the version name.
	 */
	private void updateVersion(final String url) {
		new Thread() {
			public void run() {
				HttpUtils http = new HttpUtils();
				// 设置连接超时为5秒
				http.configTimeout(5000);
				http.configRequestThreadPoolSize(10);
				http.configResponseTextCharset("UTF-8");
				http.send(HttpRequest.HttpMethod.GET, url,
						new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException error, String msg) {
								splash();
							}

							@Override
							public void onSuccess(ResponseInfo<String> response) {
								Gson json = new Gson();
								VersionBean bean = json.fromJson(
										response.result, VersionBean.class);
								if (bean.getCode() == 200) {
									path = bean.getData().get("dl");
									newVersion = bean.getData().get("version");
									// Plain string inequality, so any difference, including a
									// server version older than the installed one or a null
									// oldVersion, triggers the download prompt.
									if (!newVersion.equals(oldVersion)) {
										// 不相同，提示用户升级
										downloadApp(SplashActivity.this,
												bean.getMessage(), path);
									} else {
										// 相同，直接进入主界面
										splash();
									}
								} else
									splash();
							}
						});
			}

		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0 is handled: result 1 closes this screen, and any other result
		// resumes through splash().
		if (requestCode == 0) {
			if (resultCode == 1) {
				finish();
			} else
				splash();
		}
	}

	/**
	 * Rebuilds the image loader configuration on each call, evicts two fixed images from the cache
	 * (the top one from memory and disk, the bottom one from memory only), then picks a branch
	 * from the login state stored locally. Every branch ends by opening MainActivity and finishing
	 * this activity after a two-second sleep on a worker thread.
	 */
	private void splash() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.person_pager_head)
				.showImageForEmptyUri(R.drawable.person_pager_head)
				.showImageOnFail(R.drawable.person_pager_head)
				.cacheInMemory(true)
				.cacheOnDisc(false)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(false)
				.displayer(new FadeInBitmapDisplayer(0)).build();
		// built it for universalimageloder
		File cacheDir = StorageUtils.getOwnCacheDirectory(this,
				"imageloader/Cache");
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.defaultDisplayImageOptions(options)
				.memoryCacheExtraOptions(1024, 1024)
				.threadPoolSize(10)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.discCacheFileCount(100)
				.discCache(new UnlimitedDiskCache(cacheDir))
				.denyCacheImageMultipleSizesInMemory()
				.discCacheSize(50 * 1024 * 1024)
				.imageDownloader(new BaseImageDownloader(this, 20000, 30000))
				.writeDebugLogs().build();
		ImageLoader.getInstance().init(config);
		MemoryCacheUtils
				.removeFromCache("http://www.sportsapp.example/imagesmg2/snq1_top.png",
						ImageLoader.getInstance().getMemoryCache());
		DiskCacheUtils.removeFromCache(
				"http://www.sportsapp.example/imagesmg2/snq1_top.png",
				ImageLoader.getInstance().getDiscCache());
		MemoryCacheUtils
				.removeFromCache("http://www.sportsapp.example/imagesmg2/snq1_bottom.png",
						ImageLoader.getInstance().getMemoryCache());

		// 获取本地数据
		userInfo.initWithSP(this);
		if (userInfo.isLogin()) {
			// Tags and alias are requested alongside the credential check and reach JPush
			// independently of its outcome.
			getTags();
			getAlias();
			HttpUtils http = new HttpUtils();
			http.configTimeout(5000);
			http.configRequestThreadPoolSize(10);
			http.configCurrentHttpCacheExpiry(0);
			http.configResponseTextCharset("UTF-8");
			http.send(HttpRequest.HttpMethod.POST,
					"https://www.sportsapp.example/index.php/port/account/verify_credentials1",
					makeParams(), new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
							// A failed verification request wipes the stored user data and marks
							// the user logged out, but navigation still proceeds.
							userInfo.clean();
							userInfo.setLogin(false);
							// 验证token失败
							new Thread(new Runnable() {
								public void run() {
									try {
										Thread.sleep(2000);
									} catch (InterruptedException e) {
									}

									// 跳转界面
									Intent tab = new Intent(SplashActivity.this,
											MainActivity.class);
									startActivity(tab);
									finish();
								}
							}).start();

						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							Map<String, String> dataMap;
							// 解析数据
							Gson json = new Gson();
							LoginBean registerInfor = json.fromJson(
									response.result, LoginBean.class);
							// On code 200 the profile fields are copied from the data map into the
							// shared UserInfo singleton. Navigation does not wait for
							// getTaskOKList(), which can complete after MainActivity has started.
							if (registerInfor.getCode() == 200) {
								dataMap = (Map<String, String>) registerInfor
										.getData();
								userInfo.setName(dataMap.get("name"));
								userInfo.setLogin(true);
								userInfo.setNichen(dataMap.get("nichen"));
								userInfo.setAge(dataMap.get("age"));
								userInfo.setSex(dataMap.get("sex"));
								userInfo.setCity(dataMap.get("city"));
								userInfo.setLogo(dataMap.get("logo"));
								userInfo.setEmail(dataMap.get("email"));
								userInfo.setQianm(dataMap.get("qianm"));
								userInfo.setQq(dataMap.get("qq"));
								userInfo.setZanhits(dataMap.get("zanhits"));
								userInfo.setVip(dataMap.get("vip"));
								userInfo.setTel(dataMap.get("tel"));
								userInfo.setMatch(dataMap.get("match"));
								getTaskOKList();
							} else
								userInfo.setLogin(false);
							new Thread(new Runnable() {
								public void run() {
									try {
										Thread.sleep(2000);
									} catch (InterruptedException e) {
									}

									// 跳转界面
									Intent tab = new Intent(SplashActivity.this,
											MainActivity.class);
									startActivity(tab);
									finish();
								}
							}).start();
						}
					});
		} else {
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
					}

					// 跳转界面
					Intent tab = new Intent(SplashActivity.this,
							MainActivity.class);
					startActivity(tab);
					finish();
				}
			}).start();

		}

	}

	/**
	 * Sends the hashed token as a query parameter. The stored list is replaced only when the
	 * returned taskid list is non-empty, so an empty result keeps the previous list, and failures
	 * are ignored.
	 */
	public void getTaskOKList() {
		HttpUtils http = new HttpUtils();
		http.configTimeout(5000);
		http.configRequestThreadPoolSize(10);
		http.configCurrentHttpCacheExpiry(0);
		http.configResponseTextCharset("UTF-8");
		http.send(HttpRequest.HttpMethod.GET,
				"https://www.sportsapp.example/index.php/port/task/taskOkList",
				makeNewParams(), new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						LogTools.e("task ok list", response.result);
						Gson json = new Gson();
						StandardISMLBean bean = json.fromJson(response.result,
								StandardISMLBean.class);
						if (bean.getData().get("taskid").size() != 0) {
							userInfo.setTaskOKList(bean.getData().get("taskid"));
						}
					}
				});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Appends a fixed suffix to the stored token and MD5-hashes the result, sending it in the
	 * query string. makeParams() sends the same value as a form body field.
	 */
	private RequestParams makeNewParams() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token",
				MD5Utils.getMD5(userInfo.getToken() + "TOKEN_SALT"));
		return params;
	}

	private RequestParams makeParams() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token",
				MD5Utils.getMD5(userInfo.getToken() + "TOKEN_SALT"));
		return params;
	}

	/**
	 * Returns the installed versionName, or null if the package lookup throws.
	 */
	public String getVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager
					.getPackageInfo(this.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back to this activity reruns the login check and navigation, but not the version
		// check.
		splash();
	}

	/**
	 * Uses a 20-second timeout. The body is first parsed as a JSONObject only to read the integer
	 * "code", and Gson maps it only when that code is 200. A body that is not JSON, or that lacks
	 * an integer "code", is logged and dropped.
	 */
	private void getAlias() {
		HttpUtils http = new HttpUtils();
		http.configTimeout(20000);
		http.configRequestThreadPoolSize(10);
		http.configResponseTextCharset("UTF-8");
		http.send(HttpRequest.HttpMethod.POST,
				"https://www.sportsapp.example/index.php/port/push/getAlias",
				makeNewParams(), new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(SplashActivity.this, "shibai--> " + msg,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						// 验证是否成功
						try {
							JSONObject jsonObject = new JSONObject(
									response.result);
							int code = jsonObject.getInt("code");
							if (code == 200) {
								Gson json = new Gson();

								// 解析数据
								AliasBean bean = json.fromJson(response.result,
										AliasBean.class);
								alias = bean.getData().getAlias();
								// Hands the alias to pushHandler, which calls JPush.setAlias.
								pushHandler.sendEmptyMessage(GET_ALIAS_SUCCESS);

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * Same two-step parse as getAlias(). On code 200 the single returned tag is added to the
	 * shared set, and the whole set is then sent to JPush.
	 */
	private void getTags() {
		HttpUtils http = new HttpUtils();
		http.configTimeout(20000);
		http.configRequestThreadPoolSize(10);
		http.configResponseTextCharset("UTF-8");
		http.send(HttpRequest.HttpMethod.POST,
				"https://www.sportsapp.example/index.php/port/push/getTag",
				makeNewParams(), new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(SplashActivity.this, "shibai--> " + msg,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {

						// 验证是否成功
						try {
							JSONObject jsonObject = new JSONObject(
									response.result);
							int code = jsonObject.getInt("code");
							if (code == 200) {
								Gson json = new Gson();

								// 解析数据
								TagsBean bean = json.fromJson(response.result,
										TagsBean.class);
								set.add(bean.getData().getTag());
								pushHandler.sendEmptyMessage(GET_TAGS_SUCCESS);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
