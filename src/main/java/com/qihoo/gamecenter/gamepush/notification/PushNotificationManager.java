/*
 * Turns a push message into a posted Android notification. It first downloads the message's image
 * and, when it has one, its sound. showNotification stores the context and the static report
 * callback, then starts the downloads. The download listeners record the file paths on the entity
 * and call showPush once the image, and the sound if any, are recorded. showPush picks custom
 * RemoteViews or a plain notification from the callback's version code, posts it under an id
 * derived from the push id, wakes the screen briefly if it is off, and reports the show. One
 * lazily created instance holds the shared context, the wake lock and the handler.
 */
package com.qihoo.gamecenter.gamepush.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.qihoo.gamecenter.gamepush.notification.entity.PushContentEntity;
import com.qihoo.gamecenter.gamepush.notification.download.DownloadListener;
import com.qihoo.gamecenter.gamepush.notification.download.ResourceDownloader;
import com.qihoo.gamecenter.gamepush.notification.download.ShowRecord;
import com.qihoo.gamecenter.sdk.common.DasReporter;
import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.FileUtils;
import com.qihoo.manufacturer.PushMessageModel;
import com.qihoo.pushsdk.QPushHandleService;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

/**
 * 推送通知管理：下载push资源后创建并显示通知。
 */
@SuppressLint("HandlerLeak")
public class PushNotificationManager {

    private static final String TAG = "PushNotificationManager";
    
    /**
     * Set once by the constructor and overwritten by every showNotification call, so later lookups
     * use the most recently supplied context.
     */
    private Context context;
    
    /**
     * Static and replaced on each showNotification. showPush only builds custom views and reports
     * when it is non-null.
     */
    private static DasReporter.Callback callback;
    private NotificationManager notificationManager = null;
    
    /**
     * Created lazily by getManager and never replaced, so the NotificationManager comes from the
     * first context passed in.
     */
    private static PushNotificationManager instance;//单例
    /**
     * 是否使用的是新的sdk的实现
     */
    private boolean newSdkEnabled;
    
    
    private PushNotificationManager(Context cxt){
    	notificationManager = (NotificationManager)cxt.getSystemService(Context.NOTIFICATION_SERVICE);
    	context = cxt;
    }
    
    
    /**
     * Hashes the package name, a fixed infix and the push id, then flips negative results, so -42
     * becomes 42. The same push id always yields the same id, so a repeated push replaces its
     * earlier notification. The id is also the PendingIntent request code, which keeps separate
     * pushes from sharing one intent under FLAG_UPDATE_CURRENT.
     */
    private int getNotificationId(String pushId) {
        int id = (context.getPackageName() + ".push.notification.id." + pushId).hashCode();
        return id >= 0 ? id : -id;
    }

    /**
     * Looks the name up in the application's own package and returns 0 when the context is null,
     * the name is unknown or the lookup throws. Callers treat values of 0 or less as missing.
     * isFromHost is only logged.
     */
    private int getResourceId(String idName, String typeDef, boolean isFromHost) {
    	if (context == null) {
    		CommonLog.debug(TAG, "mContext is emtpy.");
    		return 0;
    	}
    	String packname = "";
    	int idRid = 0;
        try {
            packname = context.getApplicationContext().getPackageName();
            idRid = context.getResources().getIdentifier(idName, typeDef, packname);
        } catch (Exception e) {
            CommonLog.error(TAG, e);
        } catch (Error e) {
        	CommonLog.error(TAG, e);
        }
        CommonLog.debug(TAG, "packname:"+packname+",isFromHost: " + isFromHost + ",idName: " + idName+",typeDef:"+typeDef+", id: " + idRid);
        return idRid;
    }

    private int getIdResourceId(String idName, boolean isFromHost) {
        return getResourceId(idName, "id", isFromHost);
    }
    
    private int getLayoutResourceId(String idName, boolean isFromHost) {
        return getResourceId(idName, "layout", isFromHost);
    }
    
    /**
     * Builds the notification with custom RemoteViews for style 1 (icon) or style 2 (big image).
     * It delegates to createNormalNotification when no views can be built, and returns null if no
     * open intent can be made.
     */
    private Notification createRemoteViewNotification(PushContentEntity pushContentEntity, int notifyId) {
    	if(pushContentEntity==null) {
    		CommonLog.debug(TAG, "pushContentEntity  is empty, so return.");
    		return null;
    	}
    	// A missing downloaded file replaces imagePath with a status message. That message is
    	// never an existing file, so loadBitmap later fails and the layouts fall back to default
    	// art.
    	if(TextUtils.isEmpty(pushContentEntity.getImagePath()) || !FileUtils.isFileExists(pushContentEntity.getImagePath())){
    		pushContentEntity.setImagePath("当前push图片下载失败,");
    		// Trace for a style 2 push whose image failed: the title and content become generic
    		// here, createBigImgRemoteViews returns null, and the normal notification shows this
    		// generic text.
    		if(2 == pushContentEntity.getStyle()){//如果是大图通知，再下载失败后，当做普通通知处理
    			pushContentEntity.setTitle("您有一条新消息");
    			pushContentEntity.setContent("点击查看>>");
    		}
    	}
    	CommonLog.debug(TAG, "begin to   createRemoteViewNotification.");
		// Resolves to the named drawable or, failing that, to the application icon. The small icon
		// is set only when one was found.
		int largeIcon = getDrawableResourceId("qihoo360_a_orange_icon");
		NotificationCompat.Builder notificationCompatBuilder = new NotificationCompat.Builder(context);

		if(largeIcon > 0) {                
		    notificationCompatBuilder.setSmallIcon(largeIcon).build();
		}
		notificationCompatBuilder.setWhen(System.currentTimeMillis());
		RemoteViews remoteViews = null, headUpRemoteViews = null;
		try {
		    CommonLog.debug(TAG, "pushContentEntity.getPushType():", pushContentEntity.getPushType());
            
            // Any style other than 1 or 2 leaves remoteViews null, which routes to the plain
            // notification below.
            if (2 == pushContentEntity.getStyle()) {
                remoteViews = createBigImgRemoteViews(pushContentEntity,false);
                headUpRemoteViews = createBigImgRemoteViews(pushContentEntity,true);
            } else if (1 == pushContentEntity.getStyle()) {
                remoteViews = createRemoteViews(pushContentEntity,false);
                headUpRemoteViews = createRemoteViews(pushContentEntity,true);
            }
		    // The error message is prefixed to the note so the fallback reason travels with the
		    // entity into the show report.
		    if (remoteViews == null) {
		        pushContentEntity.setImagePath(pushContentEntity.getErrorMessage()+"自定义push创建失败，使用系统默认资源");
		        CommonLog.debug(TAG, "remoteViews  is null .");
		        return this.createNormalNotification(pushContentEntity, false, notifyId);
		    }
		    // Without a separate heads-up layout, the regular views double as the heads-up
		    // content.
		    if(headUpRemoteViews == null) {
		        headUpRemoteViews = remoteViews;
            }
		    notificationCompatBuilder.setContent(remoteViews);
        } catch (Exception e) {
            CommonLog.error(TAG, e);
        }
		notificationCompatBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
        // A downloaded sound file is played only when the push declares a sound and a path was
        // recorded. Otherwise the system default sound is requested.
        if(pushContentEntity.hasSound() && !TextUtils.isEmpty(pushContentEntity.getSoundPath())){
            CommonLog.debug(TAG, "downloadSoundPath:", pushContentEntity.getSoundPath());
            notificationCompatBuilder.setSound(Uri.fromFile(new File(pushContentEntity.getSoundPath())), Notification.STREAM_DEFAULT);
        }else{
            notificationCompatBuilder.setDefaults(Notification.DEFAULT_SOUND);
        }
		notificationCompatBuilder.setAutoCancel(true);
		// The same version test is used here and in createOpenIntent. At 630 or above, the intent
		// targets QPushHandleService and is wrapped with getService; below that, it carries a
		// broadcast action and is wrapped with getBroadcast.
		Intent openIntent = createOpenIntent(pushContentEntity);
		if (openIntent == null) {
			CommonLog.debug(TAG, "openIntent  is emty ,so return.");
			return null;
		}
		int flag = PendingIntent.FLAG_UPDATE_CURRENT;
		PendingIntent contentIntent = null;
		if((newSdkEnabled && SDKVersion.SDK_NEW_VERSION_CODE >= 630) || (!newSdkEnabled && callback.getVersionCode() >= 630)){
	    	 contentIntent = PendingIntent.getService(
 		    		context, notifyId, openIntent, flag);
	    } 
	    else {
			contentIntent = PendingIntent.getBroadcast(
			    			context, notifyId, openIntent, flag);
		}
		// From Lollipop, heads-up pushes are public and use a null full-screen intent with the
		// high-priority flag so they float. Others are private.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
    		if(pushContentEntity.isHeadsUp()){
    			notificationCompatBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
    			// 以悬浮通知方式显示
    			notificationCompatBuilder.setFullScreenIntent(null, true);
    		} else {
    			notificationCompatBuilder.setVisibility(Notification.VISIBILITY_PRIVATE);
            }
    	}
    	Notification notification = notificationCompatBuilder.build();
    	// headsUpContentView is assigned on the built Notification rather than through the
    	// builder.
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && pushContentEntity.isHeadsUp()){
    		notification.headsUpContentView = headUpRemoteViews;
    	}
        notification.contentIntent = contentIntent;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// On models whose name contains OPPO, the notification is also marked ongoing, on top of
		// auto-cancel.
		String m = Build.MODEL.toUpperCase();
		CommonLog.debug(TAG, "model:", m);
        if(m.contains("OPPO")) {
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
        }
		notification.audioStreamType = Notification.STREAM_DEFAULT;
		return notification;
    }

    /**
     * Builds a plain notification with a title, text, optional large icon and sound. It is used
     * for callbacks below version 590 and as the fallback when custom views fail. It returns null
     * if no open intent can be made. isNormal is not read.
     */
    private Notification createNormalNotification(PushContentEntity pushContentEntity, boolean isNormal, int notifyId) {
        CommonLog.debug(TAG, "begin to   createNormalNotification.");
        int defaultIcon = getDrawableResourceId("qihoo360_a_orange_icon");

        NotificationCompat.Builder notificationCompatBuilder = new NotificationCompat.Builder(context);

        if(defaultIcon > 0) {                
            notificationCompatBuilder.setSmallIcon(defaultIcon).build();
        }

        notificationCompatBuilder.setVisibility(Notification.VISIBILITY_PRIVATE);
        Intent openIntent = createOpenIntent(pushContentEntity);
        if (openIntent == null) {
            CommonLog.debug(TAG, "openIntent  is emty ,so return.");
            return null;
        }
        PendingIntent contentIntent = null;
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;

        // Unlike the custom path, this test checks the callback for null, because this method can
        // run when showPush has no callback.
        if((newSdkEnabled && SDKVersion.SDK_NEW_VERSION_CODE >= 630) || (!newSdkEnabled && callback != null && callback.getVersionCode() >= 630)){
	    	 contentIntent = PendingIntent.getService(
	    		    		context, notifyId, openIntent, flag);
	    } 
	    else {
			contentIntent = PendingIntent.getBroadcast(
			    			context, notifyId, openIntent, flag);
		}
        // Setup a notification that will appear in heads-up mode.
        notificationCompatBuilder.setFullScreenIntent(null, true);
        Notification notification = notificationCompatBuilder.build();
        notification.when = System.currentTimeMillis();
        notification.tickerText = pushContentEntity.getTitle();
        notification.defaults = Notification.DEFAULT_LIGHTS; 
        
        // The title and content are trimmed and set together with the click intent through
        // setLatestEventInfo.
        notification.setLatestEventInfo(context, pushContentEntity.getTitle().trim()
                , pushContentEntity.getContent().trim(), contentIntent);

        // The large icon prefers the downloaded image and otherwise uses the default drawable's
        // bitmap. A recycled bitmap is never assigned.
        Bitmap bitmap = loadBitmap(pushContentEntity.getImagePath());
        if (bitmap == null || bitmap.isRecycled()) {
            Drawable d = context.getResources().getDrawable(defaultIcon);
            if (d != null) {
                bitmap = ((BitmapDrawable) d).getBitmap();
            }
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            notification.largeIcon = bitmap;
        }
        notification.audioStreamType = Notification.STREAM_DEFAULT;
        // Assigning defaults here replaces the DEFAULT_LIGHTS value set above.
        if(pushContentEntity.hasSound() && !TextUtils.isEmpty(pushContentEntity.getSoundPath())){
            CommonLog.debug(TAG, "downloadSoundPath:", pushContentEntity.getSoundPath());
            notification.sound = Uri.fromFile(new File(pushContentEntity.getSoundPath()));

        }else{
            notification.defaults = Notification.DEFAULT_SOUND;
        }
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        return notification;
    }
    
	/**
	 * Fills the icon-and-text layout, using the heads-up variant when isHeadUp is true. It returns
	 * null when the layout is missing, which makes the caller fall back.
	 */
	private RemoteViews createRemoteViews(PushContentEntity pushContentEntity,Boolean isHeadUp) {
    	
		if (pushContentEntity == null) {
			CommonLog.debug(TAG, "invalide  param  , pushContentEntity is empty.");
			return null;
		}
		// A missing layout is recorded by overwriting imagePath, so the reason reaches the show
		// report.
		int layoutRid = getLayoutResourceId(isHeadUp.booleanValue()?"push_sdk_icon_text_headup_view":"push_sdk_icon_text_view", pushContentEntity.isFromHost());
        if (layoutRid <= 0) {
            pushContentEntity.setImagePath("layout资源文件不存在,");
            return null;
        }
		RemoteViews remoteView = new RemoteViews(context.getPackageName(), layoutRid);
		
        // The downloaded icon is used when it decodes. Otherwise the image view gets the same
        // default drawable that is used as the small icon.
        Bitmap bitmap = loadBitmap(pushContentEntity.getImagePath());
        if (bitmap != null && !bitmap.isRecycled()) {
            remoteView.setImageViewBitmap(getIdResourceId("puchIconImg",pushContentEntity.isFromHost()), bitmap);
        }else{
            remoteView.setImageViewResource(getIdResourceId("puchIconImg",pushContentEntity.isFromHost()), getDrawableResourceId("qihoo360_a_orange_icon"));
        }
        remoteView.setTextViewText(getIdResourceId("pushTitleTV",pushContentEntity.isFromHost()), pushContentEntity.getTitle());
        remoteView.setTextViewText(getIdResourceId("pushContentTV",pushContentEntity.isFromHost()), pushContentEntity.getContent());
        // 添加更新显示时间的功能
        Date curDate = new Date();
        // Hours are unpadded and minutes are zero-padded, for example 9:05 or 14:30.
        String ts = curDate.getHours() + ":" + (curDate.getMinutes() < 10 ? ("0" + curDate.getMinutes()) : curDate.getMinutes());
        remoteView.setTextViewText(getIdResourceId("pushTsTv",pushContentEntity.isFromHost()), ts);
        CommonLog.debug(TAG, "createRemoteViews  return value is null:",false);
        return remoteView;
    }
    
	
	/**
	 * The context is used only on the first call. The log line runs on every call.
	 */
	public static PushNotificationManager getManager(Context context){
		if(instance==null) {
			instance = new PushNotificationManager(context);
		}
		CommonLog.debug(TAG, "PushNotificationManager getManager.");
		
		return instance;
	} 
	
    /**
     * Returns a decoded bitmap or null for an empty path, a missing file, a decode failure or any
     * exception. Exceptions are swallowed.
     */
    private Bitmap loadBitmap(String filePath) {
		if(TextUtils.isEmpty(filePath)) return null;
    	try {
    		if(!FileUtils.isFileExists(filePath)){
    			return null;
    		}
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            
            if (bitmap != null && !bitmap.isRecycled()) return bitmap;
        } catch (Exception e) {}
        return null;
    }
    /**
     * Requires a big image URL, but displays the downloaded file held in imagePath. If that file
     * does not decode, it returns null so the caller builds a plain notification instead.
     */
    private RemoteViews createBigImgRemoteViews(PushContentEntity pushContentEntity,Boolean isHeadUp){
    	if ( pushContentEntity == null 
    			|| TextUtils.isEmpty(pushContentEntity.getBigImageUrl()) ) {
    		CommonLog.debug(TAG, "invalide  param  , pushContentEntity is empty.");
    		return null;
    	}
		int layoutRid = getLayoutResourceId(isHeadUp.booleanValue()?"push_sdk_big_img_headup_view":"push_sdk_big_img_view", pushContentEntity.isFromHost());
        if (layoutRid <= 0) {
            pushContentEntity.setImagePath("layout 文件不存在,");
            return null;
        }
		RemoteViews remoteView = new RemoteViews(context.getPackageName(), layoutRid);
		
        // Only a successful decode returns views. There is no default-art fallback for the big
        // image layout.
        Bitmap bitmap = loadBitmap(pushContentEntity.getImagePath());
        if (bitmap != null && !bitmap.isRecycled()) {
        	remoteView.setImageViewBitmap(getIdResourceId("puchBigImg",pushContentEntity.isFromHost()), bitmap);
        	CommonLog.debug(TAG, "createBigImgRemoteViews  return value is null:",false);
        	return  remoteView;
        }
       
    	return null; 
    }
    /**
     * Returns the named drawable from the application's package, or the application icon if the
     * name is not found. The result stays 0 if both lookups fail.
     */
    private int getDrawableResourceId(String idName) {
        int defaultIcon = 0;
        if(context==null) return defaultIcon;
        String pkg = context.getApplicationContext().getPackageName();
        try {        
        defaultIcon = context.getResources().getIdentifier(idName, "drawable", pkg);
        } catch (Exception e) {
            CommonLog.error(TAG, e);
        } catch (Error e) {
        	CommonLog.error(TAG, e);
        }
        CommonLog.debug(TAG, "icon: " + idName + ", id: " + defaultIcon);
        // The application icon is used only when it is positive, so a missing icon keeps the
        // result at 0.
        if (defaultIcon == 0) {
            // 找不到指定图标时使用应用图标
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(pkg, 0);
                if (pInfo.applicationInfo.icon > 0) {
                    defaultIcon = pInfo.applicationInfo.icon;
                }
                CommonLog.debug(TAG, "pkg: " + pkg + ",applicationInfo.icon, id: " + defaultIcon);        
            } catch (Exception e) {
                CommonLog.error(TAG, e);
            } catch (Error e) {
            	CommonLog.error(TAG, e);
            }
        }
        return defaultIcon;
    }
    
    /**
     * Builds the click intent. At version 630 or above, it is an explicit QPushHandleService
     * intent with the clicked action and a PushMessageModel. Below that, it is the
     * com.qihoo.sdk.push.clicked broadcast. Both variants get the same extras.
     */
    private Intent createOpenIntent(PushContentEntity pushContentEntity) {
        if (pushContentEntity == null) {
            return null;
        }
        Intent openIntent;
        if((newSdkEnabled && SDKVersion.SDK_NEW_VERSION_CODE >= 630) || (!newSdkEnabled && callback != null && callback.getVersionCode() >= 630)){
        		openIntent = new Intent(context, QPushHandleService.class);
        		openIntent.setAction(QPushHandleService.KEY_NOTIFICATION_CLICKED);
                PushMessageModel pushMessageModel = new PushMessageModel();
                pushMessageModel.messageId = pushContentEntity.getPushId();
                pushMessageModel.content = pushContentEntity.getMessageContent();
                openIntent.putExtra("key_message", pushMessageModel);
        	} 
	    else {
	       openIntent = new Intent("com.qihoo.sdk.push.clicked");
	    }
        // These extra keys are what the click handler reads. The push type is sent as a string.
        openIntent.putExtra("pushid", pushContentEntity.getPushId());
        openIntent.putExtra("pushid.action", pushContentEntity.getPushIdAction());
        openIntent.putExtra("pushid.packagename", pushContentEntity.getPackageName());
        openIntent.putExtra("push.activity", pushContentEntity.getActivity());
        openIntent.putExtra("push.webview.url",pushContentEntity.getWebviewUrl());
        openIntent.putExtra("push.webview.download.url",pushContentEntity.getDownloadUrl());
        openIntent.putExtra("push.notification.pkg.pname", context.getPackageName());
        openIntent.putExtra("sdk.pushid", pushContentEntity.getSdkPushId());//sdk push id
        openIntent.putExtra("sdk.push.type", pushContentEntity.getPushType()+"");//push 类型
        
        return openIntent;
    }

    /**
     * Reused across pushes once created and cleared by releaseWakeLock.
     */
    private PowerManager.WakeLock wakeLock = null;

    /**
     * Used both as the acquire timeout and as the delay before the explicit release in showPush.
     */
    private static int wakeLockTimeout = 5000;
    
    /**
     * Releases only a held lock and drops it, so the next acquireWakeLock creates a new one.
     */
    public void releaseWakeLock(){
    	CommonLog.info(TAG, " ---------------------------------取消点亮");
    	if (wakeLock != null && wakeLock.isHeld()) {
    		wakeLock.release();
    		wakeLock = null;
    	}
    }
    
    
    /**
     * Creates the lock on first use from the passed context. The full-wake and
     * acquire-causes-wakeup flags turn the screen on.
     */
    @SuppressWarnings("deprecation")
    public void acquireWakeLock(long timeout, Context context) {
    	if(context==null) return;
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, TAG);
        }
        // Because acquire is timed, the lock is freed after timeout milliseconds even if
        // releaseWakeLock never runs.
        wakeLock.acquire(timeout);//需要暗屏状态点亮，超时后自动释放
    }
    /**
     * The no-argument Handler binds to the Looper of the thread that creates this manager.
     * Messages whose obj is a PushContentEntity are shown through showPush.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg != null
                    && msg.obj != null
                    && msg.obj instanceof PushContentEntity){
                showPush((PushContentEntity) msg.obj);
            }
            super.handleMessage(msg);
        }
    };
    
    /**
     * 
     * 显示通知，外部调用
     */
    public synchronized void showNotification(Context context, PushContentEntity pushContentEntity,DasReporter.Callback c){
    	// The context is replaced before validation, so even a rejected call changes the stored
    	// context.
    	this.context = context;
        if (context == null
                || notificationManager == null
                || pushContentEntity == null
                || TextUtils.isEmpty(pushContentEntity.getPushId())) {
            CommonLog.debug(TAG, "invalid null params in   showNomalNotification().");
            return;
        }
        
        CommonLog.debug(TAG, "prepare to download.");
        // The callback must be set before the downloads finish, because showPush reads it to
        // choose the layout and to report.
        PushNotificationManager.callback = c;
        downloadResources(pushContentEntity);
    }

    /**
     * Posts the notification and then reports it. A null notification returns early, skipping the
     * report and ShowRecord. A thrown exception is logged and the report still runs.
     */
    public void showPush(PushContentEntity pushContentEntity) {
           int notifyId = getNotificationId(pushContentEntity.getPushId());
        try {
            Notification notification = null;
            CommonLog.debug(TAG, "mPushCallback is null: ", callback == null
                                        , ",versonCode:", (callback == null ? "null" : callback.getVersionCode())
                                        , ",notifyId:", notifyId);
            // Callbacks at version 590 or above get custom RemoteViews. A missing callback or an
            // older version gets the plain notification.
            if ( callback != null && callback.getVersionCode() >= 590) {
                notification = createRemoteViewNotification(pushContentEntity,notifyId);
            } else {
                notification = createNormalNotification(pushContentEntity, false, notifyId);
            }
            
            if (notification == null) {
                CommonLog.debug(TAG, "notification is null. doShowPush().");
                return;
            }
            CommonLog.debug(TAG, "going 2 call notify, doShowPush().");
            notificationManager.notify(notifyId,notification);
            
            // When the screen is off, a timed wake lock lights it, and a delayed release on the
            // handler ends it after the same 5000 ms.
            PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE); 
            boolean isScreenOn = pm.isScreenOn();
            CommonLog.debug(TAG, "isScreenOn: ",isScreenOn);
            if(!isScreenOn) {
                acquireWakeLock(wakeLockTimeout, context);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        releaseWakeLock();
                    }
                }, wakeLockTimeout);
            }
        } catch (Exception e) {
            CommonLog.error(TAG, e);
        } catch (Throwable e1) {
            CommonLog.error(TAG, e1);
        }
        // push_sdk_id is added after report is called, so only reportEvent receives it in the map.
        if (callback != null) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("pushid", pushContentEntity.getPushId());
            map.put("pushtype", pushContentEntity.getPushType() + "");
            map.put("errmsg", pushContentEntity.getErrorMessage());
			callback.report(context, pushContentEntity.getSdkPushId(), 3L, map);
            map.put("push_sdk_id", pushContentEntity.getSdkPushId() );
            callback.reportEvent(context, "360pushsdk_prefix_showed_succ", map);
        }
        //showed 后操作
        ShowRecord.recordShow(context);
    }
    
    
    /**
     * 
     * 下载push图片及声音
     */
    public void downloadResources(final PushContentEntity pushContentEntity) {
        // Does nothing for a null or incomplete entity. In that case no notification is shown and
        // no report is made.
        if(pushContentEntity == null || !pushContentEntity.isComplete(context) ){
            CommonLog.debug(TAG, "param bean is invalid.  in  doDownload()");
            return;
        }
        CommonLog.debug(TAG, "prepare to download icon--",pushContentEntity.getIconUrl());
        CommonLog.debug(TAG, "prepare to download getPure_image--", pushContentEntity.getBigImageUrl());

        // With sound, showPush runs once, from whichever of the two downloads finishes last.
        ResourceDownloader resourceDownloader = new ResourceDownloader
                (context, ".png", new DownloadListener() {
			
			@Override
			public void onDownloadFinished(String filepath) {

			    CommonLog.debug(TAG, "download icon  finished,filepath--", filepath); 
				// Whatever path the downloader delivers is stored. An empty path or missing file
				// is handled later by the fallbacks in createRemoteViewNotification.
				pushContentEntity.setImagePath(filepath);
				pushContentEntity.setIconDownloaded(true);
				//soundpath不为空，但是已经下载检查
				if(!pushContentEntity.hasSound() || pushContentEntity.isSoundDownloaded() ){
					showPush(pushContentEntity);
				}
			}
		});
        // Style 1 downloads the icon and every other style downloads the big image. Both results
        // are stored through setImagePath.
        if (1 == pushContentEntity.getStyle()) {
            resourceDownloader.execute(pushContentEntity.getIconUrl());
        }else{
            resourceDownloader.execute(pushContentEntity.getBigImageUrl());
        }

        CommonLog.debug(TAG, "prepare to download sound--",pushContentEntity.getSoundUrl());
        // The sound download is started only for pushes that declare a sound. Without one, the
        // image listener alone triggers showPush.
        if(pushContentEntity.hasSound()){
            ResourceDownloader soundDownloader = new ResourceDownloader
                    (context, ".mp3", new DownloadListener() {

                @Override
                public void onDownloadFinished(String filepath) {

                    CommonLog.debug(TAG, "download sound  finished,filepath--", filepath); 
                    pushContentEntity.setSoundPath(filepath);
                    pushContentEntity.setSoundDownloaded(true);
                    // The icon-downloaded flag is set by the image listener for both icon and big
                    // image downloads.
                    if(pushContentEntity.isIconDownloaded()){
                        showPush(pushContentEntity);
                    }
                }
            });
        
            soundDownloader.execute(pushContentEntity.getSoundUrl());
        }
        
    }

    
}
