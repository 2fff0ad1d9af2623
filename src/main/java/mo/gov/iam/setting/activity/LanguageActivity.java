/*
 * Builds a one-column list of four languages in a fixed order and marks the one that
 * CustomApplication reports as current. Tapping a row passes that row's LanguageType to
 * changeLanguage. changeLanguage ignores the current language; for any other, it saves the
 * language's name with LanguageUtils and asks the application to restart.
 */
package mo.gov.iam.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannoro.lib.widget.recyclerview.RecyclerAdapter;
import com.lannoro.lib.widget.recyclerview.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

import mo.gov.iam.activity.base.CustomActivity;
import mo.gov.iam.application.CustomApplication;
import mo.gov.iam.friend.R;
import mo.gov.iam.language.LanguageType;
import mo.gov.iam.language.LanguageUtils;

/**
 * Lists the four app languages with a mark on the current one. Picking another saves it with
 * LanguageUtils.setNewLanguage and restarts the app, so every screen and cache takes the new
 * language.
 */
public class LanguageActivity extends CustomActivity {

    public RecyclerView mRecyclerView;
    /**
     * After one bindViews call it holds four entries, in the order ZH_TW, ZH_CN, EN, PT, which is
     * also the order shown on screen.
     */
    public List<LanguageType> languages = new ArrayList<>();
    public RecyclerAdapter<LanguageType> adapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, LanguageActivity.class));
    }

    @Override
    public void initLayout() {
        setBodyLayout(R.layout.recyclerview_layout, getString(R.string.setting_language));
    }

    @Override
    public void bindViews() {
        super.bindViews();
        mRecyclerView = findViewById(R.id.recycler_view);

        languages.add(LanguageType.ZH_TW);
        languages.add(LanguageType.ZH_CN);
        languages.add(LanguageType.EN);
        languages.add(LanguageType.PT);

        // Read once and captured by the adapter, so the tick stays on the language that was
        // current when this screen was built.
        final LanguageType current = CustomApplication.getCurrentLanguage();
        adapter = new RecyclerAdapter<LanguageType>(context, R.layout.setting_language_item, languages) {
            @Override
            public void convert(RecyclerViewHolder holder, int position, LanguageType languageType) {
                holder.setText(R.id.textview, getLanguageLabel(languageType));
                // INVISIBLE rather than GONE keeps the tick's space, so the labels line up whether
                // or not a row is marked.
                holder.getView(R.id.iv_selected).setVisibility(languageType == current ? View.VISIBLE : View.INVISIBLE);
            }
        };
        adapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerViewHolder holder, int position) {
                // Resolves the tapped position back to its LanguageType through the adapter rather
                // than the list field, so the item shown and the item acted on come from the same
                // source.
                changeLanguage(adapter.getItem(position));
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * ZH_TW has no case of its own and falls to default, as does any value not listed, so each of
     * these gets the traditional Chinese label.
     */
    public final String getLanguageLabel(LanguageType languageType) {
        switch (languageType) {
            case ZH_CN:
                return getString(R.string.language_zh_cn);
            case EN:
                return getString(R.string.language_en);
            case PT:
                return getString(R.string.language_pt);
            default:
                return getString(R.string.language_zh_tw);
        }
    }

    /**
     * The same language does nothing. Another one is saved, then the app restarts in a new process,
     * where CustomApplication reads the saved language again.
     */
    public final void changeLanguage(LanguageType languageType) {
        // Comparing with == is enough because LanguageType is an enum, as the switch above on its
        // constants shows. A tap on the row already ticked therefore does nothing.
        if (languageType == null || languageType == CustomApplication.getCurrentLanguage()) {
            return;
        }
        // The language is saved before the restart so that the new process can read it. With these
        // two calls swapped, the app would restart in the old language.
        LanguageUtils.setNewLanguage(CustomApplication.getInstance(), languageType.getName());
        CustomApplication.getInstance().restartAppForLanguageChange();
    }
}
