package dalnorio.android.jbaoshi3;

import android.app.Activity;

/**
 * 游戏的菜单界面（游戏本身不在这些源码里）
 */
public class Menu extends Activity {
}
