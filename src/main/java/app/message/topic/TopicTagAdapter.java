/*
 * Shows each topic as a FancyButton tag in a RecyclerView and keeps one tag highlighted,
 * identified by the topic code held in selectedTag. The constructor resolves the six colors once
 * and preselects the first topic's code. A click on a different tag stores its code and redraws
 * every item, so the old tag loses its highlight and the new one gains it. It then hands the code
 * to the TagSelectListener.
 */
package app.message.topic;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.lannoro.lib.widget.recyclerview.RecyclerAdapter;
import com.lannoro.lib.widget.recyclerview.RecyclerViewHolder;

import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import mo.gov.iam.friend.R;
import mo.gov.iam.message.domain.Topic;

public class TopicTagAdapter extends RecyclerAdapter<Topic> {

    @ColorInt public int borderColor;
    @ColorInt public int backgroundColor;
    @ColorInt public int textColor;
    @ColorInt public int selectedBorderColor;
    @ColorInt public int selectedBackgroundColor;
    @ColorInt public int selectedTextColor;
    /**
     * Compared with TextUtils.equals, so tags match by code value, and a null code counts as equal
     * to a null selection.
     */
    public String selectedTag = "";
    public TopicTagAdapter.TagSelectListener tagListener;

    public TopicTagAdapter(Context context, List<Topic> topicList) {
        super(context, R.layout.recyclerview_tag_layout, topicList);
        borderColor = ContextCompat.getColor(context, R.color.app_color_tag_border);
        backgroundColor = ContextCompat.getColor(context, R.color.white);
        textColor = ContextCompat.getColor(context, R.color.app_color_tag_normal);
        selectedBorderColor = ContextCompat.getColor(context, R.color.app_color_tag_press);
        selectedBackgroundColor = ContextCompat.getColor(context, R.color.app_color_tag_press);
        selectedTextColor = ContextCompat.getColor(context, R.color.colorPrimary);

        // An empty list keeps the default selection; the list itself must not be null.
        if(!topicList.isEmpty())
            selectedTag = topicList.get(0).getCode();
    }

    public void setTagListener(TopicTagAdapter.TagSelectListener tagListener) {
        this.tagListener = tagListener;
    }

    /**
     * Contents are replaced inside the base class's list, but selectedTag is kept. If no new topic
     * has that code, no tag is highlighted.
     */
    public void updateTopics(List<Topic> topicList) {
        mDatas.clear();
        mDatas.addAll(topicList);
        notifyDataSetChanged();
    }

    @Override
    public void convert(RecyclerViewHolder holder, int position, final Topic topic) {
        FancyButton button = holder.getView(R.id.btn_tag);
        button.setText(topic.getDisplayName());
        // The listener is set on every bind, because a recycled button must capture the topic
        // bound now, not one bound earlier.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String selected = topic.getCode();
                // Clicking the tag that is already selected does nothing: no redraw and no
                // callback.
                if (TextUtils.equals(selected, selectedTag))
                    return;

                selectedTag = selected;
                notifyDataSetChanged();
                if(tagListener != null) {
                    tagListener.onTagSelected(topic.getCode());
                }
            }
        });

        // Both branches set all three colors, since a recycled button may still carry the other
        // state's colors.
        if(TextUtils.equals(selectedTag, topic.getCode())) {
            button.setBorderColor(selectedBorderColor);
            button.setBackgroundColor(selectedBackgroundColor);
            button.setTextColor(selectedTextColor);
        } else {
            button.setBorderColor(borderColor);
            button.setBackgroundColor(backgroundColor);
            button.setTextColor(textColor);
        }
    }

    public interface TagSelectListener {
        void onTagSelected(String tag);
    }
}
