/*
 * Singleton that connects a game to account login (stored credentials, Facebook, Google), payment
 * (Google Play billing or a web page), analytics (AppsFlyer and Facebook app events) and role-data
 * upload, and reports results to registered listeners. init2 reads four config strings from
 * resources and, only if all are present, doInit starts AppsFlyer, Facebook and billing setup
 * before handing UI setup to ControlUI. A payment runs pay, then the server pay-state and order
 * calls, then launchPurchase, then the purchase callback, then consumePurchase, then
 * consumeListener, then verifyOrder, then onPaySuccess. Orders are kept in OrderStore so that
 * unverified ones can be replayed later. The UserSession in gameState holds the current user and
 * which third-party login flow is active. Most methods read resources through activity, so init2
 * must run first.
 */
package com.bratevio.sdk.inner.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.bratevio.sdk.inner.model.ApiResult;
import com.bratevio.sdk.inner.base.LoginResult;
import com.bratevio.sdk.inner.base.OrderInfo;
import com.bratevio.sdk.inner.base.OrderStore;
import com.bratevio.sdk.inner.base.PayResult;
import com.bratevio.sdk.inner.base.RoleInfo;
import com.bratevio.sdk.inner.base.UserInfo;
import com.bratevio.sdk.inner.base.UserSession;
import com.bratevio.sdk.inner.log.LogUtil;
import com.bratevio.sdk.inner.service.ApiClient;
import com.bratevio.sdk.inner.service.PayService;
import com.bratevio.sdk.inner.ui.ResourceUtil;
import com.bratevio.sdk.inner.ui.UiConfig;
import com.bratevio.sdk.inner.ui.permission.PermissionRequestDialog;
import com.bratevio.sdk.inner.ui.permission.PermissionSettingTipDialog;
import com.bratevio.sdk.inner.util.BillingHelper;
import com.bratevio.sdk.inner.util.BillingResult;
import com.bratevio.sdk.inner.util.InventoryResult;
import com.bratevio.sdk.inner.util.Purchase;
import com.bratevio.sdk.inner.utils.AccountUtils;
import com.bratevio.sdk.inner.utils.PermissionUtils;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformSdk {


	/**
	 * Lazily created in getInstance while holding lock, so concurrent first calls share one
	 * instance.
	 */
	private static PlatformSdk instance;
	private static Object lock = new Object();
    /**
     * Static and created in the constructor; getApiClient recreates it on demand if it is ever
     * null.
     */
    private static ApiClient apiClient;
    /**
     * Filled from the SHOW_LOG manifest meta-data in init2; static so isLogEnabled can be read
     * without the instance.
     */
    private static boolean showLog = false;
	// 当前activity
	private Activity activity;
	/**
	 * Used with getIdentifier to look up string resources by name, so messages resolve against the
	 * host app's package.
	 */
	private String packageName;
	/**
	 * Only set through setPermissions; checkPermissions checks exactly this array.
	 */
	private String[] permissions;

	/**
	 * Bound to the main looper, so runOnUi can post toasts to the UI thread from any calling
	 * thread.
	 */
	private Handler mainHandler;
	/**
	 * This and the other config strings below are filled by checkConfigMissing from resources
	 * named facebook_app_id, appsflyer_key, google_client_id and google_pay_public_key.
	 */
	private String appsflyerKey;
	private String facebookAppId;
	private AppEventsLogger eventLogger;
	private String googleClientId;
	private String googlePublicKey;
	/**
	 * Recreated on each facebookLogin; onActivityResult forwards results to it only while
	 * gameState.facebookLoginActive is true.
	 */
	private CallbackManager callbackManager;
	private GoogleSignInOptions signInOptions;
	/**
	 * Kept after googleLogin so logoutAccounts can call signOut on the same client.
	 */
	private GoogleSignInClient signInClient;
	/**
	 * Throttle timestamp for pay, in milliseconds; it is updated even when a call is rejected, so
	 * repeated taps keep pushing the 10-second window forward.
	 */
	private long lastOperateTime;
	/**
	 * Set only by setInitialized; isInit also requires a non-null session and UiConfig.state other
	 * than -1.
	 */
	private boolean initialized = false;
	// 游戏状态
	private UserSession gameState;
	/**
	 * Last error text shown by pay and launchPurchase; server calls overwrite it with their msg
	 * field.
	 */
	private String errorMessage = "錯誤";
	/**
	 * Capacity one matches addListener, which only accepts a listener while the list is empty.
	 */
	private List<IListener> listeners;

	// pay
	public final int requestCode = 0x0041;
	/**
	 * Set to null by destroy; the billing callbacks check for null and stop if the helper has been
	 * disposed meanwhile.
	 */
	public BillingHelper billingHelper;
	/**
	 * Becomes true only when billing setup succeeds; until then launchPurchase rejects purchases
	 * with code -600.
	 */
	private boolean billingReady = false;
	/**
	 * Set back to true after a successful payment and on logout.
	 */
	private boolean pendingRefresh = true;
	private boolean checkPermissionOnResume = true;

	/**
	 * google Listener
	 * */
	BillingHelper.QueryInventoryListener inventoryListener = new BillingHelper.QueryInventoryListener() {
		@Override
		public void onQueryInventoryFinished(BillingResult result, InventoryResult inventory) {
			LogUtil.d("Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (billingHelper == null) return;

			// Is it a failure?
			if (result.isFailure()) {
				LogUtil.e("Failed to query inventory: " + result.toString());
				return;
			}
			// No owned items means nothing is left to consume, so stored orders are replayed right
			// away. Otherwise each owned purchase is consumed, and hasPendingOrders is raised just
			// before the last consume call. Example: with three owned SKUs the flag is set at i =
			// 2, and consumeListener replays the stored orders on a successful consume that finds
			// the flag set, then clears it.
			int ownedCount = inventory.getOwnedSkus().size();
			if (ownedCount == 0) {
				OrderStore.getInstance().processStoredOrders(activity);
			} else {
				for (int i = 0; i < ownedCount; i++) {
					if (i == ownedCount - 1) {
						hasPendingOrders = true;
					}
					Purchase purchase = inventory.getPurchase(inventory.getOwnedSkus().get(i));
					consumePurchase(purchase);
				}
			}

			LogUtil.d("Query inventory was successful.");
		}
	};

	/**
	 * Called after billing setup succeeds; results arrive in inventoryListener.
	 */
	private void queryInventory() {
        billingHelper.queryInventory(inventoryListener);
	}




	/**
	 * Shared between inventoryListener, which raises it, and consumeListener, which clears it and
	 * replays stored orders.
	 */
	boolean hasPendingOrders;
	/**
	 * 消耗商品
	 */
	BillingHelper.ConsumeListener consumeListener = new BillingHelper.ConsumeListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, BillingResult result) {
			// Only a successful consume leads to server verification; a failed consume is only
			// logged, and the order stays in OrderStore as it was.
			LogUtil.e("Consumption finished.Purchase: " + purchase + ", result: " + result);
			if (result.isSuccess()) {
				LogUtil.d("Consumptionsuccessful. Provisioning.");

				// launchPurchase passes the server order id as the last argument of
				// launchPurchaseFlow, and the stored order is looked up here by the developer
				// payload. The two must match for the purchase to be verified.
				String googleDevPayload = purchase.getDeveloperPayload();
				log("GooglePlay developerPayload" + googleDevPayload);
				OrderInfo orderFromStore = OrderStore.getInstance().getOrder(googleDevPayload);
				// A consumed purchase with no stored order, for example one found by the startup
				// inventory query, is consumed without verification.
				if (orderFromStore != null) {
					verifyOrder(orderFromStore);
				}

				if (hasPendingOrders) {
					hasPendingOrders = false;
					OrderStore.getInstance().processStoredOrders(activity);
				}
			} else {
				LogUtil.e("Error whileconsuming: " + result);
			}
		}
	};
	/**
	 * Runs from onActivityResume when a check is pending. If the user denied permissions before
	 * (the stored "pemissionDenied" flag), a settings tip is shown instead of asking again.
	 */
	private void checkPermissions() {
		boolean hasPermission = PermissionUtils.checkPermission(activity, permissions);
        boolean permissionDenied = AccountUtils.getBoolean(activity, "pemissionDenied");
		if (!hasPermission) {
			if (permissionDenied) {
                new PermissionSettingTipDialog( activity).show();
			} else {
                new PermissionRequestDialog( activity,permissions).show();
			}
		}
	}

    /**
     * Clearing googleLoginActive keeps later activity results from being treated as a Google
     * sign-in.
     */
    private void onGoogleLoginFail() {
        gameState.googleLoginActive = false;
        onError2(-200, "google login fail");
        LogUtil.e("google login fail");
    }

	/* private constructor */
	private PlatformSdk() {
		gameState = new UserSession();
        mainHandler = new Handler(Looper.getMainLooper());
        listeners = new ArrayList<>(1);
        apiClient = new ApiClient();

	}

	public static PlatformSdk getInstance() {
		synchronized (lock) {
			if (instance == null) {
				instance = new PlatformSdk();
			}
		}
		return instance;
	}

	/**
	 * Asks the server to verify the order up to five times and stops at the first reply with code
	 * 1. code and msg keep the last values received, so a null reply does not reset them. Example:
	 * replies with codes 0, 0, 1 make three calls and then succeed. On success the order is
	 * removed from the store and the change is saved before listeners are told. After five
	 * failures the order is re-added and saved so a later processStoredOrders can retry it.
	 */
	public void verifyOrder(OrderInfo order) {
		String msg = "";
		boolean verifySuccess = false;

		int code = 0;
		for (int i = 0; i < 5; i++) {
			ApiResult apiResult = new PayService().verifyGooglePay(order);
			if (apiResult != null && apiResult.state != null) {
				code = apiResult.state.optInt("code", 0);
				msg = apiResult.state.optString("msg", "verify failed");
			}
			if (code == 1) {
				verifySuccess = true;
				PayResult payResult = new PayResult();
				payResult.setUid(order.getUid());
				payResult.setPrice(order.getPrice());
				payResult.setProductId(order.getProductId());
				payResult.setOrderId(order.getOrderId());
				payResult.setPayType(order.getPayType());
				payResult.setCurrencyType(order.getCurrencyType());
				payResult.setExtension(order.getExtension());

				// The server's isSend flag decides whether onPaySuccess also sends the AppsFlyer
				// purchase event.
				if (1 == apiResult.data.optInt("isSend", 0)) {
					payResult.setSend(true);
				}

				// Removing and saving before onPaySuccess means the persisted store no longer
				// holds a verified order that could be replayed.
				OrderStore.getInstance().removeOrder(order.getOrderId());
				OrderStore.getInstance().save(getContext());
				onPaySuccess(payResult);
				break;
			}
		}
		if (!verifySuccess) {
			onError2(-300, msg);
			OrderStore.getInstance().addOrder(order);
            OrderStore.getInstance().save(getContext());
		}
	}

	/**
	 * 消耗商品。
	 *
	 * @param purchase the purchase to consume
	 */
	private void consumePurchase(Purchase purchase) {

		// The inventory lookup can return null for an owned SKU; in that case nothing is consumed.
		if (null == purchase) {

			return;
		}

		LogUtil.e("consum Purchase:" + purchase);
        billingHelper.consume(purchase, consumeListener);
	}
	/**
	 * Always writes at error level under a fixed tag, whatever showLog says.
	 */
	public static void log(String log) {
		 Log.e("PaymentTest", log);
	}
	/**
	 * 购買
	 *
	 * @param productId 商品Id
	 */
	private void launchPurchase(final String productId, final String orderId) {
		// Checks run in order: Play services availability gives -300, and billing not yet set up
		// gives -600. Only when both pass does the purchase flow start.
		if (!isGooglePlayAvailable(activity)) {
			errorMessage = "google play services is not available in your device";
			onError2(-300, errorMessage);
			LogUtil.e(errorMessage);
		} else if (!billingReady) {
			onError2(-600, ResourceUtil.getStringRes("com_bratevio_sdk_tip_google_init_failed"));
		} else {

			BillingHelper.PurchaseListener iabPurchaseFinishedListener = new BillingHelper.PurchaseListener() {

				/**
				 * Launch payment callback processing
				 */
				@Override
				public void onPurchaseFinished(BillingResult result, Purchase purchase) {
					Log.e("launchPurchaseFlow", "onPurchaseFinished");
					// A failed or cancelled purchase is only logged here; no error callback
					// reaches the listeners.
					if (purchase != null && result.isSuccess()) {
						LogUtil.e("Purchase finished: " + result + ", purchase: "
								+ purchase);
						JSONObject callbackInfo = new JSONObject();
						try {
							if (purchase == null) {
								callbackInfo.put("inapp_purchase_data", null);
								callbackInfo.put("inapp_data_signature", null);
								queryInventory();
							} else {
								// The purchase JSON and signature are stored on the order and
								// saved before consuming. If verification does not finish, the
								// persisted order still carries the purchase data for a later
								// replay.
								callbackInfo.put("inapp_purchase_data", new JSONObject(purchase.getOriginalJson()));
								callbackInfo.put("inapp_data_signature", purchase.getSignature());
							}
							callbackInfo.put("message", result.getMessage());
							Log.e("launchPurchaseFlow","onIabPurchaseFinished: callbackInfo " + callbackInfo.toString());
							OrderStore orderStore = OrderStore.getInstance();
							// The order was added to OrderStore by pay under the order id, which
							// launchPurchaseFlow received as its last argument.
							OrderInfo orderFromStore = orderStore.getOrder(purchase.getDeveloperPayload());
							orderFromStore.setCallbackInfo(callbackInfo);
							orderFromStore.setPurchased(true);
							orderStore.addOrder(orderFromStore);

							orderStore.save(getContext());
							consumePurchase(purchase);
						} catch (JSONException e) {
							log("onIabPurchaseFinished json error " + e.toString());
							onError2(-300, "verify failed.Exception:" + e);
							e.printStackTrace();
						}
					} else {
						log("onIabPurchaseFinished: payFailure");
					}
				}
			};

			// 1001 is the request code for the billing screen; the host activity must forward its
			// result through handleBillingResult for this listener to fire.
			billingHelper.launchPurchaseFlow(activity, productId, 1001,
					iabPurchaseFinishedListener, orderId);
		}
	}

	/**
	 * True only for ConnectionResult.SUCCESS; any other availability status counts as unavailable.
	 */
	public static boolean isGooglePlayAvailable(Context context) {
		return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
	}

	public static boolean isLogEnabled() {
        return showLog;
    }

	/**
	 * Loads all four keys first, then checks them in a fixed order and reports only the first
	 * empty one, with -100. Example: if both appsflyer_key and google_client_id are empty, only
	 * appsflyer_key is reported. Returns true when any key is empty, which stops init2 from
	 * running doInit.
	 */
	private boolean checkConfigMissing() {
		boolean missing = true;
		facebookAppId = activity.getString(activity.getResources().getIdentifier("facebook_app_id", "string", packageName));
		appsflyerKey = activity.getString(activity.getResources().getIdentifier("appsflyer_key", "string", packageName));
		googleClientId = activity.getString(activity.getResources().getIdentifier("google_client_id", "string", packageName));
		googlePublicKey = activity.getString(activity.getResources().getIdentifier("google_pay_public_key", "string", packageName));
		if (TextUtils.isEmpty(facebookAppId)) {
			onError2(-100,"facebook_app_id"+activity.getString(activity.getResources().getIdentifier("com_bratevio_sdk_tip_not_null", "string", packageName)));
		} else if (TextUtils.isEmpty(appsflyerKey)) {
			onError2(-100,"appsflyer_key"+activity.getString(activity.getResources().getIdentifier("com_bratevio_sdk_tip_not_null", "string", packageName)));
		} else if (TextUtils.isEmpty(googleClientId)) {
			onError2(-100,"google_client_id"+activity.getString(activity.getResources().getIdentifier("com_bratevio_sdk_tip_not_null", "string", packageName)));
		} else if (TextUtils.isEmpty(googlePublicKey)) {
			onError2(-100,"google_pay_public_key"+activity.getString(activity.getResources().getIdentifier("com_bratevio_sdk_tip_not_null", "string", packageName)));
		} else {
			missing = false;
		}
		return missing;
	}

	/**
	 * Billing setup is asynchronous, so doInit can continue while billingReady is still false.
	 */
	private void initSdks() {
		initAppsFlyer();
		initFacebook();
		setupBilling();
	}
	/**
	 * The public key is handed to BillingHelper for signature checks. When setup succeeds, the
	 * inventory query consumes and verifies purchases left unconsumed from earlier sessions.
	 */
	private void setupBilling() {
		// Create the helper, passing it our context and the public key to
		// verify signatures with
        billingHelper = new BillingHelper(activity, googlePublicKey);
        billingHelper.enableDebugLogging(true);
        // start setup. This is asynchronous and the specified listener
		// will be called once setup completes.

        billingHelper.startSetup(new BillingHelper.SetupListener() {
			@Override
			public void onSetupFinished(BillingResult result) {
				LogUtil.d("Setup finished.");

				// When setup fails, billingReady stays false, and every later launchPurchase is
				// rejected with -600.
				if (!result.isSuccess()) {
					LogUtil.d("**** TrivialDrive Error: "
							+ result);
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (billingHelper == null) {
					return;
				} else {
                    billingReady = true;
                }

				// IAB is fully set up. Now, let's get an inventory of stuff we
				// own.
				LogUtil.d("Setup successful. Querying inventory.");
				queryInventory();
			}
		});
	}

	/**
	 * 初始化 AppsFlyer sdk
	 */
	private void initAppsFlyer() {
		// The conversion and attribution callbacks below only log what they receive. The AppsFlyer
		// id read at the end is read again in notifyInit.
		AppsFlyerLib.getInstance().setAndroidIdData(AccountUtils.getAndroidId(activity));
		AppsFlyerLib.getInstance().setDebugLog(true);
		AppsFlyerLib.getInstance().init(appsflyerKey, new AppsFlyerConversionListener() {
			@Override
			public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
				for (String attrName : conversionData.keySet()) {
					LogUtil.d("onInstallConversionDataLoaded: " + attrName + "=" + conversionData.get(attrName));
				}
			}

			@Override
			public void onInstallConversionFailure(String error) {
				LogUtil.d("onInstallConversionFailure:" + error);
			}

			@Override
			public void onAppOpenAttribution(Map<String, String> attributionData) {
				for (String attrName : attributionData.keySet()) {
					LogUtil.d("onAppOpenAttribution: " + attrName + "=" + attributionData.get(attrName));
				}
			}

			@Override
			public void onAttributionFailure(String error) {
				LogUtil.d("onAttributionFailure:" + error);
			}
		});
		AppsFlyerLib.getInstance().startTracking(activity.getApplication(), appsflyerKey);
		AppsFlyerLib.getInstance().sendDeepLinkData(activity);
		AppsFlyerLib.getInstance().sendPushNotificationData(activity);
		gameState.appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(activity);
	}

	/**
	 * 初始化facebook
	 */
	private void initFacebook() {
		// eventLogger is created here and is used without a null check by onLoginSuccess,
		// onPaySuccess and notifyLogout, so they depend on this having run.
		FacebookSdk.sdkInitialize(activity.getApplicationContext());
		AppEventsLogger.activateApp(activity);
		eventLogger = AppEventsLogger.newLogger(activity, facebookAppId);
		printKeyHash();
	}

	/**
	 * Logs the Base64 of a SHA-1 digest of each signing certificate, the key-hash form Facebook
	 * app settings ask for. Failures are only logged.
	 */
	private void printKeyHash() {
		try {
			PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(),PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.e("KeyHash", "KeyHash:"+Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e("Name not found:" + e.toString());
		} catch (NoSuchAlgorithmException e) {
			LogUtil.e("No such an algorithm:" + e.toString());
		}
	}

	/**
	 * The two checks are independent: Facebook results go to the callback manager only during a
	 * Facebook login. Google results are taken only during a Google login and only for request
	 * code 3222, the code googleLogin starts with.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (gameState.facebookLoginActive && callbackManager != null) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
		if (gameState.googleLoginActive) {
			if (requestCode == 3222) {
				GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
				GoogleSignInAccount account = result.getSignInAccount();
				// Both a success status and a non-null account are required; anything else goes to
				// onGoogleLoginFail.
				if (result.isSuccess() && account != null) {
					onGoogleAccount(account);
				} else {
					onGoogleLoginFail();
				}
			}
		}

	}

	/**
	 * 错误回调
	 *
	 * @param code 错误码
	 * @param s    错误信息
	 */
	public void onError2(final int code, final String s) {
		// A null or empty message is replaced with the generic error resource, so listeners always
		// receive some text.
		String msg = !TextUtils.isEmpty(s) ? s : activity.getString(activity.getResources().getIdentifier("com_bratevio_sdk_tip_error", "string", packageName));
		toast(msg);
		LogUtil.e(msg + ";code:" + code);
		for (IListener listener : listeners) {
			listener.onResult(code, msg);
		}
	}

	/**
	 * 初始化2
	 *
	 * @param context   The {@code Activity} to show the UI.
	 * @param productId 产品 ID
	 * @param channelId 渠道 ID
	 */
	public void init2(Context context, final String productId, final String channelId) {
        // The context must be an Activity, since it is cast directly and kept for resources,
        // dialogs and toasts.
        this.activity = (Activity) context;

		packageName = activity.getPackageName();

		// Boolean.parseBoolean gives true only for "true" in any letter case. A missing meta-data
		// entry leaves showLog unchanged.
		String showL = AccountUtils.getMetaData(activity, "SHOW_LOG");
        if (showL != null)
            showLog = Boolean.parseBoolean(showL);

        if (!checkConfigMissing()) {
			doInit(context, productId, channelId);
		}
	}

	/**
	 * 登錄回調
	 *
	 * @param result 登錄結果
	 */
	public void onLoginSuccess(LoginResult result) {

		// In order, the login success shows a toast, logs a Facebook "Login" event, sends
		// AppsFlyer af_login with the session channel, sets the AppsFlyer customer id to the uid,
		// and then notifies the listener.
		toast(activity.getString(activity.getResources().getIdentifier("com_bratevio_sdk_tip_login_success", "string", packageName)));

		LogUtil.e("登錄成功:" + result.toString());
		eventLogger.logEvent("Login");
		Map<String, Object> eventValues = new HashMap<>();
		eventValues.put("af_channel", gameState.channel);
		eventValues.put("af_content_type", "category_a");
		AppsFlyerLib.getInstance().trackEvent(activity, "af_login", eventValues);
		AppsFlyerLib.getInstance().setCustomerUserId(result.getUid());
		for (IListener listener : listeners) {
			listener.onLoginResult(result);
		}
	}

	/**
	 * 支付回調
	 *
	 * @param payResult 支付结果
	 */
	public void onPaySuccess(PayResult payResult) {
		toast(activity.getString(activity.getResources().getIdentifier("com_bratevio_sdk_tip_pay_success", "string", packageName)));
		pendingRefresh = true;
		// The price must be a numeric string and the currency a valid ISO 4217 code, or
		// parseDouble or Currency.getInstance throws. Example: price "0.99" with "USD" logs 0.99
		// USD. The Facebook purchase is always logged; the AppsFlyer event only when the server
		// marked the order as sent.
		eventLogger.logPurchase(BigDecimal.valueOf(Double.parseDouble(payResult.getPrice())),
                Currency.getInstance(payResult.getCurrencyType()));
		LogUtil.e("isSend:" + payResult.isSend());
		if (payResult.isSend()) {
			Map<String, Object> eventValues = new HashMap<>();
			eventValues.put("af_revenue", payResult.getPrice());
			eventValues.put("af_content_type", payResult.getPayType());
			eventValues.put("af_content_id", payResult.getProductId());
			eventValues.put("af_currency", payResult.getCurrencyType());
			AppsFlyerLib.getInstance().trackEvent(activity, "af_purchase", eventValues);
		}
		for (IListener listener : listeners) {
            listener.onPayResult(payResult);
        }
	}

	/**
	 * 添加监听器
	 *
	 * @param listener 监听器
	 */
	public void addListener(IListener listener) {
		// Only the first non-null listener is kept; later calls are ignored while the list holds
		// one.
		if (listeners != null && listeners.size() == 0) {
			if (listener != null) listeners.add(listener);
		}
	}

	/**
	 * google账号回调
	 *
	 * @param account google账号
	 */
	protected void onGoogleAccount(GoogleSignInAccount account) {
		// Copies every profile field into UserInfo and leaves the server login to ControlUI.
		// googleLoginActive stays true so logoutAccounts later signs out of Google.
		String displayName = account.getDisplayName();
		String familyName = account.getFamilyName();
		String givenName = account.getGivenName();
		String email = account.getEmail();
		String id = account.getId();
		String idToken = account.getIdToken();
		String serverAuthCode = account.getServerAuthCode();
		Set<Scope> grantedScopes = account.getGrantedScopes();
		Uri photoUrl = account.getPhotoUrl();
		UserInfo userInfo = new UserInfo(displayName, familyName, givenName, email, id, idToken, serverAuthCode,
				grantedScopes, photoUrl);
		ControlUI.getInstance().loginWithGoogleAccount(userInfo);
	}

	public void runOnUi(Runnable runnable) {
        // mainHandler is always created in the constructor, so the activity fallback only applies
        // if it were null.
        if (mainHandler != null)
            mainHandler.post(runnable);
        else {
            if (activity != null)
                activity.runOnUiThread(runnable);
        }
	}

	/**
	 * 支付
	 *
	 * @param jsonObject 支付参数
	 */
	public void pay(JSONObject jsonObject) {
		long now = System.currentTimeMillis();
		// Calls less than 10 000 ms apart are rejected, and the rejected call still resets the
		// timer. Example: calls at 0 s, 6 s and 12 s are accepted, rejected, rejected, because
		// each gap from the last recorded time is 6 000 ms.
		if (now - lastOperateTime < 10000) {
			onError2(-600, ResourceUtil.getStringRes("com_bratevio_sdk_tip_operate_often"));
			lastOperateTime = now;
			return;
		}
		lastOperateTime = now;
		if (!isInit()) {
			onError2(-300, ResourceUtil.getStringRes("com_bratevio_sdk_tip_not_init"));
			return;
		}
		if (!isLoggedIn()) {
			onError2(-300, ResourceUtil.getStringRes("com_bratevio_sdk_tip_not_login"));
			return;
		}
		String serverId = jsonObject.optString("serverId", "");
		String serverName = jsonObject.optString("serverName", "");
		String roleId = jsonObject.optString("roleId", "");
		String roleName = jsonObject.optString("roleName", "");
		String roleLevel = jsonObject.optString("roleLevel", "");
		// Missing fields default to empty strings, and price defaults to "0"; only productId is
		// required.
		String price = jsonObject.optString("price", "0");
		String productId = jsonObject.optString("productId", "");
		String productName = jsonObject.optString("productName", "");
		String currencyType = jsonObject.optString("currencyType", "");
		String notifyUrl = jsonObject.optString("notifyURL", "");
		String extension = jsonObject.optString("extension", "");

		if (TextUtils.isEmpty(productId)) {
            onError2(-300, "productId" + ResourceUtil.getStringRes("com_bratevio_sdk_tip_not_null"));
            return;
        }
		String uid = gameState.user.getUid();
		PayService service = new PayService();
		ApiResult apiResult = service.getPayState(uid, price, serverId, serverName, roleId, roleName, roleLevel, productId, productName, currencyType, extension);
		int code = 0;
		if (apiResult != null && apiResult.state != null) {
			code = apiResult.state.optInt("code", 0);
			// When the call returns nothing, errorMessage keeps whatever it held before, so an
			// earlier message may be shown.
			errorMessage = apiResult.state.optString("msg", ResourceUtil.getStringRes("com_bratevio_sdk_tip_paystate_failed"));
		}
		String payState = "";
		// payState is taken only from a reply with code 1; any other reply leaves it empty and
		// ends the payment with -300.
		if (code == 1) {
			payState = apiResult.data.optString("payState", "");
		}

		if (TextUtils.isEmpty(payState)) {
			onError2(-300, errorMessage);
			return;
		}

		apiResult = service.getOrder(uid, price, serverId, serverName, roleId, roleName, roleLevel, productId, productName, currencyType, notifyUrl, extension);

		code = 0;
		if (apiResult != null && apiResult.state != null) {
			code = apiResult.state.optInt("code", 0);
			errorMessage = apiResult.state.optString("msg", ResourceUtil.getStringRes("com_bratevio_sdk_tip_order_failed"));
		}

		if (code == 1) {
			JSONObject orderData = apiResult.data;
			String orderId = orderData.optString("order_id", "");
			String payUrl = orderData.optString("pay_url", "");
			OrderInfo orderInfo = new OrderInfo();
			orderInfo.setUid(uid);
			orderInfo.setPrice(price);
			orderInfo.setCurrencyType(currencyType);
			orderInfo.setProductId(productId);
			orderInfo.setOrderId(orderId);
			orderInfo.setPayType(payState);
			orderInfo.setExtension(extension);
			// Added before branching so the Google purchase callback can find the order by its id.
			// It is persisted only later, in that callback or in verifyOrder.
			OrderStore.getInstance().addOrder(orderInfo);
			// "2" opens web payment at the server-given URL and "1" starts Google Play billing;
			// any other pay state does nothing further.
			switch (payState) {
				case "2":
					ControlUI.getInstance().showWebPay(activity, orderInfo, payUrl);
					break;
				case "1":
					launchPurchase(productId, orderId);
					break;
			}
		} else {
			onError2(-300, errorMessage);
		}
	}

	public void setPermissions(String[] permissions) {
		this.permissions = permissions;
	}

	public String getPackageName() {
	    return packageName;
    }



	/**
	 * 初始化主方法
	 *
	 * @param context   The {@code Activity} to show the UI.
	 * @param productId 產品 ID
	 * @param channelId 渠道 ID
	 */
	public void doInit(Context context, String productId, String channelId) {
		// Calling doInit again runs the SDK setup again, but ControlUI.init is skipped once isInit
		// is true.
		gameState.udid = AccountUtils.getAndroidId(activity);
		gameState.extraData = "";
		initSdks();
		if (!isInit()) {
			ControlUI.getInstance().init(gameState, context, productId, channelId);
		}
	}

	/**
	 * Toast提示
	 *
	 * @param msg 提示信息
	 */
	public void toast(final String msg) {
		// Without an activity nothing is shown; otherwise the toast is posted to the main thread
		// so callers may be on any thread.
		if (activity != null) {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            });
		}
	}

	/**
	 * 提交角色数据
	 *
	 * @param jsonObject 角色数据
	 */
	public void submitRoleData(JSONObject jsonObject) {
		// A missing type counts as "5", the only type accepted before login.
		String type = jsonObject.optString("type", "5");
		if (!isInit()) {
			onError2(-500, activity.getString(activity.getResources().getIdentifier("com_bratevio_sdk_tip_not_init", "string", packageName)));
			return;
		}
		if (!isLoggedIn() && !"5".equals(type)) {
			onError2(-500, activity.getString(activity.getResources().getIdentifier("com_bratevio_sdk_tip_not_login", "string", packageName)));
			return;
		}

		// type "5" may be submitted before login, when there is no user yet
		String uid = isLoggedIn() ? gameState.user.getUid() : "";
		String serverId = jsonObject.optString("serverId", "");
		String serverName = jsonObject.optString("serverName", "");
		String roleId = jsonObject.optString("roleId", "");
		String roleName = jsonObject.optString("roleName", "");
		String roleLevel = jsonObject.optString("roleLevel", "");
		String payLevel = jsonObject.optString("payLevel", "");
		String extension = jsonObject.optString("extension", "");

		RoleInfo roleInfo = new RoleInfo(uid, serverId, serverName, roleId,
                roleName, roleLevel, payLevel, extension);
        apiClient.submitRoleData(roleInfo);
	}

	/**
	 * The host activity's onActivityResult should call this; it returns whether BillingHelper
	 * recognised and handled the result.
	 */
	public boolean handleBillingResult(int requestCode, int resultCode, Intent data) {
		// let BillingHelper handle the purchase result

		return billingHelper.handleActivityResult(requestCode, resultCode, data);

	}


    public boolean isInit() {
        return (gameState != null) && (UiConfig.state != -1) && initialized;
    }

    /**
     * The only place initialized becomes true; isInit stays false until this is called.
     */
    public void setInitialized() {
        initialized = true;
    }

    public boolean isLoggedIn() {
        // The session user is cleared by logoutAccounts, which makes this false again.
        return gameState.user != null;
    }

    public void login() {
        if (!isInit()) {
            onError2(-200, activity.getString(activity.getResources().getIdentifier("com_bratevio_sdk_tip_not_init", "string", packageName)));
        } else if (isLoggedIn()) {
            toast("您已登錄！");
        } else {
            // Re-login uses the last login type stored on the device; the email path also reuses
            // the session's current credentials. An unknown or empty type opens the main login
            // dialog.
            String email = gameState.currentAccount.getEmail();
            String password = gameState.currentAccount.getPassword();
            String type = AccountUtils.getString(activity, "loginType");

            boolean isBindEmail = AccountUtils.getBoolean(activity, "isBindEmail");
            // The stored isBindEmail flag is copied into bindDisabled before any login path runs.
            gameState.bindDisabled = isBindEmail;
            switch (type) {
                case "email":
                    ControlUI.getInstance().loginWithEmail(email, password);
                    break;
                case "facebook":
                    ControlUI.getInstance().facebookLogin();
                    break;
                case "google":
                    ControlUI.getInstance().googleLogin();
                    break;
                case "visitor":
                    ControlUI.getInstance().loginVisitor();
                    break;
                default:
                    ControlUI.getInstance().showDialog(activity, ControlUI.DIALOG_TYPE.LOGIN_MAIN, "");
                    break;
            }
        }
    }

    public void showAccountCenter() {
        if (!isInit()) {
            onError2(-200, activity.getString(activity.getResources().getIdentifier("com_bratevio_sdk_tip_not_init", "string", packageName)));
        } else if (!isLoggedIn()) {
            toast("请先登錄！");
        } else {
            // Opening the account center logs out first, so switching accounts is a logout
            // followed by a fresh login from the main dialog.
            logoutAccounts();
            ControlUI.getInstance().showDialog(activity, ControlUI.DIALOG_TYPE.LOGIN_MAIN, "");
        }
    }

    public void facebookLogin() {
            // The flag must be set before the login screen opens so onActivityResult forwards the
            // Facebook result to the new callback manager.
            gameState.facebookLoginActive = true;
            callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback() {

                public void handleLoginResult(com.facebook.login.LoginResult loginResult) {
                    AccessToken accessToken = loginResult.getAccessToken();
                    String fbId = accessToken.getUserId();
                    String token = accessToken.getToken();
                    LoginResult result = new LoginResult();
                    result.setFbId(fbId);
                    result.setAccessToken(token);

                    // The Facebook user id and token go to ControlUI, which performs the server
                    // login.
                    ControlUI.getInstance().loginWithFacebookToken(fbId, token);

                }


                @Override
                public void onCancel() {
                    gameState.facebookLoginActive = false;
                    onError2(-200, "facebook" + activity.getString(activity.getResources().getIdentifier("com_bratevio_sdk_tip_login_cancel", "string", packageName)));
                    LogUtil.e("登录取消");
                }

                @Override
                public void onError(FacebookException e) {
                    LogUtil.e("登录错误:" + e);
                    gameState.facebookLoginActive = false;
                    onError2(-200, "facebook" + activity.getString(activity.getResources().getIdentifier("com_bratevio_sdk_tip_login_failed", "string", packageName)) + e);
                    // On authorization errors the Facebook session is cleared, so the next attempt
                    // starts without it.
                    if (e instanceof FacebookAuthorizationException) {
                        LoginManager.getInstance().logOut();
                    }
                }

                @Override
                public void onSuccess(Object o) {
                    handleLoginResult((com.facebook.login.LoginResult) o);
                }
            });
            LoginManager loginManager = LoginManager.getInstance();
            loginManager.setDefaultAudience(loginManager.getDefaultAudience());
            loginManager.setLoginBehavior(loginManager.getLoginBehavior());
            loginManager.logInWithReadPermissions(activity, Arrays.asList("public_profile"));
    }


    public void googleLogin() {
        if (isGooglePlayAvailable(activity)) {
            gameState.googleLoginActive = true;
            // The id token is requested for googleClientId, and the intent uses request code 3222,
            // which onActivityResult matches.
            signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestId().requestIdToken(googleClientId).requestProfile().build();
            signInClient = GoogleSignIn.getClient(activity, signInOptions);
            Intent signInIntent = signInClient.getSignInIntent();
            activity.startActivityForResult(signInIntent, 3222);
        } else {
            onError2(-200, "GooglePlay Service is not available");
        }
    }

    public void logoutAccounts() {
        if (!isLoggedIn()) {
            onError2(-400, activity.getString(activity.getResources().getIdentifier("com_bratevio_sdk_tip_not_login", "string", packageName)));
        } else {
            // The user is cleared first, so isLoggedIn is false immediately. Facebook logout
            // happens at once, while Google signOut finishes later and clears its flag in the
            // completion callback. notifyLogout does not wait for it.
            gameState.user = null;
            if (gameState.facebookLoginActive) {
            	LoginManager.getInstance().logOut();
                gameState.facebookLoginActive = false;
            }

            if (gameState.googleLoginActive) {
                signInClient.signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>() {

                    @Override

                    public void onComplete(@NonNull Task<Void> task) {

                        LogUtil.e("google signOut:" + task);
                        gameState.googleLoginActive = false;
                    }
                });

            }

            notifyLogout();
        }
    }


    /**
     * Shared session object; ControlUI receives the same instance in doInit.
     */
    public UserSession getGameState() {
		return gameState;
	}


    public ApiClient getApiClient() {
        if (apiClient == null)
            apiClient = new ApiClient();
        return apiClient;
    }

	/**
	 * Returns the activity from init2, or null before it; OrderStore.save receives this as its
	 * context.
	 */
	public Context getContext() {
	    return activity;
    }

    public void notifyInit() {
        // The AppsFlyer id is read again here, after tracking has started in initAppsFlyer.
        gameState.appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(activity);
        toast(activity.getString(activity.getResources().getIdentifier("com_bratevio_sdk_tip_init_success", "string", packageName)));
        for (IListener listener : listeners) {
            listener.onInit();
        }
    }


    public void notifyLogout() {
        toast(activity.getString(activity.getResources().getIdentifier("com_bratevio_sdk_tip_logout_success", "string", packageName)));
        pendingRefresh = true;
        // Needs eventLogger, so this must follow initFacebook.
        eventLogger.logEvent("Logout");
        for (IListener listener : listeners) {
            listener.onLogout();
        }
    }

    /**
     * Only forwards the event to the registered listener.
     */
    public void notifyExtraDataResult() {
        for (IListener listener : listeners) {
            listener.onSubmitExtraDataResult();
        }
    }

    public void onActivityStart() {
    }

    public void onActivityResume() {
        LogUtil.d("onActivityResume");
        // The pending flag is cleared before checking, so each request causes one permission check
        // on the next resume.
        if (gameState.permissionCheckPending) {
            gameState.permissionCheckPending = false;
            checkPermissions();
        }
    }

    public void destroy() {
        // The helper is set to null even if dispose throws, so billing callbacks that arrive later
        // see null and return.
        AppEventsLogger.deactivateApp(activity);
        try {
            if (billingHelper != null) {
                billingHelper.dispose();
                billingHelper = null;
            }
        } catch (Exception e) {
            LogUtil.e("Error: " + e.getMessage());
            billingHelper = null;
        }
    }
}
