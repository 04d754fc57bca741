package com.dortatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dortatec.photoview.MyPhotoView;
import com.dortatec.photoview.MyViewPager;
import com.dortatec.pullrefresh.PullToRefreshBase;
import com.dortatec.ui.ActiveNumActivity;
import com.dortatec.ui.GameDetailActivity;
import com.dortatec.ui.LoginActivity;
import com.dortatec.ui.MainActivity;
import com.dortatec.ui.NewsInfoActivity;
import com.dortatec.ui.PictureDetailActivity;
import com.dortatec.ui.PictureDetailActivity2;
import com.dortatec.ui.PrefectureNumActivity;
import com.dortatec.ui.RegistActivity;
import com.dortatec.ui.StrategyNumActivity;
import com.dortatec.ui.UserAllowActivity;
import com.dortatec.ui.VideoNumActivity;
import com.dortatec.ui.WebViewActivity;
import com.dortatec.utils.PathUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

/** News, strategies, videos, events, pictures and web pages (jobs J26-J32), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ContentJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        AppHost.server();
    }

    private static <A extends Activity> A open(Class<A> cls, Intent i) {
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    private static Intent intent(Class<?> cls, String... kv) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
        for (int k = 0; k < kv.length; k += 2) {
            i.putExtra(kv[k], kv[k + 1]);
        }
        return i;
    }

    /** The list's rows as the screen shows them, once the app's call has filled it. */
    private static List<String> rows(AdapterView<?> list, int atLeast) throws Exception {
        AppHost.await(() -> list.getAdapter() != null && list.getCount() >= atLeast, 10000);
        AppHost.idle(100);
        return AppHost.texts(list);
    }

    private static void click(AdapterView<?> list, int pos) {
        list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, pos);
    }

    private static Intent started(Activity a) throws Exception {
        return AppHost.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 5000);
    }

    /** A finger drags the list up past its end and lets go; waits until the load has completed. */
    private static void pullUp(PullToRefreshBase<?> v) throws Exception {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() * 0.8f;
        float[] ys = {y, y - 30, y - 200, y - 400, y - 400};
        int[] act = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_UP};
        for (int k = 0; k < ys.length; k++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * k, act[k], x, ys[k], 0));
        }
        AppHost.await(() -> !AppHost.texts(v).contains("正在加载"), 10000);
        AppHost.idle(200);
    }

    // J26: the article with its game block, page, related list, game link and go-to-top
    @Test
    public void readArticle() throws Exception {
        NewsInfoActivity a = open(NewsInfoActivity.class, intent(NewsInfoActivity.class, "id", "6", "title", "攻略详情"));
        TextView title = a.findViewById(R.id.news_title);
        AppHost.await(() -> title.getText().length() > 0, 10000);
        assertEquals("星辰传说新手攻略", title.getText().toString());
        assertEquals("2017-07-15 11:00:00", ((TextView) a.findViewById(R.id.created_at)).getText().toString());
        assertTrue(Integer.parseInt(((TextView) a.findViewById(R.id.onclick)).getText().toString()) > 502);
        assertEquals("星辰传说", ((TextView) a.findViewById(R.id.game_title)).getText().toString());
        assertEquals("角色扮演 | 52300", ((TextView) a.findViewById(R.id.game_content)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_the_gameinfo).getVisibility());
        WebView web = a.findViewById(R.id.webview);
        assertEquals("https://portal.example/news/6.html", shadowOf(web).getLastLoadedUrl());

        AdapterView<?> lv = a.findViewById(R.id.lv);
        assertTrue(rows(lv, 2).contains("星辰传说副本打法"));
        int pos = 0;
        while (!"星辰传说副本打法".equals(((java.util.Map<?, ?>) lv.getItemAtPosition(pos)).get("title"))) {
            pos++;
        }
        click(lv, pos);
        Intent related = started(a);
        assertEquals(NewsInfoActivity.class.getName(), related.getComponent().getClassName());
        assertEquals("7", related.getStringExtra("id"));
        assertFalse(related.getBooleanExtra("isShowAbout", true));

        a.findViewById(R.id.ll_game).performClick();
        Intent game = started(a);
        assertEquals(GameDetailActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("1", game.getStringExtra("client_id"));

        // a long page: scrolled down past one screen the go-to-top button shows, and takes the reader back
        View gotop = a.findViewById(R.id.gotop);
        assertEquals(View.GONE, gotop.getVisibility());
        web.setMinimumHeight(5000);
        web.requestLayout();
        AppHost.idle(100);
        ScrollView sv = (ScrollView) ((PullToRefreshBase<?>) a.findViewById(R.id.scv)).getRefreshableView();
        sv.scrollTo(0, 3000);
        AppHost.idle(100);
        assertEquals(View.VISIBLE, gotop.getVisibility());
        gotop.performClick();
        // the screen's frames run the smooth scroll
        Canvas frame = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        AppHost.await(() -> {
            ((View) sv.getParent()).draw(frame);
            return sv.getScrollY() == 0;
        }, 5000);
        assertEquals(View.GONE, gotop.getVisibility());
    }
}
