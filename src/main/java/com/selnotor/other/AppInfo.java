/*
 * Holds one app entry with display, download, install-state and reward fields, and builds it from
 * a server JSON object through fromJson. fromJson fills only the name, package, version, time,
 * introduction, download URL, icon and download-count fields plus the screenshot list. Every other
 * field keeps its default until a setter is called. getRewardTip and obtainAppIconName derive
 * display strings from the stored values, and the class is Serializable so instances can go
 * through Java serialization.
 */
package com.selnotor.other;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo implements Serializable{
	/**
	 * Fixed so serialized instances still match this class after compatible field changes.
	 */
	private static final long serialVersionUID = 782347823478467L;
	private long signinTime;//最后签到时间
	private long firstActiveTime;
	private boolean canSignIn=false;//是否可签到
	private float signinMoney;//可签到金额
	private int app_id;
	private String packageName;
	private String operate;//操作
	private int size;
	private String name;
	private String version;
	private String updateTime;
	private long downloadTimes;
	private String iconUrl;//图标地址
	private String downloadUrl;//下载地址
	private int grade;//等级
	private String desc;//描述
	private String detail;//详细描述
	private float money;
	private String moneyUnit;//货币单位
	private String moneyName;//货币名称
	private long activationTime;//激活时间
	private float progress;//下载进度
	
	private int sort=0;//显示排序
	private List<String> screenshotshotsUrl;//截屏
	
	/**
	 * Starts as not installed, and only setAppInstallState changes it.
	 */
	private AppInstallStates.AppInstallState appInstallState=AppInstallStates.AppInstallState.APP_NOT_INSTALLED;
	
	
	/**
	 * Uses opt* reads, so a missing key gives an empty string for text or 0 for the download count
	 * instead of throwing. app_key is stored as the package name and app_package as the download
	 * URL. app_id, size, grade, money and the sign-in fields are not read here and stay at their
	 * defaults.
	 */
	public static AppInfo fromJson(JSONObject json)
	{
		AppInfo appInfo=new AppInfo();
		appInfo.setPackageName(json.optString("app_key"));
		appInfo.setName(json.optString("app_name"));
		appInfo.setVersion(json.optString("app_version"));
		appInfo.setUpdateTime(json.optString("app_time"));
		appInfo.setDesc(json.optString("app_introduce"));
		appInfo.setDownloadUrl(json.optString("app_package"));
		appInfo.setIconUrl(json.optString("app_icon"));
		appInfo.setDownloadTimes(json.optLong("app_downloads"));
		// optJSONArray gives null when the key is absent or not an array; the list then stays
		// empty, so the stored screenshot list is never null.
		JSONArray array=json.optJSONArray("app_screenshot");
		int size=0;
		List<String> list=new ArrayList<String>();
		if(array!=null)
		{
			size=array.length();
			for(int i=0;i<size;i++)
			{
				// An element that getString rejects is logged and skipped, so the list can hold
				// fewer URLs than the array length.
				try {
					list.add(String.valueOf(array.getString(i)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		appInfo.setScreenshotshotsUrl(list);
		return appInfo;
		
	}
	public long getActivationTime() {
		return activationTime;
	}



	public AppInstallStates.AppInstallState getAppInstallState() {
		return appInstallState;
	}


	public String getDesc() {
		return desc;
	}



	public String getDetail() {
		return detail;
	}



	public long getDownloadTimes() {
		return downloadTimes;
	}



	public String getDownloadUrl() {
		return downloadUrl;
	}



	public long getFirstActiveTime() {
		return firstActiveTime;
	}



	public int getGrade() {
		return grade;
	}



	public String getIconUrl() {
		return iconUrl;
	}

	/**
	 * Reads app_id, which fromJson leaves at 0 unless setId is called.
	 */
	public int getId() {
		return app_id;
	}

	public float getMoney() {
		return money;
	}



	public String getMoneyName() {
		return moneyName;
	}



	public String getMoneyUnit() {
		return moneyUnit;
	}



	public String getName() {
		return name;
	}



	public String getOperate() {
		return operate;
	}



	public String getPackageName() {
		return packageName;
	}



	public float getProgress() {
		return progress;
	}

	/**
	 * 获取奖励信息
	 */
	public String getRewardTip(String message)
	{
		// Returns an empty string when either the unit or the name is missing. Otherwise it
		// appends money, unit and name straight after message with no separators, e.g. message
		// "Reward:" with money 5.0, unit "x" and name "y" gives "Reward:5.0xy".
		if(getMoneyUnit()==null||getMoneyName()==null)
			return "";
		StringBuffer buffer=new StringBuffer(message);
		buffer.append(getMoney()).append(getMoneyUnit()).append(getMoneyName());
		return buffer.toString();		
	}


	/**
	 * Returns the stored list itself, so changes the caller makes show in this object.
	 */
	public List<String> getScreenshotshotsUrl() {
		return screenshotshotsUrl;
	}


	public float getSigninMoney() {
		return signinMoney;
	}


	public long getSigninTime() {
		return signinTime;
	}


	public int getSize() {
		return size;
	}


	public int getSort() {
		return sort;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public String getVersion() {
		return version;
	}


	public boolean isCanSignIn() {
		return canSignIn;
	}
	
	/**
	 * 获取应用图标名称
	 */
	public String obtainAppIconName(String iconUrl)
	{
		// Works on the iconUrl argument, not the field, and keeps the text after the last slash,
		// so "a/b/icon.png" gives "icon.png"; with no slash lastIndexOf gives -1 and the whole
		// string comes back.
		return iconUrl.substring(iconUrl.lastIndexOf("/")+1);
	}

	public void setActivationTime(long activationTime) {
		this.activationTime = activationTime;
	}

	public void setAppInstallState(AppInstallStates.AppInstallState appInstallState) {
		this.appInstallState = appInstallState;
	}




	public void setCanSignIn(boolean canSignIn) {
		this.canSignIn = canSignIn;
	}


	public void setDesc(String desc) {
		this.desc = desc;
	}



	public void setDetail(String detail) {
		this.detail = detail;
	}



	public void setDownloadTimes(long downloadTimes) {
		this.downloadTimes = downloadTimes;
	}



	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}



	public void setFirstActiveTime(long firstActiveTime) {
		this.firstActiveTime = firstActiveTime;
	}



	public void setGrade(int grade) {
		this.grade = grade;
	}



	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	/**
	 * Writes app_id, the field read back by getId.
	 */
	public void setId(int id) {
		this.app_id = id;
	}

	public void setMoney(float money) {
		this.money = money;
	}



	public void setMoneyName(String moneyName) {
		this.moneyName = moneyName;
	}



	public void setMoneyUnit(String moneyUnit) {
		this.moneyUnit = moneyUnit;
	}



	public void setName(String name) {
		this.name = name;
	}



	public void setOperate(String operate) {
		this.operate = operate;
	}



	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}



	public void setProgress(float progress) {
		this.progress = progress;
	}



	/**
	 * Stores the given list without copying it; fromJson always passes a non-null list.
	 */
	public void setScreenshotshotsUrl(List<String> screenshotshotsUrl) {
		this.screenshotshotsUrl = screenshotshotsUrl;
	}


	public void setSigninMoney(float signinMoney) {
		this.signinMoney = signinMoney;
	}


	public void setSigninTime(long signinTime) {
		this.signinTime = signinTime;
	}


	public void setSize(int size) {
		this.size = size;
	}


	public void setSort(int sort) {
		this.sort = sort;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public void setVersion(String version) {
		this.version = version;
	}


	
	
}
