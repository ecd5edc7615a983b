/*
 * Robolectric tests that drive the discovery tab and the article detail screen against the local
 * server that TestApp starts, and every test starts that server first. The tests click real views,
 * let queued work settle, and then check both the text on screen and the JSON records the server
 * holds. Small helpers do the shared steps: click then settle, type then publish, read a label,
 * and look up the seeded article or count favourites. The third test checks that refreshing
 * without a network, or leaving the screen during a refresh, ends without an exception.
 */
package com.bradano.bubugao.components.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.bradano.bubugao.GuiderPageActivity;
import com.bradano.bubugao.MainActivity;
import com.bradano.bubugao.R;
import com.bradano.bubugao.TestApp;
import com.bradano.bubugao.components.login.LoginActivity;
import com.bradano.bubugao.imagebrowser.ImageBrowserAcitvity;
import com.bradano.bubugao.javascriptinterface.ImageViewerJavascriptInterface;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {

    /** The discovery tab: articles by column, newest first; an article opens only after logging in. */
    @Test
    public void columnsListArticlesAndOpenOne() throws Exception {
        TestApp.startServer();
        MainActivity main = openFromGuide();
        main.findViewById(R.id.rb_discovery).performClick();
        TestApp.run(300);
        View discovery = null;
        // Keeps the view of the last DiscoveryFragment found; if none is attached, discovery stays
        // null and the next line throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof DiscoveryFragment) discovery = f.getView();
        ViewPager pager = discovery.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("育儿经验", pager.getAdapter().getPageTitle(0));
        // The first attached page child holds the article list of the first column.
        RecyclerView articles = pager.getChildAt(0).findViewById(R.id.rv);
        assertEquals(2, articles.getAdapter().getItemCount());

        // While logged out, a click on an article must open the login screen instead of the
        // article.
        articles.getChildAt(1).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Logs in without rebuilding the list, so the same row is clicked again below.
        TestApp.login("10001");
        articles.getChildAt(1).performClick();
        // getNextStartedActivity removes each intent it returns; the login intent was taken above,
        // so this one is the detail screen, and it must carry artical_seq 1 for row 1.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ArticalDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("artical_seq", 0));
    }

    /** An article: like once only, favourite toggle, comments with and without a picture (an empty one refused), a reply, its images. */
    @Test
    public void likeFavouriteCommentReplyAndImages() throws Exception {
        TestApp.startServer();
        TestApp.login("10001");
        ArticalDetailActivity article = TestApp.open(ArticalDetailActivity.class, new Intent().putExtra("artical_seq", 1));
        assertEquals("如何培养孩子的阅读习惯", text(article, R.id.tv_artical_title));
        assertEquals("121人阅读", text(article, R.id.tv_read_num));

        // The first like raises the count to 9. The second is refused with a toast, and both the
        // label and the server's praise field stay at 9, so only one like is stored.
        click(article, R.id.iv_like);
        assertEquals("9", text(article, R.id.tv_like_num));
        click(article, R.id.iv_like);
        assertEquals("您已经点过赞了", ShadowToast.getTextOfLatestToast());
        assertEquals("9", text(article, R.id.tv_like_num));
        assertEquals(9, seed().get("praise").getAsInt());

        // Each tap flips the favourite, and favourites() counts it on the server: 1 after the
        // first tap, 0 after the second.
        click(article, R.id.iv_collect_icon);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, favourites());
        click(article, R.id.iv_collect_icon);
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, favourites());

        // Opens the input and sends nothing, which must be refused before any request goes out.
        click(article, R.id.linear_publish);
        click(article, R.id.tv_publish_article);
        assertEquals("评价内容不能为空", ShadowToast.getTextOfLatestToast());
        publish(article, "我们也在坚持共读");
        assertEquals("评论成功，等待管理员审核", ShadowToast.getTextOfLatestToast());
        // The file only has to exist with some bytes, because only its path is handed to the
        // screen.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        // The same path is added twice to fill two image slots; removing one must leave the other
        // in place.
        article.onSelectImagePath(picture.getPath());
        article.onSelectImagePath(picture.getPath());
        RecyclerView images = article.findViewById(R.id.listImage);
        TestApp.item(images, 1).findViewById(R.id.iv_delete).performClick();
        assertNotNull(images.findViewHolderForAdapterPosition(1)); // 剩下的图片仍在第二格
        // After this publish the image list is emptied, so position 1 has no holder any more.
        click(article, R.id.linear_publish);
        publish(article, "看看我们的书架");
        assertNull(images.findViewHolderForAdapterPosition(1));
        // Index 0 is the seeded comment; 1 and 2 follow in publish order. The text-only comment
        // waits in state "0" with no images, and the second carries the one image left after the
        // delete.
        JsonArray comments = seed().getAsJsonArray("comments");
        assertEquals(3, comments.size());
        assertEquals("0", comments.get(1).getAsJsonObject().get("state").getAsString());
        assertEquals(0, comments.get(1).getAsJsonObject().getAsJsonArray("images").size());
        assertEquals(1, comments.get(2).getAsJsonObject().getAsJsonArray("images").size());

        // 回复已有回复的评论：新回复排在后面
        RecyclerView list = article.findViewById(R.id.listComment);
        // Replying from the first comment's row adds a second reply. The row shows it as
        // "name：content", and the server stores the name in "to".
        list.getChildAt(0).findViewById(R.id.tv_reply).performClick();
        publish(article, "谢谢编辑");
        // Gives the reply list time to rebind before its rows are read.
        TestApp.run(200);
        RecyclerView replies = list.getChildAt(0).findViewById(R.id.listReply);
        assertEquals(2, replies.getAdapter().getItemCount());
        assertEquals("小明妈妈：谢谢编辑", ((TextView) replies.getChildAt(1).findViewById(R.id.tv_reply_content)).getText().toString());
        JsonObject reply = comments.get(0).getAsJsonObject().getAsJsonArray("replies").get(1).getAsJsonObject();
        assertEquals("小明妈妈", reply.get("to").getAsString());
        assertEquals("谢谢编辑", reply.get("content").getAsString());

        WebView web = article.findViewById(R.id.web_artical_content);
        // The article page must refuse mixed http/https content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("article-1-a.jpg"));
        ((ImageViewerJavascriptInterface) shadowOf(web).getJavascriptInterface("imageViewer")).openImage(0, "[\"http://127.0.0.1:8686/files/article-1-a.jpg\"]");
        Intent browse = shadowOf(article).getNextStartedActivity();
        assertEquals(ImageBrowserAcitvity.class.getName(), browse.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8686/files/article-1-a.jpg", browse.getStringArrayExtra("imgUrl")[0]);
    }

    /** A refresh without network ends its spinner; leaving while a refresh is on its way is quiet. */
    @Test
    public void refreshEndsWithoutNetworkAndLeavingIsQuiet() throws Exception {
        TestApp.startServer();
        // Built through a controller so that the activity can be paused, stopped and destroyed
        // later.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestApp.settle();
        main.get().findViewById(R.id.rb_discovery).performClick();
        TestApp.run(300);
        View discovery = null;
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) if (f instanceof DiscoveryFragment) discovery = f.getView();
        RecyclerView articles = ((ViewPager) discovery.findViewById(R.id.viewPager)).getChildAt(0).findViewById(R.id.rv);
        TestApp.server.stop(); // 断网
        // The pull fails for lack of a network, yet the list must slide back to translationY 0,
        // which shows the spinner has ended.
        TestApp.pull((View) articles.getParent(), 600);
        TestApp.run(300);
        assertEquals(0f, articles.getTranslationY(), 0f);

        TestApp.startServer();
        // The refresh is still on its way when the activity is destroyed; the test passes as long
        // as settling after that throws nothing.
        TestApp.pull((View) articles.getParent(), 600);
        main.pause().stop().destroy();
        TestApp.settle();
    }

    /**
     * Opens the guide with two guide images and taps "got it"; the screen it starts is cast to
     * MainActivity, so any other target would fail with ClassCastException.
     */
    private static MainActivity openFromGuide() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuiderPageActivity.class)
                .putIntegerArrayListExtra("guide.pic.url", new ArrayList<>(Arrays.asList(R.mipmap.pic_guide_page_1, R.mipmap.pic_guide_page_2)));
        GuiderPageActivity guide = TestApp.open(GuiderPageActivity.class, intent);
        guide.findViewById(R.id.stvGotIt).performClick();
        return (MainActivity) TestApp.follow(guide);
    }

    /**
     * Settles after each click so that server replies are applied before the caller asserts.
     */
    private static void click(ArticalDetailActivity article, int id) {
        article.findViewById(id).performClick();
        TestApp.settle();
    }

    /**
     * Fills the comment box and taps send; the caller opens the input first where the screen needs
     * it.
     */
    private static void publish(ArticalDetailActivity article, String content) {
        ((EditText) article.findViewById(R.id.edit_publish_content)).setText(content);
        click(article, R.id.tv_publish_article);
    }

    private static String text(ArticalDetailActivity article, int id) {
        return ((TextView) article.findViewById(id)).getText().toString();
    }

    /**
     * Reads the stored record of article seq 1, so checks see what the server saved rather than
     * what the screen shows.
     */
    private static JsonObject seed() {
        return TestApp.server.find("articles", "seq", 1);
    }

    /**
     * Counts only favourites whose type is the string "2"; an entry without a type field would
     * throw.
     */
    private static int favourites() {
        int n = 0;
        for (JsonElement f : TestApp.server.list("favourites")) if (f.getAsJsonObject().get("type").getAsString().equals("2")) n++;
        return n;
    }
}
