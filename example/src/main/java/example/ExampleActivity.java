package example;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.belrazo.meetsdk.share.MeetBinderPager;

import java.util.List;

import app.board.CompletionListener;
import binder.entity.Page;
import pages.ListPage;

/**
 * The host app of the example: its layout holds a MeetBinderPager whose ListPage lists the pages
 * of the binder seeded in the SDK stand-in (an image page with annotations, a web page, a media
 * page).
 */
public class ExampleActivity extends FragmentActivity {
    /** The pages of object "binder" in example/binder.json. */
    static final String[] PAGES = {"sheet", "site", "clip"};

    /** The host's pager, driven by its own ListPage. */
    public static class ExamplePager extends MeetBinderPager {
        public ExamplePager(Context context) {
            super(context);
        }

        @Override
        protected void createController() {
            mPagerController = new ListPage() {
                @Override
                public void loadPage(CompletionListener listener) {
                    Page[] pages = new Page[PAGES.length];
                    for (int i = 0; i < PAGES.length; i++) {
                        pages[i] = new Page();
                        pages[i].setObjectId("binder");
                        pages[i].setItemId(PAGES[i]);
                    }
                    listener.onCompleted(List.of(pages));
                }
            };
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout layout = new FrameLayout(this);
        ExamplePager pager = new ExamplePager(this);
        pager.setId(View.generateViewId());
        layout.addView(pager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(layout);
    }
}
