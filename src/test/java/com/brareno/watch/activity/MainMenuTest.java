package com.brareno.watch.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.pridanor.together.server.WatchServer;

import org.junit.Test;

/**
 * The main menu after a login: the map, messages and member tabs show the watch, the settings tab
 * its rows, and the member list opens the watch's settings.
 */
public class MainMenuTest extends AppTest {

    /** Whether a shown text view under the view holds the text. */
    private static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void tabsShowTheWatchAndTheMemberListOpensItsSettings() throws Exception {
        server.watchMessage(WatchServer.WATCH_ID, "hello");
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.username, WatchServer.ACCOUNT);
        type(login, R.id.password, WatchServer.PASSWORD_TYPED);
        click(login, R.id.login_btn);
        final MainMenusActivity main = (MainMenusActivity) next(login);
        final View tabs = main.findViewById(R.id.tab_content);

        final MapView map = (MapView) ((ViewGroup) tabs).getChildAt(0).findViewById(R.id.map_gaode);
        waitFor(() -> map.getMap().getMapScreenMarkers().size() > 0);
        click(main, R.id.tab_msgs);
        waitFor(() -> shows(tabs, WatchServer.WATCH_NICK));
        click(main, R.id.tab_settings);
        waitFor(() -> main.findViewById(R.id.rl_personaldata).isShown());
        click(main, R.id.tab_members);
        waitFor(() -> shows(tabs, WatchServer.WATCH_NICK));

        ((android.widget.ListView) main.findViewById(R.id.lv_menmberlist)).performItemClick(null, 0, 0);
        final MemberSettingActivity settings = (MemberSettingActivity) next(main);
        waitFor(() -> shows(settings.getWindow().getDecorView(), WatchServer.WATCH_NICK));
    }
}
