/*
 * Launch activity that initializes DianJinPlatform and, on each resume, sends the user either to
 * Menu or to an activation dialog, based on SettingIsFirst flags. The very first resume opens Menu
 * and clears the first-run flag. Later resumes open Menu only when isJh is true; otherwise they
 * show a dialog whose button opens the offer wall. Menu is started for result, so this activity
 * finishes once Menu returns.
 */
package dalnorio.android.jbaoshi3;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.selnotor.DianJinPlatform;
import com.selnotor.listener.AppActivatedListener;

public class MainA extends Activity {


private int appId;// 点金应用id
private String appKey;// 点金应用key

@Override
public void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);

appId=0;
appKey="YOUR_DIANJIN_APP_KEY";
DianJinPlatform.initialize(this,appId,
appKey);

}

@Override 
protected void onResume() { 
    super.onResume(); 
    MobclickAgent.onResume(this);  
    Log.v("enc","onresume");
    // Routing runs on every resume, not only at creation, so returning to this screen re-checks
    // the flags.
    if(SettingIsFirst.getInstance(this).isFirst())
     {
    	skipActivity(Menu.class,null);
       SettingIsFirst.getInstance(this).setFirst(false);
       Log.v("enc","diyici");
     }
	else
	{
		Log.v("enc","busshidiyici");
		if(SettingIsFirst.getInstance(this).isJh()==true)
		{
			Log.v("enc","yijingjihuo");
			skipActivity(Menu.class,null);
		}
		else
		{
			dialogShow();
			Log.v("enc","meiyoujihuo");
		}
		
	}
    
            // The listener is registered on each resume; response code 7 persists the activation
            // flag, so the next resume goes straight to Menu.
            DianJinPlatform.setAppActivatedListener(new AppActivatedListener() {//激活的

               @Override
               public void onAppActivatedResponse(int responseCode) {
                  switch (responseCode) {
                  case 7:// 应用激活成功
                     Toast.makeText(MainA.this,"激活成功",Toast.LENGTH_SHORT).show();
                     
                     SettingIsFirst.getInstance(MainA.this).setJh(true);
                     break;

                  case 8:// 应用激活失败
                     Toast.makeText(MainA.this,"激活失败",Toast.LENGTH_SHORT).show();
                     break;

                  case 9:// 应用已激活
                     Toast.makeText(MainA.this,"本手机已安装过该应用，不可重复激活！",Toast.LENGTH_SHORT).show();
                     break;

                  default:
                     Toast.makeText(MainA.this,"应用激活失败",Toast.LENGTH_SHORT).show();
                     break;
                  }
               }
            });



   
} 

@Override 
protected void onPause() { 
    super.onPause(); 
     MobclickAgent.onPause(this); 

} 

@Override 
protected void onRestart() { 
    super.onRestart(); 
    Log.v("enc","onrestart");
} 

@Override
public void onDestroy() {
   DianJinPlatform.destroy();
   super.onDestroy();
}

private void showToast(final String str) {
Toast.makeText(this, str, Toast.LENGTH_LONG).show();
}

void skipActivity(Class<?> cls, Bundle bundle) {
	Intent intent = new Intent(this, cls);
	if (bundle != null) {
	intent.putExtras(bundle);
	}
	// Request code 1111 matches the check in onActivityResult.
	startActivityForResult(intent, 1111);
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);

	// Any result from Menu, including a cancel, finishes this activity, so going back does not
	// land here again.
	if (1111 == requestCode) {
		finish();
	}
}


private void dialogShow()
{
	
	
	AlertDialog.Builder  abBuilder=new AlertDialog.Builder(this);
	abBuilder.setTitle("提示");
	abBuilder.setMessage("试用期已过，如果您想继续，只需要激活一次（安装成功一个软件）就可以永久玩，谢谢您对该游戏的支持！");
	abBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The dialog has only this button; it opens the offer wall with sensor-driven
			// orientation.
			DianJinPlatform.showOfferWall(MainA.this, DianJinPlatform.Oriention.SENSOR);
			
		}
	});
	
	
	Dialog dialog = abBuilder.create();
	dialog.show();
   	
}
}
