/*
 * Shows a full-screen translucent popup with a horizontal row of four web page actions and reports
 * the chosen position to a MenuItemClickListener. onCreateView inflates the layout into
 * contentView. The constructor then runs initViews, which makes the background and cancel button
 * dismiss the popup and builds the list through buildMenu. Any tap on an item, the background or
 * the cancel button closes the popup.
 */
package app.webview.menu;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lannoro.lib.widget.recyclerview.RecyclerAdapter;
import com.lannoro.lib.widget.recyclerview.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

import mo.gov.iam.friend.R;

import app.widget.BasePopupWindow;

public class WebMenuPopup extends BasePopupWindow implements View.OnClickListener {

  public Context context;
  public View contentView;
  public List<MenuItem2> menuItems;
  public RecyclerAdapter<WebMenuPopup.MenuItem2> adapter;
  public MenuItemClickListener listener;

  public WebMenuPopup(Context context) {
    super(context, ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT,
          ContextCompat.getColor(context, R.color.translucent));
    this.context = context;
    initViews();
  }

  /**
   * Uses contentView without a null check, so onCreateView must have set it first. The add order
   * fixes the indexes passed to the listener: 0 share, 1 browser, 2 reload, 3 copylink.
   */
  public final void buildMenu() {
    RecyclerView recyclerView = contentView.findViewById(R.id.recyclerView);

    menuItems = new ArrayList<>();
    menuItems.add(new MenuItem2(context.getString(R.string.webview_action_share), R.drawable.ic_webview_share));
    menuItems.add(new MenuItem2(context.getString(R.string.webview_action_browser), R.drawable.ic_webview_browser));
    menuItems.add(new MenuItem2(context.getString(R.string.webview_action_reload), R.drawable.ic_webview_reload));
    menuItems.add(new MenuItem2(context.getString(R.string.webview_action_copylink), R.drawable.ic_webview_copylink));

    adapter = new RecyclerAdapter<WebMenuPopup.MenuItem2>(context,
          R.layout.webview_menu_item, menuItems) {

      @Override
      public void convert(RecyclerViewHolder holder,
            int position, WebMenuPopup.MenuItem2 item) {
        // set item
        holder.setText(R.id.text1, item.label);
        holder.setImageResource(R.id.icon1, item.iconRes);
      }

    };
    adapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(RecyclerViewHolder holder, int position) {
        // The popup closes before the callback runs. With no listener set, a tap only closes the
        // menu.
        dismiss();
        if (listener != null) {
          listener.onItemSelected(position);
        }
      }
    });
    recyclerView.setLayoutManager(new LinearLayoutManager(context, OrientationHelper.HORIZONTAL, false));
    recyclerView.setAdapter(adapter);
  }


  /**
   * bindClick skips an id the layout lacks, or a null contentView, rather than failing. buildMenu,
   * however, needs R.id.recyclerView to exist.
   */
  public final void initViews() {
    bindClick(contentView, R.id.container);
    bindClick(contentView, R.id.btn_cancel);

    buildMenu();
  }

  @Override
  public void onClick(View v) {
    // Every branch dismisses, so any view bound to this listener closes the popup.
    switch (v.getId()) {
      case R.id.container:
      case R.id.btn_cancel:
        dismiss();
        break;
      default:
        dismiss();
        break;
    }
  }

  @Override
  public View onCreateView(Context context) {
    contentView = LayoutInflater.from(context).inflate(R.layout.webview_menu_pop, null);
    return contentView;
  }

  public void showAtBottom(View parent) {
    showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
  }

  public final void bindClick(View v, int id) {
    View view = (v != null) ? v.findViewById(id) : null;
    if (view != null) {
      view.setOnClickListener(this);
    }
  }

  public class MenuItem2 {

    public String label;
    public int iconRes;

    public MenuItem2(String label, int iconRes) {
      this.label = label;
      this.iconRes = iconRes;
    }

  }

  public void setListener(MenuItemClickListener listener) {
    this.listener = listener;
  }

  public interface MenuItemClickListener {

    void onItemSelected(int index);

  }

}
