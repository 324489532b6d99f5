/*
 * Shows a two-tab music picker: a ViewPager holding an offline and an online music fragment,
 * linked to a TabLayout, with a search box in the toolbar. Each change in the search box hands the
 * full query to filldata on both fragments, so both lists filter together. On a page change, the
 * fragment being left gets onPause and the new one gets onResume, with currentpos tracking the
 * page shown. The back button and up navigation both close the screen.
 */
package vide.video.maker.editor.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import vide.video.maker.editor.R;
import vide.video.maker.editor.adaptors.MusicViewPagerAdapter;
import vide.video.maker.editor.fragments.MusicOfflineFragment;
import vide.video.maker.editor.fragments.MusicOnlineFragment;

public class SelectMusicActivity extends AppCompatActivity {
    public EditText toolbar_search;
    public ViewPager music_viewpager;
    public TabLayout music_tablayout;
    public ImageButton toolbar_back;

    /***********************************************************************************************
     * PagerAdapter Declaration
     **********************************************************************************************/

    public MusicViewPagerAdapter musicViewPagerAdapter;
    public MusicOfflineFragment musicOfflineFragment;
    public MusicOnlineFragment musicOnlineFragment;
    public String TAG = SelectMusicActivity.class.getSimpleName()+"--> ";
    /**
     * Starts at 0 to match the pager's first page, which is the Offline fragment added first.
     */
    public int currentpos = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme_Dark);
        setContentView(R.layout.music_layout);

        findViewById();
        OnClickListener();
    }


    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private void OnClickListener() {

        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        toolbar_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, so typing "rock" calls each filldata four times: "r",
                // "ro", "roc", "rock".
                musicOfflineFragment.filldata(toolbar_search.getText().toString());
                musicOnlineFragment.filldata(toolbar_search.getText().toString());
            }
        });
        music_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pauses the page being left before currentpos moves: swiping from page 0 to page
                // 1 pauses the Offline fragment and resumes the Online one.
                musicViewPagerAdapter.getItem(currentpos).onPause();
                currentpos = position;
                musicViewPagerAdapter.getItem(currentpos).onResume();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    private void findViewById() {
        toolbar_back = findViewById(R.id.toolbar_back);
        toolbar_search = findViewById(R.id.toolbar_search);
        music_viewpager = findViewById(R.id.music_viewpager);
        // The adapter is set first, so setupWithViewPager below builds its tabs from a pager that
        // already holds both pages.
        setupViewPager(music_viewpager);

        music_tablayout = findViewById(R.id.music_tablayout);
        music_tablayout.setupWithViewPager(music_viewpager);
    }

    private void setupViewPager(ViewPager viewPager) {
        // Kept in fields so the search listener can reach both fragments. After a recreation the
        // pager shows the pages the FragmentManager restored, so those are kept instead.
        musicOfflineFragment = new MusicOfflineFragment();
        musicOnlineFragment = new MusicOnlineFragment();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MusicOfflineFragment) musicOfflineFragment = (MusicOfflineFragment) fragment;
            if (fragment instanceof MusicOnlineFragment) musicOnlineFragment = (MusicOnlineFragment) fragment;
        }


        musicViewPagerAdapter = new MusicViewPagerAdapter(getSupportFragmentManager());
        // The order of the calls sets the page indices: Offline is 0 and Online is 1, which
        // currentpos and onPageSelected rely on.
        musicViewPagerAdapter.addFragment(musicOfflineFragment, "Offline");
        musicViewPagerAdapter.addFragment(musicOnlineFragment, "Online");


       viewPager.setAdapter(musicViewPagerAdapter);
    }
}
