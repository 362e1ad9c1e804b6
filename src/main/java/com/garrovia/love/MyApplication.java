/*
 * Holds the signed-in user and the shared services for the whole process. On start it sets up the
 * chat helper, a Volley queue and the image loader, then rebuilds the user from SharedPreferences;
 * if a user is found, it registers JPush and loads friends. Most state sits in static fields
 * (userData, token, unread counters) that other screens read and write directly, so it resets only
 * when the process restarts or when clearUserInfo or authHandler run. saveUserInfoPreference and
 * getUserInfoPreference must use the same keys, and getSignAuth depends on token having been
 * filled by one of them. The tracked activities let authHandler close every screen before it
 * returns to MainActivity.
 */
package com.garrovia.love;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.garrovia.love.activity.BaseActivity;
import com.garrovia.love.activity.MainActivity;
import com.garrovia.love.db.UserDao;
import com.garrovia.love.domain.User;
import com.garrovia.love.http.CommonHttp;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.listener.HUAXINCommonUtils;
import com.garrovia.love.model.CompleteInfoData;
import com.garrovia.love.model.GsonUserData;
import com.garrovia.love.model.UserData;
import com.garrovia.love.model.UserInfoData;
import com.garrovia.love.tools.DataManager;
import com.garrovia.love.utils.MD5Util;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONObject;

/**
 * getInstance returns the object that onCreate stores, so static helpers that reach the app
 * through it get null until onCreate has run.
 */
public class MyApplication extends Application {

	private static MyApplication instance;
	/**
	 * Null when nobody is signed in. onCreate sets it from preferences and saveUserInfoPreference
	 * replaces it; clearUserInfo and authHandler null it. setTag, getSignAuth and getGroupDesc
	 * check it before doing anything.
	 */
	public static UserData userData;
	/**
	 * Kept apart from userData for getSignAuth. It changes only when a non-null token is saved or
	 * when preferences are read, so clearUserInfo leaves the previous value here.
	 */
	public static String token;
	public static Context applicationContext;
	private static final String TAG = MyApplication.class.getName();
	public static String currentUserNick = ""; //软件设置-当前登录的用户昵称
	/**
	 * Contacts, chat users and login credentials all go through this helper; onCreate initialises
	 * it before the rest of startup.
	 */
	public static DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();
	public static String city = "中国";

	public final String PREF_USERNAME = "username";
	
	/**
	 * These flags and counters are plain statics that this class never persists or synchronises,
	 * so every new process starts them at false and zero.
	 */
	public static boolean hasNewFriend = false; //是否有新朋友
	public static boolean hasDel = false; //是否有删除朋友
	public static int aboutme_unread = 0;  //关于我未读
	public static int newfriend_unread = 0; //新朋友未读
	public static int newred_unread = 0;
	public static boolean has_dynamic_new = false; //首页有新动态

	/**
	 * Both palettes hold six entries; the random pickers below compute an index from 0 to 5, so a
	 * length change here also needs the modulus there changed.
	 */
	public static int[] colorsLocal = new int[]{R.color.random_color_1, R.color.random_color_2,R.color.random_color_3,R.color.random_color_4, R.color.random_color_5,R.color.random_color_6};
	public static String[] colors = new String[]{"#798da6", "#a98e73","#8a9b67","#ca8b82", "#c3ac9c","#6f8583"};
	/**
	 * Path relative to external storage. initFileStore appends the account and, optionally, a
	 * session id; for example, account abc and session s1 give com.garrovia.love/voices/abc/s1.
	 */
	public static final String DEMO_ROOT_STORE = "com.garrovia.love" + File.separator + "voices";
	

	

	
	
	public void onCreate() {
		super.onCreate();
		// The context and instance are stored first because the helper, DataManager and the
		// handlers reach the app through them.
		applicationContext = this;
		instance = this;
		hxSDKHelper.onInit(applicationContext);
		// The queue is created before the friends fetch and the config call, so getRequestQueue is
		// not null by the time any request is added.
		requestQueue = Volley.newRequestQueue(this);
		initImageCatche();
		// Restoring the user also restores the static token, so signed requests work without a
		// fresh login. A null result means no account or nickname was stored.
		userData = getUserInfoPreference();
		if(userData != null){
			initJPush(userData.getAccount());
			// The handler passed here reloads the user list when the fetch posts back a message.
			DataManager.getInstance(applicationContext).getFriendsFromNet(getFriendsFromNetHandler);
		}

        CommonHttp.getConfig();

	}

    /**
     * Resumes push if it had been stopped, otherwise initialises it, then binds the account as the
     * alias. setTag reads the static userData rather than the account argument, so it adds a tag
     * only when a user is already set.
     */
    public void initJPush(String account) {
        if(JPushInterface.isPushStopped(this)){
            JPushInterface.resumePush(this);
        }else {
            JPushInterface.init(this);
        }
        setmAlias(account);
        Set<String> set = new HashSet<String>();
        setTag(set);
    }

	public static MyApplication getInstance() {
		return instance;
	}

	/**
	 * 获取内存中好友user list
	 *
	 * @return
	 */
	public Map<String, User> getContactList() {
		// Returns the helper's in-memory map, keyed by contact username.
		return hxSDKHelper.getContactList();
	}

	public Map<String, UserData> getChatUserList() {
		return hxSDKHelper.getChatUserList();
	}

	/**
	 * 设置好友user list到内存中
	 *
	 * @param contactList
	 */
	public void setContactList(Map<String, User> contactList) {
		hxSDKHelper.setContactList(contactList);
	}

	public void setChatUserList(Map<String, UserData>contactList) {
		hxSDKHelper.setChatUserList(contactList);
	}

	/**
	 * 获取当前登陆用户名
	 *
	 * @return
	 */
	public String getUserName() {
		return hxSDKHelper.getHXId();
	}

	/**
	 * 获取密码
	 *
	 * @return
	 */
	public String getPassword() {
		return hxSDKHelper.getPassword();
	}

	/**
	 * 设置用户名
	 *
	 * @param username
	 */
	public void setUserName(String username) {
		hxSDKHelper.setHXId(username);
	}

	/**
	 * 设置密码
	 *
	 * @param pwd
	 */
	public void setPassword(String pwd) {
		hxSDKHelper.setPassword(pwd);
	}

	/**
	 * 退出登录,清空数据
	 */
	public void logout(final EMCallBack emCallBack) {
		hxSDKHelper.logout(emCallBack);
	}

	/**
	 * Holds every activity passed to addActivity until removeActivity drops it; finishActivity and
	 * isActivityInForground walk it in insertion order.
	 */
	private static List<Activity> list = new ArrayList<Activity>();

	/**
	 * 添加一个activity
	 *
	 * @param baseActivity
	 */
	public void addActivity(BaseActivity baseActivity) {
		list.add(baseActivity);
	}

	/**
	 * 删除一个activity
	 *
	 * @param baseActivity
	 */
	public void removeActivity(BaseActivity baseActivity) {
		list.remove(baseActivity);
	}

	/**
	 * 关闭所有activity
	 */
	public void finishActivity() {
		// Calling finish does not remove entries from the list; only removeActivity does.
		for (int i = 0; i < list.size(); i++) {
			list.get(i).finish();
		}
	}

	/**
	 * activity是否在前台
	 *
	 * @return
	 */
	public boolean isActivityInForground() {
		for (int i = 0; i < list.size(); i++) {
			// The cast holds because addActivity, the only way into the list, accepts only
			// BaseActivity.
			if(((BaseActivity) list.get(i)).isForGround)
				return true;
		}
		return false;
	}

	private RequestQueue requestQueue;

	/**
	 * Null until onCreate has built the queue.
	 */
	public RequestQueue getRequestQueue() {
		return requestQueue;
	}

	private void initImageCatche() {
		// The disk cache lives under the app's own cache directory in <package>/image/cache, with
		// files named by the MD5 of the image URI. The limit is 100*1024*1024 = 104857600 bytes.
		// LIFO loads the most recently requested image first, and only one decoded size per image
		// is kept in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.diskCache(
						new UnlimitedDiscCache(StorageUtils
								.getOwnCacheDirectory(
										this,
										getPackageName() + "/image/cache")))
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(100 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 保存用户信息
	 *
	 */
	public void saveUserInfoPreference(UserData userData) {
		// Besides writing preferences, this replaces the static userData, so callers need not set
		// it themselves.
		if(userData==null)
			return;
		MyApplication.userData = userData;
		// The phone also goes into a second file, which clearUserInfo does not touch, so it
		// survives logout.
		SharedPreferences preferencesOther = getSharedPreferences("sharedpreferences_other", Context.MODE_PRIVATE);
		SharedPreferences.Editor editorOther = preferencesOther.edit();
		editorOther.putString("phone", userData.getPhone());
		editorOther.commit();

		SharedPreferences preferences = getSharedPreferences("sharedpreferences_myuserdata", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("account", userData.getAccount());
		editor.putString("phone", userData.getPhone());
		// A null token keeps both the stored and the static token, so saving a profile that
		// carries no token does not drop the session token.
		if(userData.getToken() != null) {
			editor.putString("token", userData.getToken());
			token = userData.getToken();
		}
		editor.putString("username", userData.getNickName());
		// The password key is removed on every save; changeUserPwdPreference is the only method
		// here that writes it.
		editor.remove("password");
		editor.putString("headImg", userData.getPhoto());
		editor.putString("city", userData.getOrignalCity());
		editor.putString("signature", userData.getSignature());
		editor.putInt("sex", userData.getSex());
		editor.putString("birthday", userData.getBirthday());
		editor.putInt("age", userData.getAge());
		editor.putString("school", userData.getSchool());
		editor.putString("major", userData.getMajor());
		editor.putString("job", userData.getJob());
		editor.putInt("orignalProvinceId", userData.getOrignalProvinceId());
		editor.putInt("orignalCityId", userData.getOrignalCityId());
		editor.putInt("jobId", userData.getJobId());
		editor.putInt("schoolId", userData.getSchoolId());
		editor.putString("photo", userData.getPhoto());
		editor.putString("photo50X50", userData.getPhoto50X50());
		editor.putString("photo100X100", userData.getPhoto100X100());
		editor.putString("photo150X150", userData.getPhoto150X150());
		editor.putString("balance", userData.getBalance());
        editor.putString("entranceTime", userData.getEntranceTime());

		// commit writes synchronously, so the data is on disk before the push alias and tags are
		// refreshed.
		editor.commit();
        setmAlias(userData.getAccount());
        Set<String> set = new HashSet<String>();
        setTag(set);
	}

	public void changeUserPwdPreference(String password) {
		// Ignored while nobody is signed in. The value is stored exactly as given, with no hashing
		// here.
		if(userData == null) {
			return;
		}
		SharedPreferences preferences = getSharedPreferences("sharedpreferences_myuserdata", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("password", password);
		editor.commit();
	}

	public void clearUserInfo() {
		// Empties only the main user file; the phone copy in sharedpreferences_other and the
		// static token are left as they are.
		SharedPreferences preferences = getSharedPreferences("sharedpreferences_myuserdata", Context.MODE_PRIVATE);
		preferences.edit().clear().commit();
		userData = null;
	}

	public UserData getUserInfoPreference() {
		SharedPreferences preferences = getSharedPreferences("sharedpreferences_myuserdata", Context.MODE_PRIVATE);
		String account = preferences.getString("account", null);
		UserData userData;
		// Both account and username (the stored nickname) must be present, or the result is null.
		// Missing numbers fall back to 0, and sex falls back to 1.
		if (account == null) {
			userData = null;
		} else {
			String username = preferences.getString("username", null);
			if (username == null) {
				userData = null;
			} else {
				userData = new UserData();
				userData.setUserInfo(new UserInfoData());
				userData.setAccount(account);
				userData.setNickName(username);
				userData.setToken(preferences.getString("token", null));
				userData.setPassword(preferences.getString("password", null));

				// Side effect: the static token is refreshed from the file even though the method
				// otherwise only builds an object.
				token = userData.getToken();

				userData.setPhone(preferences.getString("phone", null));
				userData.setPhoto(preferences.getString("headImg", null));
				userData.setOrignalCity(preferences.getString("city", null));
				userData.setSignature(preferences.getString("signature", null));
				userData.setSex(preferences.getInt("sex", 1));
				userData.setBirthday(preferences.getString("birthday", null));

				userData.setAge(preferences.getInt("age", 0));
				userData.setSchool(preferences.getString("school", null));
				userData.setMajor(preferences.getString("major", null));
				userData.setJob(preferences.getString("job", null));
				userData.setOrignalProvinceId(preferences.getInt("orignalProvinceId", 0));
				userData.setOrignalCityId(preferences.getInt("orignalCityId", 0));
				userData.setJobId(preferences.getInt("jobId", 0));
				userData.setSchoolId(preferences.getInt("schoolId", 0));
				// photo is read after headImg and overwrites it; saveUserInfoPreference writes
				// getPhoto to both keys, so they normally match.
				userData.setPhoto(preferences.getString("photo", null));
				userData.setPhoto50X50(preferences.getString("photo50X50", null));
				userData.setPhoto100X100(preferences.getString("photo100X100", null));
				userData.setPhoto150X150(preferences.getString("photo150X150", null));
				userData.setBalance(preferences.getString("balance", null));
				userData.setEntranceTime(preferences.getString("entranceTime", null));
			}
		}
		return userData;
	}

    /**
     * Returns two strings. ret[0] is the upper-case MD5 of account, token and current millis
     * joined together; ret[1] is Base64 of account:millis with no line breaks. For example,
     * account a, token t and time 1000 hash "at1000" and encode "a:1000". A null token joins as
     * the text null. Both entries stay null when nobody is signed in or encoding throws.
     */
    public static String[] getSignAuth() {
        String[] ret = new String[2];
        if(userData != null) {
            try {
                long times = System.currentTimeMillis();
                ret[0] = MD5Util.md5(userData.getAccount()+token+times).toUpperCase();
                ret[1] = Base64.encodeToString((userData.getAccount()+":"+times).getBytes("utf8"), Base64.NO_WRAP);
            } catch (Exception e) {
                //do nothing
            }
        }
        return ret;
    }



    /**
     * Created while the Application is being constructed, so it is bound to the main thread's
     * looper. Any message, whatever its what value, triggers getUserList.
     */
    Handler getFriendsFromNetHandler = new Handler() {

      @Override
      public void handleMessage(Message msg) {
          //联系人界面显示网络加载的好友列表
          DataManager.getInstance(applicationContext).getUserList();
      }

    };

    /**
     * 登录过期时清空用户数据并回到主界面
     */
    public Handler authHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Does nothing unless a tracked activity is in the foreground. The user data is
            // cleared and push and chat are unbound before the screens are finished, and
            // MainActivity starts last. It needs NEW_TASK because it is started from the
            // Application context, not from an activity.
            if (isActivityInForground()) {
                MyApplication.getInstance().showToast("帐号登录过期,请重新登录");
                Intent intent = new Intent(MyApplication.getInstance(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApplication.userData = null;
                clearUserInfo();
                setmAlias("");
                JPushInterface.setAliasAndTags(getApplicationContext(), null, new HashSet<String>(), mTagsCallback);
                EMChatManager.getInstance().logout();
                finishActivity();
                MyApplication.getInstance().startActivity(intent);
            }
        }

    };

    /**
     * 获取 px与dp 之间的比率
     * @param context
     * @return
     */
	private static float density = -1;
	/**
	 * The first density read is cached, and later calls return it whatever context they pass. A
	 * null context falls back to the app's base context, which needs onCreate to have run.
	 */
	public static float getDensity(Context context) {
		if(context == null) {
			context = instance.getBaseContext();

		}
		if(density < 0) {
			density = context.getResources().getDisplayMetrics().density;
		}
		return density;
	}


	public void setmAlias(String alias) {
		// Sends only the alias; tags go through setTag with its own callback.
		JPushInterface.setAliasAndTags(getApplicationContext(), alias, null, mAliasCallback);
	}

	public void setTag(Set<String> tag) {
		// The call is skipped while nobody is signed in, and the current account is always added
		// as a tag; for example, account abc with an empty set sends {abc}.
		if(userData != null){
			Set<String> tagSet = new HashSet<String>();
			tagSet.add(userData.getAccount());
			tagSet.addAll(tag);
			JPushInterface.setAliasAndTags(getApplicationContext(), null, tagSet, mTagsCallback);
		}
	}

    public void showToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
    public void showToast(int resId) {
        Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
    }

    /** 获取APP版本名 **/
	public String getVersionName(){
		// Falls back to an empty string if the package lookup throws.
		String version = "";
		try {
			PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

    /** 获取APP版本号 **/
    public int getVersionCode(){
        // Falls back to 1 if the package lookup throws.
        int version = 1;
        try {
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            version = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

	/** 获取用户代理字符串 **/
	public String getUserAgent() {
		// Produces, for example, "Android;9;Brand-Model;123456;": OS release, brand and model,
		// then the device number, each ending in a semicolon.
		String ua = "Android;" + getOSVersion() + ";" + getVendor() + "-" + getDevice() + ";";
		ua += getDevicNO()+";";
		return ua;
	}

	/**
	 * 硬件序列号
	 */
	public String getDevicNO() {
        // Tries the IMEI first, then the Wi-Fi MAC, and otherwise returns a single space, so the
        // result is never empty.
        if(!TextUtils.isEmpty(getImei()))
            return getImei();
		else if(!TextUtils.isEmpty(getMacAddress()))
            return getMacAddress();
        else
		    return " ";
	}

	/** 获取手机IMEI **/
	public String getImei() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null ? tm.getDeviceId() : null;
	}

    /** Gets the MacAddress of the device's WiFi interface. */
    public String getMacAddress() {
        // Returns null whenever the service, the connection info or the address is missing.
        WifiManager wifiMan = (WifiManager) this.getSystemService(
                Context.WIFI_SERVICE);
        if(wifiMan != null) {
            WifiInfo wifiInf = wifiMan.getConnectionInfo();
            if(wifiInf != null) {
                if(wifiInf.getMacAddress() != null)
                    return wifiInf.getMacAddress();
            } else {
                return null;
            }
        } else {
            return null;
        }

        return null;
    }

	/** 获取机型 **/
	public String getDevice() {
		return Build.MODEL;
	}

	/** 获取厂商 **/
	public String getVendor() {
		return Build.BRAND;
	}

	/** 获取系统版本 **/
	public String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 创建群时群描述json
	 * @param image
	 * @param des
	 * @return
	 */
	public String getGroupDesc(String image, String des) {
		// Returns null when nobody is signed in. JSONObject.put with a null value leaves that key
		// out, so image x.png and a null des give {"image":"x.png"}.
		if(userData==null)
			return null;
		JSONObject groupDesc = new JSONObject();

		try {
			groupDesc.put("image", image);
			groupDesc.put("description", des);

		} catch (Exception e) {

		}

		return groupDesc.toString();
	}


    /**
     * Only logs. 0 means success, 6002 is the timeout its message describes, and any other code is
     * logged as an error; nothing here schedules a retry.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs ;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i(TAG, logs);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i(TAG, logs);
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);
                    break;
            }

        }

    };

    /**
     * Handles result codes the same way as mAliasCallback and is passed to the tag calls.
     */
    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs ;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i(TAG, logs);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i(TAG, logs);
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);
                    break;
            }

        }

    };



    public int randromColorLocal() {
        Random random = new Random();
        // Java's % keeps the sign of the dividend, so nextInt()%6 lies in -5..5 and Math.abs maps
        // it to 0..5; for example, -13%6 = -1 gives index 1.
        int index = Math.abs(random.nextInt()%6);
        return colorsLocal[index];
    }

    public String randromColor() {
		Random random = new Random();
		// Same index rule as randromColorLocal, picking from the hex strings instead of the
		// resource ids.
		int index = Math.abs(random.nextInt()%6);
		return colors[index];
	}

	//显示确认dialog
	public void showDialog(Context context, String header, String message, final Handler handler) {
		// Only the confirm button posts message 0 to the handler; cancel just dismisses it, so the
		// caller hears nothing when the user declines. An AlertDialog needs a context that can
		// show windows, such as an activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setTitle(header);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				handler.sendEmptyMessage(0);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 登陆 弹出dialog
	 * @param context
	 * @param header
	 * @param message
	 * @param handler
     */
	public void showLoginDialog(Context context, String header, String message, final Handler handler) {
		// Works like showDialog; only the positive button label differs.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setTitle(header);
		builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				handler.sendEmptyMessage(0);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}


    /**
     * 添加好友到本地环信数据库 消息列表
     *
     * @param context
     * @param userData
     */
    public void addToLocalFriend(Context context, final UserData userData) {
        // Saves the person to the local contact table only when the in-memory contact map lacks
        // the account, then fetches a fresh profile for the chat list. Any exception, including a
        // null contact map, is swallowed without a report.
        final UserDao dao = new UserDao(context);
        Map<String, User> users = MyApplication.getInstance().getContactList();
        final Map<String, User> toAddUsers = new HashMap<String, User>();
        try {

            //好友列表
            User user = HUAXINCommonUtils.setUserHead(userData.getNickName());
            if (!users.containsKey(userData.getAccount())) {
                User newUser = new User();
                newUser.setHeader(user.getHeader());
                newUser.setAvatar(userData.getPhoto());
                newUser.setNick(userData.getNickName());
                newUser.setUsername(userData.getAccount());

                dao.saveContact(newUser);
            }
            toAddUsers.put(userData.getNickName(), user);

            //消息列表
            getUserInfo(dao,userData);

        } catch (Exception e) {


        }

    }

    /** HTTP - 获取用户信息 **/
    public void getUserInfo(final UserDao dao,UserData userData) {
        // The URL comes from Constants.GETUSERINFO filled with the target account, followed by
        // account= and the viewer's account, or 000000 when nobody is signed in.
        StringBuffer sb = new StringBuffer(String.format(Constants.GETUSERINFO, userData.getAccount()));
        String account;
        if(MyApplication.userData == null)
            account = "000000";
        else
            account = MyApplication.userData.getAccount();
        sb.append("account=").append(account);
        GsonRequest<GsonUserData> userDataRequest = new GsonRequest<GsonUserData>(Request.Method.GET,
                sb.toString(),
                GsonUserData.class, null,
                new Response.Listener<GsonUserData>() {
                    @Override
                    public void onResponse(GsonUserData response) {
                        // Code 1 means success here; any other code shows the server message as a
                        // toast.
                        if (response.getCode() == 1) {
                            UserData taInfo = response.getContent();

                            //添加到消息列表
                            if (MyApplication.getInstance().getChatUserList() != null && MyApplication.getInstance().getChatUserList().containsKey(taInfo.getAccount())) {
                                //此人已在消息列表中
                                dao.updateChatUser(taInfo);
                            }

                            //消息列表
                            final Map<String, UserData> users = MyApplication.getInstance().getChatUserList();
                            final Map<String, UserData> toAddUsers = new HashMap<String, UserData>();
                            if (users == null || !users.containsKey(taInfo.getAccount())) {
                                dao.saveChatUser(taInfo);
                            }
                            toAddUsers.put(taInfo.getNickName(), taInfo);

                        } else {
                            MyApplication.getInstance().showToast(response.getMsg());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A network error that carries no message shows no toast.
                        if(volleyError.getMessage() != null)
                            MyApplication.getInstance().showToast(R.string.network_error);
                    }
                });
        // The request runs asynchronously, and Volley's default delivery calls the listeners on
        // the main thread.
        MyApplication.getInstance().getRequestQueue().add(userDataRequest);
    }

    /** 存储卡是否存在 **/
	public static boolean isExistExternalStore() {
		// True only for MEDIA_MOUNTED, so read-only media counts as absent.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	private File vStore;
	private void initFileStore(String sessionId) {
		File file= null;
		// When storage is missing or the folders cannot be made, a toast is shown and vStore keeps
		// its previous value.
		if (!isExistExternalStore()) {
			Toast.makeText(getApplicationContext(), R.string.media_ejected,
					Toast.LENGTH_LONG).show();
		} else {
			if(sessionId == null) {
				file = new File(Environment.getExternalStorageDirectory(),
					DEMO_ROOT_STORE+ File.separator + userData.getAccount());
			} else {
				file = new File(Environment.getExternalStorageDirectory(),
					DEMO_ROOT_STORE+ File.separator + userData.getAccount() + File.separator + sessionId);
			}

			// mkdirs also creates missing parent folders, so the whole voices/account/session
			// chain is built in one call.
			if (!file.exists() && !file.mkdirs()) {
				Toast.makeText(getApplicationContext(),
						"Path to file could not be created", Toast.LENGTH_SHORT)
						.show();
			} else {
				vStore = file;
			}
		}
	}

	public File getVoiceStore(String sessionId) {
		// The path is rebuilt when vStore is null or already exists on disk; otherwise the stored
		// folder is returned as is. The result can be null if the first call finds no storage.
		if(vStore == null || vStore.exists())
			initFileStore(sessionId);
		return vStore;
	}

    /**
     * Shared by reference through a static field; this class never adds to it.
     */
    public static List<CompleteInfoData> schoolList = new ArrayList<CompleteInfoData>();//学校列表
}
